package EvneVel;

/**
 * ConnectionTypes under the name some callers use.
 */
public class FileConnectionTypes extends ConnectionTypes
{
}
