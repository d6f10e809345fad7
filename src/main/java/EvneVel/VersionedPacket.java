/*
 * Packet whose payload is its version as one int. encode sets type 3 and the payload before
 * delegating to Packet.encode; decode lets Packet.decode fill the payload, then reads the version
 * from it.
 */
package EvneVel;

class VersionedPacket extends Packet {
    private int version;

    public VersionedPacket() {
        this.version = 0;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    @Override
    public byte[] encode() {
        final ByteStream buffer = new ByteStream();
        buffer.writeInt(this.version);
        this.setType(3);
        this.setPayload(buffer.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(final byte[] array) {
        super.decode(array);
        this.version = new ByteStream(this.getPayload()).readInt();
    }
}
