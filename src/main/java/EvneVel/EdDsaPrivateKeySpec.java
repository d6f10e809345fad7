package EvneVel;

import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A raw EdDSA private key as the PKCS#8 key spec that JCA EdDSA key factories read.
 */
class EdDsaPrivateKeySpec extends PKCS8EncodedKeySpec {

	public EdDsaPrivateKeySpec(byte[] privKey, EdDsaParameterSpec spec)
	{
		// This is encoded without a public key, so the PKCS#8 version is 0.
		super(new EdDsaPrivateKey(privKey, null, null, spec).getEncoded(), "EdDSA");
	}

}
