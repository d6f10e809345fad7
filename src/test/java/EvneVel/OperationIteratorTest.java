/*
 * Tests OperationIterator over a script that pushes two rows, for its idle timeout, for abort
 * ending a running call, and for two aborts arriving at once. iterator writes the script into a
 * temporary folder, opens a driver connection on that folder and starts the operation named two
 * through an RssBusFacade, with an optional RowListener seeing each row.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OperationIteratorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OperationIterator iterator(RowListener listener)
        throws Exception
    {
        // The script sets n and pushes it twice, so the operation yields two rows.
        Files.writeString(new File(folder.getRoot(), "two.rsd").toPath(),
            "<api:script xmlns:api='urn:x'><api:set attr='n' value='1'/><api:push/><api:set attr='n' value='2'/><api:push/></api:script>");
        XmlConnection conn = (XmlConnection) DriverManager.getConnection("jdbc:xml:Location=" + folder.getRoot().getPath());
        return OperationIterator.create(new RssBusFacade(new RssEngine(conn, null)), "two", new InputItem(new FeedItem()), null, listener, false);
    }

    @Test
    public void idleReaderTimesOut()
        throws Exception
    {
        OperationIterator rows = iterator(null);
        rows.setTimeoutSeconds(1);
        // Waits up to 5000 ms until a row is ready.
        assertTrue(rows.hasItemWithin(5000));
        // With a one-second timeout, 1.5 s without a read must make the next read fail with
        // Timeout.
        Thread.sleep(1500);
        QueryException ex = assertThrows(QueryException.class, rows::nextResult);
        assertEquals("Timeout.", ex.getMessage());
    }

    @Test
    public void abortedCallIsNotRunAgain()
        throws Exception
    {
        OperationIterator rows = iterator(new RowListener()
        {
            @Override
            public void onRow(OperationCall source, AttributeRow row)
            {
                try
                {
                    // Each row takes 300 ms in the listener, so the call is still running when the
                    // abort arrives.
                    Thread.sleep(300);
                }
                catch(InterruptedException ex)
                {
                }
            }
        });
        rows.hasItemWithin(0);
        rows.abort(new QueryException("test", "stopped"));
        // nextResult is called until it throws; the error must be the abort's own message, showing
        // the call did not run again.
        QueryException ex = assertThrows(QueryException.class, () -> {
            while(true)
                rows.nextResult();
        });
        assertEquals("stopped", ex.getMessage());
        assertTrue(rows.isFinished());
    }

    @Test
    public void twoAbortsAtOnceEndTheCallOnce()
        throws Exception
    {
        OperationIterator rows = iterator(null);
        List<Thread> aborts = new ArrayList<Thread>();
        // Vector is synchronized, as the abort threads may add failures at the same time.
        List<Throwable> failures = new Vector<Throwable>();
        // Both aborts start while the iterator, just RUNNING (1), still holds its lock.
        rows.setStateListener(state -> {
            if(state != 1)
                return;
            for(int i = 0; i < 2; i++)
            {
                Thread abort = new Thread(() -> {
                    try
                    {
                        rows.abort(new QueryException("test", "stopped"));
                    }
                    catch(Throwable ex)
                    {
                        failures.add(ex);
                    }
                });
                aborts.add(abort);
                abort.start();
            }
            try
            {
                // The sleep keeps the iterator inside its RUNNING notification while both aborts
                // contend.
                Thread.sleep(300);
            }
            catch(InterruptedException ex)
            {
            }
        });
        rows.hasItemWithin(0);
        // Joining both threads makes sure each abort has returned or failed before the check.
        for(Thread abort : aborts)
            abort.join();
        // An empty list means neither abort threw, though both raced to end the same call.
        assertEquals(new ArrayList<Throwable>(), failures);
    }
}
