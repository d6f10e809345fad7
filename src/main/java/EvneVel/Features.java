package EvneVel;

/**
 * Optional behaviours, by number; the program switches none of them on.
 */
public class Features
{
    public static boolean isEnabled(int feature)
    {
        // Every feature number gives false, whatever is asked.
        return false;
    }
}
