/*
 * Registers one instance with DriverManager when the class loads, and turns jdbc:xml: URLs into
 * XmlConnection objects given both the full URL and the text after the prefix. getPropertyInfo
 * reads the property table from XmlConnectionProperties2 as a flat string array of 19 cells a row.
 * unsupported builds the error that XmlPreparedStatement throws for each operation it refuses.
 */
package EvneVel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: takes URLs jdbc:xml: followed by the connection string.
 */
public class XmlDriver implements java.sql.Driver
{
    public static final String URL_PREFIX = "jdbc:xml:";
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;

    static
    {
        try
        {
            // A failed registration aborts class loading through ExceptionInInitializerError.
            DriverManager.registerDriver(new XmlDriver());
        }
        catch(SQLException ex)
        {
            throw new ExceptionInInitializerError(ex);
        }
    }

    static SQLFeatureNotSupportedException unsupported(String name)
    {
        return new SQLFeatureNotSupportedException(name + " is not supported.");
    }

    static SQLException toSQLException(Exception ex)
    {
        // SQLExceptions pass through unchanged. A QueryException's source becomes the SQLState,
        // and the vendor code comes from CodedException, else from that source read as a number,
        // else 0.
        if(ex instanceof SQLException)
            return (SQLException) ex;
        String code = ex instanceof QueryException ? ((QueryException) ex).getSource() : null;
        int number = ex instanceof CodedException ? ((CodedException) ex).getCode() : StringUtil.toInt(code, 0);
        return new SQLException(StringUtil.describe(ex), code, number, ex);
    }

    @Override
    public boolean acceptsURL(String url)
    {
        // The prefix match ignores case, so JDBC:XML: is accepted; null gives false.
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info)
        throws SQLException
    {
        if(!acceptsURL(url))
            return null;
        return new XmlConnection(url, url.substring(URL_PREFIX.length()), info);
    }

    /**
     * One entry a row of the property table: its name, the value the URL gives or the default,
     * its description, its allowed values and whether it is required.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
        throws SQLException
    {
        Map<String, String> settings = XmlConnection.parseSettings(url.substring(URL_PREFIX.length()), info);
        Configuration config = new DefaultConfig(() -> settings);
        ConnectionPropertyProvider table = XmlConnectionProperties2.INSTANCE;
        String[] cells = table.getProperties();
        // Integer division drops any trailing partial row. Row r starts at cell r*19, so row 2
        // starts at 38; offsets 0, 3, 4, 5 and 16 hold the name, default, comma-separated choices,
        // description and required marker.
        DriverPropertyInfo[] result = new DriverPropertyInfo[cells.length / 19];
        for(int r = 0; r < result.length; r++)
        {
            int at = r * 19;
            String value = config.get(cells[at]);
            DriverPropertyInfo prop = new DriverPropertyInfo(cells[at], value != null ? value : cells[at + 3]);
            prop.description = cells[at + 5];
            // An empty choices cell gives null rather than an array holding one empty string.
            prop.choices = cells[at + 4].length() == 0 ? null : cells[at + 4].split(",");
            prop.required = "RequiredBasic".equals(cells[at + 16]);
            result[r] = prop;
        }
        return result;
    }

    @Override
    public int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion()
    {
        return MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        throw unsupported("getParentLogger");
    }
}
