package EvneVel;

/**
 * A size in bytes read from text: a number of bytes, or a number with a unit B, KB, MB, GB or TB
 * (1024 each step).
 */
public class DataSize
{
    private final long bytes;

    private DataSize(long bytes)
    {
        this.bytes = bytes;
    }

    public static DataSize parse(String text) throws QueryException
    {
        // The unit is matched in any case, and the text must not be null.
        String s = text.trim().toUpperCase();
        int unit = 0;
        // TB, GB, MB and KB are tried before B, since each of them also ends with B.
        for(String name : new String[] {"TB", "GB", "MB", "KB", "B"})
        {
            if(s.endsWith(name))
            {
                // The position in BKMGT is the power of 1024: for example, 1.5 MB is 1.5 × 1024² =
                // 1572864 bytes.
                unit = "BKMGT".indexOf(name.charAt(0));
                s = s.substring(0, s.length() - name.length()).trim();
                break;
            }
        }
        try
        {
            // The long cast drops any fraction, and a number with no unit counts as bytes.
            return new DataSize((long) (Double.parseDouble(s) * Math.pow(1024, unit)));
        }
        catch(NumberFormatException ex)
        {
            throw new QueryException("rsb:storage", "The size " + text + " is not a number of bytes.");
        }
    }

    public long getBytes()
    {
        return bytes;
    }
}
