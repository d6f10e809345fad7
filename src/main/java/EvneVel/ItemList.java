package EvneVel;

import java.util.ArrayList;

/**
 * An ordered list whose clone is a new list of the same items.
 */
public class ItemList<T> extends ArrayList<T>
{
}
