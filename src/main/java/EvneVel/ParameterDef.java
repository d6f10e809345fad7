package EvneVel;

/**
 * A parameter of a procedure as its inputs are read: its name, whether it must have a value, and
 * its attributes (such as StreamInput or StreamOutput).
 */
public interface ParameterDef
{
    String getName();

    /**
     * True when reading the inputs must find a value for it.
     */
    boolean isRequired();

    String getAttribute(String name);
}
