package EvneVel;

/**
 * Which elements may hold a default branch.
 */
public class ComponentRules
{
    public static final ComponentRules instance = new ComponentRules();

    public boolean isAllowedChild(String parentKind)
    {
        // Only the exact lowercase "select" matches; null gives false.
        return "select".equals(parentKind);
    }
}
