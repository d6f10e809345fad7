package EvneVel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * AutoCache: with AutoCache on, the rows a SELECT gives are also written into the table of the
 * same name in the database CacheDriver and CacheConnection name (a relative database file taken
 * in CacheLocation).
 */
class ResultCache
{
    /**
     * Writes the rows of the executed SELECT, under its labels, into the cache when the
     * connection's AutoCache is on.
     */
    static void store(XmlConnection connection, QueryAction query, String[] labels, List<Object[]> rows)
        throws Exception
    {
        Configuration config = connection.getConfiguration();
        // Off unless AutoCache is set true, and then nothing is opened or logged.
        if(!StringUtil.toBoolean(config.get("AutoCache"), false))
            return;
        String table = query.statement.getSelect().getTable().getName();
        // Logging happens only when Logfile is set; Verbosity defaults to 1.
        EventLog log = StringUtil.isEmpty(config.get("Logfile")) ? null : new EventLog(config.get("Logfile"), StringUtil.toInt(config.get("Verbosity"), 1));
        JdbcDriverBase destination = destination(config.get("CacheDriver"), config.get("CacheConnection"), location(config.get("CacheLocation")), log);
        Map<String, String[]> info = columnInfo(connection, table);
        ColumnSpec[] columns = new ColumnSpec[labels.length];
        List<String> keys = new ArrayList<String>();
        // labels[i] describes row[i] in every row, so rows must follow the labels' order.
        for(int i = 0; i < labels.length; i++)
        {
            String[] column = info.get(labels[i]);
            int size = 0;
            // Size is the longest text of the column's non-null values: "7" and "1234" give 4, and
            // no values give 0.
            for(Object[] row : rows)
                if(row[i] != null)
                    size = Math.max(size, row[i].toString().length());
            // A label the table info lacks becomes VARCHAR and is never a key.
            columns[i] = new ColumnSpec(labels[i], column == null ? java.sql.Types.VARCHAR : DataTypes.getType(column[0]), size);
            if(column != null && StringUtil.toBoolean(column[1], false))
                keys.add(labels[i]);
        }
        // BatchSize unset or not positive runs all rows in one batch.
        int batchSize = StringUtil.toInt(config.get("BatchSize"), 0);
        CountingListener counter = new CountingListener();
        try
        {
            new CacheJob(destination, counter, log).run(table, columns, keys, rows, batchSize > 0 ? batchSize : Integer.MAX_VALUE);
        }
        finally
        {
            // The destination is closed and the step count logged even when the job throws.
            destination.close();
            if(log != null)
                log.logFormatted(3, LogCategories.PROVIDER.named("Cache"), "{0} steps of caching {1} ran.", counter.getCount(), table);
        }
    }

    /**
     * The destination driver for the cache driver class: AccessDriver for the ODBC bridge; a
     * driver class with a descriptor but no destination driver is loaded, then refused.
     */
    static JdbcDriverBase destination(String driver, String connectionString, String location, EventLog log)
        throws QueryException
    {
        if(StringUtil.isEmpty(driver))
            throw new QueryException("Cache", "AutoCache needs CacheDriver, the JDBC driver class of the cache database.");
        if(AccessDriver.isAccessDriver(driver))
            return new AccessDriver(new DriverMetadata(driver, connectionString, location, log));
        DriverDescriptor descriptor = BaseDriverDescriptor.find(driver);
        if(descriptor != null)
            descriptor.load();
        // Every driver but the ODBC bridge ends here, with or without a descriptor.
        throw new QueryException("Cache", StringUtil.format("No destination driver is written for the cache driver {0}.", driver));
    }

    /**
     * The folder with %APPDATA% put as the environment (else the home folder) gives it.
     */
    static String location(String folder)
    {
        if(StringUtil.isEmpty(folder))
            return null;
        String appData = StringUtil.defaultIfEmpty(System.getenv("APPDATA"), System.getProperty("user.home"));
        // Example: "%APPDATA%\cache" with APPDATA unset and home /home/user gives
        // "/home/user/cache" where the separator is '/'.
        return folder.replace("%APPDATA%", appData).replace('\\', File.separatorChar);
    }

    /**
     * Each column's type name and key flag, from the table's script when it has one, else as
     * sys_tablecolumns lists the document's table.
     */
    static Map<String, String[]> columnInfo(XmlConnection connection, String table)
        throws QueryException
    {
        // Column names are matched without regard to case.
        Map<String, String[]> info = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
        ScriptElement script = new ScriptContext(new RssEngine(connection, null), null).lookupScript(table);
        // A script's columns take precedence; sys_tablecolumns is read only when no script has the
        // table's name.
        if(script != null)
            for(Node attr : script.getMetadata().attrs)
                info.put(attr.attr("name"), new String[] {attr.attr("xs:type"), attr.attr("key")});
        else
            for(AttributeRow c : connection.rows("sys_tablecolumns", Collections.singletonMap("TableName", table), 0))
                info.put(XmlConnection.value(c, "ColumnName"), new String[] {XmlConnection.value(c, "SystemDataType"), XmlConnection.value(c, "IsKey")});
        return info;
    }
}
