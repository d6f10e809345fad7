package EvneVel;

import java.util.Hashtable;

/**
 * Hashtable with a link to an enclosing table, forming a chain of scopes.
 */
public class ScopedTable extends Hashtable<String, Object>
{
    private final ScopedTable parent;

    public ScopedTable(ScopedTable parent) 
    {
        this.parent = parent;
    }

    public ScopedTable getRoot() {
        // Follows parent links to the top, so a table with no parent is its own root.
        ScopedTable p = this;
        while (p.parent != null) {
            p = p.parent;
        }
        return p;
    }
}
