/*
 * Callback interface for a run's start, end and cancel, for each step's start, end and error, and
 * for plain messages.
 */
package EvneVel;

public interface ExecutionListener
{
	public void onStart( ExecutionEvent evt );
	public void onEnd( ExecutionEvent evt );
	public void onCancel( ExecutionEvent evt);

	public void onStepStart( ExecutionEvent evt , ExecutionStep step);
	public void onStepEnd( ExecutionEvent evt , ExecutionStep step);
	public void onStepError( ExecutionEvent evt , ExecutionStep step , Exception exc );
	public void onMessage(String msg);
}
