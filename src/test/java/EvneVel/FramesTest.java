/*
 * Round-trips the binary message types through their encode/decode and serialize/deserialize pairs
 * against hand-built byte arrays, and feeds FrameReader bytes in pieces to see when whole frames
 * come out. Parsed values are checked, and re-encoding must give back the same bytes, so a change
 * to any layout breaks both directions at once. Malformed input must raise
 * IllegalArgumentException or QueryException with exact messages.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class FramesTest
{
    @Test
    public void versionedPacket()
    {
        VersionedPacket p = new VersionedPacket();
        p.setVersion(258);
        byte[] bytes = p.encode();
        // The expected array is the complete encoding for version 258, and decoding it again must
        // restore the same number.
        assertArrayEquals(new byte[] { 3, 0, 0, 4, 0, 0, 1, 2 }, bytes);

        VersionedPacket q = new VersionedPacket();
        q.decode(bytes);
        assertEquals(258, q.getVersion());

        // Only one byte differs from the good encoding, and the message starts with the record
        // length that was read.
        Exception ex = assertThrows(IllegalArgumentException.class, () -> q.decode(new byte[] { 3, 0, 0, 9, 0, 0, 1, 2 }));
        assertTrue(ex.getMessage(), ex.getMessage().startsWith("Record length 9"));
    }

    @Test
    public void payloadMessage()
    {
        PayloadMessage m = new PayloadMessage();
        m.fromBytes(new byte[] { 7, 0, 0, 10, 0, 0, 0, 5, 0, 0, 0, 6, 'h', 'i' });
        assertEquals(5, m.getFirstValue());
        assertEquals(6, m.getSecondValue());
        assertArrayEquals("hi".getBytes(), m.getPayload());
        // toBytes must rebuild exactly the fourteen bytes that fromBytes read.
        assertArrayEquals(new byte[] { 7, 0, 0, 10, 0, 0, 0, 5, 0, 0, 0, 6, 'h', 'i' }, m.toBytes());

        PayloadMessage empty = new PayloadMessage();
        empty.fromBytes(new byte[] { 7, 0, 0, 8, 0, 0, 0, 1, 0, 0, 0, 2 });
        // With no bytes after the two ints, the payload reads as null, not as an empty array.
        assertNull(empty.getPayload());
    }

    @Test
    public void serializedOptions()
    {
        SerializedOptions o = new SerializedOptions();
        o.setCount(5);
        o.setLimit(10);
        o.setFlag();
        // The array pins the whole output of serialize after these three setters, including the
        // header bytes.
        assertArrayEquals(new byte[] { 4, 1, 0, 10, 3, 0, 0, 0, 5, 4, 0, 0, 0, 10 }, o.serialize());

        // tag 9 is unknown: its int is skipped
        SerializedOptions r = new SerializedOptions();
        r.deserialize(new byte[] { 4, 1, 0, 10, 9, 0, 0, 0, 7, 6, 0, 0, 0, 3 });
        assertTrue(r.hasFlag());
        assertEquals(3, r.getOffset());
        // A count that never appears in the input reads back as -1.
        assertEquals(-1, r.getCount());
    }

    @Test
    public void packedBlockWithEntries()
    {
        VersionedPacket v = new VersionedPacket();
        v.setVersion(9);
        byte[] first = v.encode();
        byte[] second = { 7, 0, 0, 8, 0, 0, 0, 1, 0, 0, 0, 2 };
        // header (type 5, flag 0x08 padded), pad length 2, int 0x11, the two entries, 2 pad bytes
        int bodyLength = 1 + 4 + first.length + second.length + 2;
        ByteStream s = new ByteStream();
        s.writeBytes(new byte[] { 5, 8, 0, (byte) bodyLength, 2, 0, 0, 0, 0x11 });
        s.writeBytes(first);
        s.writeBytes(second);
        s.writeBytes(new byte[2]);
        byte[] frame = s.toByteArray();

        // Entries are read out of the frame in order and keep their own concrete types, as the
        // casts below rely on.
        PackedBlock b = new PackedBlock(new BlockContainer());
        b.deserialize(frame);
        assertTrue(b.hasPadding());
        Vector entries = b.getEntries();
        assertEquals(2, entries.size());
        assertEquals(9, ((VersionedPacket) entries.get(0)).getVersion());
        assertEquals(2, ((PayloadMessage) entries.get(1)).getSecondValue());
        // Serializing the parsed block must rebuild the frame byte for byte, padding included.
        assertArrayEquals(frame, b.serialize());

        // The entry's declared length is more than the bytes left in the block, so deserialize
        // stops with a message naming the entry's offset.
        Exception ex = assertThrows(IllegalArgumentException.class, () -> new PackedBlock(new BlockContainer()).deserialize(new byte[] { 5, 0, 0, 12, 0, 0, 0, 1, 3, 0, 0, 9, 0, 0, 0, 1 }));
        assertEquals("Entry at 0 needs 13 bytes, 8 are left.", ex.getMessage());
    }

    @Test
    public void frameReader()
        throws Exception
    {
        FrameReader reader = new FrameReader(new FrameDecoder());
        // The twelve bytes hold two complete frames and two bytes of a third. Each Frame's data
        // keeps its header together with the payload.
        reader.feed(new byte[] { 1, 0, 0, 2, 'a', 'b', 2, 0, 0, 0, 3, 0 }, 0, 12);
        Frame f = reader.readFrame();
        assertEquals(1, f.type);
        assertArrayEquals(new byte[] { 1, 0, 0, 2, 'a', 'b' }, f.data);
        assertEquals(2, reader.readFrame().type);
        assertNull(reader.readFrame());
        // Two more bytes still leave the third frame short, so readFrame keeps returning null
        // until its last byte arrives.
        reader.feed(new byte[] { 0, 1 }, 0, 2);
        assertNull(reader.readFrame());
        reader.feed(new byte[] { 'x' }, 0, 1);
        assertArrayEquals(new byte[] { 3, 0, 0, 1, 'x' }, reader.readFrame().data);

        // The limit applies to the whole frame with its header, and the overrun is reported by
        // readFrame, not by feed.
        reader.setLimit(5);
        reader.feed(new byte[] { 4, 0, 0, 2, 'a', 'b' }, 0, 6);
        QueryException ex = assertThrows(QueryException.class, reader::readFrame);
        assertEquals("A frame of 6 bytes is over the limit of 5.", ex.getMessage());
    }
}
