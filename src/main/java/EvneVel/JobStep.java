package EvneVel;

/**
 * A step of a Job, by name: create, insert, backup, update, drop backup, replace.
 */
public class JobStep implements ExecutionStep
{
    private final String name;

    public JobStep(String name)
    {
        // The name is the step's only state; toString returns it as given.
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
