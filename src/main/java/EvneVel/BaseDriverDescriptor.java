package EvneVel;

/**
 * A DriverDescriptor whose driver class is loaded by name; find gives the known one for a class.
 */
abstract class BaseDriverDescriptor implements DriverDescriptor
{
    private static final DriverDescriptor[] KNOWN = {new OracleDriverSpec()};

    /**
     * A new descriptor of the known kind whose driver class is the one given; else null.
     */
    public static DriverDescriptor find(String driverClass)
    {
        // A null or unknown class name matches nothing and gives null, not an exception.
        for(DriverDescriptor d : KNOWN)
            if(d.getDriverClassName().equals(driverClass))
                return d.newInstance();
        return null;
    }

    @Override
    public void load() throws QueryException
    {
        try
        {
            // Class.forName also initializes the driver class; only a missing class becomes a
            // QueryException.
            Class.forName(getDriverClassName());
        }
        catch(ClassNotFoundException ex)
        {
            throw new QueryException("Cache", StringUtil.format("The cache driver {0} is not on the class path.", getDriverClassName()));
        }
    }
}
