package EvneVel;

/**
 * A connection property table: 19 strings a property (name, display name, type, default, allowed
 * values, description, ..., requirement at slot 16).
 */
interface ConnectionPropertyProvider
{
    /**
     * Readers step through it 19 strings at a time from index 0.
     */
    String[] getProperties();
}
