/*
 * Exercises the cache path that copies rows read through the XML JDBC driver into an Access
 * database file, and the AccessDriver that writes those rows. Each test starts from an empty
 * .accdb that the @Before method creates in a temporary folder. Later checks reopen that file on a
 * separate UCanAccess connection in read and accessTableExists, so they see only what the cache
 * stored. The library helper rewrites the same library.xml each time, so a second query on an open
 * connection reads the new content and the cache must bring its table up to date.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheDestinationTest
{
    /**
     * Driver class used as CacheDriver in the connection strings and handed to AccessDriver;
     * isAccessDriver accepts it in the identifiers test.
     */
    private static final String BRIDGE = "sun.jdbc.odbc.JdbcOdbcDriver";
    /**
     * ODBC clause without a file: callers append ;DBQ=path, and the refusing cases leave it out to
     * get the driver's own error.
     */
    private static final String ODBC = "Driver={Microsoft Access Driver (*.mdb, *.accdb)}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File accdb;

    @Before
    public void emptyAccessFile()
        throws Exception
    {
        accdb = new File(folder.getRoot(), "cache.accdb");
        // immediatelyreleaseresources lets UCanAccess let go of the file as soon as the connection
        // closes, so the bridge and later readers can open the same file; newdatabaseversion makes
        // it create a new empty database.
        DriverManager.getConnection("jdbc:ucanaccess://" + accdb.getPath() + ";newdatabaseversion=V2010;immediatelyreleaseresources=true").close();
    }

    /**
     * Runs sql on a fresh connection and joins each row's columns with '|', so id 1, title Alpha,
     * price 5 reads 1|Alpha|5.0; a null column shows as the text null through
     * StringBuilder.append.
     */
    private List<String> read(String sql)
        throws SQLException
    {
        List<String> rows = new ArrayList<String>();
        try(Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + accdb.getPath()))
        {
            ResultSet rs = c.createStatement().executeQuery(sql);
            while(rs.next())
            {
                StringBuilder row = new StringBuilder();
                // JDBC columns are 1-based, so the loop runs from 1 to the column count inclusive,
                // and only columns after the first get a separator.
                for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * True when the metadata lists a table matching name, taken as a pattern; used to show that a
     * refresh leaves no backup table behind.
     */
    private boolean accessTableExists(String name)
        throws SQLException
    {
        try(Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + accdb.getPath()))
        {
            return c.getMetaData().getTables(null, null, name, null).next();
        }
    }

    /**
     * AccessDriver over the ODBC bridge, pointed by DBQ at the same file that read opens.
     */
    private AccessDriver access()
    {
        return new AccessDriver(new DriverMetadata(BRIDGE, "jdbc:odbc:" + ODBC + ";DBQ=" + accdb.getPath(), null, null));
    }

    /**
     * Overwrites the one library.xml under the temporary root, wrapping books in a library
     * element; because the path never changes, a connection opened earlier reads the new books on
     * its next query.
     */
    private File library(String books)
        throws Exception
    {
        File xml = new File(folder.getRoot(), "library.xml");
        Files.writeString(xml.toPath(), "<library>" + books + "</library>");
        return xml;
    }

    @Test
    public void selectCachesItsRowsAndASecondSelectUpdatesThem()
        throws Exception
    {
        File xml = library("<book id='1'><title>Alpha</title><price>5</price></book><book id='2'><title>Beta</title><price>7.5</price></book>");
        String source = "jdbc:xml:URI=" + xml.getPath() + ";DataModel=Relational;Location=" + folder.getRoot().getPath();
        File rsd = new File(folder.getRoot(), "book.rsd");
        // CreateSchema writes book.rsd into the Location folder, and the replace marks id as a key
        // column, so the cache can match rows by id.
        DriverManager.getConnection(source).createStatement().executeQuery("EXEC CreateSchema TableName='book', FileName='" + rsd.getPath() + "'");
        Files.writeString(rsd.toPath(), Files.readString(rsd.toPath()).replace("<attr name=\"id\"", "<attr name=\"id\" key=\"true\""));
        // DBQ=cache.accdb is relative; with CacheLocation set to the temporary root it names the
        // file the @Before method created, which read then opens.
        Connection conn = DriverManager.getConnection(source + ";AutoCache=true;CacheDriver=" + BRIDGE + ";CacheConnection='" + ODBC + ";DBQ=cache.accdb';CacheLocation=" + folder.getRoot().getPath());

        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM book");
        int count = 0;
        while(rs.next())
            count++;
        assertEquals(2, count);
        // Price 5 in the XML reads back as 5.0, so the cached price column holds a floating type.
        assertEquals(List.of("1|Alpha|5.0", "2|Beta|7.5"), read("SELECT id, title, price FROM book ORDER BY id"));

        // After the rewrite, row 1 changes in place, row 3 is added and row 2 stays, and no backup
        // table for book is left in the file.
        library("<book id='1'><title>Alpha, revised</title><price>6</price></book><book id='2'><title>Beta</title><price>7.5</price></book><book id='3'><title>Gamma</title><price>9</price></book>");
        conn.createStatement().executeQuery("SELECT * FROM book");
        assertEquals(List.of("1|Alpha, revised|6.0", "2|Beta|7.5", "3|Gamma|9.0"), read("SELECT id, title, price FROM book ORDER BY id"));
        assertFalse(accessTableExists("book_cdata_backup_table_"));

        // The file now holds only book 2, with price 8, but the query selects only id and title
        // with a filter: only row 2's title changes, its price stays 7.5, and rows 1 and 3 are
        // kept.
        library("<book id='2'><title>Beta, revised</title><price>8</price></book>");
        conn.createStatement().executeQuery("SELECT id, title FROM book WHERE id='2'");
        assertEquals(List.of("1|Alpha, revised|6.0", "2|Beta, revised|7.5", "3|Gamma|9.0"), read("SELECT id, title, price FROM book ORDER BY id"));
    }

    @Test
    public void aTableWithoutKeysHasItsRowsReplaced()
        throws Exception
    {
        File xml = library("<book><title>Alpha</title><placed>2024-03-01</placed><paid>true</paid></book><book><title>Beta</title><placed>2024-04-15</placed><paid>false</paid></book>");
        // No Location and no schema file here, so book has no key column; CacheConnection carries
        // the full bridge URL with an absolute DBQ.
        String url = "jdbc:xml:URI=" + xml.getPath() + ";DataModel=Relational;AutoCache=true;CacheDriver=" + BRIDGE + ";CacheConnection='jdbc:odbc:" + ODBC + ";DBQ=" + accdb.getPath() + "'";
        Connection conn = DriverManager.getConnection(url);
        conn.createStatement().executeQuery("SELECT * FROM book");
        // Dates come back as timestamps at midnight and the boolean values as TRUE and FALSE.
        assertEquals(List.of("Alpha|2024-03-01 00:00:00.000000|TRUE", "Beta|2024-04-15 00:00:00.000000|FALSE"), read("SELECT title, placed, paid FROM book ORDER BY title"));
        // Without keys the second query replaces the rows wholesale: Alpha, no longer in the file,
        // is gone from the cache.
        library("<book><title>Beta</title><placed>2024-04-15</placed><paid>false</paid></book><book><title>Gamma</title><placed>2024-05-20</placed><paid>true</paid></book>");
        conn.createStatement().executeQuery("SELECT * FROM book");
        assertEquals(List.of("Beta", "Gamma"), read("SELECT title FROM book ORDER BY title"));
        assertFalse(accessTableExists("book_cdata_backup_table_"));

        library("<book><title>Delta</title><pages>90</pages></book><book><title>Epsilon</title><pages>80</pages></book>");
        // A column the cache table was built without is refused, and the message names both the
        // table and the column.
        SQLException missing = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT title, pages FROM book"));
        assertEquals("The cache table book has no column pages.", missing.getMessage());
        // This refresh fails with a 300-character title, and the rows from the last good refresh
        // stay in place.
        library("<book><title>Delta</title></book><book><title>" + "x".repeat(300) + "</title></book>");
        assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT title FROM book"));
        assertEquals(List.of("Beta", "Gamma"), read("SELECT title FROM book ORDER BY title"));
    }

    @Test
    public void aDestinationThatRefusesGivesTheDriversError()
        throws Exception
    {
        String source = "jdbc:xml:URI=" + library("<book><title>A</title></book><book><title>B</title></book>").getPath() + ";DataModel=Relational;AutoCache=true;CacheDriver=";
        // Without DBQ the driver's own message comes through, with SQLState Access.
        SQLException noFile = assertThrows(SQLException.class, () -> DriverManager.getConnection(source + BRIDGE + ";CacheConnection='" + ODBC + "'").createStatement().executeQuery("SELECT * FROM book"));
        assertEquals("You must provide a DBQ to connect access.", noFile.getMessage());
        assertEquals("Access", noFile.getSQLState());
        // A DBQ pointing at a file that does not exist fails with the driver's file-not-found
        // text.
        SQLException missing = assertThrows(SQLException.class, () -> DriverManager.getConnection(source + BRIDGE + ";CacheConnection='" + ODBC + ";DBQ=" + folder.getRoot() + "/none.accdb'").createStatement().executeQuery("SELECT * FROM book"));
        assertTrue(missing.getMessage(), missing.getMessage().contains("Could not find file"));
        // A cache driver class that cannot be loaded gives its own message before any connection
        // is tried, while OracleDriverSpec still reports the class name.
        SQLException oracle = assertThrows(SQLException.class, () -> DriverManager.getConnection(source + "oracle.jdbc.driver.OracleDriver;CacheConnection='jdbc:oracle:thin:@127.0.0.1:1521/x'").createStatement().executeQuery("SELECT * FROM book"));
        assertEquals("The cache driver oracle.jdbc.driver.OracleDriver is not on the class path.", oracle.getMessage());
        assertEquals("oracle.jdbc.driver.OracleDriver", new OracleDriverSpec().newInstance().getDriverClassName());
    }

    @Test
    public void accessTypesIdentifiersAndIdentityQuery()
        throws Exception
    {
        // Creates t through UCanAccess with a COUNTER key and a DATETIME column, so the identity
        // query and the date insert have a table to work on.
        try(Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + accdb.getPath() + ";immediatelyreleaseresources=true"))
        {
            c.createStatement().execute("CREATE TABLE [t] ([id] COUNTER PRIMARY KEY, [at] DATETIME)");
        }
        AccessDriver access = access();
        Capabilities capabilities = access.getCapabilities();
        DbTable t = DbTable.builder("CData", "Access", "t").build();
        // Text type depends on the size: VARCHAR of length 12 maps to VARCHAR(255), length 300 to
        // LONGTEXT; INTEGER, BIT, NUMERIC and TIMESTAMP map to LONG, BIT, CURRENCY and DATETIME.
        assertEquals("VARCHAR(255)", access.adjustColumnDefinition(new ColumnSpec("a", Types.VARCHAR, 12), t, capabilities).getTypeName());
        assertEquals("LONGTEXT", access.adjustColumnDefinition(new ColumnSpec("a", Types.VARCHAR, 300), t, capabilities).getTypeName());
        assertEquals("LONG", access.adjustColumnDefinition(new ColumnSpec("a", Types.INTEGER, 1), t, capabilities).getTypeName());
        assertEquals("BIT", access.adjustColumnDefinition(new ColumnSpec("a", Types.BIT, 1), t, capabilities).getTypeName());
        assertEquals("CURRENCY", access.adjustColumnDefinition(new ColumnSpec("a", Types.NUMERIC, 1), t, capabilities).getTypeName());
        assertEquals("DATETIME", access.adjustColumnDefinition(new ColumnSpec("a", Types.TIMESTAMP, 1), t, capabilities).getTypeName());
        assertEquals(0x30, capabilities.flags);
        // Identifiers are wrapped in square brackets and a ] inside is doubled, so a ]b becomes [a
        // ]]b].
        assertEquals("[a ]]b]", access.quoteIdentifier("a ]b"));
        // The qualified name is just the bracketed table name, without catalog or schema.
        assertEquals("[t]", access.qualifiedName(t));
        assertTrue(AccessDriver.isAccessDriver(BRIDGE));
        assertFalse(AccessDriver.isAccessDriver("org.postgresql.Driver"));
        // A blank string converted to INTEGER gives null instead of an error, while a timestamp in
        // the year 1700 is refused with ConversionException.
        assertNull(access.convertValue(" ", Types.INTEGER, 1));
        assertThrows(ConversionException.class, () -> access.convertValue(Timestamp.valueOf("1700-01-01 00:00:00"), Types.TIMESTAMP, 0));

        // One catalog and one schema are reported, and asking for any other schema name gives an
        // empty array.
        assertEquals("CData", access.getCatalogs2()[0].getName());
        assertEquals("Access", access.getSchemas2(null)[0].getPath());
        assertEquals(0, access.getSchemas2("other").length);
        // The identity query reads @@Identity and aliases it to the column text passed in.
        assertEquals("SELECT @@Identity AS [id]", access.getIdentityQuery("CData", "Access", "t", "[id]"));
        ColumnSpec[] at = {new ColumnSpec("at", Types.TIMESTAMP, 10)};
        // Date strings go into the TIMESTAMP column, and reading them back through StatementRunner
        // gives Timestamps at midnight.
        access.insertRows(t, at, List.<Object[]>of(new Object[] {"2024-05-06"}, new Object[] {"2024-05-07"}), 10);
        QueryResult dates = new StatementRunner().prepare(access, 1, "SELECT [at] FROM [t] ORDER BY [id]").execute(new ParameterList());
        assertEquals(Timestamp.valueOf("2024-05-06 00:00:00"), dates.getResult().getValue(0, 0));
        access.close();
    }

    @Test
    public void theListenerCountsTheStepsOfEachRun()
        throws Exception
    {
        CountingListener counter = new CountingListener();
        ColumnSpec[] columns = {new ColumnSpec("id", Types.INTEGER, 1), new ColumnSpec("title", Types.VARCHAR, 5)};
        List<Object[]> rows = List.<Object[]>of(new Object[] {"1", "Alpha"});
        AccessDriver access = access();
        // On the empty file the first run reports 3 steps; a second run for the same key reports 5
        // more, for a total of 8, and leaves the one row updated to Beta.
        new CacheJob(access, counter, null).run("book", columns, List.of("id"), rows, 100);
        assertEquals(3, counter.getCount());
        new CacheJob(access, counter, null).run("book", columns, List.of("id"), List.<Object[]>of(new Object[] {"1", "Beta"}), 100);
        assertEquals(8, counter.getCount());
        assertNull(counter.getLastException());
        assertEquals(List.of("1|Beta"), read("SELECT * FROM book"));
        access.close();

        // ODBC clause without DBQ: the run throws QueryException, the counter goes up by one to 9,
        // and the listener keeps the driver's message.
        AccessDriver refusing = new AccessDriver(new DriverMetadata(BRIDGE, ODBC, null, null));
        assertThrows(QueryException.class, () -> new CacheJob(refusing, counter, null).run("book", columns, List.of("id"), rows, 100));
        assertEquals(9, counter.getCount());
        assertEquals("You must provide a DBQ to connect access.", counter.getLastException().getMessage());
    }
}
