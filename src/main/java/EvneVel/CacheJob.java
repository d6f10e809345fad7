package EvneVel;

import java.util.List;

/**
 * One run of the cache: a query's rows written into the destination table of the same name. A
 * new table is created and filled; a table keyed by a unique index takes the rows through its
 * backup table and AccessDriver's update from it; a table without keys has its rows replaced.
 */
class CacheJob
{
    private final JdbcDriverBase destination;
    private final ExecutionListener listener;
    private final EventLog log;

    public CacheJob(JdbcDriverBase destination, ExecutionListener listener, EventLog log)
    {
        this.destination = destination;
        this.listener = listener;
        this.log = log;
    }

    public void run(String table, ColumnSpec[] columns, List<String> keys, List<Object[]> rows, int batchSize)
        throws Exception
    {
        Job job = new Job(table);
        JobStep step = new JobStep("connect");
        listener.onStart(job);
        try
        {
            listener.onStepStart(job, step);
            Capabilities capabilities = destination.getCapabilities();
            String catalog = destination.getCatalogs2()[0].getName();
            NameMapping[] schemas = destination.getSchemas2(catalog);
            TableIdentifier target = TableIdentifier.builder(catalog, schemas.length > 0 ? schemas[0].getPath() : null, table).build();
            boolean exists = false;
            for(Table t : destination.getTables2(catalog, target.getSchema(), table, true))
                exists |= table.equalsIgnoreCase(t.getAttribute("TableName"));
            listener.onMessage(StringUtil.format("Caching {0} rows of {1} in {2}.", rows.size(), table, destination.getDatabaseInfo()));
            listener.onStepEnd(job, step);
            if(!exists)
            {
                listener.onStepStart(job, step = new JobStep("create"));
                destination.createTable(target, columns, keys, capabilities);
                listener.onStepEnd(job, step);
                listener.onStepStart(job, step = new JobStep("insert"));
                destination.insertRows(target, columns, rows, batchSize);
                listener.onStepEnd(job, step);
            }
            else if(isKeyed(destination.getColumns2(catalog, target.getSchema(), table, null), capabilities))
            {
                CacheBackup backup = new CacheBackup(destination, capabilities, log);
                listener.onStepStart(job, step = new JobStep("backup"));
                backup.createBackup(target);
                listener.onStepEnd(job, step);
                try
                {
                    listener.onStepStart(job, step = new JobStep("insert"));
                    destination.insertRows(backup.getBackupTable(), columns, rows, batchSize);
                    listener.onStepEnd(job, step);
                    listener.onStepStart(job, step = new JobStep("update"));
                    destination.updateFromTable(backup.getBackupTable(), target, capabilities);
                    listener.onStepEnd(job, step);
                }
                catch(Exception ex)
                {
                    dropAfterFailure(backup, target);
                    throw ex;
                }
                listener.onStepStart(job, step = new JobStep("drop backup"));
                backup.drop(target);
                listener.onStepEnd(job, step);
            }
            else
            {
                listener.onStepStart(job, step = new JobStep("replace"));
                destination.deleteRows(target);
                destination.insertRows(target, columns, rows, batchSize);
                listener.onStepEnd(job, step);
            }
            listener.onEnd(job);
        }
        catch(Exception ex)
        {
            listener.onStepError(job, step, ex);
            listener.onCancel(job);
            throw ex;
        }
    }

    private static boolean isKeyed(ColumnMetadata[] columns, Capabilities capabilities)
    {
        for(ColumnMetadata column : columns)
            if(ColumnRules.isKeyColumn(column, capabilities))
                return true;
        return false;
    }

    private void dropAfterFailure(CacheBackup backup, TableIdentifier target)
    {
        try
        {
            backup.dropBackup(target, destination);
        }
        catch(Exception ex)
        {
            if(log != null)
                log.logError(2, LogCategories.CONNECTION.withId(destination.getConnection().getConnectionId()), ex);
        }
    }
}
