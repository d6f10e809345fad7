package EvneVel;

/**
 * Options of an execution context.
 */
public enum ContextOption
{
    /**
     * DataSourceContext answers every boolean option with the default its caller passes.
     */
    SourceResolvesConstantColumns,
    QuerySlicer,
    SQLCapabilityCriteria
}
