package EvneVel;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Date helpers.
  */
public class DateUtil
{
   /** The current time in the SimpleDateFormat pattern.
     */
   public static String formatNow(String pattern)
   {
      // A new formatter is made for each call, since one SimpleDateFormat must not be shared
      // across threads; it uses the default time zone and locale.
      return new SimpleDateFormat(pattern).format(new Date());
   }
}
