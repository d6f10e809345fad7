package EvneVel;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * A byte buffer written or read in big-endian order: built empty for writing, or over bytes for
 * reading.
 */
class ByteStream
{
    private final ByteArrayOutputStream out;
    private final ByteBuffer in;

    public ByteStream()
    {
        out = new ByteArrayOutputStream();
        in = null;
    }

    public ByteStream(byte[] data)
    {
        out = null;
        in = ByteBuffer.wrap(data);
    }

    public void writeByte(int value)
    {
        out.write(value);
    }

    public void writeInt(int value)
    {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public void writeBytes(byte[] data)
    {
        out.write(data, 0, data.length);
    }

    public byte[] toByteArray()
    {
        return out.toByteArray();
    }

    public byte readByte()
    {
        return in.get();
    }

    public int readInt()
    {
        return in.getInt();
    }

    public byte[] readBytes(int length)
    {
        byte[] data = new byte[length];
        in.get(data);
        return data;
    }

    public byte[] readBytes()
    {
        return readBytes(in.remaining());
    }

    public int remaining()
    {
        return in.remaining();
    }

    public int available()
    {
        return remaining();
    }
}
