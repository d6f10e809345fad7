package EvneVel;

import java.util.ArrayList;
import java.util.List;

/**
 * What rule checks find: the joins that IN subqueries turn into.
 */
public class CheckContext
{
    public final List<Join> joins = new ArrayList<Join>();
}
