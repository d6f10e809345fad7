package EvneVel;

/**
 * What a statement sent to a destination does; the names match a destination's statement types.
 */
public enum StatementKind
{
    /**
     * The kind of text run as given, as StatementRunner.prepare makes it.
     */
    UNKNOWN,
    CREATE,
    DROP,
    INSERT,
    UPDATE,
    DELETE
}
