package EvneVel;

/**
 * Reads the keys a destination generated for the last row inserted into a table.
 */
abstract class GeneratedKeyQuery
{
    /**
     * This class never sets connection or table, so they must be assigned before fetchIdentity
     * runs.
     */
    protected JdbcDriverBase connection;
    protected DbTable table;

    /**
     * Finds how the destination gives its generated keys; runs before createCommand.
     */
    public abstract void fetchIdentity() throws Exception;

    public abstract ResultSource createCommand() throws Exception;
}
