package EvneVel;

/**
 * Decides how much of a query its source can run itself.
 */
public interface CapabilityChecker
{
    CapabilityResult executeQuery(Query query) throws Exception;

    CapabilityResult executeRequest(QueryRequest request) throws Exception;

    CapabilityResult executeWithQuery(Query query) throws Exception;

    void setContext(ExecutionContext context);
}
