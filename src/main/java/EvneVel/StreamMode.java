package EvneVel;

/**
 * The way a DataStream is used: written to.
 */
public enum StreamMode
{
    /**
     * The only value, so a stream of this mode is always one written to.
     */
    OUT_STREAM
}
