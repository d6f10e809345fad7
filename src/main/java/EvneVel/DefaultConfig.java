/*
 * Builds a configuration whose settings come from the owner when it has any, and otherwise from
 * the global defaults. copy and clone rebuild through that constructor with the same owner, so a
 * copy is reloaded from those settings rather than from this instance's current values.
 */
package EvneVel;

/**
 * Default configuration class.
 */
class DefaultConfig extends Configuration
{
    /**
     * Create the top object 
     */
    public DefaultConfig (ConfigOwner topObject)
    {
        super (topObject);
        
        if (topObject != null && topObject.getSettings () != null)
            load (topObject.getSettings ());
        else
            load (GlobalSettings.DEFAULT.getSettings ());
    }

    
    /**
     * Clone configuration
     */
    @Override
    public Configuration copy ()
    {
        return new DefaultConfig (getOwner ());
    }
    
    /**
     * Clone configuration
     */
    @Override
    public Object clone ()
                throws CloneNotSupportedException
    {
        // Delegating to copy means clone never actually throws CloneNotSupportedException, despite
        // its signature.
        return copy ();
    }

    
}
