package EvneVel;

/**
 * Names of the settings namespaces.
 */
public class SettingsKeys
{
    /**
     * This one constant holds the namespace name, so its spelling lives in one place.
     */
    public static final String SETTINGS_NAMESPACE = "settings";
}
