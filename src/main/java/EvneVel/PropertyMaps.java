package EvneVel;

/**
 * Makes the PropertyMaps a request is given.
 */
public class PropertyMaps
{
    public static PropertyMap create()
    {
        // Each call gives a new, empty bag; nothing is shared between requests.
        return new PropertyBag();
    }
}
