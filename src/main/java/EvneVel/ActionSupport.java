package EvneVel;

/**
 * Helpers of the procedures: the settings of the connection laid over a call's properties, and
 * the joining of paths.
 */
public class ActionSupport
{
    /**
     * Sets each setting of the connection in the properties, over what the call gave.
     */
    public static void applyConnectionSchema(ExecutionContext context, PropertyBag schema, ConnectionSettings config)
    {
        Settings settings = config.getSettings();
        // The connection wins: a name set both by the call and by the connection takes the
        // connection's value.
        for(String name : settings.getNames())
            schema.set(name, settings.getProperty(name));
    }

    public static String resolvePath(String currentPath, String target)
    {
        // The joining rules are those of PathUtil.combine.
        return PathUtil.combine(currentPath, target);
    }
}
