/*
 * Runs SQL through a jdbc:xml connection over a single books script of three rows and compares the
 * results row by row. The tests cover WHERE, ORDER BY, LIMIT, OFFSET and projection, and null
 * handling in conditions. They also cover a Document data model file whose column holds another
 * file's path, function rewrites, the exact messages for refused statements, and the USE,
 * NativeExecute and EXEC forms.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlQueryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection conn;

    @Before
    public void connect()
        throws Exception
    {
        // Rows in push order: Gamma at 9, published 2022-05-06, with no author; Beta at 7.5 by
        // Bob; Alpha at 5 by Ann. Attributes keep their values between pushes, so Beta and Alpha
        // also carry the published date set for Gamma.
        Files.writeString(new File(folder.getRoot(), "books.rsd").toPath(), "<api:script xmlns:api='urn:x'><api:info><attr name='title'/><attr name='price'/>"
            + "<attr name='author'/><attr name='published'/></api:info>"
            + "<api:set attr='title' value='Gamma'/><api:set attr='price' value='9'/><api:set attr='published' value='2022-05-06'/><api:push/>"
            + "<api:set attr='title' value='Beta'/><api:set attr='price' value='7.5'/><api:set attr='author' value='Bob'/><api:push/>"
            + "<api:set attr='title' value='Alpha'/><api:set attr='price' value='5'/><api:set attr='author' value='Ann'/><api:push/></api:script>");
        conn = DriverManager.getConnection("jdbc:xml:Location=" + folder.getRoot().getPath());
    }

    /**
     * Each row becomes one string with its columns joined by |; a SQL NULL is appended as the text
     * null.
     */
    private List<String> rows(String sql)
        throws SQLException
    {
        List<String> rows = new ArrayList<String>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while(rs.next())
        {
            StringBuilder row = new StringBuilder();
            for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            rows.add(row.toString());
        }
        return rows;
    }

    private String refused(String sql)
    {
        return assertThrows(SQLException.class, () -> rows(sql)).getMessage();
    }

    @Test
    public void whereOrderLimitAndProjection()
        throws Exception
    {
        // price > 6 leaves Gamma and Beta, and ordered by title Beta comes first.
        assertEquals(List.of("Beta"), rows("SELECT title FROM books WHERE price > 6 ORDER BY title LIMIT 1"));
        // BETWEEN includes both ends, so Alpha at exactly 5 is kept and Gamma at 9 is not.
        assertEquals(List.of("Alpha|5", "Beta|7.5"), rows("SELECT title, price FROM books WHERE price BETWEEN 5 AND 8 ORDER BY price"));
        assertEquals(List.of("Gamma", "Beta"), rows("SELECT title FROM books ORDER BY price DESC LIMIT 2"));
        // Ordered by title the rows are Alpha, Beta, Gamma, and OFFSET 1 skips Alpha.
        assertEquals(List.of("Beta"), rows("SELECT title FROM books ORDER BY title LIMIT 1 OFFSET 1"));
        ResultSet rs = conn.createStatement().executeQuery("SELECT title AS name, * FROM books WHERE title = 'Alpha'");
        assertEquals("name", rs.getMetaData().getColumnLabel(1));
        // The aliased title plus the four columns from * give five columns.
        assertEquals(5, rs.getMetaData().getColumnCount());
        // The 2 in ORDER BY names the second select column, price.
        assertEquals(List.of("Alpha|5", "Beta|7.5", "Gamma|9"), rows("SELECT title, price FROM books ORDER BY 2"));
        // With no ORDER BY the rows come back in script order.
        assertEquals(List.of("Gamma", "Alpha"), rows("SELECT title FROM books WHERE price != 7.5"));
    }

    @Test
    public void nullsFollowThreeValuedLogic()
        throws Exception
    {
        // For Gamma the author is NULL, so author = 'Ann' is unknown; OR with a false price test
        // stays unknown, which drops the row.
        assertEquals(List.of("Alpha"), rows("SELECT title FROM books WHERE author = 'Ann' OR price > 100"));
        // NOT of unknown is still unknown, so Gamma is not returned even though its author is not
        // Ann.
        assertEquals(List.of("Beta"), rows("SELECT title FROM books WHERE NOT (author = 'Ann')"));
        assertEquals(List.of("Gamma"), rows("SELECT title FROM books WHERE author IS NULL"));
        assertEquals(List.of("Alpha", "Beta"), rows("SELECT title FROM books WHERE author IN ('Ann', 'Bob') ORDER BY title"));
        assertEquals(List.of("Beta"), rows("SELECT title FROM books WHERE author LIKE 'B%' AND NOT price < 7"));
        // For Bob, NOT IN ('Ann', NULL) compares Bob with NULL and gives unknown, and NOT (author
        // IN ('x', NULL)) is also unknown, so no row passes. Ann fails the first test outright,
        // and Gamma's NULL author makes both tests unknown.
        assertEquals(List.of(), rows("SELECT title FROM books WHERE author NOT IN ('Ann', NULL) OR NOT (author IN ('x', NULL))"));
        // Only % and _ are wildcards, so * and ? must match literally, and no title does.
        assertEquals(List.of(), rows("SELECT title FROM books WHERE title LIKE 'A*%' OR title LIKE 'B?ta'"));
    }

    @Test
    public void aConditionOnAColumnDoesNotChooseTheDocument()
        throws Exception
    {
        File other = folder.newFile("other.xml");
        Files.writeString(other.toPath(), "<store><item><name>secret</name><uri>x</uri></item></store>");
        File items = folder.newFile("items.xml");
        Files.writeString(items.toPath(), "<store><item><name>pen</name><uri>" + other.getPath() + "</uri></item><item><name>ink</name><uri>x</uri></item></store>");
        conn = DriverManager.getConnection("jdbc:xml:DataModel=Document;URI=" + items.getPath());
        // The WHERE on uri must filter the rows of items.xml; if it were taken as the document to
        // read, the query would return secret from other.xml.
        assertEquals(List.of("pen"), rows("SELECT name FROM item WHERE uri = '" + other.getPath() + "'"));
    }

    @Test
    public void functionsGoThroughTheRewrites()
        throws Exception
    {
        // Gamma has no author, so IFNULL gives none. The pattern %Y/%m formats 2022-05-06 as
        // 2022/05, and Beta shows the same date because it carries that attribute.
        assertEquals(List.of("none|GAMMA|2022/05", "Bob|BETA|2022/05"),
            rows("SELECT IFNULL(author, 'none'), UCASE(title), STR_TO_DATE(published, '%Y/%m') FROM books WHERE price > 6 ORDER BY price DESC"));
        // LIMIT 1 keeps one row, so the constant expression appears once.
        assertEquals(List.of("&lt;b&gt;"), rows("SELECT XML_ESCAPE('<b>') FROM books LIMIT 1"));
    }

    @Test
    public void whatTheDriverCannotRunIsRefused()
    {
        assertEquals("The column isbn does not exist in the table books.", refused("SELECT title FROM books WHERE isbn = '1'"));
        assertTrue(refused("SELECT COUNT(*) FROM books").startsWith("The aggregate function COUNT is not supported."));
        // The price test matches no row, yet COUNT is still refused, so the refusal does not
        // depend on the data.
        assertTrue(refused("SELECT COUNT(*) AS n FROM books WHERE price > 1000").startsWith("The aggregate function COUNT is not supported."));
        assertTrue(refused("SELECT title FROM books WHERE EXISTS (SELECT 1)").startsWith("EXISTS subqueries are not supported."));
        assertEquals("LIMIT takes a whole number, not 'x'.", refused("SELECT title FROM books LIMIT 'x'"));
        assertEquals("OFFSET takes a whole number, not 1.5.", refused("SELECT title FROM books LIMIT 1 OFFSET 1.5"));
        assertTrue(refused("SELECT title FROM books GROUP BY title").startsWith("GROUP BY is not supported."));
        assertTrue(refused("SELECT DISTINCT title FROM books").startsWith("DISTINCT is not supported."));
        assertTrue(refused("SELECT * FROM books JOIN other ON 1 = 1").startsWith("Joins are not supported."));
        // Counting from zero, the opening quote of 'x sits at index 38.
        assertTrue(refused("SELECT title FROM books WHERE title = 'x").startsWith("The quoted text starting at position 38 is not closed."));
        assertTrue(refused("SELECT title books").startsWith("Expected FROM but found the end of the statement."));
        assertTrue(refused("DROP TABLE books").startsWith("Only SELECT, EXEC, USE and NativeExecute statements are supported"));
    }

    @Test
    public void useAndNativeExecuteRunAsTheirClassesDo()
        throws Exception
    {
        // Both USE and NativeExecute report an update count of 0.
        assertEquals(0, conn.createStatement().executeUpdate("USE library"));
        assertEquals(0, conn.createStatement().executeUpdate("NativeExecute 'SELECT 1';"));
        // NativeExecute takes exactly one quoted statement with an optional semicolon; none, or a
        // second one, is refused.
        assertTrue(assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("NativeExecute")).getMessage()
            .startsWith("Expected a native statement after 'NativeExecute'"));
        assertTrue(assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("NativeExecute 'a' 'b'")).getMessage()
            .startsWith("Unexpected token encountered: [b]."));
        assertTrue(assertThrows(SQLException.class, () -> conn.createStatement().executeUpdate("USE library extra")).getMessage().startsWith("Unexpected token 'extra'."));
    }

    @Test
    public void execTakesTheWholeStatement()
        throws Exception
    {
        // The connection passes the folder as both URI and Location; with the mask, only the books
        // script is listed.
        conn = DriverManager.getConnection("jdbc:xml:URI=" + folder.getRoot().getPath() + ";Location=" + folder.getRoot().getPath());
        assertEquals(List.of("books.rsd"), XmlTablesTest.column(conn, "CALL ListFiles(Mask='*.rsd')", "FileName"));
        // Path follows Mask with no comma, so the parser stops at it rather than reading it as a
        // second argument.
        assertTrue(refused("EXEC ListFiles Mask='*.rsd' Path='x'").startsWith("Unexpected token 'Path'."));
    }
}
