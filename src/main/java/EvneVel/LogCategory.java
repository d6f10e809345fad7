package EvneVel;

/**
 * The category of a line a Logger writes.
 */
public enum LogCategory
{
    /**
     * The only category; Logger.log ignores which one is passed.
     */
    DEFAULT
}
