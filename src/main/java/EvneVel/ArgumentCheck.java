package EvneVel;

/**
 * Checks on the arguments a method is given.
 */
public class ArgumentCheck
{
    public static void notNull(Object value, String name)
    {
        // Fails at once, naming the argument in the message.
        if(value == null)
            throw new IllegalArgumentException("The argument " + name + " must not be null.");
    }
}
