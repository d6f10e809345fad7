/*
 * Drops a table's backup copy inside a DDL transaction run through DdlSupport, and leaves backup
 * creation and session-based dropping to subclasses. state is a bit field: the constructor sets
 * bit 1, and drop acts only after bit 2 has been set, resetting state to 1 once the drop succeeds.
 */
package EvneVel;

abstract class BackupTableDropper {
    protected DbConnection sourceTable;
    protected EventLog errorSink;
    protected int state;
    protected TableIdentifier backupTable;
    private boolean keepBackup;

    public BackupTableDropper(DbConnection sourceTable, boolean keepBackup, EventLog errorSink) {
        this.sourceTable = sourceTable;
        this.errorSink = errorSink;
        this.keepBackup = keepBackup;
        this.state = 1;
    }

    public abstract void dropBackup(TableIdentifier table, DbSession session) throws Exception;
    public abstract void createBackup(TableIdentifier table) throws Exception;

    public void drop(TableIdentifier table) {
        if (!this.hasState(2)) {
            return;
        }
        // The backup name comes from the first table passed and is kept for later calls.
        if (this.backupTable == null) {
            this.backupTable = BackupTableDropper.backupTableFor(table);
        }
        try {
            // Auto-commit is read first so that the finally block can restore it whether the drop
            // commits or rolls back.
            boolean oldVal = this.sourceTable.isAutoCommit();
            try {
                DdlSupport.begin(this.sourceTable, true, this.keepBackup, this.errorSink);
                DdlSupport.dropTable(this.sourceTable, this.backupTable);
                DdlSupport.commit(this.sourceTable, true, this.keepBackup, this.errorSink);
            } catch (Exception e) {
                DdlSupport.rollback(this.sourceTable, true, this.keepBackup, this.errorSink, e);
                throw e;
            } finally {
                DdlSupport.restoreAutoCommit(this.sourceTable, oldVal);
            }
            this.state = 1;
        } catch (Exception e) {
            if (this.errorSink != null) {
                this.errorSink.logFormatted(2, LogCategories.CONNECTION.withId(this.sourceTable.getConnectionId()), "Unable to drop the backup table of '{0}'. Error: {1}", table.getQualifiedName(), StringUtil.errorMessage(e));
            }
        }
    }

    /**
     * True when any bit of the given mask is set in state.
     */
    public boolean hasState(int state) {
        return (state & this.state) > 0;
    }

    protected static TableIdentifier backupTableFor(TableIdentifier table) {
        // A table orders gets the name orders plus a fixed suffix, kept in the same catalog and
        // schema.
        String name = table.getName() + "_cdata_backup_table_";
        return TableIdentifier.builder(table.getCatalog(), table.getSchema(), name).build();
    }
}
