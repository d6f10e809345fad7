package EvneVel;

/** An error while reading or writing a MIME message, with a numeric code.
  */
public class MimeException extends RuntimeException
{
   private final int code;

   public MimeException(int code, String message)
   {
      super(message);
      this.code = code;
   }

   public int getCode()
   {
      return code;
   }

   /** The message of an exception, or its class name when it has none.
     */
   public static String describe(Exception exception)
   {
      return StringUtil.describe(exception);
   }
}
