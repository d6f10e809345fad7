package EvneVel;

/**
 * A category of log lines; named gives a sub-category.
 */
public class LogCategories
{
    public static final LogCategories PROVIDER = new LogCategories("Provider");
    public static final LogCategories DRIVER = new LogCategories("Driver");
    public static final LogCategories CONNECTION = new LogCategories("Connection");

    private final String name;

    /**
     * Private, so categories come only from the constants and the methods below.
     */
    private LogCategories(String name)
    {
        this.name = name;
    }

    public LogCategories named(String sub)
    {
        // Example: PROVIDER.named("Sql") gives Provider.Sql.
        return new LogCategories(name + "." + sub);
    }

    /**
     * The category for lines about one source, such as a destination database.
     */
    public LogCategories withSource(String source)
    {
        // Example: DRIVER.withSource("db") gives Driver[db].
        return new LogCategories(name + "[" + source + "]");
    }

    /**
     * The category for lines about one connection.
     */
    public LogCategories withId(Object id)
    {
        // A null id gives, for example, Connection#null.
        return new LogCategories(name + "#" + id);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
