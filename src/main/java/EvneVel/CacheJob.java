package EvneVel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One run of the cache: a query's rows written into the destination table of the same name. A
 * new table is created and filled; a table keyed by a unique index takes the rows through its
 * backup table and AccessDriver's update from it; a table without keys has its rows replaced in
 * one transaction. A table that lacks a column of the query is refused, as tables are not altered.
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
            List<String> tableKeys = exists ? tableKeys(target, columns, capabilities) : null;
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
            else if(!tableKeys.isEmpty())
            {
                CacheBackup backup = new CacheBackup(destination, capabilities, columns, tableKeys, log);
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
                DbConnection connection = destination.getConnection();
                boolean autoCommit = connection.isAutoCommit();
                try
                {
                    DdlSupport.begin(connection, true, false, log);
                    destination.deleteRows(target);
                    destination.insertRows(target, columns, rows, batchSize);
                    DdlSupport.commit(connection, true, false, log);
                }
                catch(Exception ex)
                {
                    DdlSupport.rollback(connection, true, false, log, ex);
                    throw ex;
                }
                finally
                {
                    DdlSupport.restoreAutoCommit(connection, autoCommit);
                }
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

    /**
     * The key columns of the existing table; a column of the query that the table lacks is an error.
     */
    private List<String> tableKeys(TableIdentifier target, ColumnSpec[] columns, Capabilities capabilities) throws Exception
    {
        Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        List<String> keys = new ArrayList<String>();
        for(ColumnMetadata column : destination.getColumns2(target.getCatalog(), target.getSchema(), target.getName(), null))
        {
            names.add(column.getName());
            if(ColumnRules.isKeyColumn(column, capabilities))
                keys.add(column.getName());
        }
        for(ColumnSpec column : columns)
            if(!names.contains(column.names[0]))
                throw new QueryException("Cache", StringUtil.format("The cache table {0} has no column {1}.", target.getName(), column.names[0]));
        return keys;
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
