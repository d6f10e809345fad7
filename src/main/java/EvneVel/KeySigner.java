package EvneVel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HexFormat;

/**
 * Signs text with a private key (PKCS#8 PEM, RSA or EC): with hashing set, the signature is over
 * the text's digest (hash algorithm 1 SHA-1, 2 SHA-256, 3 SHA-384, 4 SHA-512), else over the text
 * as given. An ECDSA signature is DER (ECDSASignatureFormat=1, the default) or r||s
 * (ECDSASignatureFormat=0). The signature is given as hexadecimal text.
 */
public class KeySigner
{
    /**
     * Indexed by hashAlgorithm. Index 0 means no hashing, and 2 with an RSA key gives
     * SHA256withRSA.
     */
    private static final String[] HASHES = {"NONE", "SHA1", "SHA256", "SHA384", "SHA512"};

    private PrivateKey key;
    private String input;
    private boolean hashInput;
    private int hashAlgorithm = 2;
    private boolean derFormat = true;
    private byte[] signature;

    public void setKey(String pem)
    {
        try
        {
            key = CertificateManager.readPrivateKey(CertificateManager.body(pem, "PRIVATE KEY"));
        }
        catch(GeneralSecurityException ex)
        {
            throw new IllegalArgumentException("The private key could not be read: " + StringUtil.describe(ex), ex);
        }
    }

    /**
     * Takes a setting given as Name=Value: ECDSASignatureFormat.
     */
    public void setConfig(String setting)
    {
        // 21 is the length of "ECDSASignatureFormat=", which is matched without regard to case.
        // Only a value of 0 selects r||s, and other settings are ignored.
        if(setting.regionMatches(true, 0, "ECDSASignatureFormat=", 0, 21))
            derFormat = !setting.substring(21).trim().equals("0");
    }

    public void setInput(String input)
    {
        this.input = input;
    }

    public void setHashInput(boolean hashInput)
    {
        this.hashInput = hashInput;
    }

    public void setHashAlgorithm(int hashAlgorithm)
    {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void sign()
    {
        // With hashing off and an EC key this gives NONEwithECDSA; with hashing on, algorithm 3
        // and an RSA key, SHA384withRSA. A hashAlgorithm outside 0 to 4 throws.
        String algorithm = (hashInput ? HASHES[hashAlgorithm] : "NONE") + "with" + (key.getAlgorithm().equals("EC") ? "ECDSA" + (derFormat ? "" : "inP1363Format") : key.getAlgorithm());
        try
        {
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(key);
            // The text is signed as UTF-8 bytes, so the key and the input must be set first.
            signer.update(input.getBytes(StandardCharsets.UTF_8));
            // The hex text is kept as ASCII bytes, two for each signature byte.
            signature = HexFormat.of().formatHex(signer.sign()).getBytes(StandardCharsets.US_ASCII);
        }
        catch(GeneralSecurityException ex)
        {
            throw new IllegalStateException("The text could not be signed with " + algorithm + ": " + StringUtil.describe(ex), ex);
        }
    }

    public byte[] getSignature()
    {
        return signature;
    }
}
