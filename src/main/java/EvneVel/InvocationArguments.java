package EvneVel;

/**
 * The arguments an operation's executor is invoked with: the input values and their names, and
 * the output values and their names (null when there are none).
 */
public class InvocationArguments {
    public final Object[] inputValues;
    public final String[] inputNames;
    public final Object[] outputValues;
    public final String[] outputNames;

    /**
     * Each names array lines up with its values array by index. The output pair is null when the
     * operation has no outputs.
     */
    public InvocationArguments(Object[] inputValues, String[] inputNames, Object[] outputValues, String[] outputNames) {
        this.inputValues = inputValues;
        this.inputNames = inputNames;
        this.outputValues = outputValues;
        this.outputNames = outputNames;
    }
}
