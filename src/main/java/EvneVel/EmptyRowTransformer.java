/*
 * Row transformer whose transform ignores its inputs and returns null rather than a list.
 */
package EvneVel;

import java.util.List;

class EmptyRowTransformer implements RowTransformer {
  EmptyRowTransformer() {}
  
  @Override
  public List<ResultRow> transform(ResultRow resultRow, QueryContext queryContext, RequestContext requestContext) { return null; }
}
