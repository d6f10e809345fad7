package EvneVel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A BerReader under the member names DER decoders use, which also reads ASN.1 strings.
 */
class DerReader extends BerReader {

    public DerReader(byte[] data) {
        super(data);
    }

    public void enterSequence() {
        beginSequence();
    }

    public void exitSequence() {
        endSequence();
    }

    public boolean hasMore() {
        return hasNext();
    }

    /**
     * Reads a UTF8String, PrintableString, IA5String, VisibleString, NumericString, T61String or
     * BMPString.
     */
    public String readString() {
        // The tag is only peeked here; readValue below consumes the element.
        int tag = peekTag();
        Charset charset;
        switch (tag) {
        case 0x0C:
            charset = StandardCharsets.UTF_8;
            break;
        case 0x12:
        // NumericString, PrintableString, IA5String and VisibleString are read as ASCII.
        case 0x13:
        case 0x16:
        case 0x1A:
            charset = StandardCharsets.US_ASCII;
            break;
        // T61String is read as ISO-8859-1.
        case 0x14:
            charset = StandardCharsets.ISO_8859_1;
            break;
        // BMPString holds two-byte characters, big-endian.
        case 0x1E:
            charset = StandardCharsets.UTF_16BE;
            break;
        default:
            // Any other tag throws, and the element is not consumed.
            throw new CodecException("The element with tag 0x" + Integer.toHexString(tag) + " is not a string.");
        }
        return new String(readValue(tag), charset);
    }
}
