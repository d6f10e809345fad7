package EvneVel;

/**
 * A reusable text buffer: set replaces the text, append adds to it, matches compares it with a
 * string.
 */
class TextBuilder
{
  private final StringBuilder text = new StringBuilder();

  public void set(String s)
  {
    text.setLength(0);
    // A null s is appended as the text "null".
    text.append(s);
  }

  public void append(String s)
  {
    text.append(s);
  }

  public boolean matches(String s)
  {
    // The content is compared without building a String. A null s never matches, not even an empty
    // text.
    return s != null && s.contentEquals(text);
  }

  @Override
  public String toString()
  {
    return text.toString();
  }
}
