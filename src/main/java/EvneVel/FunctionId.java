package EvneVel;

/**
 * A formatter as a script names it: its name and its parameters.
 */
public class FunctionId
{
    public final String name;
    public final String[] params;

    public FunctionId(String name, String[] params)
    {
        this.name = name;
        // The array is kept as passed, so a caller's later changes to it show here.
        this.params = params;
    }
}
