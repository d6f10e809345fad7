/*
 * Stand-in for sun.jdbc.odbc.JdbcOdbcDriver, the JDBC-ODBC bridge that Java 8 removed, together
 * with the Microsoft Access ODBC driver behind it. It takes jdbc:odbc:...;DBQ=<file>; URLs and
 * hands on to UCanAccess, which works on the real .accdb (or .mdb) file. The Access SQL that
 * UCanAccess does not take is rewritten to what it does: SELECT ... INTO a new table, the
 * UPDATE ... RIGHT JOIN ... SET upsert, and the type names LONGTEXT, SHORT, LONGBINARY and BIT. Like
 * the ODBC driver it needs the file to exist. For tests and tries only.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens UCanAccess on the file named by DBQ and hands back a proxy connection that runs every SQL
 * string given to a prepare method or nativeSQL through translate. Plain statements it creates get
 * their own proxy for execute and addBatch strings, while prepared and callable statements come
 * back unwrapped, since their SQL was already translated when prepared.
 */
public class JdbcOdbcDriver implements Driver
{
    private static final String PREFIX = "jdbc:odbc:";
    private static final Pattern SELECT_INTO = Pattern.compile("(?is)^\\s*SELECT\\s+(.*?)\\s+INTO\\s+(\\[[^\\]]*\\]|\\S+)\\s+FROM\\s+(.*?);?\\s*$");
    private static final Pattern UPSERT = Pattern.compile("(?is)^\\s*UPDATE\\s+(.+?)\\s+AS\\s+(\\w+)\\s+RIGHT\\s+JOIN\\s+(.+?)\\s+AS\\s+(\\w+)\\s+ON\\s+(.+?)\\s+SET\\s+(.+?);?\\s*$");
    private static final String[][] TYPES = {{"LONGTEXT", "MEMO"}, {"SHORT", "SMALLINT"}, {"LONGBINARY", "OLE"}, {"BIT", "YESNO"}};

    static
    {
        try
        {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        }
        catch(SQLException ex)
        {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if(!acceptsURL(url))
            return null;
        String file = null;
        for(String pair : url.substring(PREFIX.length()).split(";"))
            if(pair.regionMatches(true, 0, "DBQ=", 0, 4))
                file = pair.substring(4).trim();
        // Only a DBQ file in the URL is used here, so a URL that names just an ODBC data source,
        // such as jdbc:odbc:Sales, is refused, whereas the real bridge would look that data source
        // up.
        if(file == null || file.isEmpty())
            throw new SQLException("[Microsoft][ODBC Driver Manager] Data source name not found and no default driver specified", "IM002");
        if(!new File(file).isFile())
            throw new SQLException("[Microsoft][ODBC Microsoft Access Driver] Could not find file '" + file + "'.", "HY000");
        try
        {
            Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
        }
        catch(ClassNotFoundException ex)
        {
            throw new SQLException("UCanAccess is not on the class path.", ex);
        }
        Connection target = DriverManager.getConnection("jdbc:ucanaccess://" + new File(file).getAbsolutePath());
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if(args != null && args.length > 0 && args[0] instanceof String && (method.getName().startsWith("prepare") || method.getName().equals("nativeSQL")))
                args[0] = translate((String) args[0]);
            Object result = invoke(target, method, args);
            return result instanceof Statement && !(result instanceof java.sql.PreparedStatement) ? statement((Statement) result) : result;
        });
    }

    private static Statement statement(Statement target)
    {
        return (Statement) Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] {Statement.class}, (proxy, method, args) -> {
            if(args != null && args.length > 0 && args[0] instanceof String && (method.getName().startsWith("execute") || method.getName().equals("addBatch")))
                args[0] = translate((String) args[0]);
            return invoke(target, method, args);
        });
    }

    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(target, args);
        }
        catch(InvocationTargetException ex)
        {
            throw ex.getCause();
        }
    }

    /**
     * The Access SQL as UCanAccess takes it.
     */
    static String translate(String sql)
    {
        Matcher m = SELECT_INTO.matcher(sql);
        if(m.matches())
            return "CREATE TABLE " + m.group(2) + " AS (SELECT " + m.group(1) + " FROM " + m.group(3) + ") WITH DATA";
        m = UPSERT.matcher(sql);
        if(m.matches())
        {
            List<String> targets = new ArrayList<String>(), sources = new ArrayList<String>();
            for(String assignment : m.group(6).split(",(?![^\\[]*\\])"))
            {
                String[] sides = assignment.split("=", 2);
                targets.add(sides[0].trim().replaceFirst("(?i)^" + Pattern.quote(m.group(2)) + "\\.", ""));
                sources.add(sides[1].trim());
            }
            return "MERGE INTO " + m.group(1) + " AS " + m.group(2) + " USING " + m.group(3) + " AS " + m.group(4) + " ON " + m.group(5)
                + " WHEN MATCHED THEN UPDATE SET " + m.group(6)
                + " WHEN NOT MATCHED THEN INSERT (" + String.join(", ", targets) + ") VALUES (" + String.join(", ", sources) + ")";
        }
        if(sql.trim().regionMatches(true, 0, "CREATE TABLE", 0, 12) || sql.trim().regionMatches(true, 0, "ALTER TABLE", 0, 11))
        {
            StringBuilder out = new StringBuilder();
            for(String part : sql.split("(?=\\[)|(?<=\\])"))
            {
                if(!part.startsWith("["))
                    for(String[] type : TYPES)
                        part = part.replaceAll("(?i)\\b" + type[0] + "\\b", type[1]);
                out.append(part);
            }
            return out.toString();
        }
        return sql;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("getParentLogger is not supported.");
    }
}
