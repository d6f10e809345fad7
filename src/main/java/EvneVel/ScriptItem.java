package EvneVel;

/**
 * RssItem under the name some callers use.
 */
public class ScriptItem extends ScanItem
{
}
