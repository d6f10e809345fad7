package EvneVel;

/**
 * The projection of a select list: the columns it shows, by their names in the source, each the
 * source's column of that name.
 */
public class SelectTransform
{
    public void applyMapping(ColumnMapping mapping) throws Exception
    {
        // Without a spec, mappedColumns keeps whatever it held before.
        if(mapping.spec == null)
            return;
        mapping.mappedColumns = new Column[mapping.spec.names.length];
        for(int i = 0; i < mapping.mappedColumns.length; i++)
        {
            // A name with no source column still gets a column of its own. The loop does not stop
            // at a match, so when several columns share the name the last one wins.
            mapping.mappedColumns[i] = new Column(mapping.spec.names[i]);
            for(Column c : mapping.originalColumns)
                if(StringUtil.isEqual(c.getName(), mapping.spec.names[i]))
                    mapping.mappedColumns[i] = c;
        }
    }
}
