package EvneVel;

import java.util.Locale;

/**
 * A request to apply an updategram, with the locale of the client that sent it.
 */
public class UpdategramRequest extends RequestBase
{
    private final UpdategramStatement statement;
    private final Locale locale;

    public UpdategramRequest(UpdategramStatement statement, Locale locale)
    {
        // Marks the request's kind for the RequestBase it passes through.
        super(RequestKind.UPDATEGRAM);
        this.statement = statement;
        // Stored as given; nothing here puts a default in place of a null locale.
        this.locale = locale;
    }

    public UpdategramStatement getStatement()
    {
        return statement;
    }

    public Locale getLocale()
    {
        return locale;
    }
}
