package EvneVel;

/**
 * The XML text of an updategram: sync blocks of before and after rows.
 */
public class UpdategramStatement
{
    private final String text;

    public UpdategramStatement(String text)
    {
        // Held as given; nothing here checks that it is well-formed XML.
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
