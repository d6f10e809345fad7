package EvneVel;

import java.util.Vector;

/** Looks up headers parsed by HeaderParser.
  */
public class HeaderUtil
{
   /** The value of the first header with the name, in any case, or "" when there is none.
     */
   public static String getHeader(Vector headers, String name)
   {
      for (int i = 0; i < headers.size(); i++)
      {
         String[] header = (String[])headers.elementAt(i);
         // Each element must be a String[] pair as HeaderParser adds. For a repeated name only the
         // first value is found.
         if (header[0].equalsIgnoreCase(name))
            return header[1];
      }
      // "" rather than null, so a missing header and an empty one look the same.
      return "";
   }
}
