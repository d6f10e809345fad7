/*
 * Builds the default connection string from an empty one and parses it back into a map, anew on
 * each call.
 */
package EvneVel;

import java.util.Map;

/**
 * The settings a configuration falls back to: ConnectionStringBuilder's defaults.
 */
public class GlobalSettings implements ConfigOwner
{
    public static final GlobalSettings DEFAULT = new GlobalSettings();

    @Override
    public Map<String, String> getSettings()
    {
        try
        {
            return ConfigParser.parse(ConnectionStringBuilder.buildConnectionString(""));
        }
        catch(Exception ex)
        {
            // getSettings declares no checked exception, so a build or parse failure is rethrown
            // unchecked.
            throw new IllegalStateException(ex);
        }
    }
}
