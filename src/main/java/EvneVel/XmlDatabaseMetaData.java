/*
 * Answers JDBC metadata questions for an XmlConnection. Table, column, catalog, schema and
 * primary-key listings start from sys_tables rows fetched through the private tables helper.
 * Procedure listings read sys_sps and sys_spparams through the private rows helper. Every listing
 * filters names with like, builds a list of Object[] rows in the same order as a column-name
 * array, and wraps both in an XmlResultSet. Each listing asks the connection again rather than
 * keeping results in this object, and a QueryException from the connection reaches callers as an
 * SQLException. Driver identity, quoting and transaction answers are constants, and most other
 * capability questions throw through XmlDriver.unsupported.
 */
package EvneVel;

import java.sql.*;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What the driver tells of itself and its connection.
 */
public class XmlDatabaseMetaData implements DatabaseMetaData
{
    /**
     * The only state this object holds; every listing and the URL, user and read-only answers go
     * through it.
     */
    private final XmlConnection connection;

    /**
     * Stores the connection as given; later calls depend on it, since nothing here checks it for
     * null.
     */
    public XmlDatabaseMetaData(XmlConnection connection)
    {
        this.connection = connection;
    }

    /**
     * Returns the same connection this metadata was built for, so callers can get back from
     * metadata to their connection.
     */
    @Override
    public Connection getConnection()
    {
        return connection;
    }

    @Override
    public String getURL()
    {
        return connection.getURL();
    }

    /**
     * The user name is looked up under the key "User" in the connection's configuration, not from
     * the URL.
     */
    @Override
    public String getUserName()
    {
        return connection.getConfiguration().get("User");
    }

    @Override
    public String getDatabaseProductName()
    {
        return "XML";
    }

    /**
     * Reuses the driver version string, so product and driver versions always read the same.
     */
    @Override
    public String getDatabaseProductVersion()
    {
        return getDriverVersion();
    }

    /**
     * Gives the fully qualified class name of XmlDriver, i.e. "EvneVel.XmlDriver".
     */
    @Override
    public String getDriverName()
    {
        return XmlDriver.class.getName();
    }

    /**
     * Joins the two version constants with a dot; with a major of 1 and a minor of 2 the string is
     * "1.2".
     */
    @Override
    public String getDriverVersion()
    {
        return XmlDriver.MAJOR_VERSION + "." + XmlDriver.MINOR_VERSION;
    }

    @Override
    public int getDriverMajorVersion()
    {
        return XmlDriver.MAJOR_VERSION;
    }

    @Override
    public int getDriverMinorVersion()
    {
        return XmlDriver.MINOR_VERSION;
    }

    /**
     * A double quote is what callers should wrap identifiers in when building SQL for this driver.
     */
    @Override
    public String getIdentifierQuoteString()
    {
        return "\"";
    }

    /**
     * Passes the connection's own read-only flag through.
     */
    @Override
    public boolean isReadOnly()
    {
        return connection.isReadOnly();
    }

    /**
     * The tables sys_tables lists, whose names match the pattern.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        // Rows are collected in the order sys_tables yields its matching tables, which becomes the
        // result order.
        List<Object[]> rows = new ArrayList<Object[]>();
        // The name filter is applied inside tables, so only the type filter is left to this loop.
        for(AttributeRow t : tables(tableNamePattern))
        {
            // A null types array accepts every table; otherwise TableType must equal one of the
            // requested entries exactly, as List.contains compares with equals, so "table" does
            // not match "TABLE".
            String type = XmlConnection.value(t, "TableType");
            if(types == null || java.util.Arrays.asList(types).contains(type))
                rows.add(new Object[] {XmlConnection.value(t, "BaseCatalogName"), XmlConnection.value(t, "BaseSchemaName"), XmlConnection.value(t, "TableName"), type, null, null, null, null, null, null});
        }
        // The ten column names follow the JDBC getTables layout; REMARKS through REF_GENERATION
        // are always null here.
        return new XmlResultSet(null, new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, rows);
    }

    /**
     * Only "TABLE" is offered, so a caller that asks getTables for exactly the listed types gets
     * just tables whose TableType is "TABLE".
     */
    @Override
    public ResultSet getTableTypes()
    {
        List<Object[]> rows = new ArrayList<Object[]>();
        rows.add(new Object[] {"TABLE"});
        return new XmlResultSet(null, new String[] {"TABLE_TYPE"}, rows);
    }

    /**
     * The columns sys_tablecolumns lists for each table whose name matches, whose names match the
     * column pattern.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        // The try wraps the whole loop because connection.rows for sys_tablecolumns can throw
        // QueryException, which must surface as an SQLException.
        List<Object[]> rows = new ArrayList<Object[]>();
        try
        {
            for(AttributeRow t : tables(tableNamePattern))
            {
                // The table name is kept aside because it is both the filter for sys_tablecolumns
                // and the TABLE_NAME value of each row.
                String table = XmlConnection.value(t, "TableName");
                // Restarts at zero for each table so ORDINAL_POSITION numbers columns within one
                // table.
                int position = 0;
                // Asks for the sys_tablecolumns rows with a filter map of TableName to this table;
                // the order they come back in sets the ordinal positions.
                for(AttributeRow c : connection.rows("sys_tablecolumns", Collections.singletonMap("TableName", table), 0))
                {
                    String name = XmlConnection.value(c, "ColumnName");
                    // Counted before the pattern test, so ORDINAL_POSITION is the place among all
                    // the table's columns: with columns A, B, C and pattern "C", the one row
                    // reports position 3, not 1.
                    position++;
                    if(!like(name, columnNamePattern))
                        continue;
                    // SystemDataType is mapped to a java.sql.Types code, and TYPE_NAME is the
                    // JDBCType name for that code.
                    int type = DataTypes.getType(XmlConnection.value(c, "SystemDataType"));
                    // Every column is reported with columnNullable and IS_NULLABLE "YES", a radix
                    // of 10, and "NO" for auto-increment and generated.
                    rows.add(new Object[] {XmlConnection.value(t, "BaseCatalogName"), XmlConnection.value(t, "BaseSchemaName"), table, name, type,
                        JDBCType.valueOf(type).getName(), null, null, null, 10, columnNullable, XmlConnection.value(c, "Description"), null, null, null, null,
                        position, "YES", null, null, null, null, "NO", "NO"});
                }
            }
        }
        catch(QueryException ex)
        {
            throw XmlDriver.toSQLException(ex);
        }
        // The 24 names follow the JDBC getColumns layout; each row built above must keep exactly
        // this order and count.
        return new XmlResultSet(null, new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
            "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
            "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
            "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"}, rows);
    }

    /**
     * Shared by getTables, getColumns, getCatalogs, getSchemas and getPrimaryKeys; reads every
     * sys_tables row with an empty filter map, then keeps those whose TableName passes like, so a
     * null pattern keeps them all.
     */
    private List<AttributeRow> tables(String tableNamePattern)
        throws SQLException
    {
        List<AttributeRow> result = new ArrayList<AttributeRow>();
        try
        {
            for(AttributeRow t : connection.rows("sys_tables", Collections.<String, String>emptyMap(), 0))
                if(like(XmlConnection.value(t, "TableName"), tableNamePattern))
                    result.add(t);
        }
        catch(QueryException ex)
        {
            // Converted here so callers of this helper only have to deal with SQLException.
            throw XmlDriver.toSQLException(ex);
        }
        return result;
    }

    /**
     * The catalogs getTables reports.
     */
    @Override
    public ResultSet getCatalogs()
        throws SQLException
    {
        // Catalogs come from the tables' BaseCatalogName values, not from a separate catalog list.
        List<Object[]> rows = new ArrayList<Object[]>();
        // Skips tables with no catalog and keeps only the first occurrence of each name by a
        // linear scan, so results stay in first-seen order: catalogs A, B, A yield rows A, B.
        for(AttributeRow t : tables(null))
            if(XmlConnection.value(t, "BaseCatalogName") != null && rows.stream().noneMatch(r -> r[0].equals(XmlConnection.value(t, "BaseCatalogName"))))
                rows.add(new Object[] {XmlConnection.value(t, "BaseCatalogName")});
        return new XmlResultSet(null, new String[] {"TABLE_CAT"}, rows);
    }

    @Override
    public ResultSet getSchemas()
        throws SQLException
    {
        // Null catalog and null pattern mean every schema of every catalog.
        return getSchemas(null, null);
    }

    /**
     * The schemas getTables reports in the catalog, whose names match the pattern.
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern)
        throws SQLException
    {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Passing null to tables reads all tables; the schema filter is applied per row below
        // instead.
        for(AttributeRow t : tables(null))
        {
            // Column order is schema first, then catalog, matching TABLE_SCHEM, TABLE_CATALOG in
            // the result.
            Object[] row = {XmlConnection.value(t, "BaseSchemaName"), XmlConnection.value(t, "BaseCatalogName")};
            // Keeps a row only when it has a schema, its catalog equals the given one (or none is
            // given), the schema passes like, and the same pair is not already present; so schema
            // S under catalogs A and B gives two rows, but S repeated under A gives one.
            if(row[0] != null && (catalog == null || catalog.equals(row[1])) && like((String) row[0], schemaPattern) && rows.stream().noneMatch(r -> java.util.Arrays.equals(r, row)))
                rows.add(row);
        }
        return new XmlResultSet(null, new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, rows);
    }

    /**
     * The key columns of each table whose name matches, by column name: as the table's script
     * declares them, else as sys_tablecolumns lists them (IsKey).
     */
    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
        throws SQLException
    {
        // The table argument is treated as a LIKE pattern through tables, so "%" lists keys for
        // every table.
        List<Object[]> rows = new ArrayList<Object[]>();
        try
        {
            for(AttributeRow t : tables(table))
            {
                // KEY_SEQ restarts at 1 for each table and counts only key columns, so non-key
                // columns between them leave no gaps.
                int sequence = 0;
                // ResultCache.columnInfo maps column names to string arrays; the second element
                // holds the key flag, and the map's iteration order sets the key sequence.
                for(Map.Entry<String, String[]> c : ResultCache.columnInfo(connection, XmlConnection.value(t, "TableName")).entrySet())
                    if(StringUtil.toBoolean(c.getValue()[1], false))
                        rows.add(new Object[] {XmlConnection.value(t, "BaseCatalogName"), XmlConnection.value(t, "BaseSchemaName"), XmlConnection.value(t, "TableName"), c.getKey(), ++sequence, null});
            }
        }
        catch(QueryException ex)
        {
            throw XmlDriver.toSQLException(ex);
        }
        // PK_NAME is always null, as no key name is built.
        return new XmlResultSet(null, new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"}, rows);
    }

    /**
     * The procedures sys_sps lists, whose names match the pattern.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        // Reads every sys_sps row; procedures have no catalog or schema, so those arguments play
        // no part.
        List<Object[]> rows = new ArrayList<Object[]>();
        // Each matching procedure is reported as procedureReturnsResult, with its own name reused
        // as SPECIFIC_NAME.
        for(AttributeRow p : rows("sys_sps"))
            if(like(XmlConnection.value(p, "ProcedureName"), procedureNamePattern))
                rows.add(new Object[] {null, null, XmlConnection.value(p, "ProcedureName"), null, null, null, XmlConnection.value(p, "Description"), procedureReturnsResult, XmlConnection.value(p, "ProcedureName")});
        return new XmlResultSet(null, new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME"}, rows);
    }

    /**
     * The parameters and result columns sys_spparams lists for each procedure whose name matches,
     * whose names match the column pattern; their position is their place in the procedure's list.
     */
    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        // procedure and position carry over between loop passes to number parameters within each
        // procedure.
        List<Object[]> rows = new ArrayList<Object[]>();
        String procedure = null;
        int position = 0;
        // Rows are read in sys_spparams order, which must keep each procedure's entries next to
        // each other for the numbering below to hold.
        for(AttributeRow p : rows("sys_spparams"))
        {
            String name = XmlConnection.value(p, "ProcedureName");
            // Position goes up while the same procedure name repeats and resets to 1 when it
            // changes; rows P1.a, P1.b, P2.x get 1, 2, 1, and a P1 row appearing again after P2
            // would start at 1.
            position = name.equals(procedure) ? position + 1 : 1;
            // Updated before the filter so numbering still counts rows that are skipped.
            procedure = name;
            // Both the procedure and column name must pass like; a skipped row still used up its
            // position, so matching only P1.b reports 2.
            if(!like(name, procedureNamePattern) || !like(XmlConnection.value(p, "ColumnName"), columnNamePattern))
                continue;
            // Direction "IN" maps to procedureColumnIn and "RESULT_COLUMN" to
            // procedureColumnResult, ignoring case; any other value, including a missing one,
            // becomes procedureColumnUnknown.
            String direction = XmlConnection.value(p, "Direction");
            int type = DataTypes.getType(XmlConnection.value(p, "DataType"));
            // One flag drives both NULLABLE and IS_NULLABLE so the two columns always agree.
            boolean nullable = StringUtil.toBoolean(XmlConnection.value(p, "IsNullable"), true);
            rows.add(new Object[] {null, null, name, XmlConnection.value(p, "ColumnName"),
                "IN".equalsIgnoreCase(direction) ? procedureColumnIn : "RESULT_COLUMN".equalsIgnoreCase(direction) ? procedureColumnResult : procedureColumnUnknown,
                type, JDBCType.valueOf(type).getName(), null, null, null, 10, nullable ? procedureNullable : procedureNoNulls, XmlConnection.value(p, "Description"),
                null, null, null, null, position, nullable ? "YES" : "NO", name});
        }
        // The 20 names follow the JDBC getProcedureColumns layout; PRECISION, LENGTH and SCALE are
        // always null and RADIX is 10.
        return new XmlResultSet(null, new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
            "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
            "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"}, rows);
    }

    /**
     * Reads a whole system table with an empty filter map, for listings that filter in memory
     * afterwards.
     */
    private List<AttributeRow> rows(String table)
        throws SQLException
    {
        try
        {
            return connection.rows(table, Collections.<String, String>emptyMap(), 0);
        }
        catch(QueryException ex)
        {
            // Wrapped so getProcedures and getProcedureColumns see only SQLException.
            throw XmlDriver.toSQLException(ex);
        }
    }

    /**
     * SQL LIKE matching without regard to case: % for any run of characters, _ for one; a null
     * pattern matches everything.
     */
    static boolean like(String value, String pattern)
    {
        // Checked first so a null pattern matches even a null value.
        if(pattern == null)
            return true;
        // Turns % into * and _ into ? for Wildcards.matches; "ORD%" becomes "ORD*" and "A_C"
        // becomes "A?C". A null value matches no non-null pattern.
        return value != null && Wildcards.matches(value, pattern.replace('%', '*').replace('_', '?'));
    }

    /**
     * No characters beyond the usual ones are declared for unquoted names.
     */
    @Override
    public String getExtraNameCharacters()
    {
        return "";
    }

    /**
     * Agrees with the isolation level below: no transactions, so TRANSACTION_NONE.
     */
    @Override
    public boolean supportsTransactions()
    {
        return false;
    }

    @Override
    public int getDefaultTransactionIsolation()
    {
        return Connection.TRANSACTION_NONE;
    }

    /**
     * Each of these throws the exception XmlDriver.unsupported builds from the method's name, so
     * callers learn which question has no answer.
     */
    public boolean allProceduresAreCallable() throws SQLException { throw XmlDriver.unsupported("allProceduresAreCallable"); }
    public boolean allTablesAreSelectable() throws SQLException { throw XmlDriver.unsupported("allTablesAreSelectable"); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw XmlDriver.unsupported("autoCommitFailureClosesAllResultSets"); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw XmlDriver.unsupported("dataDefinitionCausesTransactionCommit"); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw XmlDriver.unsupported("dataDefinitionIgnoredInTransactions"); }
    public boolean deletesAreDetected(int type) throws SQLException { throw XmlDriver.unsupported("deletesAreDetected"); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw XmlDriver.unsupported("doesMaxRowSizeIncludeBlobs"); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw XmlDriver.unsupported("generatedKeyAlwaysReturned"); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw XmlDriver.unsupported("getAttributes"); }
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw XmlDriver.unsupported("getBestRowIdentifier"); }
    /**
     * Separator and terms are fixed strings and, unlike their neighbours, never throw.
     */
    public String getCatalogSeparator() { return "."; }
    public String getCatalogTerm() { return "catalog"; }
    public ResultSet getClientInfoProperties() throws SQLException { throw XmlDriver.unsupported("getClientInfoProperties"); }
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw XmlDriver.unsupported("getColumnPrivileges"); }
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw XmlDriver.unsupported("getCrossReference"); }
    /**
     * Only the driver version is available; the database's own major and minor numbers are not
     * answered.
     */
    public int getDatabaseMajorVersion() throws SQLException { throw XmlDriver.unsupported("getDatabaseMajorVersion"); }
    public int getDatabaseMinorVersion() throws SQLException { throw XmlDriver.unsupported("getDatabaseMinorVersion"); }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw XmlDriver.unsupported("getExportedKeys"); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw XmlDriver.unsupported("getFunctionColumns"); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw XmlDriver.unsupported("getFunctions"); }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw XmlDriver.unsupported("getImportedKeys"); }
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw XmlDriver.unsupported("getIndexInfo"); }
    /**
     * The JDBC version numbers are not answered either, even though the class implements the
     * interface.
     */
    public int getJDBCMajorVersion() throws SQLException { throw XmlDriver.unsupported("getJDBCMajorVersion"); }
    public int getJDBCMinorVersion() throws SQLException { throw XmlDriver.unsupported("getJDBCMinorVersion"); }
    public int getMaxBinaryLiteralLength() throws SQLException { throw XmlDriver.unsupported("getMaxBinaryLiteralLength"); }
    public int getMaxCatalogNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxCatalogNameLength"); }
    public int getMaxCharLiteralLength() throws SQLException { throw XmlDriver.unsupported("getMaxCharLiteralLength"); }
    public int getMaxColumnNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxColumnNameLength"); }
    public int getMaxColumnsInGroupBy() throws SQLException { throw XmlDriver.unsupported("getMaxColumnsInGroupBy"); }
    public int getMaxColumnsInIndex() throws SQLException { throw XmlDriver.unsupported("getMaxColumnsInIndex"); }
    public int getMaxColumnsInOrderBy() throws SQLException { throw XmlDriver.unsupported("getMaxColumnsInOrderBy"); }
    public int getMaxColumnsInSelect() throws SQLException { throw XmlDriver.unsupported("getMaxColumnsInSelect"); }
    public int getMaxColumnsInTable() throws SQLException { throw XmlDriver.unsupported("getMaxColumnsInTable"); }
    public int getMaxConnections() throws SQLException { throw XmlDriver.unsupported("getMaxConnections"); }
    public int getMaxCursorNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxCursorNameLength"); }
    public int getMaxIndexLength() throws SQLException { throw XmlDriver.unsupported("getMaxIndexLength"); }
    public int getMaxProcedureNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxProcedureNameLength"); }
    public int getMaxRowSize() throws SQLException { throw XmlDriver.unsupported("getMaxRowSize"); }
    public int getMaxSchemaNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxSchemaNameLength"); }
    public int getMaxStatementLength() throws SQLException { throw XmlDriver.unsupported("getMaxStatementLength"); }
    public int getMaxStatements() throws SQLException { throw XmlDriver.unsupported("getMaxStatements"); }
    public int getMaxTableNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxTableNameLength"); }
    public int getMaxTablesInSelect() throws SQLException { throw XmlDriver.unsupported("getMaxTablesInSelect"); }
    public int getMaxUserNameLength() throws SQLException { throw XmlDriver.unsupported("getMaxUserNameLength"); }
    public String getNumericFunctions() throws SQLException { throw XmlDriver.unsupported("getNumericFunctions"); }
    /**
     * Another fixed term, answered without an exception.
     */
    public String getProcedureTerm() { return "procedure"; }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw XmlDriver.unsupported("getPseudoColumns"); }
    public int getResultSetHoldability() throws SQLException { throw XmlDriver.unsupported("getResultSetHoldability"); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw XmlDriver.unsupported("getRowIdLifetime"); }
    public String getSQLKeywords() throws SQLException { throw XmlDriver.unsupported("getSQLKeywords"); }
    public int getSQLStateType() throws SQLException { throw XmlDriver.unsupported("getSQLStateType"); }
    public String getSchemaTerm() { return "schema"; }
    /**
     * Empty because like has no escape handling: % and _ in a pattern are always wildcards.
     */
    public String getSearchStringEscape() { return ""; }
    public String getStringFunctions() throws SQLException { throw XmlDriver.unsupported("getStringFunctions"); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw XmlDriver.unsupported("getSuperTables"); }
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw XmlDriver.unsupported("getSuperTypes"); }
    public String getSystemFunctions() throws SQLException { throw XmlDriver.unsupported("getSystemFunctions"); }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw XmlDriver.unsupported("getTablePrivileges"); }
    public String getTimeDateFunctions() throws SQLException { throw XmlDriver.unsupported("getTimeDateFunctions"); }
    public ResultSet getTypeInfo() throws SQLException { throw XmlDriver.unsupported("getTypeInfo"); }
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw XmlDriver.unsupported("getUDTs"); }
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw XmlDriver.unsupported("getVersionColumns"); }
    public boolean insertsAreDetected(int type) throws SQLException { throw XmlDriver.unsupported("insertsAreDetected"); }
    public boolean isCatalogAtStart() throws SQLException { throw XmlDriver.unsupported("isCatalogAtStart"); }
    /**
     * Wrapper queries throw too, so callers cannot unwrap this metadata to the driver's own class.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public boolean locatorsUpdateCopy() throws SQLException { throw XmlDriver.unsupported("locatorsUpdateCopy"); }
    public boolean nullPlusNonNullIsNull() throws SQLException { throw XmlDriver.unsupported("nullPlusNonNullIsNull"); }
    public boolean nullsAreSortedAtEnd() throws SQLException { throw XmlDriver.unsupported("nullsAreSortedAtEnd"); }
    public boolean nullsAreSortedAtStart() throws SQLException { throw XmlDriver.unsupported("nullsAreSortedAtStart"); }
    public boolean nullsAreSortedHigh() throws SQLException { throw XmlDriver.unsupported("nullsAreSortedHigh"); }
    public boolean nullsAreSortedLow() throws SQLException { throw XmlDriver.unsupported("nullsAreSortedLow"); }
    public boolean othersDeletesAreVisible(int type) throws SQLException { throw XmlDriver.unsupported("othersDeletesAreVisible"); }
    public boolean othersInsertsAreVisible(int type) throws SQLException { throw XmlDriver.unsupported("othersInsertsAreVisible"); }
    public boolean othersUpdatesAreVisible(int type) throws SQLException { throw XmlDriver.unsupported("othersUpdatesAreVisible"); }
    public boolean ownDeletesAreVisible(int type) throws SQLException { throw XmlDriver.unsupported("ownDeletesAreVisible"); }
    public boolean ownInsertsAreVisible(int type) throws SQLException { throw XmlDriver.unsupported("ownInsertsAreVisible"); }
    public boolean ownUpdatesAreVisible(int type) throws SQLException { throw XmlDriver.unsupported("ownUpdatesAreVisible"); }
    public boolean storesLowerCaseIdentifiers() throws SQLException { throw XmlDriver.unsupported("storesLowerCaseIdentifiers"); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw XmlDriver.unsupported("storesLowerCaseQuotedIdentifiers"); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { throw XmlDriver.unsupported("storesMixedCaseIdentifiers"); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw XmlDriver.unsupported("storesMixedCaseQuotedIdentifiers"); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { throw XmlDriver.unsupported("storesUpperCaseIdentifiers"); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw XmlDriver.unsupported("storesUpperCaseQuotedIdentifiers"); }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw XmlDriver.unsupported("supportsANSI92EntryLevelSQL"); }
    public boolean supportsANSI92FullSQL() throws SQLException { throw XmlDriver.unsupported("supportsANSI92FullSQL"); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { throw XmlDriver.unsupported("supportsANSI92IntermediateSQL"); }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { throw XmlDriver.unsupported("supportsAlterTableWithAddColumn"); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { throw XmlDriver.unsupported("supportsAlterTableWithDropColumn"); }
    public boolean supportsBatchUpdates() throws SQLException { throw XmlDriver.unsupported("supportsBatchUpdates"); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { throw XmlDriver.unsupported("supportsCatalogsInDataManipulation"); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw XmlDriver.unsupported("supportsCatalogsInIndexDefinitions"); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw XmlDriver.unsupported("supportsCatalogsInPrivilegeDefinitions"); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw XmlDriver.unsupported("supportsCatalogsInProcedureCalls"); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw XmlDriver.unsupported("supportsCatalogsInTableDefinitions"); }
    public boolean supportsColumnAliasing() throws SQLException { throw XmlDriver.unsupported("supportsColumnAliasing"); }
    public boolean supportsConvert() throws SQLException { throw XmlDriver.unsupported("supportsConvert"); }
    /**
     * Both supportsConvert overloads pass the same name, so the exception does not tell them
     * apart.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException { throw XmlDriver.unsupported("supportsConvert"); }
    public boolean supportsCoreSQLGrammar() throws SQLException { throw XmlDriver.unsupported("supportsCoreSQLGrammar"); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { throw XmlDriver.unsupported("supportsCorrelatedSubqueries"); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw XmlDriver.unsupported("supportsDataDefinitionAndDataManipulationTransactions"); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw XmlDriver.unsupported("supportsDataManipulationTransactionsOnly"); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw XmlDriver.unsupported("supportsDifferentTableCorrelationNames"); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { throw XmlDriver.unsupported("supportsExpressionsInOrderBy"); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { throw XmlDriver.unsupported("supportsExtendedSQLGrammar"); }
    public boolean supportsFullOuterJoins() throws SQLException { throw XmlDriver.unsupported("supportsFullOuterJoins"); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw XmlDriver.unsupported("supportsGetGeneratedKeys"); }
    public boolean supportsGroupBy() throws SQLException { throw XmlDriver.unsupported("supportsGroupBy"); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { throw XmlDriver.unsupported("supportsGroupByBeyondSelect"); }
    public boolean supportsGroupByUnrelated() throws SQLException { throw XmlDriver.unsupported("supportsGroupByUnrelated"); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw XmlDriver.unsupported("supportsIntegrityEnhancementFacility"); }
    public boolean supportsLikeEscapeClause() throws SQLException { throw XmlDriver.unsupported("supportsLikeEscapeClause"); }
    public boolean supportsLimitedOuterJoins() throws SQLException { throw XmlDriver.unsupported("supportsLimitedOuterJoins"); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { throw XmlDriver.unsupported("supportsMinimumSQLGrammar"); }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { throw XmlDriver.unsupported("supportsMixedCaseIdentifiers"); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw XmlDriver.unsupported("supportsMixedCaseQuotedIdentifiers"); }
    public boolean supportsMultipleOpenResults() throws SQLException { throw XmlDriver.unsupported("supportsMultipleOpenResults"); }
    public boolean supportsMultipleResultSets() throws SQLException { throw XmlDriver.unsupported("supportsMultipleResultSets"); }
    public boolean supportsMultipleTransactions() throws SQLException { throw XmlDriver.unsupported("supportsMultipleTransactions"); }
    public boolean supportsNamedParameters() throws SQLException { throw XmlDriver.unsupported("supportsNamedParameters"); }
    public boolean supportsNonNullableColumns() throws SQLException { throw XmlDriver.unsupported("supportsNonNullableColumns"); }
    /**
     * These four agree with supportsTransactions: with no commit or rollback, nothing is kept open
     * across one.
     */
    public boolean supportsOpenCursorsAcrossCommit() { return false; }
    public boolean supportsOpenCursorsAcrossRollback() { return false; }
    public boolean supportsOpenStatementsAcrossCommit() { return false; }
    public boolean supportsOpenStatementsAcrossRollback() { return false; }
    public boolean supportsOrderByUnrelated() throws SQLException { throw XmlDriver.unsupported("supportsOrderByUnrelated"); }
    public boolean supportsOuterJoins() throws SQLException { throw XmlDriver.unsupported("supportsOuterJoins"); }
    public boolean supportsPositionedDelete() throws SQLException { throw XmlDriver.unsupported("supportsPositionedDelete"); }
    public boolean supportsPositionedUpdate() throws SQLException { throw XmlDriver.unsupported("supportsPositionedUpdate"); }
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { throw XmlDriver.unsupported("supportsResultSetConcurrency"); }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw XmlDriver.unsupported("supportsResultSetHoldability"); }
    public boolean supportsResultSetType(int type) throws SQLException { throw XmlDriver.unsupported("supportsResultSetType"); }
    public boolean supportsSavepoints() throws SQLException { throw XmlDriver.unsupported("supportsSavepoints"); }
    public boolean supportsSchemasInDataManipulation() throws SQLException { throw XmlDriver.unsupported("supportsSchemasInDataManipulation"); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw XmlDriver.unsupported("supportsSchemasInIndexDefinitions"); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw XmlDriver.unsupported("supportsSchemasInPrivilegeDefinitions"); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { throw XmlDriver.unsupported("supportsSchemasInProcedureCalls"); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { throw XmlDriver.unsupported("supportsSchemasInTableDefinitions"); }
    public boolean supportsSelectForUpdate() throws SQLException { throw XmlDriver.unsupported("supportsSelectForUpdate"); }
    public boolean supportsStatementPooling() throws SQLException { throw XmlDriver.unsupported("supportsStatementPooling"); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw XmlDriver.unsupported("supportsStoredFunctionsUsingCallSyntax"); }
    public boolean supportsStoredProcedures() throws SQLException { throw XmlDriver.unsupported("supportsStoredProcedures"); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { throw XmlDriver.unsupported("supportsSubqueriesInComparisons"); }
    public boolean supportsSubqueriesInExists() throws SQLException { throw XmlDriver.unsupported("supportsSubqueriesInExists"); }
    public boolean supportsSubqueriesInIns() throws SQLException { throw XmlDriver.unsupported("supportsSubqueriesInIns"); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw XmlDriver.unsupported("supportsSubqueriesInQuantifieds"); }
    public boolean supportsTableCorrelationNames() throws SQLException { throw XmlDriver.unsupported("supportsTableCorrelationNames"); }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { throw XmlDriver.unsupported("supportsTransactionIsolationLevel"); }
    public boolean supportsUnion() throws SQLException { throw XmlDriver.unsupported("supportsUnion"); }
    public boolean supportsUnionAll() throws SQLException { throw XmlDriver.unsupported("supportsUnionAll"); }
    /**
     * Wrapper unwrapping, like isWrapperFor, is not answered.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
    public boolean updatesAreDetected(int type) throws SQLException { throw XmlDriver.unsupported("updatesAreDetected"); }
    public boolean usesLocalFilePerTable() throws SQLException { throw XmlDriver.unsupported("usesLocalFilePerTable"); }
    /**
     * The last of the questions answered only by XmlDriver.unsupported.
     */
    public boolean usesLocalFiles() throws SQLException { throw XmlDriver.unsupported("usesLocalFiles"); }
}
