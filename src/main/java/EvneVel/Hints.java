package EvneVel;

import java.util.Hashtable;

/**
 * Query hints, handed to a call as its variables.
 */
public class Hints
{
    public static void apply(OperationCall call, Hashtable hints) throws QueryException
    {
        // Each hint becomes a call variable under its own name.
        call.vars.putAll(hints);
    }
}
