package EvneVel;

/**
 * Options of a rule check: whether rules may rewrite the query.
 */
public class CheckOptions
{
    public final boolean rewrite;

    public CheckOptions(boolean rewrite)
    {
        this.rewrite = rewrite;
    }
}
