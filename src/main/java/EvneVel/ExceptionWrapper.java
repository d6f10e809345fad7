package EvneVel;

/**
 * ErrorFactory under the name some callers use.
 */
public class ExceptionWrapper extends ErrorFactory
{
}
