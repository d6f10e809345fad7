package EvneVel;

/**
 * Where a query is checked and run: the functions its source knows and its options.
 */
public interface ExecutionContext
{
    FunctionResolver getFunctionResolver(QuerySpec query);

    Object getOption(ContextOption option);
}
