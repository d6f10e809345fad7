package EvneVel;

/**
 * The part of the program an error comes from; its name is the error's code.
 */
public enum ErrorCategory
{
    /**
     * Each name is used as an error code, so renaming one changes the code callers see.
     */
    CORE,
    METADATA,
    DATA_SOURCE,
    STMT,
    SQL
}
