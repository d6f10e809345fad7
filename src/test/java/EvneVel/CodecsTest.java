/*
 * Covers the byte codecs: a streaming Base64 decoder, a two-part PipelineCodec that encodes into
 * an OutputBuffer and can resume decoding, a three-layer NestedStringElement, and the
 * ByteTransform base driven by a SHA-256 subclass. The decoders return the offset they reached, so
 * tests compare it with the input length to see how much was consumed.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class CodecsTest
{
    @Test
    public void base64DecoderSkipsBadCharsAndKeepsPartialGroupsBetweenCalls()
    {
        Base64Decoder d = new Base64Decoder();
        // '{' and 0xC3 are skipped, which leaves Q, U, J: an incomplete group of four, so nothing
        // is returned yet and the three characters are kept.
        byte[] first = d.decode(new byte[] {'Q', 'U', '{', (byte)0xC3, 'J'}, 0, 5);
        // Offset 2, length 6 covers D~QUI=; after '~' is skipped, D completes the kept group and
        // QUI= is a padded final group, giving 3 + 2 = 5 bytes.
        byte[] second = d.decode("xxD~QUI=".getBytes(StandardCharsets.US_ASCII), 2, 6);
        assertEquals(0, first.length);
        assertEquals("ABCAB", new String(second, StandardCharsets.US_ASCII));
    }

    @Test
    public void pipelineCodecEncodesAndResumesDecoding()
        throws Exception
    {
        PipelineCodec c = new PipelineCodec();
        c.header.content = new byte[] {0x02, 0x01, 0x05};
        c.payload.content = "hi".getBytes(StandardCharsets.US_ASCII);
        OutputBuffer out = new OutputBuffer();
        c.encode(out);
        byte[] encoded = out.toByteArray();
        // The header's bytes 2,1,5 follow 0x30 and a count of 3, and the payload's h,i follow 0x04
        // and 2.
        assertArrayEquals(new byte[] {0x30, 3, 2, 1, 5, 0x04, 2, 'h', 'i', 0, 0, 0, 48}, encoded);

        PipelineCodec d = new PipelineCodec();
        // With only 7 of the 13 bytes, decode stops at offset 5, just after the header element,
        // because the payload runs from index 5 to 8, and the codec stays incomplete.
        int offset = d.decode(Arrays.copyOf(encoded, 7), 0);
        assertEquals(5, offset);
        assertFalse(d.complete);
        // Resuming at offset 5 with the full array reads the rest and returns 13, the whole
        // length.
        assertEquals(13, d.decode(encoded, offset));
        assertTrue(d.complete);
        assertEquals("hi", new String(d.payload.content, StandardCharsets.US_ASCII));
    }

    @Test(expected = CodecException.class)
    public void pipelineCodecRejectsAWrongTypeTag()
    {
        // Same shape as an encoding with empty parts, except the last byte is 49 where encode
        // wrote 48, and decode throws CodecException.
        new PipelineCodec().decode(new byte[] {0x30, 0, 0x04, 0, 0, 0, 0, 49}, 0);
    }

    @Test
    public void nestedStringElementPeelsThreeLayers()
    {
        // Each layer's second byte counts the bytes after it: 11 of the 13, then 9, 7, and 5 for
        // hello.
        byte[] data = {0x30, 11, 0x30, 9, (byte)0xA0, 7, 0x0C, 5, 'h', 'e', 'l', 'l', 'o'};
        NestedStringElement e = new NestedStringElement();
        assertEquals(13, e.decode(data, 0));
        assertEquals("hello", e.value);
    }

    @Test(expected = CodecException.class)
    public void nestedStringElementRejectsACutOffLayer()
    {
        // The innermost layer claims 5 bytes but the array ends there, so decode throws instead of
        // reading past the end.
        new NestedStringElement().decode(new byte[] {0x30, 4, 0x30, 2, 0x0C, 5}, 0);
    }

    @Test
    public void byteTransformPassesDataThroughAndComputesTheDigest()
        throws Exception
    {
        ByteTransform sha = new ByteTransform()
        {
            // Created only in reset, which turns a failed digest lookup into TransformException.
            MessageDigest md;

            public void reset()
                throws TransformException
            {
                try
                {
                    md = MessageDigest.getInstance("SHA-256");
                }
                catch(Exception e)
                {
                    throw new TransformException(e.getMessage());
                }
            }

            protected void update(byte input[], int offset, int length)
            {
                md.update(input, offset, length);
            }

            protected byte[] finish()
            {
                return md.digest();
            }
        };
        byte[] data = new byte[70000];
        Arrays.fill(data, (byte)7);
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(data);

        // computeStream returns the digest of the whole stream; after reset, processFinal returns
        // the input unchanged and getResult gives the same digest.
        assertArrayEquals(expected, sha.computeStream(new ByteArrayInputStream(data)));
        sha.reset();
        assertArrayEquals(data, sha.processFinal(data, 0, data.length));
        assertArrayEquals(expected, sha.getResult());
    }
}
