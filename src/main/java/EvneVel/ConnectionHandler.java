/*
 * Receives the events of client connections. Each method takes the connection's handle first, so
 * one handler can serve many connections and tell them apart.
 */
package EvneVel;

/**
 * Receives the events of client connections, each tagged with the connection's handle.
 */
public interface ConnectionHandler
{
  void handleError(Object handle, int errorCode, String message);

  void handleClose(Object handle);

  /**
   * endOfStream marks the final block of data for that connection.
   */
  void handleData(Object handle, byte[] bytes, boolean endOfStream);

  void handleMessage(Object handle, int messageNumber, String message);

  void handleComplete(Object handle, int rowCount, String timeElapsed);

  void handleColumn(Object handle, byte[] column, String localColumnName, String responseName, String type, boolean[] nullable);

  void handleSql(Object handle, String sql);

  void handleSchema(Object handle, String name, String dataType, int[] lengths, String[] scales, String[] precision, String[] nullable);
}
