package EvneVel;

import java.util.Vector;

/**
 * A BER record container.
 */
class RecordParser
{
	/** Version number */
	public int version;

	/** Optional tagged fields */
	public Asn1Fields header = null;

	public SignatureInfo signatureInfo = null;

	public DigestInfo digestInfo = null;

	/**
	 * The content of the record as a byte array.
	 */
	public byte[] payload = ByteConstants.EMPTY;

	public Asn1AttributeSet  attributes = null;

	public SequenceField serialNumber = null;


	/**
	 * Optional bit string at the end of the record.
	 */
	public byte[] extraBytes = null;

	/**
	 * Optional child records.
	 */
	public Vector<ChildRecord>  children = null;

	/**
	 * Creates a new BER record container.
	 */
	public RecordParser()
	{
		// Create some default components to prevent null pointer exceptions.
		version = 1;
		// Default components let the parse steps fill them in place without null checks.
		header = new Asn1Fields();
		signatureInfo = new SignatureInfo();
		digestInfo = new DigestInfo();
		payload = ByteConstants.EMPTY;
		attributes = new Asn1AttributeSet();
		serialNumber = new SequenceField(0x30);
		extraBytes = null;
		children = null;
	}

	/**
	 * Fill the record container's fields by parsing a BER reader object.
	 */
	public void parseRecord(BerReader reader)
	{
		// The order of the fields is fixed and must match the encoding: version, the tagged
		// fields, the signature, digest, payload, attributes and serial number. After that come
		// the optional bit string (0x03) and child sequence (0x30).
		reader.beginSequence();


		// 1a. Version.
		version = reader.readInteger();

		// 1b. Optional (A0), (A1) and (A2) fields.

		header.parseFields(reader);


		// 2.
		signatureInfo.parse(reader);

		// 3.
		digestInfo.parse(reader);

		// 4. Octet string content.
		payload = reader.readOctetString();

		// 5.
		attributes.parse(reader);

		// 6.
		serialNumber.parse(reader);


		// 7. Optional bit string.
		if (reader.hasNext() && reader.peekTag() == 0x03) {
			extraBytes = reader.readBitString();
		}

		// 8. Optional sequence of child records.
		if (reader.hasNext() && reader.peekTag() == 0x30) {
			children = new Vector<ChildRecord>();
			ChildRecord.parseAll(reader,children);
		}

		reader.endSequence();
	}

}
