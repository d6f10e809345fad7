/*
 * Encodes a header part, then a payload part, then the typeTag 48 into a scratch buffer and writes
 * it whole to the output; decoding reads the same parts in the same order.
 */
package EvneVel;

class PipelineCodec extends AbstractCodec {

    HeaderCodec       header;

    PayloadCodec      payload;

    public PipelineCodec() {
        super();
        header = new HeaderCodec();
        payload = new PayloadCodec();
        typeTag = 48;
    }

    @Override
    public void encode(OutputBuffer buf) throws CodecException {
        OutputBuffer tmp = new OutputBuffer();

        header.encode(tmp);
        payload.encode(tmp);

        tmp.writeInt(typeTag);

        buf.write(tmp.toByteArray());
    }

    @Override
    protected int decodeFrom(byte[] buf, int offset) {
        offset = header.decode(buf, offset);

        // An incomplete part stops decoding and returns its offset, so later parts are not read.
        if (!header.complete)
            return offset;

        offset = payload.decode(buf, offset);

        if (!payload.complete)
            return offset;

        return decodeTrailer(buf, offset);
    }

}
