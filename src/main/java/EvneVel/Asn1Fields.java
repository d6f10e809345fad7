package EvneVel;

import java.util.Vector;

/**
 * Optional context-tagged fields [0], [1] and [2] of a BER record.
 */
class Asn1Fields
{
	/** Field tagged [0] */
	public HashComponent hashField = null;

	/** Entries tagged [1] */
	public Vector<EntryComponent>  entries = null;

	/** Field tagged [2] */
	public ExtraComponent extraField = null;

	public Asn1Fields()
	{
	}

	/**
	 * Fill the fields by parsing a BER reader object.
	 */
	public void parseFields(BerReader reader)
	{
		reader.beginSequence();

		if (reader.hasNext() && reader.peekTag() == 0xA0) {
			hashField = new HashComponent();
			hashField.parse(reader,0xA0);
		}

		if (reader.hasNext() && reader.peekTag() == 0xA1) {
			entries = new Vector<EntryComponent>();
			EntryComponent.parseAll(reader,0xA1,entries);
		}

		if (reader.hasNext() && reader.peekTag() == 0xA2) {
			extraField = new ExtraComponent();
			extraField.parse(reader,0xA2);
		}

		reader.endSequence();
	}

}
