package EvneVel;

/**
 * The paging options a DataSource is asked for its pages with.
 */
public class PageOptions
{
}
