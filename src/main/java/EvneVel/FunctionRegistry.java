package EvneVel;

/**
 * Looks up and calls functions by id, and checks how many arguments each accepts.
 */
public interface FunctionRegistry 
{

    /**
	 * @return Information on the available functions.
	 */
	public FunctionInfo[] listFunctions();

	/**
	 * Gets the name of the given function.
	 * @return Name of the function as a string.
	 */
	public String functionName(final FunctionId functionId);

	/**
	 * Checks whether the given number of parameters is accepted by the function.
	 * @param count Number of parameters of a routine.
	 * @return true if the specified arity works with the function; otherwise, false.
	 */
	public boolean acceptsArity(final FunctionId funcId, int count);

	/**
	 * Calls the given function.
	 * @param input An input value, can be null.
	 * @return Any outcome from the call.
	 */
	public Object invoke(final Object input, final FunctionId funcId, final int flags);

}
