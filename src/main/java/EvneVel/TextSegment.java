package EvneVel;

/**
 * The characters of a word that a TextFormatter has not written out yet.
 */
public class TextSegment
{

    public void append(char c)
    {
        m_text.append(c);
    }

    public int length()
    {
        return m_text.length();
    }

    /**
     * Returns the characters and empties the segment.
     */
    public String take()
    {
        String text = m_text.toString();
        // The segment is emptied in place so it can hold the next word.
        m_text.setLength(0);
        return text;
    }

    private StringBuilder m_text = new StringBuilder();
}
