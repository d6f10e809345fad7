package EvneVel;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * One socket and the frames read from it: run() reads frames (4-byte header: type, flags,
 * 16-bit body length) until the peer closes, and reports each one, with flag 0x01 marking the end
 * of the stream, to the listener, or to the connection itself when it is its own listener.
 */
public abstract class SocketConnection implements Runnable
{
  public static final byte[] DEFAULT_BYTES = new byte[0];

  protected final Session session;
  private final ConnectionListener listener;
  private final Socket socket;
  private boolean ackSkipEnabled = false;

  protected SocketConnection(ConnectionListener listener, Socket socket, Object context)
  {
    // When no listener is given, a connection that implements ConnectionListener listens to
    // itself. Otherwise the given listener is kept, even if it is null.
    this.listener = (listener == null && this instanceof ConnectionListener) ? (ConnectionListener) this : listener;
    this.socket = socket;
    this.session = new Session(context);
  }

  public boolean isAckSkipEnabled()
  {
    return ackSkipEnabled;
  }

  public void run()
  {
    FrameReader reader = new FrameReader(new FrameDecoder());
    // Reads of up to 4096 bytes are fed to the FrameReader, so one frame may span several reads
    // and one read may hold several frames.
    byte[] buffer = new byte[4096];
    try
    {
      InputStream in = socket.getInputStream();
      int n;
      while ((n = in.read(buffer)) != -1)
      {
        reader.feed(buffer, 0, n);
        Frame frame;
        // data[1] is the flags byte, so frame.data includes the header. Flag 0x01 marks the last
        // frame.
        while ((frame = reader.readFrame()) != null)
          listener.onData(frame.data, (frame.data[1] & 0x01) != 0);
      }
    }
    catch (Exception ex)
    {
      // Any failure, including one thrown by the listener, ends the loop and is reported once
      // before the close.
      listener.onError(701, StringUtil.describe(ex));
    }
    finally
    {
      // A failed close is ignored so that onClose still runs on every way out of run.
      try
      {
        socket.close();
      }
      catch (IOException ignore)
      {
      }
      listener.onClose();
    }
  }

  /**
   * The session a connection was opened in: its context, which keeps the connection's status
   * when it is a StatusHolder.
   */
  public static class Session
  {
    private final Object context;

    Session(Object context)
    {
      this.context = context;
    }

    public StatusHolder getStatusHolder()
    {
      // Returns null when the context keeps no status.
      return (context instanceof StatusHolder) ? (StatusHolder) context : null;
    }
  }

  /** Keeps the status of a connection. */
  public interface StatusHolder
  {
    void setStatus(String status);

    String getStatus();
  }
}
