package EvneVel;

/**
 * ErrorFactory under the name the storage handlers use.
 */
public class ExceptionUtil extends ErrorFactory
{
}
