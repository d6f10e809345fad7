/*
 * Checks how the IncludeFiles and ExcludeFiles settings become a FilterList through
 * FileSupport.createList, and which RemoteFile entries addIfMatching then keeps. Each test builds
 * a list, offers files to it and reads the boolean answer. The date tests also pin the exact
 * QueryException messages for a rule with no comparison operator and for a date-time that cannot
 * be read.
 */
package EvneVel;

import static org.junit.Assert.*;

import org.junit.Test;

public class FilterListTest
{
    /**
     * Epoch milliseconds of the first UTC instant of the day that the date rules name. The >= rule
     * with an explicit Z keeps a file modified exactly at this value, and so does the same rule
     * written as a bare date, so a bare date reads as that same instant.
     */
    private static final long JAN_2024 = 1704067200000L;

    /**
     * Either argument may be null, as the exclude-only and no-rule cases show. An unreadable rule
     * fails here, when the list is created, and not later when a file is matched.
     */
    private static FilterList list(String include, String exclude)
        throws QueryException
    {
        Settings options = new Settings();
        options.set("IncludeFiles", include);
        options.set("ExcludeFiles", exclude);
        return FileSupport.createList(options);
    }

    /**
     * Passes -1 for an unknown creation or modification time. The true flag gives an ordinary
     * file, unlike the false-flagged folder entry in the second test.
     */
    private static RemoteFile file(String name, long created, long modified)
    {
        return new RemoteFile("", "/data/" + name, name, true, created, modified);
    }

    /**
     * addIfMatching both answers and adds a kept file to the list, so list.size() counts the files
     * kept so far.
     */
    private static boolean keeps(FilterList list, RemoteFile file)
    {
        return list.addIfMatching(file);
    }

    @Test
    public void extensionsPatternsAndNoExtension()
        throws Exception
    {
        // Bare and dotted extensions match without regard to case, the glob matches the whole
        // name, and NOEXT matches a name with no extension, so four of the six files are kept and
        // counted.
        FilterList list = list("XML,.txt,data*.csv,NOEXT", null);
        assertTrue(keeps(list, file("a.xml", -1, -1)));
        assertTrue(keeps(list, file("b.TXT", -1, -1)));
        assertTrue(keeps(list, file("data1.csv", -1, -1)));
        assertTrue(keeps(list, file("README", -1, -1)));
        assertFalse(keeps(list, file("other.csv", -1, -1)));
        assertFalse(keeps(list, file("a.json", -1, -1)));
        assertEquals(4, list.size());
    }

    @Test
    public void excludeWinsAndFoldersAreNotFiltered()
        throws Exception
    {
        FilterList list = list("*.xml", "b.xml");
        assertTrue(keeps(list, file("a.xml", -1, -1)));
        assertFalse(keeps(list, file("b.xml", -1, -1)));
        // The folder entry passes even though its name matches no include pattern.
        assertTrue(keeps(list, new RemoteFile("", "/data/sub", "sub", false)));
        // With no include list, every file that the exclusions miss is kept.
        FilterList excludeOnly = list(null, "txt");
        assertTrue(keeps(excludeOnly, file("a.json", -1, -1)));
        assertFalse(keeps(excludeOnly, file("a.txt", -1, -1)));
        FilterList none = list(null, null);
        assertTrue(keeps(none, file("a.json", -1, -1)));
    }

    @Test
    public void dateRules()
        throws Exception
    {
        assertTrue(keeps(list("ModifiedDate>2024-01-01", null), file("a.xml", -1, JAN_2024 + 1)));
        // The > rule is strict: a file modified exactly at the instant is dropped, and one
        // modified a millisecond later is kept.
        assertFalse(keeps(list("ModifiedDate>2024-01-01", null), file("a.xml", -1, JAN_2024)));
        assertTrue(keeps(list("ModifiedDate>=2024-01-01T00:00:00Z", null), file("a.xml", -1, JAN_2024)));
        assertTrue(keeps(list("CreatedDate<2024-01-01", null), file("a.xml", JAN_2024 - 1, -1)));
        // The <= rule with a time one second before the instant drops a file created at the
        // instant itself.
        assertFalse(keeps(list("CreatedDate<=2023-12-31T23:59:59", null), file("a.xml", JAN_2024, -1)));
        assertTrue(keeps(list("xml,ModifiedDate>=2024-01-01", null), file("a.xml", -1, JAN_2024)));
        // The extension and the date rule in one include list must both hold: the .txt file meets
        // the date but not the extension, so it is dropped.
        assertFalse(keeps(list("xml,ModifiedDate>=2024-01-01", null), file("a.txt", -1, JAN_2024)));
        // an unknown time skips the rule
        assertTrue(keeps(list("CreatedDate>2024-01-01", null), file("a.xml", -1, -1)));
        // A date rule in the exclude list drops a file that meets it.
        assertFalse(keeps(list(null, "ModifiedDate<2024-01-01"), file("old.xml", -1, JAN_2024 - 1)));
        QueryException ex = assertThrows(QueryException.class, () -> list("ModifiedDate=2024-01-01", null));
        assertEquals("The file rule ModifiedDate=2024-01-01 needs one of the operators >=, >, <= and <.", ex.getMessage());
        ex = assertThrows(QueryException.class, () -> list("ModifiedDate>yesterday", null));
        assertEquals("The date-time yesterday could not be read.", ex.getMessage());
    }
}
