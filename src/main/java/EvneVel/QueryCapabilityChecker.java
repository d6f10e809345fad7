/*
 * Decides how much of a query a data source can run itself, rating it Complete, Partial or None
 * and recording the clauses and items it cannot handle. setContext reads the source's capability
 * keys once through initCapabilities. Each executeQuery, executeRequest or executeWithQuery call
 * then locks the instance, lets dispatchQuery reset the shared per-run state, and routes the
 * statement to checkQuerySpec, checkFromClause or checkUnsupported. checkQuerySpec walks the
 * clauses, sets the shared result and fills clauseItems and pendingItems through addClauseItem,
 * then attaches them to the result. For a lone indexed-column IN condition it may also build a
 * probe query, have the context's checker rate it, and store a QueryContext hint in
 * resultProperties.
 */
package EvneVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QueryCapabilityChecker implements CapabilityChecker
{
   /**
    * FULL, PARTIAL and NO_FORMULA are the recognised values of capabilityCriteria, compared
    * case-insensitively.
    */
   public static String FULL       = "Full";
   public static String PARTIAL    = "Partial";
   public static String NO_FORMULA = "NoFormula";
   /**
    * Placeholder recorded under Clause.Where in PARTIAL mode, so the Where key exists even when no
    * single condition was rejected.
    */
   public static Object WHERE_MARKER = new Object();
   public static Object SENTINEL_LOCK = new Object();

   /**
    * Capability flags, filled by initCapabilities from the context's supported keys; all stay
    * false until setContext has run.
    */
   protected boolean countAllowed;
   protected boolean avgAllowed;
   protected boolean maxAllowed;
   protected boolean minAllowed;
   protected boolean sumAllowed;
   protected boolean countDistinctAllowed;
   protected boolean stdevAllowed;
   protected boolean stdevpAllowed;
   protected boolean varAllowed;
   protected boolean varpAllowed;
   protected boolean leftJoinsAllowed;
   protected boolean rightJoinsAllowed;
   protected boolean fullJoinsAllowed;
   protected boolean innerJoinsAllowed;
   protected boolean crossJoinsAllowed;
   protected boolean naturalJoinsAllowed;
   protected boolean commaJoinsAllowed;
   protected boolean subqueriesAllowed;
   protected boolean havingAllowed;
   protected boolean orderByAllowed;
   protected boolean groupByAllowed;
   protected boolean distinctAllowed;
   protected boolean limitAllowed;
   protected boolean offsetAllowed;
   protected boolean nestedTablesAllowed;
   protected boolean unionAllowed;
   protected boolean cteAllowed;
   /**
    * Comparison mode read in initCapabilities, defaulting to PARTIAL; it changes how WHERE
    * conditions and function calls are judged.
    */
   protected String  capabilityCriteria;

   protected ExecutionContext context;

   /**
    * Per-run state that dispatchQuery resets at the start of every check; the public entry points
    * guard it with synchronized(this).
    */
   protected Query currentQuery;
   protected QueryRequest executionRequest;
   private QueryCapabilityResult        result;

   /**
    * Every item the source cannot run; created lazily by addPendingItem and left null when nothing
    * was rejected.
    */
   protected List<Object> pendingItems;

   /**
    * Maps an IN comparison to the QueryContext hint produced for it; null until recordSubquery
    * stores the first entry.
    */
   protected Hashtable<Object, Object> resultProperties;
   /**
    * Rejected items grouped by clause; a clause key can hold an empty list when addClauseItem was
    * given a null item.
    */
   protected Hashtable<Clause, List<Object>> clauseItems = new Hashtable<>();

   /**
    * IN comparisons gathered from one WHERE clause; cleared before each collection, and holding
    * more than one makes evaluateSubqueryCondition skip them all.
    */
   protected final ArrayList<Comparison> inlineCandidates = new ArrayList<>();

   @Override
   public CapabilityResult executeQuery(Query pquery) throws Exception
   {
      // Wraps the query with the current context so it takes the same option-applying path as
      // executeRequest.
      return this.executeRequest(new ContextQueryRequest(this.context, pquery));
   }

   @Override
   public CapabilityResult executeRequest(QueryRequest request) throws Exception
   {
      // The lock covers the whole run because result, currentQuery and clauseItems are instance
      // fields that the check resets and then fills.
      synchronized (this)
      {
         this.executionRequest = request;
         this.currentQuery = request.getQuery();
         // Only a DataSourceContext supplies query options; ConfigParser.applyOptions rewrites the
         // query with them before it is rated.
         if (this.context instanceof DataSourceContext )
         {
            DataSourceContext ctx = (DataSourceContext ) this.context;

            return this.dispatchQuery(ConfigParser.applyOptions(this.currentQuery, ctx.getQueryOptions()));
         }
         return this.dispatchQuery(this.currentQuery);
      }
   }

   @Override
   public CapabilityResult executeWithQuery(Query query) throws Exception
   {
      // A statement with neither a data statement nor a command is rated None here, before the
      // lock is taken or any shared state is touched.
      if ( (query.getStatement().getDataStatement() == null) && (query.getStatement().getCommand() == null) )
         return new QueryCapabilityResult(CapabilityLevel.None);

      synchronized (this)
      {
         // Unlike executeRequest, no context query options are applied before dispatching.
         this.currentQuery = query;

         return this.dispatchQuery(this.currentQuery);
      }
   }

   @Override
   public void setContext(ExecutionContext ctx)
   {
      this.context = ctx;
      // Capability flags are recomputed from the new context, so replacing the context replaces
      // every flag.
      this.initCapabilities();
   }

   /**
    * Rates a data statement Partial when it names any table, or when a select item is a non-raw
    * select subquery, and None otherwise; for example, a statement over one table returns Partial
    * after the first test.
    */
   protected CapabilityResult checkFromClause(DataStatement query)
   {
      if (!this.isEmptyColumns(query.getTables()))
      {
         this.result.setLevel(CapabilityLevel.Partial);
         return this.result;
      }

      if (!this.checkSelectItems(query.getItems()))
      {
         this.result.setLevel(CapabilityLevel.Partial);
         return this.result;
      }

      this.result.setLevel(CapabilityLevel.None);
      return this.result;
   }

   protected boolean isEmptyColumns(NodeList<TableReference> columns)
   {
      // A null list and an empty list are treated alike.
      return (columns == null) || (columns.size() == 0);
   }

   /**
    * Fails at the first item whose expression is a SubqueryExpression wrapping a SelectQuery that
    * is not a RawSelectQuery; plain items and raw subqueries pass.
    */
   protected boolean checkSelectItems(NodeList<SelectItem> items)
   {
      for (SelectItem item : items)
      {
         if ( (item.getExpression() instanceof SubqueryExpression) && (((SubqueryExpression) item.getExpression()).getQuery() instanceof SelectQuery) )
         {
            if ( !(((SubqueryExpression) item.getExpression()).getQuery() instanceof RawSelectQuery) )
            {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Commands are rated None whatever the statement holds.
    */
   protected CapabilityResult checkUnsupported(CommandStatement stmt)
   {
      this.result.setLevel(CapabilityLevel.None);
      return this.result;
   }

   /**
    * setLevel overwrites rather than keeping the lowest level, so when several checks fail the
    * order of the checks below decides the final level.
    */
   protected CapabilityResult checkQuerySpec(QuerySpec querySpec)
   {
      if (querySpec instanceof UnionQuery )
      {
         // Both branches are checked first against the same result and clauseItems, so failures in
         // either side accumulate in one report.
         UnionQuery multiple = (UnionQuery) querySpec;
         this.checkQuerySpec(multiple.getLeft());
         this.checkQuerySpec(multiple.getRight());
         if (!this.isUnionAllowed(multiple))
         {
            this.result.setLevel(CapabilityLevel.None);
            this.addClauseItem(null, Clause.Union);
         }
      }
      else
      {
         // A raw select cannot be sent to the source; Clause.None is registered with no item
         // attached.
         if (querySpec instanceof RawSelectQuery)
         {
            this.result.setLevel(CapabilityLevel.None);
            this.addClauseItem(null, Clause.None);
         }
      }
      // The resolver stays null without a context, and isAggregateBlocked then rejects nothing.
      FunctionResolver aggProvider = null;
      if (this.context != null)
         aggProvider = this.context.getFunctionResolver(querySpec);

      for (SelectItem item : querySpec.getSelectItems())
      {
         if (!this.isSelectItemAllowed(item, aggProvider))
         {
            this.result.setLevel(CapabilityLevel.Partial);
            this.addClauseItem(item, Clause.SelectListItem);
         }
      }

      // A SelectQuery has each of its tables checked; any other spec has its single table checked,
      // and a null table fails and yields None.
      if (querySpec instanceof SelectQuery )
      {
         for (TableReference column : ((SelectQuery) querySpec).getTables())
         {
            if (!this.isColumnAllowed(column))
            {
               this.result.setLevel(CapabilityLevel.None);
               this.addClauseItem(column, Clause.SubSelect);
            }
         }
      }
      else if (!this.isColumnAllowed(querySpec.getTable()))
      {
         this.result.setLevel(CapabilityLevel.None);
         this.addClauseItem(querySpec.getTable(), Clause.SubSelect);
      }

      NodeList joins = querySpec.getJoins();
      if (joins != null)
      {
         for (Join join : (NodeList<Join>) joins)
         {
            if (!this.isJoinAllowed(join, aggProvider))
            {
               this.result.setLevel(CapabilityLevel.None);
               this.addClauseItem(join, Clause.Join);
            }
         }
      }

      // More than one source table is a comma-style join; for example, FROM a, b on a source
      // without comma joins gives None and records the whole source list.
      if (querySpec instanceof SelectQuery )
      {
         NodeList sources = ((SelectQuery) querySpec).getTables();
         if ( (sources != null) && (sources.size() > 1) )
         {
            if (!this.isSubqueryAllowed((SelectQuery) querySpec, aggProvider))
            {
               this.result.setLevel(CapabilityLevel.None);
               this.addClauseItem(sources, Clause.Join);
            }
         }
      }

      if (querySpec.getWhere() != null)
      {
         // In PARTIAL mode any WHERE makes the result Partial; the condition walk still runs
         // because it adds rejected subqueries to pendingItems.
         if (StringUtil.equalsIgnoreCase(PARTIAL, this.capabilityCriteria) )
         {
            this.result.setLevel(CapabilityLevel.Partial);
            this.isConditionAllowed((Expression) querySpec.getWhere(), aggProvider);

            if (!this.clauseItems.containsKey(Clause.Where) )
            {
               this.addClauseItem(WHERE_MARKER, Clause.Where);
            }
         }
         else
         {
            // In the other modes only a failing condition lowers the level, and the null item
            // registers Clause.Where without adding to pendingItems.
            if (!this.isConditionAllowed((Expression) querySpec.getWhere(), aggProvider))
            {
               this.result.setLevel(CapabilityLevel.Partial);
               this.addClauseItem(null, Clause.Where);
            }
         }

         if (this.context != null)
         {
            // Cleared per spec so candidates from one union branch do not carry into the next.
            this.inlineCandidates.clear();
            this.collectSubqueryConditions(querySpec.getWhere());
            for (int i = 0; i < this.inlineCandidates.size(); i++)
            {
               Comparison mic = this.inlineCandidates.get(i);
               // The cast holds because collectSubqueryConditions only collects comparisons whose
               // left side is a ColumnReference; an unqualified column falls back to the spec's
               // table.
               TableReference col = ((ColumnReference) mic.getLeft()).getTable();
               if (col == null)
                  col = querySpec.getTable();

               // A QueryException from the probe is dropped, so that comparison simply gets no
               // hint and the check goes on.
               try
               {
                  Object ctx = this.evaluateSubqueryCondition(mic, col, mic.getColumnName());
                  if (ctx != null)
                     this.recordSubquery(mic, ctx);
               }
               catch (QueryException e)
               {
               }
            }
         }
      }

      // DISTINCT lowers the level but records no clause item.
      if ( (querySpec.isDistinct()) && !this.isQueryDistinctAllowed(querySpec) )
      {
         this.result.setLevel(CapabilityLevel.Partial);
      }

      if (querySpec.getGroupBy() != null)
      {
         for (Expression groupby : querySpec.getGroupBy())
         {
            if (!this.isGroupByAllowed(groupby, aggProvider))
            {
               this.result.setLevel(CapabilityLevel.Partial);
               this.addClauseItem(groupby, Clause.Grouping);
            }
         }
      }

      if (querySpec instanceof SelectQuery )
      {
         if ( (((SelectQuery) querySpec).getHaving() != null) && !this.isHavingAllowed(((SelectQuery) querySpec).getHaving(), aggProvider))
         {
            this.result.setLevel(CapabilityLevel.Partial);
            this.addClauseItem(null, Clause.Having);
         }
      }

      if (querySpec.getOrderBy() != null)
      {
         for (OrderItem orderby : querySpec.getOrderBy())
         {
            if (!this.isOrderByAllowed(orderby, aggProvider))
            {
               this.result.setLevel(CapabilityLevel.Partial);
               this.addClauseItem(orderby, Clause.OrderBy);
            }
         }
      }

      // Unsupported LIMIT is recorded under Clause.Limit with the limit expression itself.
      if ( (querySpec.getLimit() != null) && !this.isLimitAllowed(querySpec.getLimit()))
      {
         this.result.setLevel(CapabilityLevel.Partial);
         this.addClauseItem(querySpec.getLimit(), Clause.Limit);
      }

      // Only a literal offset parsing to a positive int is tested: OFFSET 5 needs offsetAllowed,
      // while OFFSET 0, a non-literal offset, or a literal that fails to parse (toInt falls back
      // to -1) passes.
      if (querySpec.getOffset() != null)
      {
         int offsetValue = 0;
         Expression offset = querySpec.getOffset();
         if (offset.isLiteral() )
         {
            Literal expr = offset.getLiteral();
            try
            {
               offsetValue = expr.toInt(-1);
            }
            catch (Exception e)
            {
            }
         }

         if ((offsetValue > 0) && !this.isOffsetAllowed(offset))
         {
            this.result.setLevel(CapabilityLevel.Partial);
            this.addClauseItem(querySpec.getOffset(), Clause.Offset);
         }
      }

      // Subclass hook; it runs after the built-in checks and before the items are attached, so
      // anything it records is included.
      this.visitQuerySpec(querySpec);

      // Rejected items are attached only when the run is not Complete; properties are attached in
      // every case, possibly null.
      if ( (this.result.getLevel() == CapabilityLevel.Partial) || (this.result.getLevel() == CapabilityLevel.None) )
      {
         this.result.setUnsupportedItems(this.pendingItems);
         this.result.setClauseItems(this.clauseItems);
      }
      this.result.setProperties(this.resultProperties);
      return this.result;
   }

   /**
    * Each join type maps to its flag; a type not listed is rejected.
    */
   protected boolean isJoinAllowed(Join join, FunctionResolver aggProvider)
   {
      switch(join.getType())
      {
       case LEFT:
         return this.leftJoinsAllowed;
       case RIGHT:
         return this.rightJoinsAllowed;
       case FULL:
         return this.fullJoinsAllowed;
       case INNER:
         return this.innerJoinsAllowed;
       case CROSS:
         return this.crossJoinsAllowed;
       case NATURAL:
         return this.naturalJoinsAllowed;
       case COMMA:
         return this.commaJoinsAllowed;
      }
      return false;
   }

   /**
    * Multi-table FROM lists are judged by the comma-join flag.
    */
   protected boolean isSubqueryAllowed(SelectQuery query, FunctionResolver aggProvider)
   {
      return this.commaJoinsAllowed;
   }

   /**
    * Function calls are checked by name against the aggregate flags, then by the resolver, then
    * through nested function arguments; subquery items follow subqueriesAllowed, columns always
    * pass, constants pass only by context option, and every other item fails.
    */
   protected boolean isSelectItemAllowed(SelectItem selectItem, FunctionResolver aggProvider)
   {
      if (selectItem instanceof FunctionCall )
      {
         String name = selectItem.getName();

         // COUNT and COUNT_BIG share the count flag.
         if ( !this.countAllowed && ( StringUtil.equalsIgnoreCase("COUNT", name) || StringUtil.equalsIgnoreCase("COUNT_BIG", name) ))
            return false;

         if (!this.avgAllowed && StringUtil.equalsIgnoreCase("AVG", name))
            return false;

         if (!this.maxAllowed && StringUtil.equalsIgnoreCase("MAX", name))
            return false;

         if (!this.minAllowed && StringUtil.equalsIgnoreCase("MIN", name))
            return false;

         if (!this.sumAllowed && StringUtil.equalsIgnoreCase("SUM", name))
            return false;

         if (!this.countDistinctAllowed && StringUtil.equalsIgnoreCase("COUNT_DISTINCT", name))
            return false;

         if (!this.stdevAllowed && StringUtil.equalsIgnoreCase("STDEV", name))
            return false;

         if (!this.stdevpAllowed && StringUtil.equalsIgnoreCase("STDEVP", name))
            return false;

         if (!this.varAllowed && StringUtil.equalsIgnoreCase("VAR", name))
            return false;

         if (!this.varpAllowed && StringUtil.equalsIgnoreCase("VARP", name))
            return false;

         // The resolver check needs a context, since isAggregateBlocked reads the current query's
         // source.
         if (this.context != null)
         {
            if (this.isAggregateBlocked(selectItem, aggProvider))
               return false;
         }

         // Only arguments that are themselves function calls are checked again; column and literal
         // arguments are not examined.
         for (Expression arg : ((FunctionCall) selectItem).getArguments())
         {
            if (arg instanceof FunctionCall )
               if (!this.isSelectItemAllowed((SelectItem) arg, aggProvider))
               {
                  return false;
               }
         }
      }
      else if (selectItem instanceof SubqueryItem )
      {
         return this.subqueriesAllowed;
      }
      else
      {
         if (selectItem instanceof ColumnReference )
         {
            return true;
         }
         if (selectItem instanceof ConstantItem )
         {
            // Constant columns pass only when the DataSourceContext sets
            // SourceResolvesConstantColumns; it defaults to false, and other contexts always
            // reject them.
            if (this.context instanceof DataSourceContext )
               return ( (DataSourceContext) this.context).getBoolean(ContextOption.SourceResolvesConstantColumns, false);

            return false;
         }

         if ( (selectItem instanceof ExpressionItem ) || (selectItem instanceof ComputedExpression ))
            return false;

         return false;
      }
      return true;
   }

   /**
    * A null table fails; nested tables need nestedTablesAllowed; temporary, derived and
    * reserved-name tables are rejected whatever the flags say.
    */
   protected boolean isColumnAllowed(TableReference column)
   {
      if (column == null)
         return false;

      if (!this.nestedTablesAllowed && column.isNested())
         return false;

      if (column.isTemporary())
         return false;

      if (column.isDerived())
         return false;

      if (TableNames.isReserved(column.getName()))
         return false;

      return true;
   }

   /**
    * Walks AND/OR and NOT trees; EXISTS follows subqueriesAllowed, IN subqueries are checked for
    * subquery and nesting support, plain comparisons are inspected only in NO_FORMULA mode or when
    * subqueries are unsupported, and any other node passes.
    */
   protected boolean isConditionAllowed(Expression condition, FunctionResolver aggProvider)
   {
      if (condition instanceof BinaryCondition )
      {
         BinaryCondition predicate = (BinaryCondition) condition;
         // Both sides are evaluated before combining, so rejected subqueries on the right are
         // recorded even when the left already failed.
         boolean arg1Allowed = this.isConditionAllowed(predicate.getLeft(), aggProvider);
         boolean arg2Allowed = this.isConditionAllowed(predicate.getRight(), aggProvider);
         if (arg1Allowed && arg2Allowed)
            return true;
         return false;
      }
      else if (condition instanceof NotCondition )
      {
         return this.isConditionAllowed( ( (NotCondition) condition).getOperand(), aggProvider);
      }
      else if (condition instanceof ExistsCondition )
      {
         return this.subqueriesAllowed;
      }
      else
      {
         if (condition instanceof InSubqueryCondition )
         {
            // An IN subquery passes when subqueries are supported and either nested tables are
            // allowed or its table is not nested; otherwise its subquery is recorded as pending.
            if (this.subqueriesAllowed &&
                (nestedTablesAllowed || (!((InSubqueryCondition)condition).getSubquery().getTable().isNested())))
               return true;

            this.addPendingItem( ( (InSubqueryCondition) condition).getSubquery());
            return false;
         }

         else if ( (condition instanceof Comparison ) && (StringUtil.equalsIgnoreCase(NO_FORMULA, this.capabilityCriteria) || !this.subqueriesAllowed))
         {
            Comparison comparison = (Comparison) condition;
            ComparisonOperator op = comparison.getOperator();
            // IS DISTINCT FROM and IS NOT DISTINCT FROM are always rejected in this branch.
            if ( (op == ComparisonOperator.DISTINCT_FROM) || (op == ComparisonOperator.NOT_DISTINCT_FROM) )
               return false;
            boolean arg1Allowed = this.isFunctionAllowed(comparison.getLeft(), aggProvider);
            boolean arg2Allowed = this.isFunctionAllowed(comparison.getRight(), aggProvider);

            if (arg1Allowed && arg2Allowed)
               return true;

            return false;
         }
      }

      return true;
   }

   /**
    * Function calls are checked only in NO_FORMULA mode, through the resolver and nested function
    * arguments; subquery expressions follow subqueriesAllowed and are recorded when rejected; all
    * else passes.
    */
   protected boolean isFunctionAllowed(Expression arg, FunctionResolver aggProvider)
   {
      if ( (arg instanceof FunctionCall ) && StringUtil.equalsIgnoreCase(NO_FORMULA, this.capabilityCriteria))
      {
         FunctionCall function = (FunctionCall) arg;
         if (this.context != null)
         {
            if (this.isAggregateBlocked(function, aggProvider))
               return false;
         }

         for (Expression item : function.getArguments())
         {
            if (item instanceof FunctionCall )
               if (!this.isFunctionAllowed(item, aggProvider))
               {
                  return false;
               }
         }
      }
      else if (arg instanceof SubqueryExpression )
      {
         if (!this.subqueriesAllowed)
            this.addPendingItem(arg);

         return this.subqueriesAllowed;
      }

      return true;
   }

   /**
    * Collects IN-list and IN-subquery comparisons on a plain column into {@link #inlineCandidates}.
    */
   protected void collectSubqueryConditions(Expression node)
   {
      // Recursion through AND/OR and NOT means negated IN conditions are collected too.
      if (node instanceof BinaryCondition )
      {
         BinaryCondition expr = (BinaryCondition) node;
         this.collectSubqueryConditions(expr.getLeft());
         this.collectSubqueryConditions(expr.getRight());
      }
      else if (node instanceof NotCondition )
      {
         this.collectSubqueryConditions( ( (NotCondition) node).getOperand());
      }
      else if ( (node instanceof Comparison ) && ( (node instanceof InSubqueryCondition ) || (
                     ( ( (Comparison) node).getOperator() == ComparisonOperator.IN ) && ( ( (Comparison) node).getRight() instanceof ValueList ) ) ) && ( ( (Comparison)
                        node).getLeft() instanceof ColumnReference ))
      {
         this.inlineCandidates.add( (Comparison) node);
      }
   }

   /**
    * Returns a QueryContext hint for one IN condition or null; it gives up early, then needs an
    * indexed column and a probe query that the context's checker rates Complete.
    */
   protected Object evaluateSubqueryCondition(Comparison mic, TableReference parent, String cpy) throws QueryException
   {
      try
      {
         boolean inExpression = mic.getRight() instanceof ValueList;
         // Skips when more than one candidate exists, a QuerySlicer option is set, an IN list
         // holds more than 10 values, or isInlineable returns true; for example, a lone a IN
         // (1,2,3) passes this test only when isInlineable returns false.
         if ( (this.inlineCandidates.size() > 1) ||
              (this.context.getOption(ContextOption.QuerySlicer) != null) ||
              ( (inExpression) && (( (ValueList) mic.getRight()).getValues().length > 10) ) ||
              (this.isInlineable(mic)) )
            return null;

         // Metadata is looked up by the table's catalog, schema and name; lookup failures end in
         // the catch below.
         TableMetadata parser = ConfigParser.getTableMetadata(this.context, parent.getCatalog(), parent.getSchema(), parent.getName());
         ColumnMetadata field = parser.getColumn(cpy);

         // A column that is missing or not indexed gets no hint.
         if (!this.isFieldUsable(parser, field, cpy))
            return null;

         SelectQuery probe = buildProbeQuery(parent, field);
         if (probe == null)
            return null;

         // the probe query must be fully supported by the source
         if (((CheckerProvider) this.context).getCapabilityChecker().executeRequest(new ContextQueryRequest(this.context, new Query(new QueryStatement(probe), 1))).getLevel() != CapabilityLevel.Complete)
            return null;

         // IN subqueries get an EvaluativeIn hint; plain IN lists fall through to Ultimate.
         if (mic instanceof InSubqueryCondition )
            return new QueryContext(QueryContext.Kind.EvaluativeIn);

         if (!inExpression)
            return null;

         return new QueryContext(QueryContext.Kind.Ultimate);
      }
      catch (Exception e)
      {
         // Every failure in the steps above, including the cast and metadata lookups, leaves as a
         // WrappedQueryException.
         throw new WrappedQueryException(e);
      }
   }

   protected boolean isFieldUsable(TableMetadata parser, ColumnMetadata field, String cpy)
   {
      // hasColumn is tested first, so field is dereferenced only when the column exists; an index
      // flag or a non-empty index name is enough.
      return ( parser.hasColumn(cpy) && ( field.isIndexed() || !StringUtil.isEmpty(field.getIndexName()) ));
   }

   protected boolean isHavingAllowed(ConditionClause condition, FunctionResolver aggProvider)
   {
      // A missing HAVING passes; a present one needs the flag and then the normal condition check.
      if (condition != null)
      {
         if (!this.havingAllowed)
            return false;

         return this.isConditionAllowed( (Expression) condition, aggProvider);
      }

      return true;
   }

   protected boolean isOrderByAllowed(OrderItem item, FunctionResolver aggProvider)
   {
      Expression expr = item.getExpression();
      // Ordering by an IS DISTINCT FROM comparison is always rejected, even when ORDER BY is
      // supported.
      if (expr instanceof Comparison )
      {
         ComparisonOperator op = ( (Comparison) expr).getOperator();
         if ( (op == ComparisonOperator.DISTINCT_FROM) || (op == ComparisonOperator.NOT_DISTINCT_FROM) )
            return false;
      }
      return this.orderByAllowed;
   }

   protected boolean isGroupByAllowed(Expression itemvalue, FunctionResolver aggProvider)
   {
      // Grouping by a computed expression is never left to the source.
      if (itemvalue instanceof ComputedExpression )
         return false;

      return this.groupByAllowed;
   }

   protected boolean isQueryDistinctAllowed(QuerySpec query)
   {
      return this.distinctAllowed;
   }

   protected boolean isLimitAllowed(Expression limit)
   {
      return this.limitAllowed;
   }

   protected boolean isOffsetAllowed(Expression offset)
   {
      return this.offsetAllowed;
   }

   protected boolean isUnionAllowed(UnionQuery query)
   {
      return this.unionAllowed;
   }

   protected boolean isCteAllowed(NodeList<CommonTableExpression> ctes)
   {
      return this.cteAllowed;
   }

   protected boolean hasCapability(String key)
   {
      // Only a DataSourceContext can report capabilities; any other context, or none, answers
      // false for every key.
      if (this.context instanceof DataSourceContext )
      {
         DataSourceContext ctx = (DataSourceContext) this.context;
         return ctx.supports(key);
      }
      return false;
   }

   /**
    * Creates the clause list on first use; a null item only registers the clause, while a non-null
    * item goes into both the clause list and pendingItems.
    */
   protected void addClauseItem(Object item, Clause clause)
   {
      List<Object> items = null;
      if (!this.clauseItems.containsKey(clause) )
      {
         items = new ArrayList<>();
         this.clauseItems.put(clause, items);
      }
      else
      {
         items = this.clauseItems.get(clause);
      }

      if (item != null)
      {
         items.add(item);
         this.addPendingItem(item);
      }
   }

   protected void addPendingItem(Object item)
   {
      if (this.pendingItems == null)
         this.pendingItems = new ArrayList<>();

      this.pendingItems.add(item);
   }

   protected void recordSubquery(Object key, Object value)
   {
      if (this.resultProperties == null)
         this.resultProperties = new Hashtable<>();

      this.resultProperties.put(key, value);
   }

   /**
    * Resets the shared state, then rates a single statement; a query with any other statement
    * count is rated Complete without checks.
    */
   private CapabilityResult dispatchQuery(Query query) throws Exception
   {
      this.currentQuery = query;
      this.result = new QueryCapabilityResult(CapabilityLevel.Complete);
      this.pendingItems = null;
      this.resultProperties = null;
      this.clauseItems = new Hashtable<>();
      if (query.getStatementCount() == 1)
      {
         QueryStatement statement = query.getStatement();
         // The early None and Complete returns build fresh result objects rather than the shared
         // result.
         if (statement.getSource() == null)
            return new QueryCapabilityResult(CapabilityLevel.None);

         if (statement.getSelect() != null)
         {
            NodeList ctes = statement.getSelect().getCommonTableExpressions();
            // A WITH clause on a source without CTE support rejects the whole query before its
            // body is examined.
            if ( (ctes != null) && (ctes.size() > 0) && !this.isCteAllowed(ctes) )
               return new QueryCapabilityResult(CapabilityLevel.None);

            return this.checkQuerySpec(statement.getSelect());
         }

         if (statement.getDataStatement() != null)
            return this.checkFromClause(statement.getDataStatement());

         if (statement.getCommand() != null)
            return this.checkUnsupported(statement.getCommand());
      }
      return new QueryCapabilityResult(CapabilityLevel.Complete);
   }

   /**
    * Extension point for subclasses; empty here.
    */
   protected void visitQuerySpec(QuerySpec querySpec)
   {
   }

   /**
    * Returns false when the comparison or its right operand appears among the WHERE items or
    * pending items, and true otherwise.
    */
   protected boolean isInlineable(Comparison mic)
   {
      if ( (this.clauseItems != null) && this.clauseItems.containsKey(Clause.Where) )
      {
         List items = this.clauseItems.get(Clause.Where);
         for (Object item : items)
         {
            if (this.referencesCondition(item, mic))
               return false;
         }
      }

      if (this.pendingItems != null)
      {
         for (Object item : this.pendingItems)
         {
            if (this.referencesCondition(item, mic))
               return false;
         }
      }
      return true;
   }

   /**
    * Matching is by reference, not equals, looking through AND/OR and NOT wrappers.
    */
   protected boolean referencesCondition(Object context, Comparison mic)
   {
      if (context instanceof BinaryCondition )
         return (this.referencesCondition( ( (BinaryCondition) context).getLeft(), mic) || this.referencesCondition( ( (BinaryCondition)
                        context).getRight(), mic));
      else if (context instanceof NotCondition )
         return this.referencesCondition( ( (NotCondition) context).getOperand(), mic);
      else
         return (mic == context) || (mic.getRight() == context);
   }

   /**
    * Builds "SELECT column FROM source WHERE column = value" with a sample value matching the column type,
    * or returns null when the type is not handled.
    */
   private static SelectQuery buildProbeQuery(TableReference source, ColumnMetadata field)
   {
      NodeList<SelectItem> selectitems = new NodeList<>();
      ColumnReference selectitem = new ColumnReference(source, field.getName());
      selectitems.add(selectitem);

      // VARCHAR columns get "X", numeric columns get 1, one further type code gets
      // StringUtil.placeholderValue(), and every other type yields null so no hint is made.
      int sqlType = field.getSqlType();
      LiteralValue rightvalue;
      // 12 is java.sql.Types.VARCHAR
      if (sqlType == 12)
      {
         rightvalue = new LiteralValue(LiteralType.STRING, "X");
      }
      else if (SqlTypes.isNumeric(sqlType))
      {
         rightvalue = new LiteralValue(LiteralType.NUMBER, "1");
      }
      else
      {
         if (sqlType != 66647)
            return null;

         rightvalue = new LiteralValue(LiteralType.STRING, StringUtil.placeholderValue());
      }

      Comparison condition = new Comparison(selectitem, ComparisonOperator.EQUAL, rightvalue);
      SelectQuery probe = new SelectQuery(selectitems, null, condition, null, null, false, source, null, false, null, null, false, null);
      return probe;
   }

   /**
    * Blocks a function the resolver rejects for its table, falling back to the source's default
    * table when the call names none, or one whose lookup finds nothing or an UnsupportedFunction;
    * a null resolver blocks nothing.
    */
   private boolean isAggregateBlocked(SelectItem selectItem, FunctionResolver aggProvider)
   {
      // Reads currentQuery, so this only works during a run started by dispatchQuery.
      QuerySource sourcecgsource = this.currentQuery.getStatement().getSource();
      if (aggProvider != null)
      {
         if (!aggProvider.supports(selectItem.getTable() == null ? sourcecgsource.getDefaultTable() : selectItem.getTable(), (FunctionCall) selectItem, true))
            return true;

         FunctionDefinition aggregate = null;
         try
         {
            // A lookup that throws is treated like a missing definition and blocks the function.
            aggregate = aggProvider.lookup(selectItem.getName(), 2, null);
         }
         catch (Exception e)
         {
         }

         if ( (aggregate == null) || (aggregate instanceof UnsupportedFunction ))
            return true;
      }
      return false;
   }

   private void initCapabilities()
   {
      // "aggs" grants every aggregate flag except COUNT_DISTINCT, which needs its own key.
      boolean allAggregatesAllowed = this.hasCapability("aggs");
      this.countAllowed = allAggregatesAllowed || this.hasCapability("count");
      this.avgAllowed = allAggregatesAllowed || this.hasCapability("avg");
      this.maxAllowed = allAggregatesAllowed || this.hasCapability("max");
      this.minAllowed = allAggregatesAllowed || this.hasCapability("min");
      this.sumAllowed = allAggregatesAllowed || this.hasCapability("sum");
      this.countDistinctAllowed = this.hasCapability("countdistinct");
      this.stdevAllowed = allAggregatesAllowed || this.hasCapability("stdev");
      this.stdevpAllowed = allAggregatesAllowed || this.hasCapability("stdevp");
      this.varAllowed = allAggregatesAllowed || this.hasCapability("var");
      this.varpAllowed = allAggregatesAllowed || this.hasCapability("varp");

      // "joins" grants every join type; "outerjoins" grants LEFT and RIGHT but not FULL.
      boolean allJoinsAllowed = this.hasCapability("joins");
      boolean anyOuterJoinAllowed = this.hasCapability("outerjoins");
      this.leftJoinsAllowed = allJoinsAllowed || anyOuterJoinAllowed || this.hasCapability("leftjoins");
      this.rightJoinsAllowed = allJoinsAllowed || anyOuterJoinAllowed || this.hasCapability("rightjoins");
      this.fullJoinsAllowed = allJoinsAllowed || this.hasCapability("joinsfull");
      this.innerJoinsAllowed = allJoinsAllowed || this.hasCapability("innerjoins");
      this.crossJoinsAllowed = allJoinsAllowed || this.hasCapability("crossjoins");
      this.naturalJoinsAllowed = allJoinsAllowed || this.hasCapability("naturaljoins");
      this.commaJoinsAllowed = allJoinsAllowed || this.hasCapability("commajoins");
      this.subqueriesAllowed = this.hasCapability("subqueries");
      this.unionAllowed = this.hasCapability("union");
      this.havingAllowed = this.hasCapability("having");
      this.orderByAllowed = this.hasCapability("orderby");
      this.groupByAllowed = this.hasCapability("groupby");
      this.distinctAllowed = this.hasCapability("distinct");
      this.limitAllowed = this.hasCapability("limit");
      this.offsetAllowed = this.hasCapability("offset");
      this.nestedTablesAllowed = this.hasCapability("nestedtables");
      this.cteAllowed = this.hasCapability("cte");

      // The criteria default to PARTIAL, read from the data source when it is one and from
      // DefaultSettings.current otherwise.
      if (this.context instanceof DataSourceContext )
         this.capabilityCriteria = ( (DataSourceContext) this.context).getString(ContextOption.SQLCapabilityCriteria,
                         PARTIAL);
      else
         this.capabilityCriteria = DefaultSettings.current.getString(ContextOption.SQLCapabilityCriteria,
                         PARTIAL);
   }
}
