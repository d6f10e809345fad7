/*
 * Checks that EdDsaKey, built from raw Ed25519 key bytes, gives JDK key objects that sign and
 * verify. It is exercised with the default provider lookup and with SunEC named explicitly. It
 * also checks that a public key of the wrong length is refused with a KeyDataException.
 */
package EvneVel;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.EdECPrivateKey;
import java.util.Arrays;
import org.junit.Test;

public class KeysTest
{
    @Test
    public void edDsaKeySignsWithTheJdkOnBothPaths()
        throws Exception
    {
        KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        byte[] x509 = pair.getPublic().getEncoded();
        // An X.509-encoded Ed25519 public key ends with the 32 raw key bytes, so the tail of the
        // encoding is the raw form EdDsaKey takes.
        byte[] pub = Arrays.copyOfRange(x509, x509.length - 32, x509.length);
        // getBytes returns the raw private key as an Optional; get relies on it being present,
        // which holds for a freshly generated pair.
        byte[] priv = ((EdECPrivateKey)pair.getPrivate()).getBytes().get();
        byte[] message = "signed".getBytes(StandardCharsets.US_ASCII);

        // A null provider takes the default lookup, while SunEC names a provider, so both
        // construction paths are covered.
        for(String provider : new String[] {null, "SunEC"})
        {
            EdDsaKey key = new EdDsaKey(3, pub, priv, "Ed25519", provider);
            Signature signer = Signature.getInstance("Ed25519");
            signer.initSign(key.privateKeyInstance);
            signer.update(message);
            byte[] signature = signer.sign();

            Signature verifier = Signature.getInstance("Ed25519");
            // The signature made with the rebuilt private key must verify against the generated
            // public key and also against the rebuilt one, so each half matches the pair.
            verifier.initVerify(pair.getPublic());
            verifier.update(message);
            assertTrue(verifier.verify(signature));
            verifier.initVerify(key.publicKeyInstance);
            verifier.update(message);
            assertTrue(verifier.verify(signature));
            // The expected size is 255, the bit length of the Ed25519 field prime, not the 256
            // bits of the 32-byte encoding.
            assertEquals(255, key.getKeySize());
        }
    }

    @Test
    public void edDsaKeyRejectsAPublicKeyOfTheWrongLength()
    {
        try
        {
            // 31 bytes is one short of an Ed25519 public key; fail is reached only if construction
            // does not throw.
            new EdDsaKey(3, new byte[31], null, null, null);
            fail();
        }
        catch(KeyDataException e)
        {
            assertEquals(280, e.getCode());
        }
    }
}
