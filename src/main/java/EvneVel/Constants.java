package EvneVel;

/**
 * Log categories of the storage layer.
 */
public class Constants
{
    /**
     * This is a child of the PROVIDER category, named Storage.
     */
    public static final LogCategories STORAGE_CATEGORY = LogCategories.PROVIDER.named("Storage");
}
