package EvneVel;

/**
 * Formats text into lines. Characters gather in a segment (a word) that is written out at a break
 * character; a line break goes in where shouldBreak says the line is full. Output goes to the
 * target, or to the buffer while there is no target.
 */
public abstract class TextFormatter
{

    public TextFormatter()
    {
        m_options = null;
        m_target = null;
        m_buffer = new StringBuilder();
        m_segment = new TextSegment();
        // Lines are counted from 1, and each newline written adds one.
        m_lines = 1;
        m_column = 0;
        m_finished = false;
    }

    public void setOptions(FormatOptions options)
    {
        m_options = options;
    }

    /**
     * Formats the text. A segment still open at its end is written out.
     */
    public void write(String text)
        throws ProcessingException
    {
        // Writing after finish is refused with code 1, the same as a second finish.
        if(m_finished)
            throw new ProcessingException(1, "The formatter is already finished.");
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A newline ends the open word and the line; writeChar then puts the column back to 0.
            if(c == '\n')
            {
                flushSegment(m_segment, true);
                writeChar(c);
            }
            else if(isBreakChar(c))
            {
                flushSegment(m_segment, true);
                // A space or tab that reaches the line length is written as a newline, so the line
                // breaks between words.
                writeChar(shouldBreak(c) ? '\n' : c);
            }
            else
            {
                // A word that fills the line from column 0 is cut. With line length 5, a 7-letter
                // word at column 0 becomes 5 letters, a newline, then 2 letters.
                if(shouldBreak(c))
                {
                    // The open segment moves to the next line when the line has text before it.
                    if(m_column > 0 && m_segment.length() > 0)
                        writeChar('\n');
                    else
                        flushSegment(m_segment, false);
                }
                appendChar(m_segment, c);
            }
        }
        // The open word is written at the end of every call, so a word is never carried over to
        // the next call.
        flushSegment(m_segment, true);
    }

    public void finish()
        throws ProcessingException
    {
        if(m_finished)
            throw new ProcessingException(1, "The formatter is already finished.");
        flushSegment(m_segment, true);
        m_finished = true;
    }

    /**
     * Whether the line ends before the character: the base rule ends it at the line length of
     * the options, if one is set.
     */
    protected boolean shouldBreak(char delimiter)
    {
        // With no options, or with a line length of 0 or less, lines are never broken.
        int width = m_options != null ? m_options.getLineLength() : 0;
        return width > 0 && getColumn() >= width;
    }

    protected boolean isBreakChar(char c)
    {
        return c == ' ' || c == '\t';
    }

    protected void appendChar(TextSegment s, char c)
    {
        s.append(c);
    }

    /**
     * Writes the segment out and empties it; a segment that is not the remainder ends its line.
     */
    protected void flushSegment(TextSegment s, boolean remainder)
    {
        String text = s.take();
        for(int i = 0; i < text.length(); i++)
            writeChar(text.charAt(i));
        if(!remainder)
            writeChar('\n');
    }

    protected void writeChar(char c)
    {
        // When a target is set, the buffer gets nothing.
        if(m_target != null)
            m_target.append(String.valueOf(c));
        else
            m_buffer.append(c);
        if(c == '\n')
        {
            m_lines++;
            m_column = 0;
        }
        else
        {
            m_column++;
        }
    }

    protected int getLineCount()
    {
        return m_lines;
    }

    /**
     * The column the next character lands in, counting the open segment.
     */
    protected int getColumn()
    {
        // Counting the open word lets shouldBreak break before a word would pass the line length.
        return m_column + m_segment.length();
    }

    protected OutputTarget getTarget()
    {
        return m_target;
    }

    protected void setTarget(OutputTarget target)
    {
        m_target = target;
    }

    /**
     * The text written while there was no target.
     */
    protected StringBuilder getBuffer()
    {
        return m_buffer;
    }

    private FormatOptions m_options;
    private OutputTarget m_target;
    private StringBuilder m_buffer;
    private TextSegment m_segment;
    private int m_lines;
    private int m_column;
    private boolean m_finished;
}
