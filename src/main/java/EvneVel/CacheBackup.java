package EvneVel;

/**
 * The backup table of a cached table: an empty copy of it that takes a query's new rows before
 * they are written into the table, dropped afterwards.
 */
class CacheBackup extends BackupTableDropper
{
    private final JdbcDriverBase destination;
    private final Capabilities capabilities;

    public CacheBackup(JdbcDriverBase destination, Capabilities capabilities, EventLog errorSink)
    {
        super(destination.getConnection(), false, errorSink);
        this.destination = destination;
        this.capabilities = capabilities;
    }

    /**
     * Creates the backup table, dropping one an earlier run left, and marks it for drop.
     */
    @Override
    public void createBackup(TableIdentifier table) throws Exception
    {
        backupTable = backupTableFor(table);
        destination.copyTable(table, backupTable, true, capabilities);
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
