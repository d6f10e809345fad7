package EvneVel;

/**
 * Settings under the name the file listing uses for its configuration.
 */
public class QueryConfig extends Settings
{
}
