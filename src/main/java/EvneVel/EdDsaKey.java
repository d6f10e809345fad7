package EvneVel;

import java.security.KeyFactory;

/**
 * An EdDSA key container holding public and/or private key data.
 */
class EdDsaKey extends AsymmetricKey {

	/**
	 * The curve identifier of the key.
	 */
	public int curveId;

	/**
	 * The public key data as a binary format.
	 */
	public byte[] publicKey;

	/**
	 * The private key data as a binary format.
	 */
	public byte[] privateKey;

	/**
	 * Optional name, used for private key.
	 */
	public String curveName;

	/**
	 * Creates a new extended EdDSA key container.
	 */
	public EdDsaKey() { }

	/**
	 * Creates a new extended EdDSA key container from raw data.
	 */
	public EdDsaKey(int cid, byte[] pubKey, byte[] privKey, String name, String provider) {
		curveId = cid;
		publicKey = pubKey;
		privateKey = privKey;
		curveName = name;
		loadKeys(provider);
	}

	/**
	 * Returns the key size of the curve once a public or private key is loaded.
	 */
	@Override
	public int getKeySize()
	{
		if (publicKeyInstance != null)
		{
			return new EdDsaParameterSpec(curveId).getKeySize();
		}
		else if (privateKeyInstance != null)
		{
			return new EdDsaParameterSpec(curveId).getKeySize();
		}
		return 0;
	}

	/**
	 * Loads the public and private key data into the Java structures. Uses the 
	 * specified provider to initialize the engine, or the internal API.
	 */
	public void loadKeys(String provider) throws KeyDataException
	{
		// At least one of the two keys is required. Each key that is present is built, either
		// through the named provider's KeyFactory or through the internal classes.
		if (privateKey == null && publicKey == null)
		{
			throw new KeyDataException("EdDsa key data contained no public or private values.");
		}

		keyType = 4;

		EdDsaParameterSpec edSpec = new EdDsaParameterSpec(curveId);

		try
		{
			if (!TextUtil.isBlank(provider))
			{
				// Use the given provider.
				KeyFactory keyFactory = getKeyFactory("EdDSA", provider);
				if (publicKey != null)
				{
					publicKeyInstance = keyFactory.generatePublic(new EdDsaPublicKeySpec(publicKey, edSpec));
				}
				if (privateKey != null)
				{
					privateKeyInstance = keyFactory.generatePrivate(new EdDsaPrivateKeySpec(privateKey, edSpec));
				}
				// Provider path ends here, so the internal classes are not also used.
				return;
			}

			if (publicKey != null)
			{
				publicKeyInstance = new EdDsaPublicKey(publicKey, edSpec);
			}
			if (privateKey != null)
			{
				// The public key and curve name are passed along with the private key, and either
				// may be null.
				privateKeyInstance = new EdDsaPrivateKey(privateKey, publicKey, curveName, edSpec);
			}
		}
		catch(Exception e)
		{
			throw new KeyDataException(280, "Could not validate EdDSA key data.");
		}
	}

	/**
	 * Gives the OID for a given curve identifier.
	 */
	public static String oidForCurve(int cid)
	{
		// Curve ids 3 and 4 have OIDs. Any other id gives an empty string instead of an error.
		switch(cid) {
			case 3:
				return "1.3.101.112";
			case 4:
				return "1.3.101.113";
			default:
				return "";
		}
	}

}
