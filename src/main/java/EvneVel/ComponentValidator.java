package EvneVel;

/**
 * Checks where a component stands in the script.
 */
public class ComponentValidator
{
    public static void validateParent(Node parent) throws ComponentException
    {
        // Any non-null parent passes; its kind is not checked.
        if(parent == null)
            throw new ComponentException("script", "The element must have a parent element.", null);
    }
}
