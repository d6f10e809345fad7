package EvneVel;

/**
 * NodeList under the name some statements use.
 */
public class SqlList<T> extends NodeList<T>
{
}
