package EvneVel;

/**
 *  This class is used to filter for one or more columns from
 *    a schema. Note, this class does not actually take rows from the schema and map them to a
 *    new schema.
 *  Another thing you should note, this class wraps a schema so it can be used generically within the
 *    processors.
 */
class ColumnFilter implements TableSource
{
    private ColumnSpec columnSpec;
    private SelectTransform owner;
    private TableSource source;

    private Column[] cachedColumns;
    private ColumnMapping mapping;
    private Integer[] indexMap;

    public ColumnFilter(SelectTransform aSelectDbTransform, ColumnSpec someColumns, TableSource aSchema) throws Exception
    {
        columnSpec = someColumns;
        owner = aSelectDbTransform;
        source = aSchema;
        // The mapping is built at construction, but the index map is filled only on the first
        // getColumns call, so column and row lookups need getColumns to have run first.
        mapping = new ColumnMapping(columnSpec, source.getColumns());
        indexMap = new Integer[mapping.originalColumns.length];
    }

    @Override
    public boolean isEmptyRow() throws Exception
    {
        return false;
    }

    @Override
    public boolean isDone() throws Exception {return source.isDone();}

    @Override
    public boolean isColumnVisible(int col) throws Exception {return false;}

    @Override
    public void reset() throws Exception { source.reset(); }

    @Override
    public Column[] getColumns() throws Exception
    {
        if (cachedColumns == null)
        {
            // The owner may set mapped columns on the mapping, and that decides whether columns
            // pass through or get remapped.
            owner.applyMapping(mapping);
            // Without mapped columns, the source columns are passed through unchanged.
            if (mapping.mappedColumns == null)
            {
                cachedColumns = source.getColumns();
                for (int i=0; i < mapping.originalColumns.length; i++)
                    indexMap[i] = i;
            }
            else
            {
                cachedColumns = mapping.mappedColumns;
                indexMap = new Integer[mapping.mappedColumns.length];

                // A mapped column with no original of the same name leaves its index map entry
                // null, and looking it up later fails on unboxing.
                for (int i=0; i < mapping.mappedColumns.length; i++)
                {
                    String name = mapping.mappedColumns[i].getName();

                    for (int j=0; j < mapping.originalColumns.length; j++)
                    {
                        // I don't think this covers derivation correctly.
                        if (StringUtil.isEqual(name, mapping.originalColumns[j].getName()))
                        {
                            indexMap[i] = j;
                            break;
                        }
                    }
                }
            }
        }
        return cachedColumns;
    }

    @Override
    public Object getColumnValue(int col) throws Exception {return source.getColumnValue(indexMap[col]);}

    /**
     * The column index goes through the index map.
     */
    @Override
    public Object getValue(int row, int col) throws Exception {return source.getValue(row, indexMap[col]);}

    /**
     * Any failure while building the columns is reported as zero columns.
     */
    @Override
    public int getColumnCount() {try {return getColumns().length;} catch (Exception exc) {return 0;}}

    @Override
    public int getRowCount() throws Exception {return source.getRowCount();}

    @Override
    public void attach(Handler aHandler) {}
}
