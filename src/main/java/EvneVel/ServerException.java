package EvneVel;

/**
 * An error of the server side of a connection, with a numeric code.
 */
public class ServerException extends RuntimeException
{
  private final int code;

  /**
   * The exception is unchecked, so it passes through methods without declaring it.
   */
  public ServerException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
