package EvneVel;

/**
 * A digest with its algorithm: SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
 */
class DigestInfo
{
	/** The digest algorithm OID in dotted form */
	public String algorithm = "";

	/** The digest bytes */
	public byte[] digest = ByteConstants.EMPTY;

	public DigestInfo()
	{
	}

	public void parse(BerReader reader)
	{
		reader.beginSequence();
		// This inner sequence is the AlgorithmIdentifier.
		reader.beginSequence();
		algorithm = reader.readOid();
		// Optional algorithm parameters are skipped unread when present.
		if (reader.hasNext()) {
			reader.readRaw();
		}
		reader.endSequence();
		digest = reader.readOctetString();
		reader.endSequence();
	}

}
