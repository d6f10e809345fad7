package EvneVel;

/**
 * The metadata assigned to a paging token.
 */
public class TokenMetadata
{
}
