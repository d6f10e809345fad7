package EvneVel;

/**
 * Table names the driver keeps for itself: the system tables sys_*.
 */
public class TableNames
{
    public static boolean isReserved(String name)
    {
        // A null name is never reserved, and the prefix is matched without regard to case.
        return name != null && name.toLowerCase(java.util.Locale.ROOT).startsWith("sys_");
    }
}
