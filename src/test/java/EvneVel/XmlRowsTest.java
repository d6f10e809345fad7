/*
 * Queries one XML document under the driver's data models and checks the rows. Relational,
 * Document, FlattenedDocuments and FlattenArrays each treat the repeated child elements of a book
 * differently. A schema script sets PushAttributes=false. A stalled HTTP source is used to test
 * Timeout and Statement.cancel. The rows helper turns each result into "label=value" strings so
 * that whole results compare as lists.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlRowsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The three books cover a repeat, a single value and an absence: the first has two authors and
     * two reviews, the second has one of each, and the third has neither.
     */
    private String library()
        throws Exception
    {
        File f = folder.newFile("library.xml");
        Files.writeString(f.toPath(), "<library>\n <book id='1'><title>A</title><price>5</price><author>X</author><author>Y</author>"
            + "<reviews><review stars='4'><by>P</by></review><review stars='5'><by>Q</by></review></reviews></book>\n"
            + " <book id='2'><title>B</title><price>7.5</price><author>Z</author><reviews><review stars='3'><by>R</by></review></reviews></book>\n"
            + " <book id='3'><title>C</title><price>9</price></book>\n</library>");
        return f.getPath();
    }

    /**
     * Each row as column=value pairs, in the order of the result's columns.
     */
    static List<String> rows(Connection conn, String sql)
        throws Exception
    {
        List<String> rows = new ArrayList<String>();
        ResultSet rs = conn.createStatement().executeQuery(sql);
        ResultSetMetaData meta = rs.getMetaData();
        while(rs.next())
        {
            StringBuilder row = new StringBuilder();
            // Columns are separated by single spaces; a null from getString is appended as the
            // text "null", which the expected rows rely on.
            for(int i = 1; i <= meta.getColumnCount(); i++)
                row.append(i > 1 ? " " : "").append(meta.getColumnLabel(i)).append('=').append(rs.getString(i));
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void oneRowPerBookWithJoinedAuthors()
        throws Exception
    {
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + library() + ";DataModel=Relational");
        // One row per book: repeated authors are joined with CRLF in one cell, and the third
        // book's missing author reads null.
        assertEquals(List.of("id=1 title=A price=5 author=X\r\nY", "id=2 title=B price=7.5 author=Z", "id=3 title=C price=9 author=null"),
            rows(conn, "SELECT * FROM book"));
    }

    @Test
    public void pushAttributesFalseDropsTheAttributeValue()
        throws Exception
    {
        String uri = library();
        File schemas = folder.newFolder("schemas");
        // The script defines a table named titles over the book elements, with PushAttributes set
        // to false.
        Files.writeString(new File(schemas, "titles.rsd").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://apiscript.com/ns?v1\">"
            + "<api:info title=\"titles\"><attr name=\"id\" xs:type=\"int\"/><attr name=\"title\" xs:type=\"string\"/></api:info>"
            + "<api:set attr=\"TableName\" value=\"book\"/><api:set attr=\"XPath\" value=\"/library/book\"/><api:set attr=\"PushAttributes\" value=\"false\"/>"
            + "<api:script method=\"GET\"><api:call op=\"xmlproviderGet\"><api:push/></api:call></api:script></api:script>");
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Relational;Location=" + schemas.getPath());
        // The id column is declared, but with attributes not pushed the id attribute is never
        // read, so every id is null.
        assertEquals(List.of("id=null title=A", "id=null title=B", "id=null title=C"), rows(conn, "SELECT * FROM titles"));
    }

    @Test
    public void nestedRepeatsFollowTheDataModel()
        throws Exception
    {
        String uri = library();
        Connection relational = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Relational");
        // Under Relational, review is its own table with one row per review; its book column holds
        // the parent book's id.
        assertEquals(List.of("book=1 stars=4 by=P", "book=1 stars=5 by=Q", "book=2 stars=3 by=R"), rows(relational, "SELECT * FROM review"));
        Connection document = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Document");
        // Under Document there is one row per book, and the review fields become book columns with
        // their repeats joined by CRLF.
        assertEquals(List.of("id=1 title=A price=5 author=X\r\nY stars=4\r\n5 by=P\r\nQ", "id=2 title=B price=7.5 author=Z stars=3 by=R",
            "id=3 title=C price=9 author=null stars=null by=null"), rows(document, "SELECT * FROM book"));
        Connection flattened = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=FlattenedDocuments");
        // Under FlattenedDocuments there is one row per book and review pair; the third book, with
        // no reviews, still gives one row with stars null.
        assertEquals(List.of("title=A stars=4", "title=A stars=5", "title=B stars=3", "title=C stars=null"), rows(flattened, "SELECT title, stars FROM book"));
        Connection indexed = DriverManager.getConnection("jdbc:xml:URI=" + uri + ";DataModel=Document;FlattenArrays=2");
        // FlattenArrays=2 produces indexed columns whose names contain brackets, so they must be
        // quoted. In the expected rows, only the first book has values in them.
        assertEquals(List.of("author[1]=Y review[0]_stars=4 review[1]_by=Q", "author[1]=null review[0]_stars=null review[1]_by=null",
            "author[1]=null review[0]_stars=null review[1]_by=null"), rows(indexed, "SELECT \"author[1]\", \"review[0]_stars\", \"review[1]_by\" FROM book"));
    }

    @Test
    public void timeoutAndCancelAbortTheRead()
        throws Exception
    {
        // The latch holds the server's reply open after the first book, so the document stays
        // unfinished until release.
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the response chunked, so the client gets the partial body and
            // then blocks waiting for the rest.
            exchange.sendResponseHeaders(200, 0);
            try(java.io.OutputStream out = exchange.getResponseBody())
            {
                out.write("<library><book><title>A</title></book>".getBytes());
                out.flush();
                release.await();
                out.write("</library>".getBytes());
            }
            catch(InterruptedException ex)
            {
            }
        });
        server.start();
        try
        {
            // With Timeout=1 and the stalled server, the read must give up with "Timeout.".
            String url = "jdbc:xml:ConnectionType=HTTP;URI=http://127.0.0.1:" + server.getAddress().getPort() + "/slow.xml;Timeout=1";
            java.sql.SQLException ex = assertThrows(java.sql.SQLException.class, () -> rows(DriverManager.getConnection(url), "SELECT * FROM library"));
            assertEquals("Timeout.", ex.getMessage());
            // A longer timeout here makes sure it is the cancel, not the timeout, that ends the
            // next query.
            java.sql.Connection connection = DriverManager.getConnection(url.replace("Timeout=1", "Timeout=60"));
            java.sql.Statement statement = connection.createStatement();
            statement.cancel();
            // Another query on the same connection uses its own statement in parallel. It must
            // survive the cancel of the other statement and finish with the single row once the
            // server completes the document.
            java.util.concurrent.CompletableFuture<List<String>> other = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                try
                {
                    return rows(connection, "SELECT * FROM slow");
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e);
                }
            });
            // Sends a cancel every 200 ms, for up to 50 rounds (10 seconds), until the statement
            // is closed. This way a cancel lands while executeQuery is blocked, whatever the
            // timing.
            new Thread(() -> {
                try
                {
                    for(int i = 0; i < 50 && !statement.isClosed(); i++)
                    {
                        Thread.sleep(200);
                        statement.cancel();
                    }
                }
                catch(Exception e)
                {
                }
            }).start();
            ex = assertThrows(java.sql.SQLException.class, () -> statement.executeQuery("SELECT * FROM library"));
            assertEquals("The statement was cancelled.", ex.getMessage());
            // Closing the statement stops the cancel loop; counting down then lets the server
            // finish the document so the parallel query can return.
            statement.close();
            release.countDown();
            // The table name slow matches the file name in the URI.
            assertEquals(List.of("title=A"), other.get());
        }
        finally
        {
            // Counting down again in finally frees the handler if an assertion failed earlier; a
            // second countDown on a latch already at zero has no effect.
            release.countDown();
            server.stop(0);
        }
    }
}
