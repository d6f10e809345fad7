/*
 * Drives the CreateSchema procedure through the XML JDBC driver and checks the .rsd script it
 * writes, parsing the file with ScriptFile and comparing it with sys_tablecolumns. connect writes
 * a two-book library.xml and uses the temporary folder as Location, so a script written there
 * becomes a table definition the connection sees. The tests cover a normal run, a missing
 * TableName, a URI argument pointing at another document, and whether a script already in Location
 * changes the inferred columns.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateSchemaTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection connect()
        throws Exception
    {
        // newFile fails if the file exists, so each test may call connect only once.
        File f = folder.newFile("library.xml");
        Files.writeString(f.toPath(), "<library><book id='1'><title>A</title><price>5</price></book><book id='2'><title>B</title><price>7.5</price></book></library>");
        return DriverManager.getConnection("jdbc:xml:URI=" + f.getPath() + ";DataModel=Relational;Location=" + folder.getRoot().getPath());
    }

    @Test
    public void createSchemaWritesTheTableScript()
        throws Exception
    {
        Connection conn = connect();
        File rsd = new File(folder.getRoot(), "book.rsd");
        // CreateSchema answers with a single row whose Result column is Success.
        ResultSet rs = conn.createStatement().executeQuery("EXEC CreateSchema TableName='book', FileName='" + rsd.getPath() + "'");
        assertTrue(rs.next());
        assertEquals("Success", rs.getString("Result"));
        assertFalse(rs.next());
        String text = Files.readString(rsd.toPath());
        ScriptMetadata script = new ScriptFile(text, rsd.getPath()).getMetadata();
        assertEquals("book", script.title);
        List<String> columns = XmlTablesTest.column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='book'", "ColumnName");
        // Columns come in document order, the id attribute first, then title and price, and the
        // script lists the same names.
        assertEquals(List.of("id", "title", "price"), columns);
        assertEquals(columns, Arrays.asList(script.getColumnNames()));
        // Price is inferred as double from values 5 and 7.5, and title keeps its full XPath under
        // the repeated book element.
        assertEquals("double", script.attrs.get(2).attr("xs:type"));
        assertEquals("/library/book/title", script.attrs.get(1).attr("other:xPath"));
        // The script sets the row XPath to the repeated element and fetches rows through
        // xmlproviderGet.
        assertTrue(text, text.contains("<api:set attr=\"XPath\" value=\"/library/book\" />"));
        assertTrue(text, text.contains("<api:call op=\"xmlproviderGet\">"));
    }

    @Test
    public void createSchemaWithoutTableNameIsRefused()
        throws Exception
    {
        Connection conn = connect();
        // Without TableName the call is refused with a message naming the field, and no file is
        // written.
        SQLException ex = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("EXEC CreateSchema FileName='book.rsd'"));
        assertEquals("The field TableName is required to have a value in order to execute CreateSchema.", ex.getMessage());
        assertFalse(new File(folder.getRoot(), "book.rsd").exists());
    }

    @Test
    public void createSchemaTakesTheColumnsFromItsUri()
        throws Exception
    {
        Connection conn = connect();
        File other = folder.newFile("shop.xml");
        Files.writeString(other.toPath(), "<shop><book sku='s1'><name>N</name></book><book sku='s2'><name>M</name></book></shop>");
        File rsd = new File(folder.getRoot(), "shop.rsd");
        // A URI argument makes CreateSchema read the other document, so the columns are sku and
        // name.
        conn.createStatement().executeQuery("EXEC CreateSchema TableName='book', URI='" + other.getPath() + "', FileName='" + rsd.getPath() + "'");
        ScriptMetadata script = new ScriptFile(Files.readString(rsd.toPath()), rsd.getPath()).getMetadata();
        assertEquals(List.of("sku", "name"), Arrays.asList(script.getColumnNames()));
        // A URI naming a file that does not exist finds no columns, fails, and writes no script.
        SQLException ex = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("EXEC CreateSchema TableName='book', URI='"
            + new File(folder.getRoot(), "none.xml").getPath() + "', FileName='none.rsd'"));
        assertTrue(ex.getMessage(), ex.getMessage().startsWith("No columns were able to be identified"));
        assertFalse(new File(folder.getRoot(), "none.rsd").exists());
    }

    @Test
    public void createSchemaFollowsTheDocumentNotTheLocationScript()
        throws Exception
    {
        Connection conn = connect();
        File other = folder.newFile("shop.xml");
        Files.writeString(other.toPath(), "<shop><book sku='s1'><name>N</name></book><book sku='s2'><name>M</name></book></shop>");
        // A relative FileName lands in Location, so book now resolves to this script and
        // sys_tablecolumns lists sku and name.
        conn.createStatement().executeQuery("EXEC CreateSchema TableName='book', URI='" + other.getPath() + "', FileName='book.rsd'");
        assertEquals(List.of("sku", "name"), XmlTablesTest.column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='book'", "ColumnName"));
        File rsd = new File(folder.getRoot(), "library.rsd");
        // The CALL form with parentheses, run without URI, still infers from the connection's own
        // document: id, title, price, not the columns of the script now in Location.
        conn.createStatement().executeQuery("CALL CreateSchema(TableName='book', FileName='" + rsd.getPath() + "')");
        ScriptMetadata script = new ScriptFile(Files.readString(rsd.toPath()), rsd.getPath()).getMetadata();
        assertEquals(List.of("id", "title", "price"), Arrays.asList(script.getColumnNames()));
    }
}
