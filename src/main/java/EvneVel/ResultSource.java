package EvneVel;

/**
 * TableSource under the name the results of a destination's queries use.
 */
public interface ResultSource extends TableSource
{
}
