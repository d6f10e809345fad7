package EvneVel;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A connection made from a jdbc:odbc: URL through the ODBC bridge driver that DriverManager has.
 */
public class OdbcConnection extends DbConnection
{
    private final String url;

    public OdbcConnection(String url, SqlQuoter quoter) throws SQLException
    {
        // The connection is opened before the URL is kept; a failure throws SQLException from the
        // constructor.
        super(DriverManager.getConnection(url), quoter);
        this.url = url;
    }

    /**
     * Also names the ODBC driver and the file the URL gives.
     */
    @Override
    public DatabaseInfo getDatabaseInfo()
    {
        DatabaseInfo info = super.getDatabaseInfo();
        String driver = null, file = null;
        // Splits on every ;, for example jdbc:odbc:Driver={X};DBQ=a.mdb gives driver {X} and file
        // a.mdb.
        for(String pair : url.split(";"))
        {
            int eq = pair.indexOf('=');
            // Only the first piece carries the jdbc:odbc: prefix, stripped case-insensitively; a
            // piece without = gets an empty key and matches neither name.
            String key = eq < 0 ? "" : pair.substring(0, eq).replaceFirst("(?i)^jdbc:odbc:", "");
            // The last Driver or DBQ piece wins, and either stays null when absent.
            if(key.equalsIgnoreCase("Driver"))
                driver = pair.substring(eq + 1);
            if(key.equalsIgnoreCase("DBQ"))
                file = pair.substring(eq + 1);
        }
        return new OdbcDatabaseInfo(info.getProductName(), info.getProductVersion(), driver, file);
    }
}
