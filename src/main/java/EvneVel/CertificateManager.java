package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * An X.509 certificate and a private key loaded from PEM: a file, PEM text, or the Base64 of
 * either. A key may be PKCS#8 (PRIVATE KEY) or encrypted PKCS#8 (ENCRYPTED PRIVATE KEY, with its
 * password); its algorithm is RSA or ECDSA.
 */
public class CertificateManager
{
    private X509Certificate certificate;
    private PrivateKey privateKey;

    /**
     * Loads the certificate or the key the data holds. The store type 99 has it found from the
     * data; a subject other than * must be part of the certificate's.
     */
    public void load(int storeType, String data, String password, String subject) throws QueryException
    {
        String pem = StringUtil.defaultIfEmpty(data, "");
        try
        {
            if(StringUtil.isFilePath(pem) && Files.isRegularFile(Paths.get(pem)))
                pem = Files.readString(Paths.get(pem));
            else if(!pem.contains("-----BEGIN"))
                pem = new String(Base64.getMimeDecoder().decode(pem), StandardCharsets.UTF_8);
            if(pem.contains("-----BEGIN CERTIFICATE-----"))
            {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
                if(!"*".equals(subject) && !certificate.getSubjectX500Principal().getName().contains(subject))
                    throw new QueryException(ErrorCategory.CORE.name(), "The certificate's subject is not " + subject + ".");
            }
            else if(pem.contains("-----BEGIN ENCRYPTED PRIVATE KEY-----"))
            {
                EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(body(pem, "ENCRYPTED PRIVATE KEY"));
                Cipher cipher = Cipher.getInstance(info.getAlgName());
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(info.getAlgName()).generateSecret(new PBEKeySpec(StringUtil.defaultIfEmpty(password, "").toCharArray())), info.getAlgParameters());
                privateKey = readPrivateKey(info.getKeySpec(cipher).getEncoded());
            }
            else if(pem.contains("-----BEGIN PRIVATE KEY-----"))
                privateKey = readPrivateKey(body(pem, "PRIVATE KEY"));
            else
                throw new QueryException(ErrorCategory.CORE.name(), "No PEM certificate or private key was found.");
        }
        catch(IOException | GeneralSecurityException | IllegalArgumentException ex)
        {
            throw new QueryException(ErrorCategory.CORE.name(), "The certificate or key could not be read: " + StringUtil.describe(ex), ex);
        }
    }

    public byte[] getCertificatePem() throws QueryException
    {
        try
        {
            return ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
        }
        catch(GeneralSecurityException ex)
        {
            throw new QueryException(ErrorCategory.CORE.name(), "The certificate could not be written: " + StringUtil.describe(ex), ex);
        }
    }

    /**
     * The certificate's serial number in hexadecimal.
     */
    public String getSerialNumber()
    {
        return certificate.getSerialNumber().toString(16);
    }

    /**
     * RSA or ECDSA.
     */
    public String getKeyAlgorithm()
    {
        return privateKey.getAlgorithm().equals("EC") ? "ECDSA" : privateKey.getAlgorithm();
    }

    /**
     * The private key as unencrypted PKCS#8 PEM.
     */
    public String getPrivateKey()
    {
        return "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(privateKey.getEncoded()) + "\n-----END PRIVATE KEY-----\n";
    }

    /**
     * The RSA or EC key of PKCS#8 data.
     */
    static PrivateKey readPrivateKey(byte[] pkcs8) throws GeneralSecurityException
    {
        try
        {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
        catch(GeneralSecurityException ex)
        {
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
    }

    /**
     * The data of the PEM block of that type.
     */
    static byte[] body(String pem, String type)
    {
        int start = pem.indexOf("-----BEGIN " + type + "-----") + type.length() + 16;
        return Base64.getMimeDecoder().decode(pem.substring(start, pem.indexOf("-----END " + type + "-----", start)));
    }
}
