package EvneVel;

/**
 * One record cut from a byte stream: its type, its total length (header included) and its bytes.
 * The header is 4 bytes: type, flags, and the body length as a big-endian 16-bit number.
 */
final class Frame {

    public final int type;
    public final int length;
    public final byte[] data;

    public Frame(int type, byte[] data) {
        // Here length is the data length, with no header added.
        this(type, data.length, data);
    }

    private Frame(int type, int length, byte[] data) {
        this.type = type;
        this.length = length;
        this.data = data;
    }

    /** Reads the header at the start of data; a limit of 0 means no limit on the frame length. */
    public static Frame readHeader(byte[] data, long limit) throws QueryException {
        // Example: bytes 2 and 3 of 0x01 and 0x00 give a body of 256 and a length of 260.
        int length = 4 + (((data[2] & 0xff) << 8) | (data[3] & 0xff));
        // The limit is checked against the total, header included.
        if (limit > 0 && length > limit) {
            throw ErrorFactory.create(ErrorCategory.CORE, "A frame of {0} bytes is over the limit of {1}.", String.valueOf(length), String.valueOf(limit));
        }
        // Only the header is read, so the frame has no data.
        return new Frame(data[0] & 0xff, length, null);
    }
}
