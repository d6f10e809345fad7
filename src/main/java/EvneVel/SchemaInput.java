package EvneVel;

/**
 * Told of each column a metadata import finds.
 */
public interface SchemaInput
{
    void addInput(PropertyBag column);
}
