/*
 * Checks the DER readers RecordParser, Asn1Fields, TaggedNode and EncodedValue against byte
 * strings built by hand with tlv and b. Each test either asserts the fields a reader fills or
 * asserts that it throws CodecException.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class Asn1Test
{
    /** One DER element; lengths up to 255. */
    static byte[] tlv(int tag, byte[]... parts)
    {
        // The parts are joined in order to form the content, so tlv(0x30) with no parts is an
        // empty element.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for(byte[] p : parts)
            out.writeBytes(p);
        byte[] content = out.toByteArray();
        ByteArrayOutputStream element = new ByteArrayOutputStream();
        element.write(tag);
        // Content over 127 bytes uses the two-byte long form: for 200 bytes the header is tag,
        // 0x81, 0xC8.
        if(content.length > 127)
            element.write(0x81);
        element.write(content.length);
        element.writeBytes(content);
        return element.toByteArray();
    }

    static byte[] b(int... values)
    {
        byte[] r = new byte[values.length];
        for(int i = 0; i < values.length; i++)
            r[i] = (byte)values[i];
        return r;
    }

    /**
     * These elements are shared by the outer record and its child, so both go through the same
     * signature and digest fields.
     */
    static final byte[] ED25519 = tlv(0x30, b(0x06, 0x03, 0x2B, 0x65, 0x70));
    static final byte[] SHA256 = b(0x06, 0x09, 0x60, 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01);
    static final byte[] DIGEST = tlv(0x30, tlv(0x30, SHA256, b(0x05, 0x00)), tlv(0x04, b(0xAB, 0xCD)));

    @Test
    public void recordParserReadsARecordWithAChild()
    {
        // The child is a record of its own, with version 1; the test later reads back its last
        // element, 02 01 09, as its serial content.
        byte[] child = tlv(0x30, b(0x02, 0x01, 0x01), tlv(0x30), ED25519, DIGEST, tlv(0x04), tlv(0x31), tlv(0x30, b(0x02, 0x01, 0x09)));
        byte[] attributes = tlv(0x31, tlv(0x30, b(0x06, 0x09, 0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x09, 0x03),
            tlv(0x31, b(0x06, 0x09, 0x2A, 0x86, 0x48, 0x86, 0xF7, 0x0D, 0x01, 0x07, 0x01))));
        // The header holds three context-tagged fields [0], [1] and [2]. [0] wraps a hash, [1]
        // holds two entries, and [2] holds one element that is kept as its encoded bytes.
        byte[] record = tlv(0x30, b(0x02, 0x01, 0x03),
            tlv(0x30, tlv(0xA0, tlv(0x04, b('h'))), tlv(0xA1, b(0x02, 0x01, 0x05), b(0x0C, 0x01, 'e')), tlv(0xA2, b(0x05, 0x00))),
            ED25519, DIGEST, tlv(0x04, b('d', 'a', 't', 'a')), attributes, tlv(0x30, b(0x02, 0x01, 0x07)),
            b(0x03, 0x02, 0x00, 0xFF), tlv(0x30, child));

        RecordParser r = new RecordParser();
        r.parseRecord(new BerReader(record));

        assertEquals(3, r.version);
        assertArrayEquals(b('h'), r.header.hashField.hash);
        assertEquals(2, r.header.entries.size());
        assertEquals(0x0C, r.header.entries.get(1).tag);
        assertArrayEquals(b(0x05, 0x00), r.header.extraField.encoded);
        assertEquals("1.3.101.112", r.signatureInfo.algorithm);
        assertEquals("2.16.840.1.101.3.4.2.1", r.digestInfo.algorithm);
        assertArrayEquals(b(0xAB, 0xCD), r.digestInfo.digest);
        assertArrayEquals(b('d', 'a', 't', 'a'), r.payload);
        assertEquals(1, r.attributes.values.get("1.2.840.113549.1.9.3").size());
        // serialNumber keeps the whole inner element, tag and length included, not just its value.
        assertArrayEquals(b(0x02, 0x01, 0x07), r.serialNumber.content);
        // Of the element 03 02 00 FF, only FF is kept; the leading 00 of its content is dropped.
        assertArrayEquals(b(0xFF), r.extraBytes);
        assertEquals(1, r.children.size());
        assertEquals(1, r.children.get(0).version);
        assertArrayEquals(b(0x02, 0x01, 0x09), r.children.get(0).serialNumber.content);
    }

    @Test
    public void recordParserRejectsALengthPastTheData()
    {
        try
        {
            // The outer element is well formed, but the inner one claims 9 content bytes where
            // only 1 follows.
            new RecordParser().parseRecord(new BerReader(b(0x30, 0x03, 0x02, 0x09, 0x01)));
            fail();
        }
        catch(CodecException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Bad length 9"));
        }
    }

    @Test
    public void asn1FieldsReadsTheTaggedFieldsThatArePresent()
    {
        Asn1Fields f = new Asn1Fields();
        // Field [1] is absent, so entries stays null while [0] and [2] are filled.
        f.parseFields(new BerReader(tlv(0x30, tlv(0xA0, tlv(0x04, b(1, 2))), tlv(0xA2, b(0x01, 0x01, 0xFF)))));
        assertArrayEquals(b(1, 2), f.hashField.hash);
        assertNull(f.entries);
        assertArrayEquals(b(0x01, 0x01, 0xFF), f.extraField.encoded);
    }

    @Test(expected = CodecException.class)
    public void asn1FieldsRejectsAnUnknownField()
    {
        // Only the fields [0] to [2] are known, so a field [3] is rejected.
        new Asn1Fields().parseFields(new BerReader(tlv(0x30, tlv(0xA3, b(0x05, 0x00)))));
    }

    @Test
    public void taggedNodeReadsTextAttributesAndAConstructedValue()
    {
        TaggedNode n = new TaggedNode();
        // The text comes from the first element, the empty set gives no attributes, and value
        // holds the content bytes of the last element.
        n.parse(new DerReader(tlv(0x30, tlv(0x13, b('c', 'n')), tlv(0x31), tlv(0x30, b(0x02, 0x01, 0x01), b(0x02, 0x01, 0x02)))));
        assertEquals("cn", n.text);
        assertTrue(n.attributes.values.isEmpty());
        assertArrayEquals(b(0x02, 0x01, 0x01, 0x02, 0x01, 0x02), n.value.toByteArray());
    }

    @Test
    public void taggedNodeRejectsTextThatIsNoString()
    {
        try
        {
            // The first element is an integer, not a string, and the error names its tag as 0x2.
            new TaggedNode().parse(new DerReader(tlv(0x30, b(0x02, 0x01, 0x01), tlv(0x31))));
            fail();
        }
        catch(CodecException e)
        {
            assertEquals("The element with tag 0x2 is not a string.", e.getMessage());
        }
    }

    @Test
    public void encodedValueKeepsRawBytesOrReadsAStructuredValue()
    {
        EncodedValue raw = new EncodedValue();
        // A primitive element with tag 0x80 keeps its content as raw bytes and leaves value null.
        raw.read(new TagReader(b(0x80, 0x02, 0xAB, 0xCD)));
        assertArrayEquals(b(0xAB, 0xCD), raw.rawBytes);
        assertNull(raw.value);

        EncodedValue structured = new EncodedValue();
        // A constructed element is read into value.elements, each entry keeping its whole
        // encoding, and rawBytes stays null.
        structured.read(new TagReader(tlv(0x30, b(0x02, 0x01, 0x01), b(0x05, 0x00))));
        assertNull(structured.rawBytes);
        assertArrayEquals(b(0x05, 0x00), structured.value.elements.get(1));
    }

    @Test(expected = CodecException.class)
    public void encodedValueRejectsAPrimitiveElementOtherThanTag128()
    {
        // Any primitive tag other than 0x80 is rejected.
        new EncodedValue().read(new TagReader(b(0x04, 0x01, 0x00)));
    }
}
