package EvneVel;

/**
 * Adds the settings of a connection to the properties of a command that runs on it.
 */
public class ChannelSupport
{
    /**
     * Each setting of the channel that the properties do not hold yet.
     */
    public static void addChannelProperties(ConnectionSettings channel, PropertyBag properties)
    {
        Settings settings = channel.getSettings();
        for(String name : settings.getNames())
            if(properties.get(name) == null)
                properties.set(name, settings.getProperty(name));
    }
}
