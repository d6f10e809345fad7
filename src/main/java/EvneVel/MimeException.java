package EvneVel;

/** An error while reading or writing a MIME message, with a numeric code.
  */
public class MimeException extends RuntimeException
{
   public MimeException(int code, String message)
   {
      super(message);
   }

   /** The message of an exception, or its class name when it has none.
     */
   public static String describe(Exception exception)
   {
      // The same text that StringUtil.describe gives.
      return StringUtil.describe(exception);
   }
}
