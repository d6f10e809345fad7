/*
 * Runs an updategram statement by parsing its text into sync blocks. A block that holds a single
 * item runs as one prepared SQL statement; a block with several items is applied item by item to a
 * sync target obtained from the engine. Field values are converted to native types through the
 * engine's value factory and passed as named parameters. A failing block does not stop the
 * remaining ones: its error is recorded, and once every block has run, all recorded errors are
 * raised as one exception. When no block fails, the summed row count is returned.
 */
package EvneVel;

import java.util.List;

/**
 * Implements 'Updategram' command.
 */
class UpdategramCommand extends BaseCommand
  {
    /** {@inheritDoc} */
    @Override
    protected void init() throws Exception
      {

      }

    /**
     * The result is handed back unchanged.
     */
    @Override
    protected QueryResult passthrough(QueryResult result) throws Exception
          {
            return result;
          }

    /** {@inheritDoc} */
    @Override
    public QueryResult execute() throws Exception
      {
        StringBuilder sb = null;
        int rowCount = 0;
        SyncTarget target = null;
        UpdategramStatement statement = this.request.getStatement();
        UpdategramParser parser = new UpdategramParser(statement.getText());
        sb = new StringBuilder();
        int index = 1;
        SyncBlock[] blocks = parser.getSyncBlocks();
        // A statement with two or more blocks is refused unless enablemultiplesyncs allows it; a
        // single block always runs.
        if(blocks.length > 1)
          {
            if(isMultipleSyncsEnabled() == false)
              {throw RssErrors.create(ErrorCategory.STMT, "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");}
          }
        ValueFactory factory = this.engine.getValueFactory();
        for(SyncBlock block : blocks)
          {
            try
              {
                if(block.getCount() == 1)
                  {
                    SyncItem item = block.getItem(0);
                    // The item's SQL is built for the placeholder style of the current locale, and
                    // the parameter list is then refilled from this item's fields only.
                    String sql = item.getSql(Placeholders.resolve(getContext().getLocale()));
                    List fields = item.fields;
                    this.parameters.clear();
                    for(Object aField : fields)
                      {
                        SyncField field = (SyncField)aField;
                        int nativeType = TypeUtil.toType(field.type);
                        Object value = factory.createValue((Object)field.value, nativeType, 0);
                        this.parameters.add(new Parameter(field.name, value));
                      }
                    QueryResult results = null;
                    try
                      {
                        results = runStatement(sql, this.parameters);
                        // Only positive counts are added, so a statement that reports 0 or -1
                        // leaves rowCount unchanged; the result is closed even when running
                        // throws.
                        if(results.getRowCount() > 0)
                          {rowCount += results.getRowCount();}
                      }
                    finally
                      {
                        if(results != null)
                          {results.close();}
                      }
                  }
                else
                  {
                    for(int xx = 0; xx < block.getCount(); xx++)
                      {
                        SyncKind kind = SyncKind.parse(block.getItem(xx).getKind());
                        // The target is found from the first item's kind and is then reused for
                        // every later item in the block, even when their kinds differ.
                        if(target == null)
                          {target = this.engine.getSyncTarget(kind.getName());}
                        List fields = block.getItem(xx).fields;
                        this.parameters.clear();
                        for(Object aField : fields)
                          {
                            SyncField field = (SyncField)aField;
                            int nativeType = TypeUtil.toType(field.type);
                            Object val = factory.createValue((Object)field.value, nativeType, 0);
                            this.parameters.add(new Parameter(field.name, val));
                          }
                        // When syncing multiple rows, the syncs are applied as they are added (one at a time).
                        target.apply(null, kind, this.parameters);
                      }
                  }
              }
            catch(Exception ex)
              {
                // The error is recorded under the 1-based block number, and processing continues
                // with the next block. For example, failures in blocks 1 and 3 produce "Sync[1]:
                // ..." and "Sync[3]: ..." separated by the platform line separator.
                if(sb.length() > 0)
                  {sb.append(StringUtil.getSystemProperty("line.separator", "\r\n"));}
                sb.append("Sync[" + index + "]: " + StringUtil.describe(ex));
              }
            // When multiple records are supplied, we need to check the results of this batch operation.
            if(target != null)
              {
                // Only multi-item blocks set target, so single-item blocks skip this check. Each
                // count is added when getError for the same index is null; otherwise that error is
                // recorded under the block number. For example, counts {1,1,1} with an error at
                // index 1 add 2 rows and one error line.
                int[] results = target.getCounts();
                if(results != null)
                  {
                    for(int returnIndex = 0; returnIndex < results.length; returnIndex++)
                      {
                        Exception failure = target.getError(returnIndex);
                        if(failure == null)
                          {rowCount += results[returnIndex];}
                        else
                          {
                            if(sb.length() > 0)
                              {sb.append(StringUtil.getSystemProperty("line.separator", "\r\n"));}
                            sb.append("Sync[" + index + "]: " + StringUtil.describe(failure));
                          }
                      }
                  }
                // Clearing target makes the next block fetch its own target from the kind of its
                // first item.
                target = null;
              }
            index++;
          }
        // Any recorded error discards the accumulated rowCount and raises all errors together in
        // one message.
        if(sb.length() > 0)
          {throw RssErrors.create(ErrorCategory.STMT, "Updategrams error: {0}", new Object[] {sb.toString()});}
        return new ResultFactory(this.engine, null).withRowCount(rowCount).build();
      }

    /**
     * Executes the specified SQL statement.
     *
     * @param sql The SQL text.
     * @param parameters The parameters to apply to the statement.
     *
     * @return A <code>QueryResult</code> object.
     */
    private QueryResult runStatement(String sql, ParameterList parameters) throws Exception
      {
        StatementRunner runner = null;
        // A new runner is prepared on every call, so single-item blocks do not share a prepared
        // statement.
        runner = new StatementRunner().prepare(this.engine, 1, sql);
        return runner.execute(parameters);
      }

    /**
     * Checks to see if multiple sync blocks are allowed.
     *
     * @return True if so; otherwise false.
     */
    private Boolean isMultipleSyncsEnabled() throws QueryException
      {
        // Multiple syncs are allowed by default: an absent or empty setting keeps true, while any
        // other value is read by toBoolean with false as its default, so a value such as "false"
        // disables them.
        Boolean result = true;
        String value = this.engine.getSetting("enablemultiplesyncs");
        if((value != null) && (value.length() > 0))
          {result = StringUtil.toBoolean(value, false);}
        return result;
      }
  }
