package EvneVel;

import java.util.List;

/**
 * Turns one row of a result into the rows that stand for it.
 */
public interface RowTransformer
{
    /**
     * The returned list holds the rows standing for the one input row.
     */
    List<ResultRow> transform(ResultRow row, QueryContext query, RequestContext request);
}
