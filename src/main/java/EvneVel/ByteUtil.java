package EvneVel;

/**
 * StringUtil under the name some callers use.
 */
public class ByteUtil extends StringUtil
{
}
