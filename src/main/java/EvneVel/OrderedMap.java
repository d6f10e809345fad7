package EvneVel;

import java.util.LinkedHashMap;

/**
 * A map of names to values that keeps the order they were put in.
 */
public class OrderedMap<V> extends LinkedHashMap<String, V>
{
}
