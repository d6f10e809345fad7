package EvneVel;

import java.util.Vector;

/**
 * The columns a metadata import found, one PropertyBag each.
 */
public class ImportResult
{
    public final Vector<PropertyBag> columns;

    public ImportResult(Vector<PropertyBag> columns)
    {
        // Keeps the caller's vector itself, so later changes to it show here.
        this.columns = columns;
    }
}
