/*
 * Checks the XML JDBC driver's connection handling. It covers connecting through sqlline, reading
 * settings back without regard to case, closing, the property list that getPropertyInfo reports,
 * refusal of malformed connection strings, and ConnectionStringBuilder output that ConfigParser
 * reads back. Each test writes its own data into a temporary folder.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlDriverTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a one-book library document into the temporary folder and returns its path for use as
     * URI.
     */
    private String books()
        throws Exception
    {
        File f = folder.newFile("books.xml");
        Files.writeString(f.toPath(), "<library><book><title>A</title></book></library>");
        return f.getPath();
    }

    @Test
    public void sqllineConnectsAndCloses()
        throws Exception
    {
        File script = folder.newFile("cmds.sql");
        // The script connects with an empty user and password and then closes the connection;
        // --run executes it without interaction.
        Files.writeString(script.toPath(), "!connect \"jdbc:xml:URI=" + books() + ";DataModel=Document\" \"\" \"\"\n!close\n");
        sqlline.SqlLine.Status status = new sqlline.SqlLine().begin(new String[] {"--run=" + script.getPath()}, null, false);
        assertEquals(sqlline.SqlLine.Status.OK, status);
    }

    @Test
    public void connectKeepsSettingsWithoutRegardToCase()
        throws Exception
    {
        Connection conn = DriverManager.getConnection("jdbc:xml:URI=" + books() + ";DataModel=Document", "", "");
        Configuration config = ((XmlConnection) conn).getConfiguration();
        // The setting was given as DataModel and is found under "datamodel", so lookups ignore
        // case. AWSSessionDuration was never set and reads back as its default, "3600".
        assertEquals("Document", config.get("datamodel"));
        assertEquals("3600", config.get("AWSSessionDuration"));
        conn.close();
        assertTrue(conn.isClosed());
        // Once the connection is closed, creating a statement must fail.
        assertThrows(SQLException.class, conn::createStatement);
    }

    @Test
    public void propertyInfoGivesDefaultsAndGivenValues()
        throws Exception
    {
        // The single quotes keep the ';' inside the URI value, and lowercase rowscandepth must
        // still match RowScanDepth.
        String url = "jdbc:xml:URI='/data/a;b.xml';rowscandepth=7";
        DriverPropertyInfo[] info = DriverManager.getDriver(url).getPropertyInfo(url, new Properties());
        assertEquals(XmlConnectionProperties2.INSTANCE.getProperties().length / 19, info.length);
        // Each flag records that its property was seen; the final assertion needs all three.
        boolean uri = false, depth = false, scheme = false;
        for(DriverPropertyInfo p : info)
        {
            if(p.name.equals("URI"))
            {
                uri = true;
                assertEquals("/data/a;b.xml", p.value);
                assertFalse(p.required);
            }
            // AccessKey is reported as required even though the URL does not give it.
            if(p.name.equals("AccessKey"))
                assertTrue(p.required);
            if(p.name.equals("RowScanDepth"))
                depth = "7".equals(p.value);
            // AuthScheme is not in the URL, yet it reports its default, a description and several
            // choices.
            if(p.name.equals("AuthScheme"))
            {
                scheme = true;
                assertEquals("NONE", p.value);
                assertTrue(p.description.length() > 0);
                assertTrue(p.choices.length > 1);
            }
        }
        assertTrue(uri && depth && scheme);
    }

    @Test
    public void malformedConnectionStringIsRefusedWithTheParsersMessage()
    {
        // The double quote is never closed.
        SQLException unclosed = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:xml:URI=\"/data/a.xml;DataModel=Document"));
        assertTrue(unclosed.getMessage(), unclosed.getMessage().startsWith("Invalid connection string syntax at index"));
        // A key is empty before '='.
        SQLException stray = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:xml:URI=/data/a.xml;=Document"));
        assertTrue(stray.getMessage(), stray.getMessage().startsWith("Invalid connection string syntax at index"));
    }

    @Test
    public void builderGivesSetValuesAndDefaults()
        throws Exception
    {
        // The password is double-quoted and holds ';' and a doubled quote, which stands for one
        // quote, so it parses back as a;"b.
        String built = ConnectionStringBuilder.buildConnectionString("XPath='/library/book';Password=\"a;\"\"b\"");
        java.util.Hashtable<String, String> back = ConfigParser.parse(built);
        assertEquals("/library/book", back.get("xpath"));
        assertEquals("a;\"b", back.get("password"));
        // Defaults are filled in for settings that have one (authscheme gives NONE), while
        // accesskey, which has no default, is left out.
        assertEquals("NONE", back.get("authscheme"));
        assertFalse(back.containsKey("accesskey"));
    }
}
