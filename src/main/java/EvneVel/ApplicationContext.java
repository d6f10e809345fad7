package EvneVel;

/**
 * The application a paged result is read for.
 */
public class ApplicationContext
{
}
