/*
 * Writes XML scripts into a fresh temporary folder and runs SQL through a jdbc:xml connection
 * whose Location is that folder, so each .rsd file becomes a table named after the file and each
 * push becomes a row. The tests trace attribute setting, conditional and select elements,
 * formatters and includes into the rows. They also check that errors raised by a script reach the
 * caller as SQLException, and that a built-in script is still found under a locale with unusual
 * case rules.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptEngineTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Connection conn;

    /**
     * Every body is wrapped in the same api:script root element, with the api namespace declared
     * on it.
     */
    private void script(String name, String body)
        throws Exception
    {
        Files.writeString(new File(folder.getRoot(), name).toPath(), "<api:script xmlns:api='http://apiscript.example/ns?v1'>" + body + "</api:script>");
    }

    @Before
    public void connect()
        throws Exception
    {
        // The rule gives each test a new folder, so the connection is opened after the folder
        // exists and sees only that test's scripts.
        conn = DriverManager.getConnection("jdbc:xml:Location=" + folder.getRoot().getPath());
    }

    private SQLException fails(String table)
    {
        return assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT * FROM " + table));
    }

    @Test
    public void tableScriptPushesItsItems()
        throws Exception
    {
        // Trace without a WHERE: name is ann and amount -3. The check is skipped because no kind
        // input is given, shout is empty so the default gives 'yes' for lowercase ann, and abs
        // turns -3 into 3.0 before the first push. The included file then sets name Bob and shout
        // 'no', and amount keeps 3.0 because attributes stay set across the push and the include.
        script("people.rsd", "<api:info title='people'><attr name='name'/><attr name='amount'/><attr name='shout'/><input name='kind'/></api:info>"
            + "<api:set attr='name' value='ann'/><api:set attr='amount' value='-3'/>"
            + "<api:check attr='_input.kind'><api:set attr='shout' value='[_input.kind]'/></api:check>"
            + "<api:select value='[shout]'><api:case value='x'><api:set attr='shout' value='case x'/></api:case>"
            + "<api:default><api:set attr='shout' value=\"[name | islowercase('yes', 'no')]\"/></api:default></api:select>"
            + "<api:exist attr='name'><api:set attr='amount' value='[amount | abs]'/></api:exist>"
            + "<api:push/><api:include file='second.rsb'/>");
        script("second.rsb", "<api:set attr='name' value='Bob'/><api:set attr='shout' value=\"[name | islowercase('yes', 'no')]\"/><api:push/>");
        assertEquals(List.of("ann", "Bob"), XmlTablesTest.column(conn, "SELECT * FROM people", "name"));
        assertEquals(List.of("yes", "no"), XmlTablesTest.column(conn, "SELECT * FROM people", "shout"));
        assertEquals(List.of("3.0", "3.0"), XmlTablesTest.column(conn, "SELECT * FROM people", "amount"));
        // With kind='x' the check sets shout to x, so the first row takes the x case; the second
        // row recomputes shout from Bob.
        assertEquals(List.of("case x", "no"), XmlTablesTest.column(conn, "SELECT * FROM people WHERE kind='x'", "shout"));
    }

    @Test
    public void thrownAndMisplacedErrorsReachTheCaller()
        throws Exception
    {
        script("fails.rsd", "<api:throw code='404' desc='Nothing here'/>");
        SQLException thrown = fails("fails");
        // The code of api:throw becomes both the SQL state text and the numeric error code, and
        // desc becomes the message.
        assertEquals("404", thrown.getSQLState());
        assertEquals(404, thrown.getErrorCode());
        assertEquals("Nothing here", thrown.getMessage());
        script("breaks.rsd", "<api:set attr='a' value='1'/><api:break/>");
        assertTrue(fails("breaks").getMessage().startsWith("rsb:break can only be used within a enum or call"));
    }

    @Test
    public void elementRules()
        throws Exception
    {
        // A SELECT runs only the GET branch, and check and exist find no attribute called missing,
        // so neither runs its body. The call body breaks before it sets seen, so the pushed row
        // keeps seen null.
        script("rules.rsd", "<api:info><attr name='branch'/><attr name='seen'/></api:info>"
            + "<api:script method='POST'><api:set attr='branch' value='post'/></api:script>"
            + "<api:script method='GET'><api:set attr='branch' value='get'/></api:script>"
            + "<api:check attr='missing'><api:set attr='seen' value='check'/></api:check>"
            + "<api:exist attr='missing'><api:set attr='seen' value='exist'/></api:exist>"
            + "<api:call op='two'><api:break/><api:set attr='seen' value='call'/></api:call><api:push/>");
        script("two.rsd", "<api:push/><api:push/>");
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM rules");
        assertTrue(rs.next());
        assertEquals("get", rs.getString("branch"));
        assertNull(rs.getString("seen"));
        script("include.rsd", "<api:include file='nowhere.rsb'/>");
        assertTrue(fails("include").getMessage().startsWith("Unknown operation or script: nowhere.rsb"));
        // The WHERE clause passes the input x, so abs gets 'abc' and its error message reaches the
        // caller unchanged.
        script("format.rsd", "<api:info><input name='x'/></api:info><api:set attr='a' value='[_input.x | abs]'/><api:push/>");
        assertEquals("ABS: The value 'abc' is not a number.", fails("format WHERE x='abc'").getMessage());
        script("nodefault.rsd", "<api:default/>");
        assertTrue(fails("nodefault").getMessage().startsWith("api:default cannot be a child of api:script."));
    }

    @Test
    public void builtInScriptsAreFoundUnderAnyLocale()
        throws Exception
    {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try
        {
            assertTrue(ScriptRegistry.getDefault().hasScript("ListFiles.rsb"));
        }
        finally
        {
            // Restores the default locale so that later tests in the same JVM run under the usual
            // one.
            java.util.Locale.setDefault(locale);
        }
    }
}
