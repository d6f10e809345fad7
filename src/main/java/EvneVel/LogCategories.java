package EvneVel;

/**
 * A category of log lines; named gives a sub-category.
 */
public class LogCategories
{
    public static final LogCategories PROVIDER = new LogCategories("Provider");

    private final String name;

    private LogCategories(String name)
    {
        this.name = name;
    }

    public LogCategories named(String sub)
    {
        return new LogCategories(name + "." + sub);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
