package EvneVel;

import java.util.List;

/**
 * The backup table of a cached table: a table of the query's columns, keyed as the table, that
 * takes the query's new rows before they are written into the table, dropped afterwards.
 */
class CacheBackup extends BackupTableDropper
{
    private final JdbcDriverBase destination;
    private final Capabilities capabilities;
    private final ColumnSpec[] columns;
    private final List<String> keys;

    public CacheBackup(JdbcDriverBase destination, Capabilities capabilities, ColumnSpec[] columns, List<String> keys, EventLog errorSink)
    {
        super(destination.getConnection(), false, errorSink);
        this.destination = destination;
        this.capabilities = capabilities;
        this.columns = columns;
        this.keys = keys;
    }

    /**
     * Creates the backup table, dropping one an earlier run left, and marks it for drop.
     */
    @Override
    public void createBackup(TableIdentifier table) throws Exception
    {
        backupTable = backupTableFor(table);
        if(destination.getColumns2(backupTable.getCatalog(), backupTable.getSchema(), backupTable.getName(), null).length > 0)
            dropBackup(table, destination);
        destination.createTable(backupTable, columns, keys, capabilities);
        state |= 2;
    }

    /**
     * Drops the backup table at once, outside a transaction, as after a failed run.
     */
    @Override
    public void dropBackup(TableIdentifier table, DbSession session) throws Exception
    {
        DdlSupport.dropTable(session.getConnection(), backupTableFor(table));
        state = 1;
    }

    public TableIdentifier getBackupTable()
    {
        return backupTable;
    }
}
