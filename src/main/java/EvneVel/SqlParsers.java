/*
 * Recursive-descent parser over a Tokenizer. Expressions descend through or, and, not, predicate
 * and primary, so NOT binds tighter than AND and AND tighter than OR. Each method consumes only
 * the tokens of its construct through peek, next and expect, and leaves the following token to its
 * caller. parseSelect reads the clauses in a fixed order and raises an error from tokens.error for
 * joins, subqueries, HAVING and UNION instead of parsing them.
 */
package EvneVel;

/**
 * Parses the SQL the driver runs: table references, expressions, and SELECT.
 */
public class SqlParsers
{
    /**
     * [catalog.][schema.]name
     */
    public static TableReference parseTableReference(Tokenizer tokens, SqlContext context) throws QueryException
    {
        // Keywords are accepted as name parts. The count check runs before storing, so a fourth
        // part raises an error instead of overflowing the array.
        String[] parts = new String[3];
        int count = 0;
        do
        {
            Token t = tokens.peek();
            if(t.type != TokenType.Identifier && t.type != TokenType.Keyword)
                throw tokens.error("Expected a table name but found " + (t.isEmpty() ? "the end of the statement" : "'" + t.text + "'") + ".");
            if(count == 3)
                throw tokens.error("A table name has at most three parts.");
            parts[count++] = tokens.next().text;
        }
        while(tokens.peek().is(".") && tokens.next() != null);
        // The parts fill from the right: a gives (null, null, a), s.a gives (null, s, a), and
        // c.s.a gives (c, s, a).
        return TableReference.create(count == 3 ? parts[0] : null, count >= 2 ? parts[count - 2] : null, parts[count - 1]);
    }

    public static SqlExpression parseExpression(Tokenizer tokens, SqlContext context) throws QueryException
    {
        return or(tokens);
    }

    /**
     * Left-associative: a OR b OR c builds (a OR b) OR c; false marks the node as OR and true as
     * AND.
     */
    private static Expression or(Tokenizer tokens) throws QueryException
    {
        Expression left = and(tokens);
        while(tokens.peek().is("OR"))
        {
            tokens.next();
            left = new BinaryCondition(left, and(tokens), false);
        }
        return left;
    }

    private static Expression and(Tokenizer tokens) throws QueryException
    {
        Expression left = not(tokens);
        while(tokens.peek().is("AND"))
        {
            tokens.next();
            left = new BinaryCondition(left, not(tokens), true);
        }
        return left;
    }

    /**
     * Recurses on itself, so NOT NOT x nests two NotConditions.
     */
    private static Expression not(Tokenizer tokens) throws QueryException
    {
        if(tokens.peek().is("NOT"))
        {
            tokens.next();
            return new NotCondition(not(tokens));
        }
        return predicate(tokens);
    }

    /**
     * Allows at most one operator after the left operand, and the right side is a single primary,
     * so a compound right side needs parentheses.
     */
    private static Expression predicate(Tokenizer tokens) throws QueryException
    {
        Expression left = primary(tokens);
        Token t = tokens.peek();
        for(ComparisonOperator op : new ComparisonOperator[] {ComparisonOperator.EQUAL, ComparisonOperator.NOT_EQUAL, ComparisonOperator.SMALLER,
            ComparisonOperator.SMALLER_EQUAL, ComparisonOperator.BIGGER, ComparisonOperator.BIGGER_EQUAL})
            if(t.is(op.sql) || (op == ComparisonOperator.NOT_EQUAL && t.is("!=")))
            {
                tokens.next();
                return new Comparison(left, op, primary(tokens));
            }
        // Only IS NULL and IS NOT NULL are accepted; either becomes a comparison with the null
        // literal.
        if(t.is("IS"))
        {
            tokens.next();
            boolean not = tokens.peek().is("NOT");
            if(not)
                tokens.next();
            if(tokens.peek().type != TokenType.Null)
                throw tokens.error("Expected NULL after IS.");
            tokens.next();
            return new Comparison(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, Literals.nullValue());
        }
        // A NOT after the operand applies only to LIKE, IN or BETWEEN, as in x NOT IN (1, 2).
        boolean not = t.is("NOT");
        if(not)
        {
            tokens.next();
            t = tokens.peek();
        }
        if(t.is("LIKE"))
        {
            tokens.next();
            return new Comparison(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, primary(tokens));
        }
        if(t.is("IN"))
        {
            tokens.next();
            tokens.expect("(");
            if(tokens.peek().is("SELECT"))
                throw tokens.error("Subqueries are not supported.");
            NodeList<Expression> values = new NodeList<Expression>();
            // The list needs at least one value, and each value is a primary.
            do
                values.add(primary(tokens));
            while(tokens.peek().is(",") && tokens.next() != null);
            tokens.expect(")");
            return new Comparison(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, new ValueList(values));
        }
        if(t.is("BETWEEN"))
        {
            tokens.next();
            Expression low = primary(tokens);
            tokens.expect("AND");
            // x BETWEEN 1 AND 5 becomes (x >= 1) AND (x <= 5), with the same left node in both
            // comparisons. The AND is taken by expect here, because primary stops before it.
            Expression between = new BinaryCondition(new Comparison(left, ComparisonOperator.BIGGER_EQUAL, low),
                new Comparison(left, ComparisonOperator.SMALLER_EQUAL, primary(tokens)), true);
            return not ? new NotCondition(between) : between;
        }
        if(not)
            throw tokens.error("Expected LIKE, IN or BETWEEN after NOT.");
        return left;
    }

    private static Expression primary(Tokenizer tokens) throws QueryException
    {
        Token t = tokens.peek();
        switch(t.type)
        {
        case String:
            tokens.next();
            return new LiteralValue(LiteralType.STRING, t.text);
        case Number:
            tokens.next();
            return new LiteralValue(LiteralType.NUMBER, t.text);
        case Bool:
            tokens.next();
            return new LiteralValue(LiteralType.BOOLEAN, t.text.toLowerCase());
        case Null:
            tokens.next();
            return Literals.nullValue();
        case Parameter:
            tokens.next();
            return new SqlParameter(t.text);
        default:
            break;
        }
        // The next() call inside the test consumes the minus sign. Only a number may follow, so -5
        // becomes the NUMBER literal -5 and -x is an error.
        if(t.is("-") && tokens.next() != null)
        {
            Token n = tokens.next();
            if(n.type != TokenType.Number)
                throw tokens.error("Expected a number after -.");
            return new LiteralValue(LiteralType.NUMBER, "-" + n.text);
        }
        if(t.is("("))
        {
            tokens.next();
            if(tokens.peek().is("SELECT"))
                throw tokens.error("Subqueries are not supported.");
            // Inside parentheses parsing restarts at the lowest precedence, so (a OR b) AND c
            // groups as written.
            Expression inner = or(tokens);
            tokens.expect(")");
            return inner;
        }
        // The keywords LEFT and RIGHT are allowed here so they can serve as function names, as in
        // LEFT(s, 2).
        if(t.type == TokenType.Identifier || (t.type == TokenType.Keyword && (tokens.peek().is("LEFT") || tokens.peek().is("RIGHT"))))
        {
            tokens.next();
            if(t.is("EXISTS") && tokens.peek().is("("))
                throw tokens.error("EXISTS subqueries are not supported.");
            if(tokens.peek().isEmptyParentheses())
            {
                tokens.next();
                // Function names are upper-cased, the same form SqlFunctions.find looks them up
                // in.
                return new FunctionCall(t.text.toUpperCase(), new ArgumentList());
            }
            if(tokens.peek().is("("))
            {
                tokens.next();
                ArgumentList args = new ArgumentList();
                // A lone * becomes the only argument, as in COUNT(*).
                if(tokens.peek().is("*"))
                {
                    tokens.next();
                    args.add(new AllColumns());
                }
                else
                    do
                        args.add(or(tokens));
                    while(tokens.peek().is(",") && tokens.next() != null);
                tokens.expect(")");
                return new FunctionCall(t.text.toUpperCase(), args);
            }
            if(tokens.peek().is("."))
            {
                tokens.next();
                Token column = tokens.next();
                if(column.type != TokenType.Identifier && column.type != TokenType.Keyword)
                    throw tokens.error("Expected a column name after " + t.text + ".");
                // Reads t.col as a column of a table named t; only one qualifier level is read
                // here.
                return new ColumnReference(TableReference.create(null, null, t.text), column.text);
            }
            return new ColumnReference(null, t.text);
        }
        throw tokens.error(t.isEmpty() ? "The statement ended where a value was expected." : "Unexpected token '" + t.text + "'.");
    }

    /**
     * SELECT [DISTINCT] items FROM table [WHERE ...] [GROUP BY ...] [HAVING ...] [ORDER BY ...]
     * [LIMIT n] [OFFSET n]. Joins, unions and subqueries are refused.
     */
    public static SelectQuery parseSelect(Tokenizer tokens) throws QueryException
    {
        tokens.expect("SELECT");
        // Consumes DISTINCT or ALL when present; ALL leaves distinct false.
        boolean distinct = tokens.peek().is("DISTINCT");
        if(distinct || tokens.peek().is("ALL"))
            tokens.next();
        NodeList<SelectItem> items = new NodeList<SelectItem>();
        do
        {
            if(tokens.peek().is("*"))
            {
                tokens.next();
                items.add(new AllColumns());
                continue;
            }
            Expression e = or(tokens);
            String alias = null;
            if(tokens.peek().is("AS"))
            {
                tokens.next();
                alias = tokens.next().text;
            }
            else if(tokens.peek().type == TokenType.Identifier)
                alias = tokens.next().text;
            // A literal becomes a ConstantItem, an expression that is already a SelectItem is
            // kept, and anything else is wrapped in a ComputedExpression. When an alias was given,
            // an ExpressionItem over the expression is added instead.
            SelectItem item = e instanceof LiteralValue ? new ConstantItem(((LiteralValue) e).type, ((LiteralValue) e).text)
                : e instanceof SelectItem ? (SelectItem) e : new ComputedExpression(e);
            items.add(alias != null ? new ExpressionItem(e, alias) : item);
        }
        while(tokens.peek().is(",") && tokens.next() != null);
        tokens.expect("FROM");
        if(tokens.peek().is("("))
            throw tokens.error("Subqueries are not supported.");
        TableReference from = parseTableReference(tokens, null);
        // Consumes a table alias written as FROM t x or FROM t AS x; the alias is not stored
        // anywhere.
        if(tokens.peek().type == TokenType.Identifier || tokens.peek().is("AS"))
        {
            if(tokens.next().is("AS"))
                tokens.next();
        }
        NodeList<Join> joins = null;
        // Any token that could start a join, a comma included, raises an error, so joins is always
        // passed on as null.
        while(tokens.peek().is(",") || tokens.peek().is("JOIN") || tokens.peek().is("INNER") || tokens.peek().is("LEFT") || tokens.peek().is("RIGHT")
            || tokens.peek().is("FULL") || tokens.peek().is("CROSS") || tokens.peek().is("NATURAL"))
            throw tokens.error("Joins are not supported.");
        Expression where = null;
        if(tokens.peek().is("WHERE"))
        {
            tokens.next();
            where = or(tokens);
        }
        NodeList<Expression> groupBy = null;
        if(tokens.peek().is("GROUP"))
        {
            tokens.next();
            tokens.expect("BY");
            groupBy = new NodeList<Expression>();
            do
                groupBy.add(or(tokens));
            while(tokens.peek().is(",") && tokens.next() != null);
        }
        ConditionClause having = null;
        if(tokens.peek().is("HAVING"))
            throw tokens.error("HAVING is not supported.");
        NodeList<OrderItem> orderBy = null;
        if(tokens.peek().is("ORDER"))
        {
            tokens.next();
            tokens.expect("BY");
            orderBy = new NodeList<OrderItem>();
            do
            {
                Expression e = or(tokens);
                // Without a direction, or with ASC, the item is ascending.
                boolean desc = tokens.peek().is("DESC");
                if(desc || tokens.peek().is("ASC"))
                    tokens.next();
                orderBy.add(new OrderItem(e, desc));
            }
            while(tokens.peek().is(",") && tokens.next() != null);
        }
        Expression limit = null;
        Expression offset = null;
        // LIMIT and OFFSET are each one primary, and OFFSET is read only after LIMIT when both
        // appear, so OFFSET 5 LIMIT 10 leaves LIMIT unread and expectEnd raises an error.
        if(tokens.peek().is("LIMIT"))
        {
            tokens.next();
            limit = primary(tokens);
        }
        if(tokens.peek().is("OFFSET"))
        {
            tokens.next();
            offset = primary(tokens);
        }
        if(tokens.peek().is("UNION"))
            throw tokens.error("UNION is not supported.");
        // Raises an error if any token remains after the last clause.
        tokens.expectEnd();
        return new SelectQuery(items, joins, where, orderBy, groupBy, distinct, from, null, false, limit, offset, false, having);
    }
}
