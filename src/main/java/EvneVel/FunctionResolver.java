package EvneVel;

/**
 * The functions a source can compute.
 */
public interface FunctionResolver
{
    /**
     * Tells whether the source can compute the call on the table; aggregate marks the call's use
     * as an aggregate.
     */
    boolean supports(TableReference table, FunctionCall function, boolean aggregate);

    FunctionDefinition lookup(String name, int kind, Object options) throws Exception;
}
