/*
 * Adapts a client socket connection to a ConnectionHandler: each listener callback is forwarded to
 * the handler with this connection's handle string as the identifier. onData also applies a
 * one-shot filter armed by prepareAckSkip, dropping the next packet only if it starts with the
 * bytes 20, 0, 0, 12. Status is read and written through the session's status holder when one
 * exists, and copying a connection is refused.
 */
package EvneVel;

import java.net.Socket;

/**
 * A ClientConnection object represents the network connection of a client
 * and forwards its events to a handler.  It is for internal use only.
 */
public class ClientConnection extends SocketConnection implements ConnectionListener, Cloneable
{
  private ConnectionHandler handler = null;
  /**
   * Positive only after prepareAckSkip with ack skipping enabled; onData resets it on every call,
   * so it covers just the next packet.
   */
  private int pendingSkip = 0;
  protected boolean flagged = false;
  protected String handle = null;
  private byte[] sentinel = DEFAULT_BYTES;


  ClientConnection(ConnectionHandler handler, Socket socket, Object context, String handle)
  {
	super(null, socket, context);
    this.handler = handler;
    this.handle = handle;
  }

  public void setStatus(String s)
  {
    if (session.getStatusHolder() != null)
      session.getStatusHolder().setStatus(s);
  }

  public String getStatus()
  {
    // Without a status holder, reads return "*" and setStatus does nothing.
    return (session.getStatusHolder() != null ? session.getStatusHolder().getStatus() : "*");
  }

  public void setFlagged(boolean flagged)
  {
    this.flagged = flagged;
  }

  public boolean isFlagged()
  {
    return flagged;
  }

  public String getHandle()
  {
    return handle;
  }

  public void prepareAckSkip()
  {
    pendingSkip = (isAckSkipEnabled() ? 16 : 0);
  }

  public void onError(int errorCode, String message)
  {
    handler.handleError((Object) handle, errorCode, message);
  }

  public void onClose()
  {
    handler.handleClose(handle);
  }

  public void onData(byte[] bytes, boolean endOfStream)
  {
    // While a skip is pending, drop the acknowledgement packet (20, 0, 0, 12) instead of forwarding it
    if (pendingSkip > 0 && bytes[0] == 20 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 12)
    {
      pendingSkip = 0;
      return;
    }

    // A non-matching packet also clears the pending skip, then is forwarded unchanged.
    pendingSkip = 0;
    handler.handleData((Object) handle, bytes, endOfStream);
  }

  public void onMessage(int messageNumber, String message)
  {
    handler.handleMessage((Object) handle, messageNumber, message);
  }

  public void onComplete(int rowCount, String timeElapsed)
  {
    handler.handleComplete((Object) handle, rowCount, timeElapsed);
  }

  public void onColumn(byte[] column, String localColumnName, String responseName, String type, boolean[] nullable)
  {
    handler.handleColumn(handle, column, localColumnName, responseName, type, nullable);
  }

  public void onSql(String finalSQL)
  {
    handler.handleSql(handle, finalSQL);
  }

  public void onTypedColumn(String columnTDSType, byte[] value, String localColumnName, String responseName, String type, boolean[] nullable)
  {
    // The typed variants drop the type argument and reuse the untyped handler calls.
    handler.handleColumn(handle, value, localColumnName, responseName, type, nullable);
  }

  public void onTypedSql(String columnTDSType, String value)
  {
    handler.handleSql(handle, value);
  }

  public void onSchema(String type, String name, String dataType, int[] lengths, String[] scales, String[] precision, String[] nullable)
  {
    handler.handleSchema(handle, name, dataType, lengths, scales, precision, nullable);
  }

  public Object clone()
  {
	  // clone is overridden to always throw, with code 702.
	  throw new ServerException(702, "Clone is not supported by Connection.");
  }
}
