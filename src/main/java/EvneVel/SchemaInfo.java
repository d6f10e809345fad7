package EvneVel;

/**
 * The schema a parsed document describes, known by its name.
 */
public class SchemaInfo
{
    public SchemaInfo(String name)
    {
    }
}
