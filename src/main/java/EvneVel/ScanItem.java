package EvneVel;

/**
 * RssItem under the name some callers use.
 */
public class ScanItem extends RssItem
{
}
