/*
 * Abstract base that keeps the Context given at construction and hands it back.
 */
package EvneVel;

public abstract class ContextHolder 
{
	Context holder;
	public ContextHolder(final Context context)
	{
		
		this.holder = context;
		
	}
	public Context getHolder()
	{
		return holder;
	}

}
