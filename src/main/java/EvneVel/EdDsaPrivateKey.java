package EvneVel;

import java.security.interfaces.EdECPrivateKey;
import java.security.spec.NamedParameterSpec;
import java.util.Optional;

/**
 * An EdDSA private key from its raw bytes, with the public key when it is known, usable with the
 * JDK's EdDSA signatures.
 */
class EdDsaPrivateKey implements EdECPrivateKey {

	private final byte[] key;

	private final byte[] publicKey;

	private final EdDsaParameterSpec params;

	/**
	 * The public key and the curve name may be null; a curve name that is given must name the
	 * curve of the parameters.
	 */
	public EdDsaPrivateKey(byte[] privKey, byte[] pubKey, String curveName, EdDsaParameterSpec spec)
	{
		// Both keys must have the curve's raw length. The public key may be absent.
		if (privKey.length != spec.getKeyLength())
		{
			throw new KeyDataException("An " + spec.getName() + " private key has " + spec.getKeyLength() + " bytes, not " + privKey.length + ".");
		}
		if (pubKey != null && pubKey.length != spec.getKeyLength())
		{
			throw new KeyDataException("An " + spec.getName() + " public key has " + spec.getKeyLength() + " bytes, not " + pubKey.length + ".");
		}
		// A blank name is ignored. A name that is given is compared trimmed and without regard to
		// case.
		if (!TextUtil.isBlank(curveName) && !curveName.trim().equalsIgnoreCase(spec.getName()))
		{
			throw new KeyDataException("The curve name " + curveName + " does not match " + spec.getName() + ".");
		}
		// The arrays are copied so that later changes to the caller's arrays do not reach the key.
		key = privKey.clone();
		publicKey = pubKey == null ? null : pubKey.clone();
		params = spec;
	}

	@Override
	public Optional<byte[]> getBytes()
	{
		// Each call returns a fresh copy, so callers cannot change the stored key.
		return Optional.of(key.clone());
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
		return "PKCS#8";
	}

	/**
	 * The PKCS#8 OneAsymmetricKey: version, the curve's AlgorithmIdentifier, the key as an OCTET
	 * STRING inside an OCTET STRING, and the public key as [1] when it is known (version 2).
	 */
	@Override
	public byte[] getEncoded()
	{
		OutputBuffer inner = new OutputBuffer();
		// The private key is wrapped twice: once here, and again as the OCTET STRING of the info
		// below.
		inner.writeElement(0x04, key);
		OutputBuffer info = new OutputBuffer();
		// The version is 1 when the public key is written and 0 when it is not.
		info.writeElement(0x02, new byte[] { (byte)(publicKey == null ? 0 : 1) });
		info.write(params.getAlgorithmId());
		info.writeElement(0x04, inner.toByteArray());
		if (publicKey != null)
		{
			OutputBuffer bits = new OutputBuffer();
			// This leading 0 is the BIT STRING's count of unused bits.
			bits.write(0);
			bits.write(publicKey);
			// 0x81 is the primitive context tag [1], holding BIT STRING content.
			info.writeElement(0x81, bits.toByteArray());
		}
		OutputBuffer out = new OutputBuffer();
		out.writeElement(0x30, info.toByteArray());
		return out.toByteArray();
	}

}
