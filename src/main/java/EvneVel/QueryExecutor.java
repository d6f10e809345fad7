package EvneVel;

/**
 * Executes a query by building and initializing its physical plan.
 *
 */
public class QueryExecutor extends QueryAction
{

  public QueryExecutor()
  {
  }
	public RowSource execute() throws Exception
	{
		// Create the physical plan
		PhysicalPlan pp = new PhysicalPlan(statement, getCatalog());
		// build must run before open, because open takes the plan built here.
		plan = pp.build(new PlanContext(session, getParameters(), null, null));

		// Initialize the physical plan
		return pp.open(plan, arguments, getOptions());
	}
}
