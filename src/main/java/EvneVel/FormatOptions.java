package EvneVel;

/**
 * Settings of a TextFormatter: the line length, 0 for none.
 */
public class FormatOptions
{

    public int getLineLength()
    {
        // 0, the value of a new object, means no line length.
        return m_lineLength;
    }

    private int m_lineLength;
}
