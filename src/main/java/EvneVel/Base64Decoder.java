/*
 * Decodes base64-style text bytes into binary data. Each input byte is looked up in a 128-entry
 * table, and every group of four six-bit values is packed into up to three bytes. Bytes outside
 * the table, or whose entry is negative, are skipped. The group being assembled lives in instance
 * fields, so a group left incomplete when one call's input runs out is finished by the next call
 * on the same instance.
 */
package EvneVel;

/**
 * Converts text into binary data.
 */
class Base64Decoder
{
    /**
     * Indexed by the input byte value. Negative entries mark bytes to skip, and an entry of 99 is
     * what decode treats as a pad marker in the third or fourth slot of a group.
     */
    private static final byte [] DECODE_TABLE = {
        -1, -1, -1, -1, -1, -1, -1, -1,    -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1,    -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1,    -1, -1, -1, 62, -1, -1, -1, 63,
        52, 53, 54, 55, 56, 57, 58, 59,    60, 61, -1, -1, -1, 99, -1, -1,
        -1,  0, 1,  2,  3,  4,  5,  6,     7,  8,  9,  10, 11, 12, 13, 14,
        15, 16, 17, 18, 19, 20, 21, 22,    23, 24, 25, -1, -1, -1, -1, -1,
        -1, 26, 27, 28, 29, 30, 31, 32,    33, 34, 35, 36, 37, 38, 39, 40,
        41, 42, 43, 44, 45, 46, 47, 48,    49, 50, 51, -1, -1, -1, -1, -1,
    };
    /**
     * Bytes outside the table, negative ones included, are skipped like other non-valid chars.
     */
    private static final int TABLE_SIZE = DECODE_TABLE.length;
    private byte [] buffer = new byte [4];
    private int bufferLength = 0;
    
    public Base64Decoder ()
    {
    }
    
    /**
     * Decodes base64 text into binary data.
     * 
     * @param binValue  Specifies the base64 text to be decoded.
     */
    public byte [] decode (byte [] binValue, int offset, int length)
    {
        int inMaxPos = offset + length;
        ByteArrayBuilder retValue = new ByteArrayBuilder ();
        int i = offset;
        
        while (i < inMaxPos )
        {
            // Filling resumes from whatever slots an earlier call left filled, so the early return
            // below leaves those values in place for the next call.
            while (bufferLength < 4)
            {
                if (i >= inMaxPos)
                    // Not enough data to decode; keep the buffered part
                    return retValue.toByteArray (); 
                
                // ignore non-valid chars
                if (binValue [i] >= 0 && binValue [i] < TABLE_SIZE && DECODE_TABLE [binValue [i]] >= 0)
                    buffer [bufferLength++] = DECODE_TABLE [binValue [i]];
                i++;
            }
    
            if (bufferLength < 4)
                // Not enough data to decode;
                return retValue.toByteArray (); 
                    
            // decode the four characters into 1, 2, or 3 bytes
            int n;
            // One pad marker in the last slot leaves two output bytes, and a second marker in the
            // third slot leaves one, because padded slots carry no data bits.
            if (buffer[3] == 99)
            {
                if (buffer[2] == 99)
                {
                    // two pad characters
                    n = 1;
                }
                else
                {
                    // one pad character
                    n = 2;
                }
            }
            else
            {
                n = 3;
            }
    
            switch (n)
            {
            case 1:
                retValue.appendByte (((byte)((( buffer[0] << 2 ) |
                                (buffer[1] >>> 4)) &
                                0xff)));
                break;
            case 2:
                retValue.appendByte (((byte)((( buffer[0] << 2 ) |
                                (buffer[1] >>> 4)) &
                                0xff)));
                retValue.appendByte (((byte)((( buffer[1] << 4 ) |
                                (buffer[2] >>> 2)) &
                                0xff)));
                break;
            case 3:
                // Each output byte straddles two slots. For values 19, 22, 5 and 46,
                // (19<<2)|(22>>>4) gives 77, ((22<<4)|(5>>>2)) & 0xff gives 97, and ((5<<6)|46) &
                // 0xff gives 110. The mask drops bits shifted above the low eight.
                retValue.appendByte (((byte)((( buffer[0] << 2 ) |
                                (buffer[1] >>> 4)) &
                                0xff)));
                retValue.appendByte (((byte)((( buffer[1] << 4 ) |
                                (buffer[2] >>> 2)) &
                                0xff)));
                retValue.appendByte (((byte)((( buffer[2] << 6 ) |
                                (buffer[3])) &
                                0xff)));
                break;
            default:
                break;
            }
            // Resetting the count lets the inner loop fill a fresh group; without it the outer
            // loop would emit the same group again without ever advancing i.
            bufferLength = 0;
        }
        
        // Reached when the input ends exactly on a group boundary, so nothing is left buffered.
        return retValue.toByteArray (); 
    }
}
