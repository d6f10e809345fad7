package EvneVel;

/**
 * KeySigner under the name some callers use for an RSA key.
 */
public class RsaSigner extends KeySigner
{
}
