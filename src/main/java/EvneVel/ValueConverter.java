package EvneVel;

/**
 * Converts a value the driver holds into the form a JDBC getter gives.
 */
public interface ValueConverter
{
    /**
     * May throw any Exception; callers must handle a failed conversion.
     */
    Object convert(Object value, ConversionContext context) throws Exception;
}
