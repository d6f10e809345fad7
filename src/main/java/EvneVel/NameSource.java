package EvneVel;

/**
 * A list of names to look a name up in.
 */
public interface NameSource
{
    String lookup(String delimitedSegments);

    String[] toArray();
}
