/*
 * Tests several runtime pieces on their own: SavedFeedLoader reading in-memory and on-disk saved
 * feeds into a ScriptContext, PagedResultReader following page tokens from a DataSource and
 * logging each block, and OperationRunner handing its inputs to an OperationExecutor. context
 * builds a ScriptContext whose engine's RowListener collects pushed rows into the shared rows
 * list, with the temporary folder as its script path. rows is cleared by hand when one test builds
 * a second context.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimePiecesTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the listener of every context built in a test; JUnit makes a new instance per
     * test, so tests do not share it.
     */
    private final List<AttributeRow> rows = new ArrayList<AttributeRow>();

    private ScriptContext context()
        throws Exception
    {
        ScriptContext context = new ScriptContext(new RssEngine(null, new RowListener()
        {
            @Override
            public void onRow(OperationCall source, AttributeRow row)
            {
                rows.add(row);
            }
        }), null);
        // Saved feeds on disk are looked up under this path.
        context.scriptPaths.push(folder.getRoot().getPath());
        return context;
    }

    private static FeedItem item(String... nameValues)
        throws Exception
    {
        FeedItem item = new FeedItem();
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // for the last name.
        for(int i = 0; i < nameValues.length; i += 2)
            item.setAttribute(nameValues[i], nameValues[i + 1]);
        return item;
    }

    @Test
    public void savedFeedFillsTheCurrentItemAndAppendsTheOthers()
        throws Exception
    {
        ScriptContext context = context();
        // Three items: the first fills the current item and the other two are pushed as rows.
        Vector<FeedItem> feed = new Vector<FeedItem>(Arrays.asList(item("a", "1"), item("a", "3", "b", "4"), item("a", "5")));
        // The feed is registered under the exact URL the loader is then given.
        context.savedFeeds.put("rsbcache://local/mem/f", feed);
        new SavedFeedLoader("rsbcache://local/mem/f").apply(context, false);
        assertEquals("1", context.getCurrentItem().getAttribute("a"));
        assertEquals(2, rows.size());
        assertEquals("4", rows.get(0).getFirstValue("b", false));
        assertEquals("5", rows.get(1).getFirstValue("a", false));
        // Attributes do not carry over between rows: the third item has no b though the second
        // did.
        assertEquals(0, rows.get(1).getValueCount("b", false));

        // Lines are name=value pairs and a blank line ends an item, so this file holds two items.
        Files.writeString(new File(folder.getRoot(), "my feed").toPath(), "a=x\nb=y\n\na=z\n");
        rows.clear();
        context = context();
        // %20 in the URL stands for the space in the file name.
        new SavedFeedLoader("rsbcache://local/disk/my%20feed").apply(context, false);
        assertEquals("y", context.getCurrentItem().getAttribute("b"));
        assertEquals(1, rows.size());
        assertEquals("z", rows.get(0).getFirstValue("a", false));
        assertEquals(0, rows.get(0).getValueCount("b", false));
    }

    @Test
    public void unknownSavedFeedsFail()
        throws Exception
    {
        // A URL of another scheme that only contains the saved-feed form is not accepted.
        QueryException error = assertThrows(QueryException.class, () -> new SavedFeedLoader("http://x/rsbcache://local/disk/cal").apply(context(), false));
        assertEquals("rsb:saved_feed", error.getSource());
        assertTrue(error.getMessage(), error.getMessage().contains("is not a valid"));
        // Well-formed URLs that name no stored feed, in memory or on disk, give a different
        // message.
        for(String url : new String[] {"rsbcache://local/mem/none", "rsbcache://local/disk/none"})
        {
            error = assertThrows(QueryException.class, () -> new SavedFeedLoader(url).apply(context(), false));
            assertEquals("rsb:saved_feed", error.getSource());
            assertTrue(error.getMessage(), error.getMessage().contains("is not one of the saved feeds"));
        }
    }

    /**
     * A two-page DataSource: a fetch with no token returns 3 bytes and token p2, and the next
     * returns 5 bytes and no token, or throws when failAtSecond is set.
     */
    private static class Pages implements DataSource
    {
        /**
         * Values the reader looks up through getProperty, such as the log file and its verbosity.
         */
        final Hashtable<String, String> settings = new Hashtable<String, String>();
        boolean failAtSecond;

        @Override
        public String getProperty(String name)
        {
            return settings.get(name);
        }

        @Override
        public DataBlock fetch(String token, PageOptions options)
            throws Exception
        {
            if(token == null)
                return new DataBlock(new byte[3], "p2", null);
            if(failAtSecond)
                throw new QueryException("DATA_SOURCE", "page 2 is gone");
            return new DataBlock(new byte[5], null, null);
        }

        @Override
        public List<AttributeNode> getRecords()
        {
            return null;
        }
    }

    private static PagedResultReader reader(Pages pages)
        throws Exception
    {
        return new PagedResultReader(null, pages, null, null, null, null, null, 0);
    }

    @Test
    public void pagedReaderFollowsTheTokensAndLogsEachBlock()
        throws Exception
    {
        Pages pages = new Pages();
        File log = folder.newFile("log.txt");
        // With Logfile and Verbosity 3 set, each block read writes one log line.
        pages.settings.put("Logfile", log.getPath());
        pages.settings.put("Verbosity", "3");
        pages.settings.put("Timeout", "10");
        PagedResultReader reader = reader(pages);
        assertTrue(reader.next());
        assertEquals(3, reader.getCurrent().size());
        // After each block the token of the next page is exposed, and it is null after the last
        // one.
        assertEquals("p2", reader.getToken());
        assertTrue(reader.next());
        assertEquals(5, reader.getCurrent().size());
        assertNull(reader.getToken());
        // The null token ends paging, so a third next gives false with no error recorded.
        assertFalse(reader.next());
        assertNull(reader.getError());
        reader.close();
        List<String> lines = Files.readAllLines(log.toPath());
        // Two blocks give two lines; the first names its size and the next token.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("Read a block of 3 bytes") && lines.get(0).endsWith("next token: p2."));
    }

    @Test
    public void pagedReaderRethrowsTheLoaderFailure()
        throws Exception
    {
        Pages pages = new Pages();
        pages.failAtSecond = true;
        PagedResultReader reader = reader(pages);
        assertTrue(reader.next());
        // The exception from the second fetch reaches the caller and is also kept, as the same
        // instance, as the reader's error.
        QueryException error = assertThrows(QueryException.class, reader::next);
        assertEquals("page 2 is gone", error.getMessage());
        assertSame(error, reader.getError());
        assertEquals("Feature is not supported.", assertThrows(QueryException.class, reader::getUnsupported).getMessage());
        reader.close();
    }

    @Test
    public void operationRunnerInvokesTheExecutorAndReturnsItsResult()
        throws Exception
    {
        OperationResult result = new OperationResult();
        List<Object> seen = new ArrayList<Object>();
        // The runner's fields are set directly: input names and values, a context and the
        // executor.
        OperationRunner runner = new OperationRunner();
        runner.inputValues = new Object[] {"v"};
        runner.inputNames = new String[] {"n"};
        runner.context = "ctx";
        runner.executor = new OperationExecutor()
        {
            @Override
            public Object invoke(InvocationArguments arguments)
            {
                seen.add(arguments.inputNames[0] + "=" + arguments.inputValues[0]);
                return "raw";
            }

            @Override
            public OperationResult createResult(Object invocationResult, Object context, Object outputOptions)
            {
                seen.add(invocationResult + " in " + context);
                return result;
            }
        };
        // execute calls invoke with the inputs, then createResult with invoke's return value and
        // the context, and returns that result itself; seen records the order.
        assertSame(result, runner.execute());
        assertEquals(Arrays.asList("n=v", "raw in ctx"), seen);
    }
}
