package EvneVel;

import java.util.Vector;

/**
 * Options of a running call: the variables a copy of the call keeps, whether rows stream out as
 * they are pushed, and whether pushed items are copied.
 */
public class CallOptions
{
    public Vector builtinVars = new Vector();
    public boolean streaming;
    public boolean copyResults;
}
