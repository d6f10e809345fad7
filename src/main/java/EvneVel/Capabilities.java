package EvneVel;

/**
 * What may be done to a destination's tables (flags: 0x20 column type alteration, 0x10 column
 * size alteration; the rows backup mode), and which functions its SQL has.
 */
public class Capabilities
{
    public int flags = 0x30;
    public int rowsBackupMode = 1;
    private final JdbcDriverBase driver;

    public Capabilities(JdbcDriverBase driver)
    {
        this.driver = driver;
    }

    public Capabilities copy()
    {
        Capabilities copy = new Capabilities(driver);
        copy.flags = flags;
        copy.rowsBackupMode = rowsBackupMode;
        return copy;
    }

    public boolean hasFlag(int flag)
    {
        return (flags & flag) == flag;
    }

    /**
     * Whether the destination runs the function: found by asking it to prepare a query of it.
     */
    public CapabilityResult find(FunctionCall function) throws Exception
    {
        boolean available = driver.accepts("SELECT " + function.toSql());
        return () -> available ? CapabilityLevel.Complete : CapabilityLevel.None;
    }
}
