package EvneVel;

/**
 * The options of a query given to a paged result reader.
 */
public class QueryOptions
{
}
