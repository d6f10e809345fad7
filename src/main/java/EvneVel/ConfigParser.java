package EvneVel;

import java.util.Hashtable;

/**
 * Reads a connection string into a table of normalized keys to values.
 */
public class ConfigParser
{
    /**
     * Keys are the parser's normalized form, unlike parseProperties, which keeps them as written.
     */
    public static Hashtable<String, String> parse(String s)
        throws Exception
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        ConnectionStringParser parser = new ConnectionStringParser(s);
        KeyValuePair pair;
        while((pair = parser.nextPair()) != null)
        {
            // Hashtable rejects null keys and values, so incomplete pairs are skipped; a repeated
            // key keeps its last value.
            if(pair.key != null && pair.value != null)
                result.put(pair.key, pair.value);
        }
        return result;
    }

    /**
     * The pairs of a k=v;k=v string, such as an ODBC connection string, with their keys as written.
     */
    public static Hashtable<String, String> parseProperties(String s)
        throws Exception
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        ConnectionStringParser parser = new ConnectionStringParser(s);
        KeyValuePair pair;
        while((pair = parser.nextPair()) != null)
        {
            if(pair.rawKey != null && pair.value != null)
                result.put(pair.rawKey, pair.value);
        }
        return result;
    }

    /**
     * Copies the settings a request to a service is made with (its Timeout, the log, and where a
     * service's endpoint is overridden) from the connection into the bag.
     */
    public static void populateProperties(PropertyBag props, ConnectionInfo info)
    {
        // Only non-empty settings are copied; the bag keeps what it had for the others.
        for(String name : new String[] {"Timeout", "Logfile", "Verbosity", "LakeFormationEndpointOverride", "RolesAnywhereEndpointOverride",
            "CognitoIdpEndpointOverride", "CognitoIdentityEndpointOverride", "EC2MetadataEndpointOverride"})
            if(!StringUtil.isEmpty(info.getProperty(name)))
                props.set(name, info.getProperty(name));
    }

    /**
     * A request made with the connection's request settings.
     */
    public static WebRequest createRequest(ConnectionInfo info)
    {
        PropertyBag props = new PropertyBag();
        populateProperties(props, info);
        // The connection's QueryLog is passed as the client; it is null when there is no Logfile.
        return new WebRequest(props, info.getHttpClient());
    }

    /**
     * False once the call the output belongs to has been cancelled.
     */
    public static boolean shouldProcess(ProcessingContext output)
    {
        return !output.isCancelled();
    }

    /**
     * The log of the output's connection, or null when it has no Logfile.
     */
    public static EventLog getLog(ProcessingContext output)
    {
        return output.getLog();
    }

    /**
     * Logs a block read from the source, with its size, the time since startTicks and the token
     * reached, when the source has a Logfile.
     */
    public static void recordProgress(DataSource source, String token, int blockSize, long startTicks)
    {
        String file = source.getProperty("Logfile");
        // startTicks must come from System.currentTimeMillis. A new log is opened for each block,
        // with Verbosity 1 when unset; the message is at level 3.
        if(!StringUtil.isEmpty(file))
            new EventLog(file, StringUtil.toInt(source.getProperty("Verbosity"), 1)).log(3, LogCategories.PROVIDER,
                "Read a block of " + blockSize + " bytes in " + (System.currentTimeMillis() - startTicks) + " ms; next token: " + token + ".");
    }

    public static boolean isImportEnabled(ImportContext importSession)
    {
        return !importSession.isCancelled();
    }

    /**
     * The table of that name as sys_tables lists it for the connection, or for the URI the import
     * is given.
     */
    public static Table findTable(ImportContext context, String name, boolean caseSensitive) throws QueryException
    {
        FeedItem input = new FeedItem();
        // URI is passed on only when the import gives a non-empty one.
        if(!StringUtil.isEmpty(context.getInput("URI")))
            input.setAttribute("URI", context.getInput("URI"));
        for(AttributeRow row : context.getContext().getContext().collect("xmlproviderSysTables", input))
        {
            // Rows without a tablename are skipped; the first match wins.
            String table = row.getValueCount("tablename", false) > 0 ? row.getFirstValue("tablename", false) : null;
            if(table != null && (caseSensitive ? table.equals(name) : table.equalsIgnoreCase(name)))
                return new Table(row);
        }
        // No match fails rather than returning null.
        throw new QueryException("METADATA", "The table " + name + " does not exist.");
    }

    /**
     * The query with the context's options applied; the XML source has none that change it.
     */
    public static Query applyOptions(Query query, Object options)
    {
        return query;
    }

    /**
     * The xpath and parenttablepath of the table of that name as sys_tables lists it.
     */
    public static ParsedConfig loadTableConfig(ExecContext context, String name, boolean caseSensitive) throws QueryException
    {
        Table table = findTable(new ImportContext(context.getContext()), name, caseSensitive);
        ParsedConfig config = new ParsedConfig();
        config.set("xpath", table.getAttribute("xpath"));
        config.set("parenttablepath", table.getAttribute("parenttablepath"));
        return config;
    }

    /**
     * The column's size, precision and scale as a schema writes them; empty where it has none.
     */
    public static String[] getColumnSizes(ColumnDef column)
    {
        int[] sizes = {column.getColumnSize(), column.getPrecision(), column.getScale()};
        String[] result = new String[sizes.length];
        // Zero or below becomes empty: size 0, precision 10, scale 2 gives "", "10", "2".
        for(int i = 0; i < sizes.length; i++)
            result[i] = sizes[i] > 0 ? String.valueOf(sizes[i]) : "";
        return result;
    }

    /**
     * The columns of the table as sys_tablecolumns lists them, none indexed.
     */
    public static TableMetadata getTableMetadata(ExecutionContext context, String catalog, String schema, String table) throws Exception
    {
        TableMetadata metadata = new TableMetadata();
        // context must be a DataSourceContext. Index names are null, so ColumnRules takes no
        // column as a key.
        for(AttributeRow c : ((DataSourceContext) context).getConnection().rows("sys_tablecolumns", java.util.Collections.singletonMap("TableName", table), 0))
            metadata.add(new ColumnMetadata(XmlConnection.value(c, "ColumnName"), DataTypes.getType(XmlConnection.value(c, "SystemDataType")), null));
        return metadata;
    }

    /**
     * The pairs as a query string, name=value joined by &amp;, each part encoded as a form value or,
     * for OAuth 1.0, percent-encoded as RFC 3986 asks; a pair with an empty name is left out unless
     * keepEmpty is set.
     */
    public static String buildQueryString(java.util.ArrayList<NameValuePair> pairs, boolean encode, boolean keepEmpty, boolean oauth1Encoding)
    {
        StringBuilder query = new StringBuilder();
        for(NameValuePair pair : pairs)
        {
            // A null value writes the name and = with nothing after. Unencoded, pairs (a,1),
            // ("",2), (b,null) give a=1&b=, or a=1&=2&b= with keepEmpty.
            if(StringUtil.isEmpty(pair.getName()) && !keepEmpty)
                continue;
            if(query.length() > 0)
                query.append('&');
            query.append(encodeQueryPart(pair.getName(), encode, oauth1Encoding)).append('=').append(encodeQueryPart(pair.getValue(), encode, oauth1Encoding));
        }
        return query.toString();
    }

    private static String encodeQueryPart(String s, boolean encode, boolean oauth1Encoding)
    {
        if(s == null)
            return "";
        if(!encode)
            return s;
        return oauth1Encoding ? StringUtil.encodeOAuth(s) : StringUtil.urlEncode(s);
    }
}
