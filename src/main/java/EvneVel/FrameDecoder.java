package EvneVel;

/**
 * Decodes bytes read from the wire and hands them to a sink; this plain transport passes them on
 * unchanged.
 */
class FrameDecoder {

    private ByteSink sink;

    public void setSink(ByteSink sink) {
        this.sink = sink;
    }

    public void decode(byte[] aBuffer, int aOffset, int aLength) {
        // Needs setSink first; until then there is no sink to write to.
        sink.write(aBuffer, aOffset, aLength);
    }
}
