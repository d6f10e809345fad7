package EvneVel;

/**
 * The events a connection reports: errors, close, data frames, and the messages, results and
 * schema a client's requests produce.
 */
public interface ConnectionListener
{
  void onError(int errorCode, String message);

  void onClose();

  void onData(byte[] bytes, boolean endOfStream);

  void onMessage(int messageNumber, String message);

  void onComplete(int rowCount, String timeElapsed);

  void onColumn(byte[] column, String localColumnName, String responseName, String type, boolean[] nullable);

  void onSql(String finalSQL);

  void onTypedColumn(String columnTDSType, byte[] value, String localColumnName, String responseName, String type, boolean[] nullable);

  void onTypedSql(String columnTDSType, String value);

  void onSchema(String type, String name, String dataType, int[] lengths, String[] scales, String[] precision, String[] nullable);
}
