package EvneVel;

import java.security.spec.X509EncodedKeySpec;

/**
 * A raw EdDSA public key as the X.509 key spec that JCA EdDSA key factories read.
 */
class EdDsaPublicKeySpec extends X509EncodedKeySpec {

	public EdDsaPublicKeySpec(byte[] pubKey, EdDsaParameterSpec spec)
	{
		// The length is checked by EdDsaPublicKey before encoding, so a wrong-sized key throws
		// here.
		super(new EdDsaPublicKey(pubKey, spec).getEncoded(), "EdDSA");
	}

}
