package EvneVel;

/**
 * The * of a select list: every column of the table.
 */
public class AllColumns extends ColumnReference
{
    public AllColumns()
    {
        // There is no table qualifier. The column name is the star itself.
        super(null, "*");
    }
}
