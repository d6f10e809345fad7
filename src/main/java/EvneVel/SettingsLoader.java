package EvneVel;

import java.sql.SQLFeatureNotSupportedException;

/**
 * The error of a JDBC method the driver does not support.
 */
public class SettingsLoader
{
    /**
     * The error is returned, not thrown, so callers write throw notSupported(...) and the method
     * visibly ends.
     */
    public static SQLFeatureNotSupportedException notSupported(String message)
    {
        return new SQLFeatureNotSupportedException(message);
    }
}
