package EvneVel;

import java.util.Arrays;

/**
 * A BER element codec: one tag-length-value element with a definite length. Decoding can resume:
 * while the bytes do not yet hold the whole element, decode consumes nothing and complete stays
 * false; a complete element consumes nothing more.
 */
class AbstractCodec {

    /** The tag the element must have, or -1 for any tag. */
    protected int tag;

    /** The tag that composite codecs write after their parts. */
    protected int typeTag;

    /** Whether the element must be constructed; if not, any element is read as bytes. */
    protected boolean constructed;

    /**
     * The value bytes of the last complete element, copied out of the input; null until then.
     */
    protected byte[] content;

    /**
     * Once true, decode returns the offset unchanged and reads nothing more.
     */
    protected boolean complete;

    public AbstractCodec() {
        tag = -1;
        typeTag = -1;
        constructed = true;
        content = null;
        complete = false;
    }

    public void setConstructed(boolean constructed) {
        this.constructed = constructed;
    }

    /**
     * Decodes one whole element from the start of the data.
     */
    public void load(byte[] data) {
        // A codec that is already complete keeps its earlier content here, because decode returns
        // at once.
        decode(data, 0);
        if (!complete) {
            throw new CodecException("The element is cut off after " + data.length + " bytes.");
        }
    }

    public void encode(OutputBuffer buf) throws CodecException {
        if (tag < 0 || content == null) {
            throw new CodecException("The element has no tag or no content to encode.");
        }
        buf.writeElement(tag, content);
    }

    /**
     * Decodes from the offset and returns the offset after what was decoded.
     */
    protected int decode(byte[] buf, int offset) {
        if (complete) {
            return offset;
        }
        return decodeFrom(buf, offset);
    }

    protected int decodeFrom(byte[] buf, int offset) {
        // The tag byte and the first length byte must both be there. With fewer, nothing is
        // consumed and the caller can retry with more bytes.
        if (buf.length - offset < 2) {
            return offset;
        }
        int found = buf[offset] & 0xFF;
        if (tag >= 0 && found != tag) {
            throw new CodecException("Expected tag 0x" + Integer.toHexString(tag) + " but found 0x" + Integer.toHexString(found) + ".");
        }
        // Five low bits all set (0x1F) mark a tag that goes on in further bytes.
        if ((found & 0x1F) == 0x1F) {
            throw new CodecException("Tag numbers above 30 are not supported.");
        }
        // Bit 0x20 of the tag byte is the constructed flag.
        if (constructed && (found & 0x20) == 0) {
            throw new CodecException("The element with tag 0x" + Integer.toHexString(found) + " is not constructed.");
        }
        int pos = offset + 1;
        int len = buf[pos++] & 0xFF;
        if (len == 0x80) {
            throw new CodecException("Indefinite length is not supported.");
        }
        // In the long form the low seven bits count the length bytes that follow. For example,
        // 0x82 0x01 0x00 is a length of 256.
        if (len > 0x80) {
            int n = len & 0x7F;
            // Up to four bytes fit an int. A first length byte of 0x80 or more in four bytes turns
            // len negative, which is caught below.
            if (n > 4) {
                throw new CodecException("Bad length of " + n + " bytes.");
            }
            // If the length bytes are not all there yet, nothing is consumed.
            if (buf.length - pos < n) {
                return offset;
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (buf[pos++] & 0xFF);
            }
            if (len < 0) {
                throw new CodecException("Bad length.");
            }
        }
        if (buf.length - pos < len) {
            return offset;
        }
        // This is the only place an element is consumed. The returned offset lies past its last
        // content byte.
        content = Arrays.copyOfRange(buf, pos, pos + len);
        complete = true;
        return pos + len;
    }

    /**
     * Reads the 4-byte type tag written after a composite element's parts.
     */
    protected int decodeTrailer(byte[] buf, int offset) {
        if (buf.length - offset < 4) {
            return offset;
        }
        // The four bytes are read big-endian, so 00 00 01 02 is 258.
        int found = ((buf[offset] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16) | ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
        if (found != typeTag) {
            throw new CodecException("Expected type tag " + typeTag + " but found " + found + ".");
        }
        complete = true;
        return offset + 4;
    }
}
