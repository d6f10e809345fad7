package EvneVel;

import java.math.BigInteger;
import java.security.interfaces.EdECPublicKey;
import java.security.spec.EdECPoint;
import java.security.spec.NamedParameterSpec;

/**
 * An EdDSA public key from its raw encoded point, usable with the JDK's EdDSA signatures.
 */
class EdDsaPublicKey implements EdECPublicKey {

	private final byte[] key;

	private final EdDsaParameterSpec params;

	public EdDsaPublicKey(byte[] pubKey, EdDsaParameterSpec spec)
	{
		// The key must have the curve's raw length: 32 bytes for Ed25519, 57 for Ed448.
		if (pubKey.length != spec.getKeyLength())
		{
			throw new KeyDataException("An " + spec.getName() + " public key has " + spec.getKeyLength() + " bytes, not " + pubKey.length + ".");
		}
		key = pubKey.clone();
		params = spec;
	}

	/**
	 * The point: y is the little-endian key with its top bit cleared, and that bit tells
	 * whether x is odd.
	 */
	@Override
	public EdECPoint getPoint()
	{
		byte[] y = new byte[key.length];
		// The key is reversed from little-endian to the big-endian order that BigInteger reads.
		for (int i = 0; i < key.length; i++)
		{
			y[i] = key[key.length - 1 - i];
		}
		// After the reversal, the top bit of the key's last byte is in y[0].
		boolean xOdd = (y[0] & 0x80) != 0;
		y[0] &= 0x7F;
		// Signum 1 keeps y non-negative even though the top bit was just cleared.
		return new EdECPoint(xOdd, new BigInteger(1, y));
	}

	@Override
	public NamedParameterSpec getParams()
	{
		return params;
	}

	@Override
	public String getAlgorithm()
	{
		return "EdDSA";
	}

	@Override
	public String getFormat()
	{
		return "X.509";
	}

	/**
	 * The SubjectPublicKeyInfo: the curve's AlgorithmIdentifier and the key as a BIT STRING.
	 */
	@Override
	public byte[] getEncoded()
	{
		OutputBuffer bits = new OutputBuffer();
		// This is the 0 unused-bits byte of the BIT STRING.
		bits.write(0);
		bits.write(key);
		OutputBuffer info = new OutputBuffer();
		info.write(params.getAlgorithmId());
		info.writeElement(0x03, bits.toByteArray());
		OutputBuffer out = new OutputBuffer();
		out.writeElement(0x30, info.toByteArray());
		return out.toByteArray();
	}

}
