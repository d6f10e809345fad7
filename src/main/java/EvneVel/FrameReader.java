/*
 * Builds whole frames from a FrameDecoder's output. The decoder writes into an internal buffer
 * through OutputSink, and readFrame takes one complete frame off the front of that buffer, keeping
 * any extra bytes for the next call.
 */
package EvneVel;

import java.io.ByteArrayOutputStream;

final class FrameReader {

    private final FrameDecoder source;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private long limit = 0;

    public FrameReader(FrameDecoder source) {
        this.source = source;
        this.source.setSink(new OutputSink(buffer));
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }
    
    public void feed(byte[] aBuffer, int aOffset, int aLength) {
        source.decode(aBuffer, aOffset, aLength);
    }

    public Frame readFrame() throws Exception {
        // Fewer than four buffered bytes are treated as too little to read a header, so null means
        // "feed more data".
        if (buffer.size() < 4) {
            return null;
        }
        
        byte[] data = buffer.toByteArray();

        // The header's length is the whole frame including the header, since the copy below starts
        // at offset 0. The limit is passed through to header parsing.
        Frame information = Frame.readHeader(data, limit);
        int aEnd = information.length;

        int aRem = data.length - aEnd;
        
        // Frame not complete yet.
        if (aRem < 0) {
            return null;
        }
        
        byte[] aNewData = new byte[aEnd];
        System.arraycopy(data, 0, aNewData, 0, aEnd);
        Frame frame = new Frame(information.type, aNewData);
        // Puts back the bytes after the frame, e.g. 10 buffered bytes with a frame length of 6
        // leave 4 for the next frame.
        buffer.reset();
        buffer.write(data, aEnd, aRem);
        
        return frame;
    }
    
    class OutputSink implements ByteSink {

        private ByteArrayOutputStream target;
        
        public OutputSink(ByteArrayOutputStream aOutputStream) {
            target = aOutputStream;
        }

        @Override
        public void write(byte[] aBuffer, int aOffset, int aLength) {
            target.write(aBuffer, aOffset, aLength);
        }
    }
}
