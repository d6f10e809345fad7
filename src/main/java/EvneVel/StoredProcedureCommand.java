/*
 * Parses and represents a stored procedure call. The parsing constructor skips the leading
 * keyword, reads the procedure name into name and target, and then reads an optional argument list
 * into NamedArgument entries. Positional literals and positional parameter placeholders are also
 * added to boundParameters. accept visits only the target, getParameters prefers the parsed list
 * when there is one, and clone copies it through copyFrom.
 */
package EvneVel;

/**
 * SQL statement for executing a stored procedure.
 */
public class StoredProcedureCommand extends SqlCommand
{
	/** The parameters. */
	private NodeList<SqlElement> parameters;

	/**
	 * Instantiates a new stored procedure command.
	 *
	 * @param parser
	 *            the parser
	 * @param owner
	 *            the owner
	 * @throws Exception
	 *             the exception
	 */
	public StoredProcedureCommand( Tokenizer parser, SqlContext owner ) throws Exception
	{
		super( owner );

		// Consume the first token
		parser.next();

		// The name must be parsed first, because parseParameters starts at the token after it.
		parseProcedureName( parser );

		parseParameters( parser );
	}

	/**
	 * Instantiates a new stored procedure command.
	 *
	 * @param owner
	 *            the owner
	 */
	public StoredProcedureCommand( SqlContext owner )
	{
		super( owner );
	}

	/* (non-Javadoc)
	 * @see SqlCommand#accept(SqlVisitor)
	 */
	@Override
	public void accept( SqlVisitor visitor ) throws Exception
	{
		// Only the target reference is visited; argument expressions are not passed to the
		// visitor.
		target.accept( visitor );
	}

	@Override
	public NodeList<SqlElement> getParameters()
	{
		// The list is null when no argument list was parsed, whether there were no further tokens
		// or only empty parentheses, so the base class list is returned.
		if( parameters != null )
		{
			return parameters;
		}

		return super.getParameters();
	}

	/* (non-Javadoc)
	 * @see SqlCommand#clone()
	 */
	@Override
	public Object clone()
	{
		// Built with a null owner; copyFrom then fills in this command's state.
		StoredProcedureCommand copy = new StoredProcedureCommand( null );
		copy.copyFrom( this );

		return copy;
	}

	/* (non-Javadoc)
	 * @see SqlCommand#copyFrom(SqlCommand)
	 */
	@Override
	protected void copyFrom( SqlCommand statement )
	{
		super.copyFrom( statement );

		StoredProcedureCommand copy = ( StoredProcedureCommand )statement;
		// A null list stays null, so the copy's getParameters also falls back to the base class.
		this.parameters = copy.parameters == null ? null : ( NodeList<SqlElement> )copy.parameters.clone();
	}

	/**
	 * Parses the procedure name.
	 *
	 * @param parser the parser
	 * @throws Exception
	 */
	protected void parseProcedureName( Tokenizer parser ) throws Exception
	{
		TableReference identifier = SqlParsers.parseTableReference( parser, context );

		// The procedure name must not be empty
		if( Utils.isNullOrEmpty( identifier.getName() ) )
		{
			throw parser.error( Messages.get( "Expected stored procedure name but statement ended prematurely." ) );
		}

		this.name = identifier.getName();

		// The target is rebuilt from catalog, schema and name alone and then resolved.
		this.target = TableReference.create( identifier.getCatalog(), identifier.getSchema(), this.name ).resolve();
	}

	/**
	 * Parses the parameters.
	 *
	 * @param parser the parser
	 * @throws Exception
	 */
	protected void parseParameters( Tokenizer parser ) throws Exception
	{
		// Nothing follows the procedure name
		if( parser.isEnd() )
		{
			return;
		}
		else if( parser.peek().isEmptyParentheses() )
		{
			// Empty parentheses are consumed as a single token and also leave parameters null.
			parser.next();
			return;
		}

		// CALL name(arguments) takes its arguments in parentheses.
		boolean parenthesised = parser.peek().is( "(" );
		if( parenthesised )
		{
			parser.next();
		}

		parameters = new NodeList<SqlElement>();
		SqlExpression leftSide = null;
		SqlExpression rightSide = null;
		Token token = null;

		do
		{
			leftSide = null;
			rightSide = null;
			token = parser.peek();
			// A parameter token followed by = names the argument; without =, the parameter itself
			// becomes the positional value.
			if( token.type == TokenType.Parameter )
			{
				if( token.is( "?" ) )
				{
					//Parse the name
					leftSide = SqlParsers.parseExpression( parser, this );

					//Now for value
					rightSide = parseParameterValue( parser );
					if( rightSide == null )
					{
						rightSide = leftSide;
						leftSide = null;
					}
				}
				else
				{
					leftSide = new SqlParameter( token.text );
					parser.next();

					//Now for value
					rightSide = parseParameterValue( parser );
					if( rightSide == null )
					{
						rightSide = leftSide;
						leftSide = null;
						// Only non-? placeholders used positionally are recorded as bound here.
						boundParameters.add( ( SqlParameter )rightSide );
					}
				}
			}
			else if( token.type == TokenType.Identifier || token.type == TokenType.Keyword )
			{
				// A bare word names the argument if = follows; otherwise it becomes a positional
				// string. For example, CALL p(a, b=1) gives the arguments (null, 'a') and (b, 1).
				leftSide = new SqlParameter( token.text );
				String right = token.text;
				parser.next();

				//Now for value
				rightSide = parseParameterValue( parser );
				if( rightSide == null )
				{
					rightSide = new SqlParameter( null, new ParameterValue( ValueType.STRING, right ) );
					boundParameters.add( ( SqlParameter )rightSide );
					leftSide = null;
				}
			}
			else
			{
				// Any other token is a positional literal typed by its token kind, with string as
				// the fallback, and it is always bound.
				if( token.type == TokenType.Number )
				{
					rightSide = new SqlParameter( ValueType.NUMBER, token.text );
				}
				else if( token.type == TokenType.Bool )
				{
					rightSide = new SqlParameter( ValueType.BOOLEAN, token.text );
				}
				else if( token.type == TokenType.Null )
				{
					rightSide = new SqlParameter( ParameterValue.nullValue() );
				}
				else
				{
					rightSide = new SqlParameter( ValueType.STRING, token.text );
				}

				boundParameters.add( ( SqlParameter )rightSide );
				parser.next();
			}

			// The argument name comes from the left side when there is one and is null for
			// positional values.
			SqlElement parameter = new NamedArgument( leftSide != null ? ( ( SqlParameter )leftSide ).getName() : null, rightSide );
			parameters.add( parameter );

			// A comma continues the loop; any other token ends the list before the closing
			// parenthesis is checked.
			if( parser.peek().is( "," ) )
			{
				parser.next();
			}
			else
			{
				break;
			}
		}while( !parser.isEnd() );

		if( parenthesised )
		{
			// The closing parenthesis is required only when the list opened with one.
			parser.expect( ")" );
		}
	}

	/**
	 * Returns null when no = follows, which callers read as meaning that the previous token was a
	 * value, not a name. After =, an expression start is parsed as a full expression; otherwise
	 * the single token becomes a typed literal and is consumed.
	 */
	private SqlExpression parseParameterValue( Tokenizer parser ) throws Exception
	{
		SqlExpression rightSide = null;
		Token lookAhead = parser.peek();
		if( lookAhead.is( "=" ) )
		{
			// Skip the '=' sign
			parser.next();
			lookAhead = parser.peek();
			if( lookAhead.isExpressionStart() )
			{
				rightSide = SqlParsers.parseExpression( parser, this );
			}
			else
			{
				if( lookAhead.type == TokenType.Number )
				{
					rightSide = new SqlParameter( ValueType.NUMBER, lookAhead.text );
					parser.next();
				}
				else if( lookAhead.type == TokenType.Null )
				{
					rightSide = new SqlParameter( ParameterValue.nullValue() );
					parser.next();
				}
				else if( lookAhead.type == TokenType.Bool )
				{
					rightSide = new SqlParameter( ValueType.BOOLEAN, lookAhead.text );
					parser.next();
				}
				else
				{
					rightSide = new SqlParameter( ValueType.STRING, lookAhead.text );
					parser.next();
				}
			}
		}

		return rightSide;
	}
};
