/*
 * Checks that ClientConnection reads bytes from an accepted socket and hands them to a
 * ConnectionHandler, with both ends on a loopback socket inside the test. Recorder keeps only
 * data, close and error events as text tagged with the handle, and run is called directly on the
 * test thread. The test expects run to return once the client has shut down its output.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ClientConnectionTest
{
    /**
     * Turns data, close and error callbacks into handle-tagged strings in arrival order and
     * ignores the rest.
     */
    private static class Recorder implements ConnectionHandler
    {
        final List<String> events = new ArrayList<String>();

        public void handleError(Object handle, int errorCode, String message) { events.add(handle + " error " + errorCode); }
        public void handleClose(Object handle) { events.add(handle + " close"); }
        public void handleData(Object handle, byte[] bytes, boolean endOfStream) { events.add(handle + " data " + Arrays.toString(bytes) + " " + endOfStream); }
        public void handleMessage(Object handle, int messageNumber, String message) { }
        public void handleComplete(Object handle, int rowCount, String timeElapsed) { }
        public void handleColumn(Object handle, byte[] column, String localColumnName, String responseName, String type, boolean[] nullable) { }
        public void handleSql(Object handle, String sql) { }
        public void handleSchema(Object handle, String name, String dataType, int[] lengths, String[] scales, String[] precision, String[] nullable) { }
    }

    @Test
    public void forwardsFrames()
        throws Exception
    {
        // Port 0 lets the system pick a free port, with a backlog of 1 and bound to loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket("127.0.0.1", server.getLocalPort());
             Socket accepted = server.accept())
        {
            // With a 5-second read timeout, a read that never ends fails the test instead of
            // hanging it.
            accepted.setSoTimeout(5000);
            OutputStream out = client.getOutputStream();
            byte[] ack = new byte[16];
            ack[0] = 20;
            ack[3] = 12;
            // Writes a 5-byte frame and a 16-byte block, then shuts down output so the reader sees
            // end of stream after them.
            out.write(new byte[] { 1, 1, 0, 1, 'x' });
            out.write(ack);
            client.shutdownOutput();

            Recorder handler = new Recorder();
            ClientConnection conn = new ClientConnection(handler, accepted, null, "c1");
            conn.run();

            // Each write arrives as its own data event in order, with the flags as asserted, and a
            // close event comes last.
            assertEquals(List.of("c1 data [1, 1, 0, 1, 120] true",
                "c1 data [20, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0] false",
                "c1 close"), handler.events);
            // Cloning the connection is refused with ServerException code 702.
            assertEquals(702, assertThrows(ServerException.class, conn::clone).getCode());
        }
    }
}
