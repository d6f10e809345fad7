package EvneVel;

/**
 * A column value of an updategram row: its name, type name (null for text) and value.
 */
public class SyncField
{
    /**
     * The column the value binds to in the statement made for the change.
     */
    public String name;
    public String type;
    public String value;

    public SyncField(String name, String type, String value)
    {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
