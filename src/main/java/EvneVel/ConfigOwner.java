package EvneVel;

import java.util.Map;

/**
 * Owns the settings a Configuration loads.
 */
public interface ConfigOwner
{
    /**
     * Configuration.set writes normalized names into this map, so it must accept changes.
     */
    Map<String, String> getSettings();
}
