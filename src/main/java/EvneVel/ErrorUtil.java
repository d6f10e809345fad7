package EvneVel;

/**
 * StringUtil under the name some callers use.
 */
public class ErrorUtil extends StringUtil
{
}
