package EvneVel;

/**
 * The signature algorithm of a record: an AlgorithmIdentifier SEQUENCE of an OID and optional
 * parameters.
 */
class SignatureInfo
{
	/** The algorithm OID in dotted form */
	public String algorithm = "";

	/** The encoded parameters, or null when there are none */
	public byte[] parameters = null;

	public SignatureInfo()
	{
	}

	public void parse(BerReader reader)
	{
		reader.beginSequence();
		algorithm = reader.readOid();
		// Parameters are optional in the SEQUENCE. When they are absent the field keeps its prior
		// value, which is null for a fresh object.
		if (reader.hasNext()) {
			parameters = reader.readRaw();
		}
		reader.endSequence();
	}

}
