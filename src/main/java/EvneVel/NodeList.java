package EvneVel;

import java.util.ArrayList;

/**
 * An ordered list of the nodes of a statement.
 */
public class NodeList<T> extends ArrayList<T>
{
}
