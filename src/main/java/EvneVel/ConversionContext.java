package EvneVel;

/**
 * What a ValueConverter converts for, such as a column of a result set.
 */
public interface ConversionContext
{
}
