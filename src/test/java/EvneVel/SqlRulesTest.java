/*
 * Tests the SQL layer below the driver directly. It covers a capability checker that decides which
 * clauses a data source can run, the function rewrites, and the argument parsing of EXEC. It also
 * covers a checker that turns a NOT IN subquery into an anti join, a UNION column count check, and
 * the visitor that binds a subquery's columns to its table. Queries are parsed from text with a
 * Tokenizer and SqlParsers, or built by hand where a particular shape is needed.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SqlRulesTest
{
    /**
     * The context's supports gives the same answer for every capability key, so sourceRunsAll
     * switches between a source that runs everything and one that runs nothing.
     */
    private static QueryCapabilityResult check(String sql, boolean sourceRunsAll)
        throws Exception
    {
        DataSourceContext context = new DataSourceContext(null)
        {
            @Override
            public boolean supports(String capabilityKey)
            {
                return sourceRunsAll;
            }
        };
        QueryCapabilityChecker checker = new QueryCapabilityChecker();
        checker.setContext(context);
        return (QueryCapabilityResult) checker.executeWithQuery(new Query(new QueryStatement(SqlParsers.parseSelect(new Tokenizer(sql))), 1));
    }

    @Test
    public void capabilityVerdicts()
        throws Exception
    {
        // A bare column projection needs nothing from the source, so it is Complete even when the
        // source supports nothing.
        assertEquals(CapabilityLevel.Complete, check("SELECT title FROM books", false).getLevel());
        QueryCapabilityResult where = check("SELECT title FROM books WHERE price > 6", false);
        assertEquals(CapabilityLevel.Partial, where.getLevel());
        assertTrue(where.getClauseItems().get(Clause.Where).contains(QueryCapabilityChecker.WHERE_MARKER));
        // UPPER, the ORDER BY and the LIMIT are each listed once under their clause as what the
        // source cannot run, which makes the result Partial.
        QueryCapabilityResult ordered = check("SELECT UPPER(title) FROM books ORDER BY title LIMIT 1", false);
        assertEquals(CapabilityLevel.Partial, ordered.getLevel());
        assertEquals(1, ordered.getClauseItems().get(Clause.SelectListItem).size());
        assertEquals(1, ordered.getClauseItems().get(Clause.OrderBy).size());
        assertEquals(1, ordered.getClauseItems().get(Clause.Limit).size());
        assertEquals(CapabilityLevel.Complete, check("SELECT title FROM books ORDER BY title LIMIT 1", true).getLevel());
        // A system table gets None even from a source that supports everything, and the result
        // holds a SubSelect entry.
        QueryCapabilityResult system = check("SELECT * FROM sys_tables", true);
        assertEquals(CapabilityLevel.None, system.getLevel());
        assertTrue(system.getClauseItems().containsKey(Clause.SubSelect));
    }

    private static String rewritten(String expression)
        throws Exception
    {
        return SqlFunctions.rewrite((Expression) SqlParsers.parseExpression(new Tokenizer(expression), null)).toSql();
    }

    @Test
    public void rewrites()
        throws Exception
    {
        // Two-argument IFNULL becomes a CASE that returns author when it is not NULL and 'none'
        // otherwise.
        assertEquals("CASE(NULL, author IS NOT NULL, author, 'none')", rewritten("IFNULL(author, 'none')"));
        assertEquals("UPPER(title)", rewritten("UCASE(title)"));
        assertEquals("DATE_FORMAT(d, '%Y')", rewritten("STR_TO_DATE(d, '%Y')"));
        // With three arguments IFNULL is left as written.
        assertEquals("IFNULL(a, b, c)", rewritten("IFNULL(a, b, c)"));
        // Rewrites reach nested calls, so the inner IFNULL is rewritten as well as the outer
        // UCASE.
        assertEquals("UPPER(CASE(NULL, a IS NOT NULL, a, 'x'))", rewritten("UCASE(IFNULL(a, 'x'))"));
    }

    @Test
    public void procedureArguments()
        throws Exception
    {
        // The lib. prefix is dropped from the name, @Mask keeps its @, and the three positional
        // arguments get a null name.
        StoredProcedureCommand command = new StoredProcedureCommand(new Tokenizer("EXEC lib.ListFiles @Mask = '*.xml', Path = 'a b', 5, name, NULL"), null);
        assertEquals("ListFiles", command.getName());
        List<String> args = new ArrayList<String>();
        for(SqlElement e : command.getParameters())
        {
            NamedArgument a = (NamedArgument) e;
            // An empty EvaluationContext is enough here: the bare name evaluates to its own text
            // and NULL to null.
            args.add(a.getName() + "=" + ((Expression) a.getValue()).evaluate(new EvaluationContext(new String[0])));
        }
        assertEquals(List.of("@Mask=*.xml", "Path=a b", "null=5", "null=name", "null=null"), args);
        assertTrue(new StoredProcedureCommand(new Tokenizer("EXEC p()"), null).getParameters().isEmpty());
        // EXEC without a procedure name is rejected when the command is built.
        assertThrows(QueryException.class, () -> new StoredProcedureCommand(new Tokenizer("EXEC"), null));
    }

    @Test
    public void queryRules()
        throws Exception
    {
        List<Exception> errors = new ArrayList<Exception>();
        SelectQuery inner = SqlParsers.parseSelect(new Tokenizer("SELECT id FROM authors"));
        // The outer query is built by hand as a SELECT from books with WHERE NOT author IN (SELECT
        // id FROM authors).
        SelectQuery outer = new SelectQuery(new NodeList<SelectItem>(), null, new NotCondition(new InSubqueryCondition(new ColumnReference(null, "author"), inner)),
            null, null, false, TableReference.create(null, null, "books"), null, false, null, null, false, null);
        CheckContext context = new CheckContext();
        // The checker returns true and records a LEFT_ANTI join on authors in the context for the
        // NOT IN; on a query with no subquery condition it returns false.
        assertTrue(new SemiAntiJoinChecker(new CheckOptions(true), errors).apply(outer, context));
        assertEquals(JoinType.LEFT_ANTI, context.joins.get(0).getType());
        assertEquals("authors", context.joins.get(0).getTable().getName());
        assertFalse(new SemiAntiJoinChecker(new CheckOptions(true), errors).apply(inner, new CheckContext()));
        UnionQuery union = new UnionQuery(inner, SqlParsers.parseSelect(new Tokenizer("SELECT id, name FROM authors")));
        // The column count mismatch, 1 against 2, goes into the shared errors list instead of
        // being thrown.
        assertTrue(new OperationExpressionChecker(new CheckOptions(true), errors).apply(union, context));
        assertEquals("The queries of a UNION must give as many columns: 1 and 2.", errors.get(0).getMessage());
        EvaluationException ex = assertThrows(EvaluationException.class, () -> new ExpressionList(new ExpressionNode[0]).get(0));
        assertEquals("The index '0' is out of range.", ex.getMessage());
    }

    private static SelectCommand command(String sql)
        throws Exception
    {
        SelectQuery q = SqlParsers.parseSelect(new Tokenizer(sql));
        // getOrderBy is null when the query has no ORDER BY, so an empty list is passed instead.
        NodeList<OrderItem> orderBy = q.getOrderBy() == null ? new NodeList<OrderItem>() : (NodeList<OrderItem>) q.getOrderBy();
        return new SelectCommand(q.getSelectItems(), null, q.getWhere(), orderBy, new NodeList<SqlExpression>(), false, q.getTable(), null, false, null, null, false, null);
    }

    @Test
    public void columnRewriteQualifiesTheColumnsOfASubquery()
        throws Exception
    {
        // The select list, WHERE and ORDER BY name books columns both bare and qualified, with the
        // table name in different case.
        SelectCommand inner = command("SELECT *, title, UPPER(BOOKS.author) FROM books WHERE price > 5 OR NOT title IN ('a') ORDER BY books.price");
        ColumnRewriteVisitor.rewrite(new TableReference(new TableReference(inner, "b")));
        NodeList<ColumnReference> columns = new NodeList<ColumnReference>();
        inner.accept(new ColumnCollector(columns, new ColumnPredicate()));
        // The five references are title and BOOKS.author in the select list, price and title in
        // WHERE, and books.price in ORDER BY; the star is not collected.
        assertEquals(5, columns.size());
        for(ColumnReference c : columns)
            assertSame(inner.getTables().get(0), c.getTable());

        NodeList<TableReference> shelf = new NodeList<TableReference>();
        shelf.add(TableReference.create(null, null, "shelf"));
        inner.accept(new ColumnRewriteVisitor(inner.getTables(), shelf));
        // The columns list was collected before this second visitor ran, so the changed names show
        // that the visitor updates the references in place.
        assertEquals(List.of("books", "books", "shelf", "shelf", "books"), columns.stream().map(c -> c.getTable().getName()).toList());

        QueryException e = assertThrows(QueryException.class, () -> ColumnRewriteVisitor.rewrite(new TableReference(command("SELECT other.title FROM books"), "b")));
        // other.title names a table the query lacks, so the rewrite throws with source SQL.
        assertEquals("SQL", e.getSource());
        assertEquals("The column other.title names a table the query does not have.", e.getMessage());
    }
}
