package EvneVel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An ASN.1 attribute set: SET OF SEQUENCE { type OID, values SET OF ANY }, kept by type.
 */
class Asn1AttributeSet
{
	/** Encoded values by attribute type OID */
	public Hashtable<String, Vector<byte[]>> values = new Hashtable<String, Vector<byte[]>>();

	public Asn1AttributeSet()
	{
	}

	public void parse(BerReader reader)
	{
		// 0x31 is the constructed SET tag.
		reader.enter(0x31);
		while (reader.hasNext()) {
			reader.beginSequence();
			String type = reader.readOid();
			Vector<byte[]> list = new Vector<byte[]>();
			reader.enter(0x31);
			while (reader.hasNext()) {
				// Each value is kept as its whole encoded element, not decoded.
				list.add(reader.readRaw());
			}
			reader.exit();
			reader.endSequence();
			// A type that appears twice keeps only its last list of values.
			values.put(type, list);
		}
		reader.exit();
	}

	public void read(DerReader reader)
	{
		parse(reader);
	}

}
