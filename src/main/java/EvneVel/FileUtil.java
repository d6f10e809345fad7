package EvneVel;

import java.io.File;

/** File path helpers.
  */
public class FileUtil
{
   /** The name inside the directory; an empty directory gives the name alone.
     */
   public static String combine(String directory, String name)
   {
      // A null or empty directory gives the name unchanged.
      if (TextUtil.isEmpty(directory))
         return name;
      return new File(directory, name).getPath();
   }
}
