/*
 * Splits a header's parameter text into name/value pairs in one left-to-right pass. parse builds
 * the table, and getValue lowers the name the same way so lookups ignore case.
 */
package EvneVel;

import java.util.Hashtable;
import java.util.Locale;

/** Parses header parameters such as: filename="a b.txt"; size=10
  */
public class ParamParser
{
   /** The parameters by lower-case name; quoted values lose their quotes and backslash escapes.
     */
   public static Hashtable<String, String> parse(String line)
   {
      Hashtable<String, String> params = new Hashtable<String, String>();
      int pos = 0;
      int len = line.length();
      while (pos < len)
      {
         int eq = line.indexOf('=', pos);
         int semi = line.indexOf(';', pos);
         // No '=' remains, or a ';' comes before the next '=': the segment is a bare token and is
         // skipped. When no ';' remains either, parsing stops.
         if (eq < 0 || (semi >= 0 && semi < eq))
         {
            if (semi < 0)
               break;
            pos = semi + 1;
            continue;
         }
         String name = line.substring(pos, eq).trim().toLowerCase(Locale.ROOT);
         pos = eq + 1;
         while (pos < len && Character.isWhitespace(line.charAt(pos)))
            pos++;
         StringBuilder value = new StringBuilder();
         if (pos < len && line.charAt(pos) == '"')
         {
            pos++;
            while (pos < len && line.charAt(pos) != '"')
            {
               // A backslash keeps the next character literally, so "a\"b" gives a"b. A backslash
               // in the last position is kept as it is.
               if (line.charAt(pos) == '\\' && pos + 1 < len)
                  pos++;
               value.append(line.charAt(pos++));
            }
            // Text between the closing quote and the next ';' is dropped, so a="x"y; b=1 gives
            // a=x. An unclosed quote runs to the end.
            semi = line.indexOf(';', pos);
            pos = semi < 0 ? len : semi + 1;
         }
         else
         {
            semi = line.indexOf(';', pos);
            int end = semi < 0 ? len : semi;
            value.append(line.substring(pos, end).trim());
            // Without a ';' this moves pos past len and ends the loop.
            pos = end + 1;
         }
         // Names that are empty are skipped, and the first of duplicate names wins.
         if (name.length() > 0 && !params.containsKey(name))
            params.put(name, value.toString());
      }
      return params;
   }

   /** The value of the parameter, or null when it is not there.
     */
   public static String getValue(Hashtable<String, String> params, String name)
   {
      return params.get(name.toLowerCase(Locale.ROOT));
   }
}
