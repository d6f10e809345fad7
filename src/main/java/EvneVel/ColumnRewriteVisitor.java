package EvneVel;

/**
 * Visitor that normalizes both column operands of binary expressions against the given column
 * lists.
 */
final class ColumnRewriteVisitor implements SqlVisitor
{
	private final NodeList<TableReference> sourceColumns;

	private final NodeList<TableReference> targetColumns;

	/**
	 * Instantiates a new visitor.
	 *
	 * @param sourceColumns
	 *            the source columns
	 * @param targetColumns
	 *            the target columns
	 */
	public ColumnRewriteVisitor( NodeList<TableReference> sourceColumns, NodeList<TableReference> targetColumns )
	{
		this.sourceColumns = sourceColumns;
		this.targetColumns = targetColumns;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see SqlVisitor#visitStatement(TableReference)
	 */
	@Override
	public void visitStatement( TableReference node ) throws QueryException
	{
		// Do nothing.
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see SqlVisitor#visitQuery(SqlCommand)
	 */
	@Override
	public void visitQuery( SqlCommand node ) throws QueryException
	{
		// Do nothing.
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see SqlVisitor#visitReference(SqlElement)
	 */
	@Override
	public void visitReference( SqlElement node ) throws QueryException
	{
		// Do nothing.
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see SqlVisitor#visitNode(SqlNode)
	 */
	@Override
	public void visitNode( SqlNode node ) throws QueryException
	{
		// Only binary expressions whose both operands are elements are handled
		if( node instanceof BinaryExpression )
		{
			BinaryExpression binary = ( BinaryExpression )node;

			// Both operands must be elements; otherwise the node is left unchanged.
			if( !( binary.getLeft() instanceof SqlElement ) )
			{
				return;
			}

			if( !( binary.getRight() instanceof SqlElement ) )
			{
				return;
			}

			SqlElement a = ( SqlElement )binary.getLeft();
			SqlElement b = ( SqlElement )binary.getRight();

			ColumnNormalizer.normalize( a, sourceColumns, targetColumns );
			ColumnNormalizer.normalize( b, sourceColumns, targetColumns );
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see SqlVisitor#visitClause(SqlClause)
	 */
	@Override
	public void visitClause( SqlClause clause ) throws QueryException
	{
		// Do nothing.
	}

	/**
	 * Static entry for the column rewrite process.
	 *
	 * @param sortOrder
	 *            the table reference
	 * @throws QueryException
	 *             the exception
	 */
	public static void rewrite( TableReference sortOrder ) throws QueryException
	{
		// A subquery is rewritten where it is; a nested reference is wrapped in SELECT *.
		if( sortOrder.isSubquery() )
		{
			QueryCommand command = sortOrder.getSubquery();
			try
			{
				applyRewrite( command );
			}
			catch( Exception e )
			{
				throw Errors.wrapWithDetail( e, new ErrorDetail( ErrorCategory.SQL, Utils.getMessage( e ) ) );
			}
		}
		else if( sortOrder.isNested() )
		{
			TableReference sortColumns = sortOrder.getNested();

			try
			{
				NodeList fields = new NodeList<>();
				fields.add( new AllColumns() );

				// The wrapper is a temporary command, discarded once the rewrite is done.
				applyRewrite( new SelectCommand( fields, null, null, new NodeList<OrderItem>(), new NodeList<SqlExpression>(), false, sortColumns, new NodeList<SqlParameter>(), false, null, null, false, null ) );
			}
			catch( Exception e )
			{
				throw Errors.wrapWithDetail( e, new ErrorDetail( ErrorCategory.SQL, Utils.getMessage( e ) ) );
			}
		}
	}

	private static void applyRewrite( QueryCommand command ) throws Exception
	{
		NodeList columns = new NodeList<>();
		// Columns are collected before they are normalized, because the normalizer uses the
		// collected list.
		command.accept( new ColumnCollector( columns, new ColumnPredicate() ) );
		command.accept( new ColumnNormalizer( columns ) );
	}
}
