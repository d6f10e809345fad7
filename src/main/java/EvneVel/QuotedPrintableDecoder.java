package EvneVel;

import java.util.Arrays;

/**
 * Converts quoted-printable text into binary data: "=XX" gives the byte XX, and "=" at the end of
 * a line is a soft line break that gives nothing.
 */
class QuotedPrintableDecoder
{
    /**
     * An escape cut off at the end of one decode call stays here until the next call.
     */
    private byte [] pending = new byte [3];
    private int pendingLength = 0;

    public QuotedPrintableDecoder ()
    {
    }

    /**
     * Bytes of an escape cut off at the end stay pending for the next call, so "=4" then "1" gives
     * the byte 0x41.
     */
    public byte [] decode (byte [] binValue, int offset, int length)
    {
        ByteArrayBuilder retValue = new ByteArrayBuilder ();
        for (int i = offset; i < offset + length; i++)
            put (retValue, binValue [i]);
        return retValue.toByteArray ();
    }

    private void put (ByteArrayBuilder retValue, byte b)
    {
        // Only = starts an escape; every other byte passes through.
        if (pendingLength == 0)
        {
            if (b == '=')
                pending [pendingLength++] = b;
            else
                retValue.appendByte (b);
            return;
        }

        pending [pendingLength++] = b;
        // After =, LF is a soft line break; a non-hex byte other than CR makes the = literal.
        if (pendingLength == 2)
        {
            if (b == '\n')
                pendingLength = 0;
            else if (b != '\r' && hexValue (b) < 0)
                putLiteral (retValue);
            return;
        }

        // = CR LF is a soft line break; = CR followed by anything else keeps the = literal.
        if (pending [1] == '\r')
        {
            if (b == '\n')
                pendingLength = 0;
            else
                putLiteral (retValue);
        }
        else if (hexValue (b) >= 0)
        {
            // Two hex digits, upper or lower case, give one byte: =3d gives 0x3D.
            retValue.appendByte ((byte) ((hexValue (pending [1]) << 4) | hexValue (b)));
            pendingLength = 0;
        }
        else
        {
            putLiteral (retValue);
        }
    }

    /**
     * An "=" that starts no escape is kept as it is, and the bytes after it are decoded again.
     */
    private void putLiteral (ByteArrayBuilder retValue)
    {
        // The bytes after the = are decoded again, so a new = among them starts its own escape.
        byte [] rest = Arrays.copyOfRange (pending, 1, pendingLength);
        pendingLength = 0;
        retValue.appendByte ((byte) '=');
        for (int i = 0; i < rest.length; i++)
            put (retValue, rest [i]);
    }

    private static int hexValue (byte b)
    {
        if (b >= '0' && b <= '9')
            return b - '0';
        if (b >= 'A' && b <= 'F')
            return b - 'A' + 10;
        if (b >= 'a' && b <= 'f')
            return b - 'a' + 10;
        return -1;
    }
}
