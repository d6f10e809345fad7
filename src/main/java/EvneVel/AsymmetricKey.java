package EvneVel;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The base of asymmetric key containers: the Java key objects built from the key data, and the
 * kind of key.
 */
abstract class AsymmetricKey {

	/**
	 * The public key, or null when the container has none.
	 */
	public PublicKey publicKeyInstance;

	/**
	 * The private key, or null when the container has none.
	 */
	public PrivateKey privateKeyInstance;

	/**
	 * The kind of key, set by the subclass.
	 */
	public int keyType;

	/**
	 * Returns the key size in bits.
	 */
	public abstract int getKeySize();

	/**
	 * Returns the KeyFactory for the algorithm from the named JCA provider.
	 */
	protected KeyFactory getKeyFactory(String algorithm, String provider) throws GeneralSecurityException
	{
		// Throws NoSuchProviderException when the provider is not installed, and
		// NoSuchAlgorithmException when the provider lacks the algorithm.
		return KeyFactory.getInstance(algorithm, provider);
	}

}
