package EvneVel;

/**
 * Tokenizer under the name some statements use.
 */
public class XxmlParser extends Tokenizer
{
    public XxmlParser(String text) throws QueryException
    {
        super(text);
    }
}
