package EvneVel;

/**
 * An importer of a table's columns.
 */
public interface MetadataSource
{
    String getDescription();

    /**
     * Failures while importing surface as QueryException.
     */
    void importMetadata(ImportContext context) throws QueryException;
}
