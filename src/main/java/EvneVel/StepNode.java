package EvneVel;

/**
 * ConnectionSettings under the name the steps use for the settings they are made with.
 */
public class StepNode extends ConnectionSettings
{
    /**
     * Takes the configuration just as ConnectionSettings does.
     */
    public StepNode(Configuration config)
    {
        super(config);
    }
}
