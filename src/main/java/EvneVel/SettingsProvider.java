package EvneVel;

/**
 * Resolves a named setting asked for by a source.
 */
public interface SettingsProvider
{
    /**
     * The provider receives the asking source's name along with the setting's.
     */
    String resolveSetting(String source, String name);
}
