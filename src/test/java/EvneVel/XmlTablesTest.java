/*
 * Checks the table and column catalog that the driver derives from an XML document or from schema
 * scripts. It covers sys_tables and sys_tablecolumns, the matching DatabaseMetaData calls, how
 * column types are inferred and reported in result metadata, typed getters on the values, and
 * primary keys, procedures and catalogs. The column helper reads one named column from every row
 * of a query.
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlTablesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Three books, each with an id attribute, a title and a price, sit beside two magazines, so
     * the root holds two different repeated elements.
     */
    private String library()
        throws Exception
    {
        File f = folder.newFile("library.xml");
        Files.writeString(f.toPath(), "<library><book id='1'><title>A</title><price>5</price></book><book id='2'><title>B</title><price>7.5</price></book>"
            + "<book id='3'><title>C</title><price>9</price></book><magazine><name>M1</name></magazine><magazine><name>M2</name></magazine></library>");
        return f.getPath();
    }

    /**
     * Values are kept in the order the result returns them.
     */
    static List<String> column(Connection conn, String sql, String column)
        throws SQLException
    {
        List<String> values = new ArrayList<String>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        while(rs.next())
            values.add(rs.getString(column));
        return values;
    }

    @Test
    public void sysTablesFollowTheDataModel()
        throws Exception
    {
        String uri = library();
        Connection relational = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Relational");
        List<String> tables = column(relational, "SELECT * FROM sys_tables", "TableName");
        // Sorting makes the comparison independent of table order.
        tables.sort(null);
        assertEquals(List.of("book", "magazine"), tables);
        // The table name pattern uses LIKE syntax, and "mag%" must match magazine alone.
        ResultSet meta = relational.getMetaData().getTables(null, null, "mag%", null);
        assertTrue(meta.next());
        assertEquals("magazine", meta.getString("TABLE_NAME"));
        assertFalse(meta.next());
        Connection document = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Document");
        // Under Document, only book is listed, not magazine.
        assertEquals(List.of("book"), column(document, "SELECT * FROM sys_tables", "TableName"));
        Connection unknown = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Nested");
        // The connection opens with the unknown model, and only the first query fails; the message
        // shows the value in upper case.
        SQLException ex = assertThrows(SQLException.class, () -> column(unknown, "SELECT * FROM sys_tables", "TableName"));
        assertTrue(ex.getMessage(), ex.getMessage().contains("Invalid DataModel specified: NESTED"));
    }

    @Test
    public void sysTableColumnsListChildElementsAndAttributes()
        throws Exception
    {
        String uri = library();
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Relational");
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName='book'");
        List<String> columns = new ArrayList<String>();
        while(rs.next())
            columns.add(rs.getString("ColumnName") + ":" + rs.getString("SystemDataType"));
        // The attribute comes first, then the child elements. The types follow the values: "1" is
        // int, "A" is string, and prices such as 7.5 make price double.
        assertEquals(List.of("id:int", "title:string", "price:double"), columns);
        ResultSet meta = conn.getMetaData().getColumns(null, null, "book", "pri%");
        assertTrue(meta.next());
        // The metadata type agrees with the system type double.
        assertEquals(java.sql.Types.DOUBLE, meta.getInt("DATA_TYPE"));
        Connection noAttributes = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Relational;PushAttributes=false");
        // Without attributes, id is gone from the columns.
        assertEquals(List.of("title", "price"), column(noAttributes, "SELECT * FROM sys_tablecolumns WHERE TableName='book'", "ColumnName"));
        // An unknown table gives an empty list, not an error.
        assertEquals(List.of(), column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='shelf'", "ColumnName"));
    }

    @Test
    public void aSelectGivesTheDeclaredColumnTypes()
        throws Exception
    {
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + library() + ";DataModel=Relational");
        // The quoted '2' is compared with the int column id; cost is an alias, and UCASE gives a
        // computed column.
        ResultSet rs = conn.createStatement().executeQuery("SELECT id, title, price AS cost, UCASE(title) AS t FROM book WHERE id='2'");
        java.sql.ResultSetMetaData meta = rs.getMetaData();
        assertEquals(List.of(java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.DOUBLE), List.of(meta.getColumnType(1), meta.getColumnType(2), meta.getColumnType(3)));
        // The alias keeps its source column's type and table, while the computed fourth column
        // reports an empty table name.
        assertEquals("book", meta.getTableName(3));
        assertEquals(java.sql.ResultSetMetaData.columnNullable, meta.isNullable(1));
        assertEquals("", meta.getTableName(4));
        assertTrue(rs.next());
        // getObject gives boxed values that match the literals: Integer 2 and Double 7.5.
        assertEquals(List.of(2, "B", 7.5, "B"), List.of(rs.getObject(1), rs.getObject(2), rs.getObject("cost"), rs.getObject(4)));
        assertEquals(7.5, rs.getDouble("cost"), 0);
        File log = folder.newFile("log.xml");
        // The "at" values look like timestamps, "on" holds a date and then a date-time, and the
        // second n is empty.
        Files.writeString(log.toPath(), "<log><r><at>2024-03-02 08:00:30</at><on>2024-03-02</on><n>3</n></r><r><at>2024-03-03 09:15:00</at><on>2024-03-03T09:15:00</on><n></n></r></log>");
        ResultSet typed = DriverManager.getConnection("jdbc:xml:URI=" + log.getPath()).createStatement().executeQuery("SELECT * FROM r");
        // No DataModel is given. "at" is reported as VARCHAR and "on" as TIMESTAMP.
        assertEquals(List.of(java.sql.Types.VARCHAR, java.sql.Types.TIMESTAMP), List.of(typed.getMetaData().getColumnType(1), typed.getMetaData().getColumnType(2)));
        assertTrue(typed.next());
        // The date-only value reads as a timestamp at midnight, and "3" reads as the long 3.
        assertEquals(List.of("2024-03-02 08:00:30", java.sql.Timestamp.valueOf("2024-03-02 00:00:00"), 3L), List.of(typed.getObject("at"), typed.getTimestamp("on"), typed.getLong("n")));
        // Non-numeric text in a VARCHAR column cannot be read as a double.
        assertThrows(SQLException.class, () -> typed.getDouble("at"));
        assertTrue(typed.next());
        assertEquals(0, typed.getLong("n"));
        // The empty value reads as 0 from getLong, and wasNull tells it apart from a real zero.
        assertTrue(typed.wasNull());
        assertEquals(0, typed.getInt("n"));
    }

    @Test
    public void metadataListsProceduresKeysAndCatalogs()
        throws Exception
    {
        // The script sits in the folder root that is also used as Location, and it marks id as the
        // key of book.
        Files.writeString(folder.newFile("book.rsd").toPath(), "<api:script xmlns:api='urn:x'><api:info title='book'><attr name='id' key='true'/><attr name='title'/></api:info></api:script>");
        java.sql.DatabaseMetaData meta = DriverManager.getConnection("jdbc:xml:URI=" + library() + ";DataModel=Relational;Location=" + folder.getRoot()).getMetaData();
        ResultSet keys = meta.getPrimaryKeys(null, null, "book");
        assertTrue(keys.next());
        assertEquals("id", keys.getString("COLUMN_NAME"));
        assertFalse(keys.next());
        // magazine has no script, so it has no primary key.
        assertFalse(meta.getPrimaryKeys(null, null, "magazine").next());
        ResultSet procedures = meta.getProcedures(null, null, "%File");
        List<String> names = new ArrayList<String>();
        while(procedures.next())
            names.add(procedures.getString("PROCEDURE_NAME"));
        // The pattern "%File" matches both built-in procedures, in this order.
        assertEquals(List.of("DownloadFile", "UploadFile"), names);
        ResultSet parameters = meta.getProcedureColumns(null, null, "Upload%", "Dest%");
        assertTrue(parameters.next());
        assertEquals("DestinationPath", parameters.getString("COLUMN_NAME"));
        // Both patterns together match exactly one parameter, and it is an input.
        assertEquals(java.sql.DatabaseMetaData.procedureColumnIn, parameters.getInt("COLUMN_TYPE"));
        assertFalse(parameters.next());
        ResultSet catalogs = meta.getCatalogs();
        assertTrue(catalogs.next());
        assertEquals("XML", catalogs.getString("TABLE_CAT"));
        // Exactly one catalog is reported.
        assertFalse(catalogs.next());
    }

    @Test
    public void aDocumentWithoutRepeatsIsOneTableAtItsRoot()
        throws Exception
    {
        File f = folder.newFile("single.xml");
        Files.writeString(f.toPath(), "<config><host>example</host><port>8080</port></config>");
        // With no repeated element, the whole document is one table named after its file
        // (single.xml gives single), with its children as columns.
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + f.getPath());
        assertEquals(List.of("single"), column(conn, "SELECT * FROM sys_tables", "TableName"));
        assertEquals(List.of("host", "port"), column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='single'", "ColumnName"));
        assertEquals(List.of("8080"), column(conn, "SELECT * FROM single", "port"));
        Connection relational = DriverManager.getConnection("jdbc:xml:URI=" + f.getPath() + ";DataModel=Relational");
        // Relational gives the same single table.
        assertEquals(List.of("single"), column(relational, "SELECT * FROM sys_tables", "TableName"));
        assertEquals(List.of("example"), column(relational, "SELECT * FROM single", "host"));
    }

    @Test
    public void locationScriptsAreTablesWithTheirInfoColumns()
        throws Exception
    {
        String uri = library();
        File schemas = folder.newFolder("schemas");
        // inventory exists only in its script, and book's script declares columns (id and cost)
        // that differ from the data's.
        Files.writeString(new File(schemas, "inventory.rsd").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://apiscript.com/ns?v1\">"
            + "<api:info title=\"inventory\"><attr name=\"name\" xs:type=\"string\" key=\"true\"/><attr name=\"count\" xs:type=\"int\"/></api:info></api:script>");
        Files.writeString(new File(schemas, "book.rsd").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://apiscript.com/ns?v1\">"
            + "<api:info title=\"book\"><attr name=\"id\" xs:type=\"int\" key=\"true\"/><attr name=\"cost\" xs:type=\"int\"/></api:info></api:script>");
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";Location=" + schemas.getPath());
        // Exactly these two script-defined tables are listed; magazine, which is found in the
        // data, is not.
        assertEquals(List.of("book", "inventory"), column(conn, "SELECT * FROM sys_tables", "TableName"));
        assertEquals(List.of("XML", "XML"), column(conn, "SELECT * FROM sys_tables", "CatalogName"));
        assertEquals(List.of("name", "count"), column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='inventory'", "ColumnName"));
        // IsKey follows the key attribute of each script column, and the columns come from the
        // script, not from the data.
        assertEquals(List.of("true", "false"), column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='book'", "IsKey"));
        assertEquals(List.of("id", "cost"), column(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='book'", "ColumnName"));
        ResultSet meta = conn.getMetaData().getColumns(null, null, "inv%", "count");
        assertTrue(meta.next());
        // The script's int type is reported as INTEGER.
        assertEquals(java.sql.Types.INTEGER, meta.getInt("DATA_TYPE"));
    }
}
