package EvneVel;

/**
 * StringUtil under the name some callers use for format.
 */
public class MessageFormatter extends StringUtil
{
}
