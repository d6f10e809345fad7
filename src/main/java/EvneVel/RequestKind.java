package EvneVel;

/**
 * What a request to a destination asks for.
 */
public enum RequestKind
{
    /**
     * The two kinds a RequestBase may be created with.
     */
    MERGE_UPDATE,
    UPDATEGRAM
}
