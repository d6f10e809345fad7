package EvneVel;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer that codecs encode into: raw bytes, big-endian ints and DER elements.
 */
class OutputBuffer extends ByteArrayOutputStream {

    @Override
    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    public void writeInt(int value) {
        // write(int) keeps the low 8 bits, so the shifts write the bytes high first: 0x01020304
        // writes 01 02 03 04.
        write(value >>> 24);
        write(value >>> 16);
        write(value >>> 8);
        write(value);
    }

    /**
     * Writes one element: the tag byte, the definite length and the content.
     */
    public void writeElement(int tag, byte[] content) {
        write(tag);
        int len = content.length;
        if (len < 0x80) {
            write(len);
        } else {
            // Lengths from 128 use the long form: 300 gives 0x82 0x01 0x2C.
            int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
            write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                write(len >>> (8 * i));
            }
        }
        write(content);
    }
}
