package EvneVel;

/**
 * The names of the options of a query on a destination.
 */
public enum OptionName
{
    /**
     * valueOf matches this constant's name exactly, case included.
     */
    SourceResolvesFunctions
}
