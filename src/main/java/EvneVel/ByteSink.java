package EvneVel;

/**
 * Where decoded bytes are written.
 */
interface ByteSink {

    void write(byte[] aBuffer, int aOffset, int aLength);
}
