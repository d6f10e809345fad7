package EvneVel;

/**
 * Runs DDL on a destination connection inside a transaction: begin, the statements, then commit or
 * roll back, and the connection's auto-commit put back.
 */
public class DdlSupport
{
    /**
     * Turns auto-commit off when the work is transactional.
     */
    public static void begin(DbConnection connection, boolean transactional, boolean keepBackup, EventLog log) throws Exception
    {
        if(log != null)
            log.log(4, LogCategories.CONNECTION.withId(connection.getConnectionId()), transactional ? "Begin." : "Begin without a transaction.");
        // With auto-commit off the statements form one transaction that commit or rollback ends;
        // otherwise each takes effect on its own.
        if(transactional)
            connection.setAutoCommit(false);
    }

    public static void dropTable(DbConnection connection, TableIdentifier table) throws Exception
    {
        // The names are quoted by the connection's own quoter.
        DbStatement statement = connection.prepare("DROP TABLE " + connection.getQuoter().qualify(table.getCatalog(), table.getSchema(), table.getName()));
        try
        {
            statement.getStatement().execute();
        }
        finally
        {
            // The statement is closed even when the DROP fails.
            statement.close();
        }
    }

    /**
     * Commits the work; with keepBackup it is rolled back instead, so a backup it dropped stays
     * where the database can undo the drop.
     */
    public static void commit(DbConnection connection, boolean transactional, boolean keepBackup, EventLog log) throws Exception
    {
        // Without a transaction, begin left auto-commit as it was, so there is nothing to end
        // here.
        if(!transactional)
            return;
        if(keepBackup)
            connection.rollback();
        else
            connection.commit();
        // This is logged only after the commit or rollback returned.
        if(log != null)
            log.log(4, LogCategories.CONNECTION.withId(connection.getConnectionId()), keepBackup ? "Rolled back: the backup is kept." : "Committed.");
    }

    public static void rollback(DbConnection connection, boolean transactional, boolean keepBackup, EventLog log, Exception error) throws Exception
    {
        if(log != null)
            log.logFormatted(2, LogCategories.CONNECTION.withId(connection.getConnectionId()), "Rolling back after: {0}", StringUtil.describe(error));
        // The error is logged even without a transaction, but only a transactional run is rolled
        // back.
        if(transactional)
            connection.rollback();
    }

    public static void restoreAutoCommit(DbConnection connection, boolean autoCommit) throws Exception
    {
        // Under JDBC, turning auto-commit on in the middle of a transaction commits it, so call
        // this after commit or rollback.
        if(connection.isAutoCommit() != autoCommit)
            connection.setAutoCommit(autoCommit);
    }
}
