package EvneVel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Reads BER/DER elements (definite lengths) from a byte array, one level of nesting at a time.
 */
class BerReader
{
	private final byte[] data;

	private int position;

	/** End of the element being read, or of the data at the top level */
	private int end;

	/** Ends of the enclosing elements */
	private final Vector<Integer> outerEnds = new Vector<Integer>();

	public BerReader(byte[] data)
	{
		this.data = data;
		this.position = 0;
		this.end = data.length;
	}

	/**
	 * Whether the current element has another element to read.
	 */
	public boolean hasNext()
	{
		return position < end;
	}

	/**
	 * The identifier byte of the next element.
	 */
	public int peekTag()
	{
		if (!hasNext()) {
			throw new CodecException("No more elements at offset " + position + ".");
		}
		return data[position] & 0xFF;
	}

	public void beginSequence()
	{
		enter(0x30);
	}

	public void endSequence()
	{
		exit();
	}

	/**
	 * Steps into the next element, which must have the tag; its content is read next.
	 */
	public void enter(int tag)
	{
		int len = readHeader(tag);
		outerEnds.add(end);
		// Later reads stop at this element's end until exit restores the outer end.
		end = position + len;
	}

	/**
	 * Steps out of the element entered last, which must have been read to its end.
	 */
	public void exit()
	{
		if (outerEnds.isEmpty()) {
			throw new CodecException("No element to leave.");
		}
		// Every byte of an element must be read before leaving it.
		if (position != end) {
			throw new CodecException((end - position) + " unread bytes at the end of an element.");
		}
		end = outerEnds.remove(outerEnds.size() - 1);
	}

	public int readInteger()
	{
		byte[] v = readValue(0x02);
		if (v.length == 0 || v.length > 4) {
			throw new CodecException("An INTEGER of " + v.length + " bytes does not fit an int.");
		}
		// The first byte keeps its sign: 0xFF gives -1, while 0x00 0x80 gives 128.
		int r = v[0];
		for (int i = 1; i < v.length; i++) {
			r = (r << 8) | (v[i] & 0xFF);
		}
		return r;
	}

	public byte[] readOctetString()
	{
		return readValue(0x04);
	}

	/**
	 * The bytes of a BIT STRING, without its leading count of unused bits.
	 */
	public byte[] readBitString()
	{
		byte[] v = readValue(0x03);
		// The first content byte is the number of unused bits in the last byte, 0 to 7.
		if (v.length == 0 || (v[0] & 0xFF) > 7) {
			throw new CodecException("Bad BIT STRING.");
		}
		return Arrays.copyOfRange(v, 1, v.length);
	}

	/**
	 * An OBJECT IDENTIFIER in dotted form.
	 */
	public String readOid()
	{
		byte[] v = readValue(0x06);
		// The last byte must end an arc, so it must have 0x80 clear.
		if (v.length == 0 || (v[v.length - 1] & 0x80) != 0) {
			throw new CodecException("Bad OBJECT IDENTIFIER.");
		}
		StringBuilder oid = new StringBuilder();
		long arc = 0;
		boolean first = true;
		for (int i = 0; i < v.length; i++) {
			arc = (arc << 7) | (v[i] & 0x7F);
			if ((v[i] & 0x80) != 0) {
				continue;
			}
			if (first) {
				// The first number holds two arcs as 40*X+Y; 0x2A (42) gives 1.2, and everything
				// from 80 up is under 2.
				int top = arc < 40 ? 0 : arc < 80 ? 1 : 2;
				oid.append(top).append('.').append(arc - 40 * top);
				first = false;
			} else {
				oid.append('.').append(arc);
			}
			arc = 0;
		}
		return oid.toString();
	}

	/**
	 * The whole next element: identifier, length and content.
	 */
	public byte[] readRaw()
	{
		int start = position;
		// -1 accepts any tag.
		int len = readHeader(-1);
		position += len;
		return Arrays.copyOfRange(data, start, position);
	}

	/**
	 * The content of the next element, which must have the tag.
	 */
	public byte[] readValue(int tag)
	{
		int len = readHeader(tag);
		position += len;
		return Arrays.copyOfRange(data, position - len, position);
	}

	/**
	 * Reads the identifier and length of the next element, checks the tag unless it is -1, and
	 * returns the content length; the position is then at the content.
	 */
	private int readHeader(int tag)
	{
		int found = peekTag();
		if (tag >= 0 && found != tag) {
			throw new CodecException("Expected tag 0x" + Integer.toHexString(tag) + " but found 0x" + Integer.toHexString(found) + " at offset " + position + ".");
		}
		position++;
		// High tag number form: the tag goes on in more bytes, each with 0x80 set except the last.
		if ((found & 0x1F) == 0x1F) {
			do {
				need(1);
			} while ((data[position++] & 0x80) != 0);
		}
		need(1);
		int len = data[position++] & 0xFF;
		// 0x80 alone marks an indefinite length.
		if (len == 0x80) {
			throw new CodecException("Indefinite length at offset " + (position - 1) + " is not supported.");
		}
		// Long form: the low 7 bits count the length bytes, so 0x82 0x01 0x00 gives 256.
		if (len > 0x80) {
			int n = len & 0x7F;
			if (n > 4) {
				throw new CodecException("Bad length of " + n + " bytes at offset " + (position - 1) + ".");
			}
			need(n);
			len = 0;
			for (int i = 0; i < n; i++) {
				len = (len << 8) | (data[position++] & 0xFF);
			}
		}
		// A 4-byte length with its top bit set turns negative and is refused here, as is content
		// past the current element's end.
		if (len < 0 || len > end - position) {
			throw new CodecException("Bad length " + len + " at offset " + position + ": " + (end - position) + " bytes are left.");
		}
		return len;
	}

	private void need(int n)
	{
		// Checks against the current element's end, not just the end of the data.
		if (end - position < n) {
			throw new CodecException("Element cut off at offset " + position + ".");
		}
	}

}
