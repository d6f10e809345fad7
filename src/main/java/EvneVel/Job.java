package EvneVel;

/**
 * A run of the cache: the rows of one query written into one destination table.
 */
public class Job implements ExecutionEvent
{
    private final String name;

    public Job(String name)
    {
        // Stored as given; toString returns it unchanged.
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
