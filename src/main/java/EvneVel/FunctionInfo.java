package EvneVel;

/**
 * A formatter's name and how many parameters it takes.
 */
public class FunctionInfo
{
    public final String name;
    public final int minArity;
    public final int maxArity;

    /**
     * Both bounds are kept as given, and their order is not checked.
     */
    public FunctionInfo(String name, int minArity, int maxArity)
    {
        this.name = name;
        this.minArity = minArity;
        this.maxArity = maxArity;
    }
}
