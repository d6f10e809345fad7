/*
 * Adapts the generic JDBC driver base to Access databases reached through an ODBC bridge.
 * Connection URLs are built from the Driver and DBQ settings under the jdbc:odbc: prefix, and
 * getProperties strips that prefix again before parsing. The metadata methods present one fixed
 * catalog, CData, with one schema, Access. When asking JDBC for tables, columns and indexes they
 * pass catalog and schema as null. Table copies and updates are generated Access SQL run through
 * execute. getTypeInfo, mapSqlType, convertValue and readValue adjust how types and values cross
 * between JDBC and the database.
 */
package EvneVel;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AccessDriver extends JdbcDriverBase
{
    /**
     * The single URL prefix: buildConnectionUrl prepends it and getProperties removes it, so both
     * sides agree on the same text.
     */
    private final static String[] urlPrefixes = new String[] {"jdbc:odbc:"};

    public AccessDriver (DriverMetadata metaData)
    {
        super (metaData);
    }

    @Override
    public SyntaxConfig getSyntaxConfig() {
        // Built on the first call and cached in the inherited syntaxConfig field, so later calls
        // return the same object; fileProperties lists dbq, the same key buildConnectionUrl reads
        // as DBQ.
        if (syntaxConfig == null) {
            syntaxConfig = new SyntaxConfig();
            // The accepted statement kinds are DDL and write kinds, including the three bulk
            // variants.
            syntaxConfig.statementTypes = new String[] {
                    "CREATE",
                    "DROP", "INSERT", "UPDATE", "DELETE", "MERGE",
                    "BULKINSERT", "BULKUPDATE", "BULKDELETE"};
            syntaxConfig.fileProperties = new String[] {"dbq"};
            syntaxConfig.fileBased = true;
        }

        return syntaxConfig;
    }

    @Override
    public CatalogEntry[] getCatalogs2() throws Exception
    {
        // A live connection is required even though the answer is fixed: one catalog named CData
        // with a null second argument.
        ensureConnected(); // ensure - connection

        log ("Invoking getCatalogs()", 5);
        log ("Single Catalog:CData", 5);
        return new CatalogEntry[] {new CatalogEntry("CData", null)};
    }

    @Override
    public NameMapping[] getSchemas2(String catalogPattern) throws Exception
    {
        ensureConnected(); // ensure - connection

        log (StringUtil.format ("Invoking getSchemas({0})", new String[] {catalogPattern}), 5);
        // A null pattern or CData in any letter case yields the one schema; any other pattern
        // yields an empty array. For example, cdata gives CData/Access, while Sales gives none.
        if (catalogPattern != null && !StringUtil.equalsIgnoreCase (catalogPattern, "CData"))
            return new NameMapping[0];

        log (StringUtil.format ("Single Schema. Catalog:{0}, Schema:{1}", new String[] {"CData", getDefaultSchema ()}), 5);
        return new NameMapping[] {new NameMapping ("CData", getDefaultSchema (), null)};
    }

    @Override
    public ColumnDefinition adjustColumnDefinition(ColumnSpec column, DbTable dbtable, Capabilities capabilities) throws Exception {
        // All changes below are made on the object returned by capabilities.copy(), and that
        // object, not the argument, is what reaches the base method.
        Capabilities effective = capabilities.copy();
        // Bit 32 (0x20) is tested and then cleared; each feature switched off here is reported at
        // level 2 under the driver category for this source.
        if (effective.hasFlag(32)) {
            effective.flags &= ~0x20;
            report(
                2,
                LogCategories.DRIVER.withSource(getSourceName()),
                "The column type alteration is disabled.");
        }
        // Same pattern for bit 16 (0x10): tested, cleared, reported.
        if (effective.hasFlag(16)) {
            effective.flags &= ~0x10;
            report(
                2,
                LogCategories.DRIVER.withSource(getSourceName()),
                "The column size alteration is disabled.");
        }
        // Any non-zero rowsBackupMode is forced to 0 before delegating, with its own report.
        if (effective.rowsBackupMode != 0) {
            effective.rowsBackupMode = 0;
            report(
                2,
                LogCategories.DRIVER.withSource(getSourceName()),
                "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.");
        }
        return super.adjustColumnDefinition(column, dbtable, effective);
    }

    @Override
    public DbTable copyTable(DbTable oldDbTable, DbTable oldTypeMirror, boolean dropExisting, Capabilities capabilities) throws Exception {
        
        // The new table takes catalog, schema and name from oldTypeMirror after normalizeName,
        // while the structure is copied from oldDbTable; both become qualified names for the SQL
        // text.
        String newName = normalizeName(oldTypeMirror.getName());
        DbTable newDbTable = DbTable.builder(normalizeName(oldTypeMirror.getCatalog()), normalizeName(oldTypeMirror.getSchema()), newName).build();
        String tableName = qualifiedName(newDbTable);
        String sourceTable = qualifiedName(oldDbTable);

        // The drop happens only when requested and when getColumns2 finds at least one column
        // under the new name, which serves as the existence test.
        if (dropExisting) {
            if (getColumns2(newDbTable.getCatalog(), newDbTable.getSchema(), newDbTable.getName(), null).length > 0) {
                // A failed DROP is logged at level 5 and swallowed, so SELECT INTO still runs and
                // any resulting error surfaces from it instead.
                try {
                    String sql = StringUtil.format("DROP TABLE {0}", new String[] {tableName});
                    SqlStatement statement = new SqlStatement(sql, null, StatementKind.UNKNOWN);
                    execute(new StatementEntry(statement, 1), null, 0);
                } catch (Exception e) {
                    log(StringUtil.getErrorMessage(e) == null ? StringUtil.format("Dropping '{0}' table is failed. {1}", new String[] { tableName, null}) : StringUtil.format("Dropping '{0}' table is failed. {1}", new String[] { tableName, StringUtil.getErrorMessage(e)}), 5);
                }
            }
        }
        // creates an empty table with the structure of the source table
        String sql = StringUtil.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", new String[] {tableName, sourceTable});
        // The returned DbTable is the one built from the normalized names above, not read back
        // from the database.
        SqlStatement statement = new SqlStatement(sql, null, StatementKind.UNKNOWN);
        execute(new StatementEntry(statement, 1), null, 0);
        return newDbTable;
    }

    @Override
    public void updateFromTable(DbTable targetDBTable, DbTable sourceDBTable, Capabilities capabilities) throws Exception {
        String sourceName = normalizeName(sourceDBTable.getName());
        DbTable sourceTable = DbTable.builder(normalizeName(sourceDBTable.getCatalog()), normalizeName(sourceDBTable.getSchema()), sourceName).build();
        String sourceTableName = qualifiedName(sourceDBTable);

        // Columns are read from the target table, so only its columns are written; their positions
        // become the key indexes passed to the statement builder.
        ColumnMetadata[] targetColumns = this.getColumns2(targetDBTable.getCatalog(), targetDBTable.getSchema(), targetDBTable.getName(), null);
        // cols keeps every target column in metadata order, and keys holds the positions that
        // ColumnRules.isKeyColumn accepts under the given capabilities. For example, columns (ID,
        // Name, Price) with ID as the key give keys [0].
        List<String> cols = new ArrayList<String>();
        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0, n = targetColumns.length; i < n; i++) {
            ColumnMetadata col=targetColumns[i];
            cols.add(col.getName());
            if (ColumnRules.isKeyColumn(col, capabilities))
                keys.add(i);
        }
        // The boxed positions are copied into an int array, the form buildUpdateStatement takes.
        int[] indexes = new int[keys.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = keys.get(i);
        }
        String sql = buildUpdateStatement(sourceTableName, qualifiedName(targetDBTable), cols, indexes);
        SqlStatement statement = new SqlStatement(sql, null, StatementKind.UNKNOWN);
        execute(new StatementEntry(statement, 1), null, 0);
    }

    /**
     * Builds one Access UPDATE over a RIGHT JOIN, with the first argument aliased A and the second
     * B. The ON clause ANDs A.col=B.col for each key position, and SET assigns A.col=B.col for
     * every column, each name passed through quoteIdentifier. For cols (ID, Name) with keyPos [0],
     * the text is UPDATE src AS A RIGHT JOIN tgt AS B ON (A.ID=B.ID) SET A.ID=B.ID,A.Name=B.Name.
     */
    private String buildUpdateStatement(String source, String target, List<String> cols, int[] keyPos) {
        StringBuilder keyFilter = new StringBuilder();
        StringBuilder update1 = new StringBuilder();
        StringBuilder update2 = new StringBuilder();
        StringBuilder col = new StringBuilder();
        for (int i = 0; i < cols.size(); i++) {
            String column = cols.get(i);
            if (col.length() > 0)
                col.append(",");
            col.append(quoteIdentifier(column));
            // Every key position is compared against i, so a position listed twice adds its
            // equality twice, and a position outside the column range adds nothing.
            for (int c = 0; c < keyPos.length; c++) {
                if (keyPos[c] == i) {
                    if (keyFilter.length() > 0) {
                        keyFilter.append(" AND ");
                    }
                    keyFilter.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
                }
            }
            if (update1.length() > 0)
                update1.append(",");
            update1.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
            if (update2.length() > 0)
                update2.append(",");
            update2.append("B.").append(quoteIdentifier(column));
        }
        // SET is appended only when at least one column exists.
        return "UPDATE " + source + " AS A RIGHT JOIN " + target + " AS B ON (" + keyFilter.toString() + ")" + (update1.length() > 0 ? " SET " + update1.toString() : "");
    }

    @Override
    public ColumnMetadata[] getColumns2(String catalogNmPattern, String schemaNmPattern, String tblName, String colNmPattern) throws Exception {
        // Only tblName reaches the JDBC calls; catalog and schema go to JDBC as null, and the two
        // patterns are handed only to readColumns.
        ensureConnected();
        log(StringUtil.format("Invoking getColumns({0}, {1}, {2})", new String[] {catalogNmPattern, schemaNmPattern, tblName}), 2);
        // Index columns are fetched first so that readColumns receives them together with the
        // column rows.
        List<String> indexColumns = getIndexColumns(null, null, tblName);
        return readColumns(new ResultSetWrapper(connection.getMetaData().getColumns(null, null, tblName, null)), indexColumns, catalogNmPattern, schemaNmPattern, tblName);
    }

    @Override
    List<String> getIndexColumns(String catalog_pattern, String schema_pattern, String table) throws Exception {
        List<String> idxCols = new ArrayList<String>();
        ResultSet rs = null;
        try {
            rs = connection.getMetaData().getIndexInfo(null, null, table, true, true);
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                // JDBC index rows of type tableIndexStatistic carry no COLUMN_NAME, so null names
                // are skipped instead of added.
                if (columnName == null) {
                    continue;
                }
                idxCols.add(columnName);
            }
        } finally {
            // Errors from close are ignored so that they do not replace the result or an exception
            // already thrown from the loop.
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
            }
        }
        return idxCols;
    }

    @Override
	protected Table[] getTables2(String cataloguePattern, String schemaPattern, String tableTypes, boolean isTable) throws Exception {
        // Catalog and schema go to JDBC as null, and the type filter is TABLE or VIEW, chosen by
        // isTable alone; the two patterns only reach readTables.
        return readTables(new ResultSetWrapper(connection.getMetaData().getTables(null, null, tableTypes
        	, new String[] { isTable ? "TABLE" : "VIEW"})), cataloguePattern, schemaPattern, isTable);
    }

    @Override
    public String getDefaultSchema ()
    {
        // The fixed schema name, returned by getSchemas2 and by getSchemaNameFromResult for every
        // row.
        return "Access";
    }

    @Override
    protected String buildConnectionUrl (HashMap<String, String> data) throws Exception
    {
        StringBuffer SBDSN = new StringBuffer ();

        String strConnectData = null;
        strConnectData = data.get("Driver");
        // Driver is checked before DBQ, so when both are missing the Driver error is the one
        // thrown. With Driver=D and DBQ=f, the URL is jdbc:odbc:Driver=D;DBQ=f; and no other key
        // of data is copied in.
        if (StringUtil.isEmpty(strConnectData)) {
            throw new QueryException("Access", "You must provide a driver to connect access.");
        }

        SBDSN.append (urlPrefixes[0]);
        SBDSN.append ("Driver=").append(strConnectData).append(";");
        strConnectData = data.get("DBQ");
        if (strConnectData != null && strConnectData.length() > 0) {
            SBDSN.append("DBQ=").append(strConnectData).append(";");
        } else {
            throw new QueryException("Access", "You must provide a DBQ to connect access.");
        }

        return SBDSN.toString ();
    }

    @Override
    protected DbConnection createConnection (String connectUrl, String user, HashMap<String, String> configData) throws Exception
    {
        // The connection is built from the URL and a new quoter from createQuoter.
        return new OdbcConnection (connectUrl, createQuoter());
    }


    @Override
    protected MetadataHelper newMetadataHelper ()
    {
        return  new MetadataHelper (this, false, false);
    }

    @Override
    protected String getCatalogNameFromResult(ResultSetWrapper result)
            throws Exception {
        // Every row maps to catalog CData whatever it holds, matching the single catalog from
        // getCatalogs2.
        return "CData";
    }

    @Override
    protected String getSchemaNameFromResult(ResultSetWrapper result)
            throws Exception {
        return getDefaultSchema();
    }

    @Override
    protected String getIdentityQuery(String catalogName, String schemaName, String tableName, String columnName) throws Exception {
        // The template names the column, argument 1.
        return StringUtil.format("SELECT @@Identity AS {1}", new String[] { catalogName, columnName });
    }

    @Override
    protected int normalizeType(int localType)
    {
        // The switch has only a default branch, so every local type is returned as it came in.
        switch(localType)
        {
            default : return localType;
        }
    }

    @Override
    public Object convertValue (Object sourceValue, int columnType, int blankBehaviour) throws Exception
    {
        // Null returns null before any conversion; only Timestamp values get the year check, and
        // everything else goes straight to the base conversion.
        if(sourceValue==null){
            return null;
        } else if(sourceValue instanceof Timestamp){
            //check sourceValue is before 1753
            Calendar calendar = Calendar.getInstance();
            // clear() followed by setTimeInMillis gives the year of that instant in the default
            // time zone of Calendar.getInstance().
            calendar.clear();
            calendar.setTimeInMillis(((Timestamp) sourceValue).getTime());
            // Years before 1753 are rejected: bit 1 of blankBehaviour turns the value into null,
            // otherwise a ConversionException is thrown. For example, a timestamp in 1700 with
            // blankBehaviour 1 gives null, and with 0 it throws.
            if(calendar.get(Calendar.YEAR) < 1753){
                if((blankBehaviour & 1) > 0)
                    return null;
                else
                    throw new ConversionException(MessageFormatter.format("Value [{0}] does not fall within the expected range,", sourceValue.toString()));
            }
        }
        return super.convertValue(sourceValue, columnType, blankBehaviour);
    }

    /**
     * Leaves the statement as given; fetchSize is not applied to it.
     */
    @Override
    public void configureStatement(Statement s, int fetchSize) throws Exception
    {
    }

	@Override
	public SqlQuoter createQuoter() {
        // The quoter uses the [%s] pattern, the ? marker and five boolean options;
        // createConnection passes a fresh instance to each OdbcConnection.
        return new SqlQuoter("[%s]", "?", false, true, false, false, false);
    }
    
    @Override
    protected DatabaseInfo getDatabaseInfo() {
            return (OdbcDatabaseInfo) super.getDatabaseInfo();
    }

    @Override
    protected int mapSqlType(int sqlType) {
        // Remaps three JDBC types before the base mapping: NUMERIC to DECIMAL, BIT to BOOLEAN and
        // REAL to FLOAT. All other types go to super.mapSqlType.
        if (Types.NUMERIC == sqlType) {
            return Types.DECIMAL;
        } else if (Types.BIT == sqlType) {
            return Types.BOOLEAN;
        } else if (Types.REAL == sqlType) {
            return Types.FLOAT;
        } else {
        	return super.mapSqlType(sqlType);
        }
    }

	@Override
	protected Vector getTypeInfo() {
        // Builds a new Vector on each call with one TypeInfo per JDBC type and size. Several JDBC
        // types share one Access name: DATE, TIME and TIMESTAMP all create DATETIME, and BINARY
        // and VARBINARY both create LONGBINARY.
        Vector types = new Vector();
        TypeInfo tfvt = new TypeInfo();
        
        // Types.VARCHAR has two entries, VARCHAR at precision 255 and LONGTEXT at
        // Integer.MAX_VALUE; Types.CHAR repeats the same pair below.
        tfvt.typeName = "VARCHAR";
        tfvt.sqlType = Types.VARCHAR;
        tfvt.precision = 255;
        tfvt.createName = "VARCHAR";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "VARCHAR";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "LONGTEXT";
        tfvt.sqlType = Types.VARCHAR;
        tfvt.precision = Integer.MAX_VALUE;
        tfvt.createName = "LONGTEXT";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "VARCHAR";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
        
        tfvt = new TypeInfo();
        tfvt.typeName = "VARCHAR";
        tfvt.sqlType = Types.CHAR;
        tfvt.precision = 255;
        tfvt.createName = "VARCHAR";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "CHAR";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "LONGTEXT";
        // This is the only entry that sets secondarySqlType, tying the CHAR-typed LONGTEXT to
        // VARCHAR as well.
        tfvt.secondarySqlType = Types.VARCHAR;
        tfvt.sqlType = Types.CHAR;
        tfvt.precision = Integer.MAX_VALUE;
        tfvt.createName = "LONGTEXT";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "CHAR";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "BIT";
        // BIT is listed under Types.BOOLEAN, the type that mapSqlType turns BIT into.
        tfvt.sqlType = Types.BOOLEAN;
        tfvt.precision = 1;
        tfvt.createName = "BIT";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "BIT";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "LONGBINARY";
        tfvt.sqlType = Types.BINARY;
        tfvt.precision = Integer.MAX_VALUE;
        tfvt.createName = "LONGBINARY";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "BINARY";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "LONGBINARY";
        tfvt.sqlType = Types.VARBINARY;
        tfvt.precision = Integer.MAX_VALUE;
        tfvt.createName = "LONGBINARY";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "VARBINARY";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
               
        tfvt = new TypeInfo();
        tfvt.typeName = "LONG";
        // LONG is listed for both BIGINT and, in the next entry, INTEGER, each with precision 19.
        tfvt.sqlType = Types.BIGINT;
        tfvt.precision = 19;
        tfvt.createName = "LONG";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "BIGINT";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
        
        tfvt = new TypeInfo();
        tfvt.typeName = "LONG";
        tfvt.sqlType = Types.INTEGER;
        tfvt.precision = 19;
        tfvt.createName = "LONG";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "INTEGER";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "SHORT";
        tfvt.sqlType = Types.SMALLINT;
        tfvt.precision = 5;
        tfvt.createName = "SHORT";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "SMALLINT";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
        
        tfvt = new TypeInfo();
        tfvt.typeName = "SINGLE";
        // SINGLE is the entry for Types.FLOAT, which mapSqlType also returns for REAL.
        tfvt.sqlType = Types.FLOAT;
        tfvt.precision = 24;
        tfvt.createName = "SINGLE";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "FLOAT";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
               
        tfvt = new TypeInfo();
        tfvt.typeName = "DOUBLE";
        tfvt.sqlType = Types.DOUBLE;
        tfvt.precision = 53;
        tfvt.createName = "DOUBLE";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "DOUBLE";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
        
        tfvt = new TypeInfo();
        tfvt.typeName = "CURRENCY";
        // CURRENCY is the entry for Types.DECIMAL, which mapSqlType also returns for NUMERIC.
        tfvt.sqlType = Types.DECIMAL;
        tfvt.precision = 53;
        tfvt.createName = "CURRENCY";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "DECIMAL";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);
               
        tfvt = new TypeInfo();
        tfvt.typeName = "DATETIME";
        tfvt.sqlType = Types.DATE;
        tfvt.precision = 8;
        tfvt.createName = "DATETIME";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "DATE";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "DATETIME";
        tfvt.sqlType = Types.TIME;
        tfvt.precision = 8;
        tfvt.createName = "DATETIME";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "TIME";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        tfvt = new TypeInfo();
        tfvt.typeName = "DATETIME";
        tfvt.sqlType = Types.TIMESTAMP;
        tfvt.precision = 8;
        tfvt.createName = "DATETIME";
        tfvt.aliases = null;
        tfvt.jdbcTypeName = "TIMESTAMP";
        tfvt.nullable = true;
        tfvt.searchable = true;
        tfvt.literalPrefix = null;
        tfvt.literalSuffix = null;
        types.add(tfvt);

        return types;
	}

	@Override
	protected Hashtable getProperties(String connectionUrl) throws Exception {
		// Removes jdbc:odbc: so that ConfigParser sees the Driver=...;DBQ=...; text in the form
		// buildConnectionUrl produces.
		connectionUrl = stripPrefix(connectionUrl, urlPrefixes);
		return ConfigParser.parseProperties(connectionUrl);
	}

    @Override
    protected Object readValue(ResultSet rs, int index, int type) throws Exception {
        // Timestamps are read with the inherited timestampReadType instead of TIMESTAMP; every
        // other type is read as requested.
        if (type == Types.TIMESTAMP)
            return super.readValue(rs, index, this.timestampReadType);
        return super.readValue(rs, index, type);
    }

	/**
	 * True only for a non-empty driver string that contains sqlite or
	 * sun.jdbc.odbc.JdbcOdbcDriver, compared case-insensitively. Because && binds tighter than ||,
	 * the negated part reads empty OR neither substring. For example, sun.jdbc.odbc.JdbcOdbcDriver
	 * gives true and an empty string gives false.
	 */
	public static boolean isAccessDriver(String driver) {
		return !(StringUtil.isEmpty(driver) || !StringUtil.containsIgnoreCase(driver, "sqlite") 
			&& !StringUtil.containsIgnoreCase(driver, "sun.jdbc.odbc.JdbcOdbcDriver"));
	}
}
