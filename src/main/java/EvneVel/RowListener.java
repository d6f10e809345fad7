package EvneVel;

/**
 * Receives rows: from a running call (onRow), from an operation context (recordRow), or from a
 * stream writer's bus (write).
 */
public interface RowListener
{
    default void onRow(OperationCall source, AttributeRow row) throws QueryException
    {
    }

    default void recordRow(OperationContext context) throws QueryException
    {
    }

    default void write(RssBusApi bus) throws QueryException
    {
        // The bus must be an OperationContext, or the cast throws ClassCastException.
        recordRow((OperationContext) bus);
    }
}
