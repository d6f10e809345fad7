/*
 * Text formatter that breaks lines at the width of the wrapped OutputTarget, or at an explicit
 * line length taken from FormatOptions. appendChar flushes a segment as soon as the column reaches
 * the width. Each flush clears the option length, so later breaks fall back to the base rule.
 * Output first collects in the base buffer; when the column reaches 2 and no target is set yet,
 * the buffered text goes to the inner target, which then becomes the target.
 */
package EvneVel;

public class LineWrapper extends TextFormatter
{

    public LineWrapper(OutputTarget inner)
    {
        m_max = 0;
        m_flush_at = -1;
        m_inner = null;
        m_inner = inner;
        m_max = m_inner.getWidth();
        m_flush_at = -1;
    }

    @Override
    public void setOptions(FormatOptions options)
    {
        super.setOptions(options);
        if(options != null)
            m_flush_at = options.getLineLength();
    }

    @Override
    public void finish()
        throws ProcessingException
    {
        // Ends a lone unterminated first line with a newline before the base class finishes.
        if(getLineCount() == 1 && getColumn() > 0)
            writeChar('\n');
        super.finish();
    }

    @Override
    protected boolean shouldBreak(char delimiter)
    {
        // With an option length set, a break happens exactly at that column rather than at a
        // delimiter.
        if(m_flush_at > 0)
            return getColumn() == m_flush_at;
        else
            return super.shouldBreak(delimiter);
    }

    @Override
    protected boolean isBreakChar(char c)
    {
        // No character is treated as a preferred break point, so breaks depend on column counts
        // alone.
        return false;
    }

    @Override
    protected void appendChar(TextSegment s, char c)
    {
        super.appendChar(s, c);
        // Reaching the inner target's width forces a flush after this character, giving a hard
        // wrap.
        if(getColumn() == m_max)
            flushSegment(s, false);
    }

    @Override
    protected void flushSegment(TextSegment s, boolean remainder)
    {
        m_flush_at = -1;
        super.flushSegment(s, remainder);
    }

    @Override
    protected void writeChar(char c)
    {
        super.writeChar(c);
        // Happens only once, because after setTarget the target is no longer null.
        if(m_inner != null && getTarget() == null && getColumn() == 2)
        {
            m_inner.append(getBuffer());
            setTarget(m_inner);
        }
    }

    private int m_max;
    private int m_flush_at;
    private OutputTarget m_inner;
}
