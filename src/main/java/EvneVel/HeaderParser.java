package EvneVel;

import java.util.Vector;

/** Splits a block of MIME headers into name and value pairs.
  */
public class HeaderParser
{
   /** Adds one String[] {name, value} a header to out. Folded lines are joined to the header
     * before them, and the headers end at the first empty line.
     */
   public static void parse(Vector out, String headers)
   {
      if (headers == null)
         return;
      // Accepts CRLF or bare LF line ends.
      String[] lines = headers.split("\r?\n");
      String[] current = null;
      for (int i = 0; i < lines.length; i++)
      {
         String line = lines[i];
         // Empty lines before the first header are skipped. The first empty line after a header
         // ends parsing.
         if (line.length() == 0)
         {
            if (current != null)
               break;
            continue;
         }
         // Folded text is joined with one space: "Subject: a" then " b" gives "a b". An indented
         // line with no header before it is parsed as a line of its own.
         if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && current != null)
         {
            current[1] = current[1] + " " + line.trim();
            continue;
         }
         int colon = line.indexOf(':');
         // A line with no colon, or one that starts with a colon, is dropped and breaks the fold,
         // so indented lines after it are not joined.
         if (colon <= 0)
         {
            current = null;
            continue;
         }
         current = new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() };
         out.addElement(current);
      }
   }
}
