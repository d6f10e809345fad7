package EvneVel;

/**
 * A statement that is a command rather than a query.
 */
public class CommandStatement
{
}
