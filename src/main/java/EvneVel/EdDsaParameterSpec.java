package EvneVel;

import java.security.spec.NamedParameterSpec;

/**
 * The EdDSA curve of a key: curve id 3 is Ed25519 and 4 is Ed448.
 */
class EdDsaParameterSpec extends NamedParameterSpec {

	/**
	 * The curve identifier.
	 */
	public final int curveId;

	public EdDsaParameterSpec(int cid)
	{
		// An id other than 3 or 4 throws here, before curveId is set, so a constructed spec always
		// has one of the two.
		super(curveName(cid));
		curveId = cid;
	}

	private static String curveName(int cid)
	{
		switch(cid) {
			case 3:
				return "Ed25519";
			case 4:
				return "Ed448";
			default:
				throw new KeyDataException("Unknown EdDSA curve id " + cid + ".");
		}
	}

	/**
	 * The key size in bits.
	 */
	public int getKeySize()
	{
		// Ed25519 keys are 255 bits and Ed448 keys are 448 bits.
		return curveId == 4 ? 448 : 255;
	}

	/**
	 * The length in bytes of the raw public and private keys.
	 */
	public int getKeyLength()
	{
		// A raw key, public or private, is 57 bytes for Ed448 and 32 bytes for Ed25519.
		return curveId == 4 ? 57 : 32;
	}

	/**
	 * The DER AlgorithmIdentifier of the curve: a SEQUENCE holding its OID.
	 */
	public byte[] getAlgorithmId()
	{
		// The two curves share these bytes except the last one.
		return new byte[] { 0x30, 0x05, 0x06, 0x03, 0x2B, 0x65, (byte)(curveId == 4 ? 0x71 : 0x70) };
	}

}
