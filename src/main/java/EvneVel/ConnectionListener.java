package EvneVel;

/**
 * The events a connection reports: errors, close and data frames.
 */
public interface ConnectionListener
{
  void onError(int errorCode, String message);

  void onClose();

  void onData(byte[] bytes, boolean endOfStream);
}
