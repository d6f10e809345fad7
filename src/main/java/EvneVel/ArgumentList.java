package EvneVel;

import java.util.ArrayList;

/**
 * The arguments of a call: the expressions of a SQL function, or the named arguments handed to an
 * operation beside its input item.
 */
public class ArgumentList extends ArrayList<Expression>
{
    public final RssArguments named;

    public ArgumentList()
    {
        named = new RssArguments();
    }

    public ArgumentList(RssArguments arguments)
    {
        // named is never null, because a null argument set is replaced by an empty one.
        named = arguments == null ? new RssArguments() : arguments;
    }
}
