package EvneVel;

/**
 * Statement for a COPY ... FROM STDIN of the given table and columns.
 *
 */
public class CopyStatement extends SqlStatement
{
	private String tableName;
	private String copyOptions;


	private SqlList<Expression> columns;

	private String sql;

	

	public CopyStatement(TableReference table, SqlList<Expression> columns,String tableName,String copyOptions,ExecutionContext context)
	{
		super(context);
		this.table = table;
		this.columns = columns;
		this.tableName = tableName;
		this.copyOptions=copyOptions;
		// The SQL text is built once here, so changes to the table or columns later will not show
		// in toString.
		sql = buildSql();
	}

	public void execute(ProcedureManager manager) throws Exception
	{

	}

	public Object clone()
	{
		return new CopyStatement(table, columns, tableName,copyOptions, context);
	}

	private String buildSql()
	{
		StringBuilder sql = new StringBuilder();
		sql.append("COPY " + table.getQuotedName('"'));
		
		// A column list is written only for explicit columns; an empty list or a leading
		// all-columns expression leaves it out.
		if (columns != null && columns.size() > 0 && !(columns.get(0) instanceof AllColumnsExpression))
		{
			//inserting specific columns
			sql.append("(");

			for (int i = 0; i < columns.size(); i++)
			{
				Expression exp = (Expression) columns.get(i);
				sql.append(exp.toSql());

				if (i != (columns.size() - 1))
				{
					sql.append(", ");
				}

			}
			sql.append(")");
		}

		// copyOptions is added as it stands after WITH, so it has to be valid COPY option syntax;
		// without options there is no WITH.
		sql.append(" FROM STDIN" + (StringUtil.isEmpty(copyOptions) ? "" : " WITH " + copyOptions));
		return sql.toString();
	}

	public SqlList<Expression> getColumns()
	{
		return columns;
	}
	
	public String toString()
	{
		return sql;
	}


}
