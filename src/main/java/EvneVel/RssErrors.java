package EvneVel;

/**
 * ErrorFactory under the name some commands use.
 */
public class RssErrors extends ErrorFactory
{
}
