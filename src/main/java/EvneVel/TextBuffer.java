package EvneVel;

/** Editable text: a null text is taken as empty.
  */
public class TextBuffer
{
   private StringBuilder text = new StringBuilder();

   public void set(String value)
   {
      text.setLength(0);
      if (value != null)
         text.append(value);
   }

   public int lastIndexOf(char c)
   {
      // The result is -1 when the character is absent.
      return text.lastIndexOf(String.valueOf(c));
   }

   /** Removes the characters before the index.
     */
   public void removeBefore(int index)
   {
      // An index past the length removes everything, because StringBuilder.delete clamps the end.
      text.delete(0, index);
   }

   /** Replaces every occurrence of the literal text find.
     */
   public void replaceAll(String find, String replacement)
   {
      // An empty find puts the replacement between every pair of characters and at both ends.
      String result = text.toString().replace(find, replacement);
      text.setLength(0);
      text.append(result);
   }

   public String getText()
   {
      return text.toString();
   }
}
