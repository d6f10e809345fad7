package EvneVel;

/**
 * The projection of a select list: the columns it shows, by their names in the source.
 */
public class SelectTransform
{
    public void applyMapping(ColumnMapping mapping) throws Exception
    {
        if(mapping.spec == null)
            return;
        mapping.mappedColumns = new Column[mapping.spec.names.length];
        for(int i = 0; i < mapping.mappedColumns.length; i++)
            mapping.mappedColumns[i] = new Column(mapping.spec.names[i]);
    }
}
