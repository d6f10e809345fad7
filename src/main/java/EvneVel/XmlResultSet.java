/*
 * Serves a forward-only, read-only JDBC cursor over rows already held in a list, where each row is
 * an Object array indexed by column position minus one. next moves the index, and every getter
 * reads through value, which checks the closed flag, the current row and the 1-based column, and
 * records whether the value was null for wasNull. getObject converts text to the type
 * XmlResultSetMetaData reports for a table column, and the numeric and timestamp getters build on
 * it, while Base64 text comes back as a size-limited Blob. The remaining cursor moves and all
 * update methods throw XmlDriver.unsupported.
 */
package EvneVel;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.sql.Statement;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.List;
import javax.sql.rowset.serial.SerialBlob;

/**
 * Rows held in memory, each an array of column values; getObject gives a table's column in the
 * type the table declares for it.
 */
public class XmlResultSet implements ResultSet
{
    /**
     * May be null; getBlob then skips the MaxBinarySize lookup and getStatement returns null.
     */
    private final Statement statement;
    /**
     * Column labels, one per value in each row array; their count bounds the column indexes value
     * accepts.
     */
    private final String[] columns;
    private final List<Object[]> rows;
    /**
     * Null when the three-argument constructor is used; passed as is to each new
     * XmlResultSetMetaData.
     */
    private final Column[] sources;
    /**
     * Zero-based position in rows: -1 before the first next, rows.size() once past the end.
     */
    private int index = -1;
    /**
     * Set by value on every read and by getObject when blank text becomes null, so wasNull
     * reflects only the most recent read.
     */
    private boolean lastNull;
    /**
     * Set by close; from then on value throws, so every getter that reads through it fails.
     */
    private boolean closed;

    /**
     * Without sources the metadata is built from the column labels and rows alone.
     */
    public XmlResultSet(Statement statement, String[] columns, List<Object[]> rows)
    {
        this(statement, columns, rows, null);
    }

    /**
     * Rows whose columns show the sources' columns, in order.
     */
    public XmlResultSet(Statement statement, String[] columns, List<Object[]> rows, Column[] sources)
    {
        // The arrays and the list are stored by reference, not copied, so later changes by the
        // caller show through.
        this.statement = statement;
        this.columns = columns;
        this.rows = rows;
        this.sources = sources;
    }

    /**
     * The closed flag is tested first, then the current row, then the 1-based column, so column 0
     * or columns.length + 1 throws. Example: with 3 columns, column 3 reads element 2 of the
     * current row array.
     */
    private Object value(int column)
        throws SQLException
    {
        if(closed)
            throw new SQLException("The result set is closed.");
        if(index < 0 || index >= rows.size())
            throw new SQLException("The result set has no current row.");
        if(column < 1 || column > columns.length)
            throw new SQLException("Column index " + column + " is out of range.");
        Object v = rows.get(index)[column - 1];
        // Recorded before any conversion so wasNull is right even for getters that skip getObject,
        // such as getString, getBoolean and getBlob.
        lastNull = v == null;
        return v;
    }

    @Override
    public boolean next()
    {
        // The index stops at rows.size(), so calls after the end keep returning false without
        // moving further. Example with two rows: -1 to 0 gives true, 0 to 1 gives true, 1 to 2
        // gives false, and later calls stay at 2 and return false.
        if(index < rows.size())
            index++;
        return index < rows.size();
    }

    @Override
    public int findColumn(String label)
        throws SQLException
    {
        // Matching ignores case and the first match wins, so with duplicate labels the earlier
        // column is returned; the result is 1-based.
        for(int i = 0; i < columns.length; i++)
            if(columns[i].equalsIgnoreCase(label))
                return i + 1;
        // Reached for an unknown label, and also for a null label, since equalsIgnoreCase(null) is
        // false.
        throw new SQLException("No column named " + label + ".");
    }

    @Override
    public Object getObject(int column)
        throws SQLException
    {
        // value runs the row and column checks and sets lastNull before any conversion.
        Object v = value(column);
        // The value is returned unchanged when it is not text, when the metadata reports an empty
        // table name, or when the column is declared VARCHAR; each getMetaData call here builds a
        // fresh metadata object.
        if(!(v instanceof String) || getMetaData().getTableName(column).isEmpty() || getMetaData().getColumnType(column) == Types.VARCHAR)
            return v;
        // Surrounding whitespace is dropped before conversion, so " 42 " in an INTEGER column
        // becomes Integer 42.
        String s = ((String) v).trim();
        // Blank text in a typed column counts as SQL NULL, so wasNull then reports true.
        if(s.isEmpty())
        {
            lastNull = true;
            return null;
        }
        try
        {
            switch(getMetaData().getColumnType(column))
            {
            case Types.INTEGER:
                // Integer.valueOf rejects decimals and values past int range, so "12.5" or
                // "3000000000" end in the SQLException below.
                return Integer.valueOf(s);
            case Types.BIGINT:
                return Long.valueOf(s);
            case Types.DOUBLE:
                // Double.valueOf also accepts exponent forms, so "1e3" gives 1000.0.
                return Double.valueOf(s);
            case Types.BOOLEAN:
                // The text is read with StringUtil.toBoolean, with false passed as its second
                // argument.
                return StringUtil.toBoolean(s, false);
            case Types.TIMESTAMP:
                // The text is parsed by XmlRuntime.parseDateTime, rendered in the pattern
                // yyyy-MM-dd HH:mm:ss, and that rendering is read by Timestamp.valueOf.
                return Timestamp.valueOf(XmlRuntime.parseDateTime(s).getValue("yyyy-MM-dd HH:mm:ss"));
            default:
                // Other declared types keep the original, untrimmed text.
                return v;
            }
        }
        catch(NumberFormatException | QueryException ex)
        {
            // Bad numbers and QueryExceptions from date parsing both surface as one SQLException
            // naming the column label and its declared type name.
            throw new SQLException("The value " + v + " of column " + columns[column - 1] + " is not of its type " + getMetaData().getColumnTypeName(column) + ".");
        }
    }

    @Override
    public Object getObject(String label)
        throws SQLException
    {
        // The label is resolved by findColumn, so an unknown label throws before any row check.
        return getObject(findColumn(label));
    }

    @Override
    public String getString(int column)
        throws SQLException
    {
        // The raw stored value, without getObject's conversion, so numbers come back through their
        // toString and a Boolean as "true" or "false".
        Object v = value(column);
        return v == null ? null : v.toString();
    }

    @Override
    public String getString(String label)
        throws SQLException
    {
        return getString(findColumn(label));
    }

    @Override
    public int getInt(int column)
        throws SQLException
    {
        // NULL gives 0 as JDBC expects, and wasNull tells it apart from a stored zero; wider
        // values are narrowed as Number.intValue does.
        Number n = number(column);
        return n == null ? 0 : n.intValue();
    }

    @Override
    public int getInt(String label)
        throws SQLException
    {
        return getInt(findColumn(label));
    }

    @Override
    public short getShort(int column)
        throws SQLException
    {
        // A narrowing cast: an int of 70000 becomes the short 4464.
        return (short) getInt(column);
    }

    @Override
    public boolean getBoolean(int column)
        throws SQLException
    {
        // Reads the raw value, skipping getObject's typed conversion: a Boolean is returned as is,
        // and any other value is true only when its text is "true" in any letter case, so "1" or
        // "yes" give false, and NULL gives false.
        Object v = value(column);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    @Override
    public boolean getBoolean(String label)
        throws SQLException
    {
        return getBoolean(findColumn(label));
    }

    /**
     * The value as getObject converts it, or its text read as a number; null for NULL.
     */
    private Number number(int column)
        throws SQLException
    {
        // Going through getObject means a typed INTEGER column already yields an Integer; text
        // from VARCHAR columns or columns without a table name is parsed here instead.
        Object v = getObject(column);
        try
        {
            // Text becomes a BigDecimal after trimming, so "12.7" read with getInt gives 12 and
            // with getDouble gives 12.7.
            return v == null || v instanceof Number ? (Number) v : new java.math.BigDecimal(v.toString().trim());
        }
        catch(NumberFormatException ex)
        {
            // Also reached for a Boolean from a BOOLEAN column, since its text "true" or "false"
            // is not a number.
            throw new SQLException("The value " + v + " of column " + columns[column - 1] + " is not a number.");
        }
    }

    @Override
    public double getDouble(int column)
        throws SQLException
    {
        Number n = number(column);
        // NULL gives 0.0; wasNull distinguishes it from a stored zero.
        return n == null ? 0 : n.doubleValue();
    }

    @Override
    public double getDouble(String label)
        throws SQLException
    {
        return getDouble(findColumn(label));
    }

    @Override
    public long getLong(int column)
        throws SQLException
    {
        // Same rule as getInt with long range, so text "3000000000" from an untyped column parses
        // as a BigDecimal and fits.
        Number n = number(column);
        return n == null ? 0 : n.longValue();
    }

    @Override
    public long getLong(String label)
        throws SQLException
    {
        return getLong(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(int column)
        throws SQLException
    {
        // Only a column declared TIMESTAMP in a table yields a Timestamp from getObject; text in
        // any other column falls through to the exception below.
        Object v = getObject(column);
        if(v == null || v instanceof Timestamp)
            return (Timestamp) v;
        throw new SQLException("The value " + v + " of column " + columns[column - 1] + " is not a timestamp.");
    }

    @Override
    public Timestamp getTimestamp(String label)
        throws SQLException
    {
        return getTimestamp(findColumn(label));
    }

    /**
     * A binary value, which the driver holds as Base64 text (such as DownloadFile's FileData), as
     * a Blob of at most MaxBinarySize bytes.
     */
    @Override
    public Blob getBlob(int column)
        throws SQLException
    {
        // value's checks run first; NULL gives null, with wasNull true.
        Object v = value(column);
        if(v == null)
            return null;
        byte[] data;
        try
        {
            // The MIME decoder ignores line separators and other characters outside the Base64
            // alphabet, so text wrapped across lines still decodes.
            data = Base64.getMimeDecoder().decode(v.toString());
        }
        catch(IllegalArgumentException ex)
        {
            throw new SQLException("The value of column " + column + " is not binary data: " + ex.getMessage());
        }
        // Without a statement whose connection is an XmlConnection there is no configured cap, so
        // Integer.MAX_VALUE is used.
        int limit = Integer.MAX_VALUE;
        if(statement != null && statement.getConnection() instanceof XmlConnection)
            limit = StringUtil.toInt(((XmlConnection) statement.getConnection()).getConfiguration().get("MaxBinarySize"), Integer.MAX_VALUE);
        // The decoded bytes are held in a SerialBlob, which LimitedBlob bounds by limit.
        return new LimitedBlob(new SerialBlob(data), limit);
    }

    @Override
    public InputStream getBinaryStream(int column)
        throws SQLException
    {
        try
        {
            // Goes through getBlob, so NULL and the MaxBinarySize limit apply the same way; any
            // failure, including the SQLException for a value that is not Base64, is rewrapped by
            // XmlDriver.toSQLException.
            return (InputStream) new BlobToStreamConverter().convert(getBlob(column), null);
        }
        catch(Exception ex)
        {
            throw XmlDriver.toSQLException(ex);
        }
    }

    @Override
    public boolean wasNull()
    {
        // Reflects only the most recent read through value or getObject.
        return lastNull;
    }

    @Override
    public ResultSetMetaData getMetaData()
    {
        // Built anew on each call; getObject calls this several times for one value.
        return new XmlResultSetMetaData(columns, rows, sources);
    }

    @Override
    public Statement getStatement()
    {
        return statement;
    }

    @Override
    public void close()
    {
        // Only the flag is set; the rows stay referenced, but every read through value now throws.
        closed = true;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public SQLWarning getWarnings()
    {
        // Nothing here records warnings, so this is always null.
        return null;
    }

    @Override
    public void clearWarnings()
    {
    }

    @Override
    public int getType()
    {
        // Only next moves the cursor, forward one row at a time.
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency()
    {
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getFetchSize()
    {
        // Rows are already in memory, so there is no fetch size, and setFetchSize ignores its
        // argument.
        return 0;
    }

    @Override
    public void setFetchSize(int rows)
    {
    }

    /**
     * From here to the end each method throws the exception built by XmlDriver.unsupported, apart
     * from getBinaryStream and getBlob by label, which resolve the label and delegate.
     */
    public boolean absolute(int row) throws SQLException { throw XmlDriver.unsupported("absolute"); }
    public void afterLast() throws SQLException { throw XmlDriver.unsupported("afterLast"); }
    public void beforeFirst() throws SQLException { throw XmlDriver.unsupported("beforeFirst"); }
    public void cancelRowUpdates() throws SQLException { throw XmlDriver.unsupported("cancelRowUpdates"); }
    public void deleteRow() throws SQLException { throw XmlDriver.unsupported("deleteRow"); }
    public boolean first() throws SQLException { throw XmlDriver.unsupported("first"); }
    public Array getArray(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getArray"); }
    public Array getArray(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getArray"); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getAsciiStream"); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getAsciiStream"); }
    public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw XmlDriver.unsupported("getBigDecimal"); }
    public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getBigDecimal"); }
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw XmlDriver.unsupported("getBigDecimal"); }
    public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getBigDecimal"); }
    /**
     * The label is matched by the same case-insensitive findColumn used by the other label
     * getters.
     */
    public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
    public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
    public byte getByte(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getByte"); }
    public byte getByte(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getByte"); }
    public byte[] getBytes(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getBytes"); }
    public byte[] getBytes(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getBytes"); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getCharacterStream"); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getCharacterStream"); }
    public Clob getClob(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getClob"); }
    public Clob getClob(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getClob"); }
    public String getCursorName() throws SQLException { throw XmlDriver.unsupported("getCursorName"); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw XmlDriver.unsupported("getDate"); }
    public Date getDate(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getDate"); }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw XmlDriver.unsupported("getDate"); }
    public Date getDate(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getDate"); }
    public int getFetchDirection() throws SQLException { throw XmlDriver.unsupported("getFetchDirection"); }
    public float getFloat(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getFloat"); }
    public float getFloat(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getFloat"); }
    public int getHoldability() throws SQLException { throw XmlDriver.unsupported("getHoldability"); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getNCharacterStream"); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getNCharacterStream"); }
    public NClob getNClob(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getNClob"); }
    public NClob getNClob(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getNClob"); }
    public String getNString(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getNString"); }
    public String getNString(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getNString"); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw XmlDriver.unsupported("getObject"); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw XmlDriver.unsupported("getObject"); }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw XmlDriver.unsupported("getObject"); }
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw XmlDriver.unsupported("getObject"); }
    public Ref getRef(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getRef"); }
    public Ref getRef(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getRef"); }
    public int getRow() throws SQLException { throw XmlDriver.unsupported("getRow"); }
    public RowId getRowId(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getRowId"); }
    public RowId getRowId(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getRowId"); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getSQLXML"); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getSQLXML"); }
    /**
     * Unlike getShort by index, the label form throws.
     */
    public short getShort(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getShort"); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw XmlDriver.unsupported("getTime"); }
    public Time getTime(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getTime"); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw XmlDriver.unsupported("getTime"); }
    public Time getTime(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getTime"); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw XmlDriver.unsupported("getTimestamp"); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw XmlDriver.unsupported("getTimestamp"); }
    public URL getURL(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getURL"); }
    public URL getURL(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getURL"); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw XmlDriver.unsupported("getUnicodeStream"); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw XmlDriver.unsupported("getUnicodeStream"); }
    public void insertRow() throws SQLException { throw XmlDriver.unsupported("insertRow"); }
    public boolean isAfterLast() throws SQLException { throw XmlDriver.unsupported("isAfterLast"); }
    public boolean isBeforeFirst() throws SQLException { throw XmlDriver.unsupported("isBeforeFirst"); }
    public boolean isFirst() throws SQLException { throw XmlDriver.unsupported("isFirst"); }
    public boolean isLast() throws SQLException { throw XmlDriver.unsupported("isLast"); }
    /**
     * isWrapperFor and unwrap throw as well, so callers cannot probe this class through the
     * Wrapper methods.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw XmlDriver.unsupported("isWrapperFor"); }
    public boolean last() throws SQLException { throw XmlDriver.unsupported("last"); }
    public void moveToCurrentRow() throws SQLException { throw XmlDriver.unsupported("moveToCurrentRow"); }
    public void moveToInsertRow() throws SQLException { throw XmlDriver.unsupported("moveToInsertRow"); }
    public boolean previous() throws SQLException { throw XmlDriver.unsupported("previous"); }
    public void refreshRow() throws SQLException { throw XmlDriver.unsupported("refreshRow"); }
    public boolean relative(int rows) throws SQLException { throw XmlDriver.unsupported("relative"); }
    public boolean rowDeleted() throws SQLException { throw XmlDriver.unsupported("rowDeleted"); }
    public boolean rowInserted() throws SQLException { throw XmlDriver.unsupported("rowInserted"); }
    public boolean rowUpdated() throws SQLException { throw XmlDriver.unsupported("rowUpdated"); }
    public void setFetchDirection(int direction) throws SQLException { throw XmlDriver.unsupported("setFetchDirection"); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw XmlDriver.unsupported("unwrap"); }
    /**
     * None of the update methods changes a row; each throws.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException { throw XmlDriver.unsupported("updateArray"); }
    public void updateArray(int columnIndex, Array x) throws SQLException { throw XmlDriver.unsupported("updateArray"); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw XmlDriver.unsupported("updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw XmlDriver.unsupported("updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw XmlDriver.unsupported("updateAsciiStream"); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw XmlDriver.unsupported("updateAsciiStream"); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw XmlDriver.unsupported("updateAsciiStream"); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw XmlDriver.unsupported("updateAsciiStream"); }
    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException { throw XmlDriver.unsupported("updateBigDecimal"); }
    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException { throw XmlDriver.unsupported("updateBigDecimal"); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw XmlDriver.unsupported("updateBinaryStream"); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw XmlDriver.unsupported("updateBinaryStream"); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw XmlDriver.unsupported("updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw XmlDriver.unsupported("updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw XmlDriver.unsupported("updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw XmlDriver.unsupported("updateBinaryStream"); }
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw XmlDriver.unsupported("updateBlob"); }
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw XmlDriver.unsupported("updateBlob"); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw XmlDriver.unsupported("updateBlob"); }
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw XmlDriver.unsupported("updateBlob"); }
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw XmlDriver.unsupported("updateBlob"); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw XmlDriver.unsupported("updateBlob"); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw XmlDriver.unsupported("updateBoolean"); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw XmlDriver.unsupported("updateBoolean"); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw XmlDriver.unsupported("updateByte"); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw XmlDriver.unsupported("updateByte"); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw XmlDriver.unsupported("updateBytes"); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw XmlDriver.unsupported("updateBytes"); }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw XmlDriver.unsupported("updateCharacterStream"); }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("updateCharacterStream"); }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw XmlDriver.unsupported("updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw XmlDriver.unsupported("updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw XmlDriver.unsupported("updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw XmlDriver.unsupported("updateCharacterStream"); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("updateClob"); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { throw XmlDriver.unsupported("updateClob"); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw XmlDriver.unsupported("updateClob"); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("updateClob"); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { throw XmlDriver.unsupported("updateClob"); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw XmlDriver.unsupported("updateClob"); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw XmlDriver.unsupported("updateDate"); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw XmlDriver.unsupported("updateDate"); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw XmlDriver.unsupported("updateDouble"); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw XmlDriver.unsupported("updateDouble"); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw XmlDriver.unsupported("updateFloat"); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw XmlDriver.unsupported("updateFloat"); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw XmlDriver.unsupported("updateInt"); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw XmlDriver.unsupported("updateInt"); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw XmlDriver.unsupported("updateLong"); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw XmlDriver.unsupported("updateLong"); }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("updateNCharacterStream"); }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw XmlDriver.unsupported("updateNCharacterStream"); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw XmlDriver.unsupported("updateNCharacterStream"); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw XmlDriver.unsupported("updateNCharacterStream"); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("updateNClob"); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw XmlDriver.unsupported("updateNClob"); }
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw XmlDriver.unsupported("updateNClob"); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("updateNClob"); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw XmlDriver.unsupported("updateNClob"); }
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw XmlDriver.unsupported("updateNClob"); }
    public void updateNString(String columnLabel, String nString) throws SQLException { throw XmlDriver.unsupported("updateNString"); }
    public void updateNString(int columnIndex, String nString) throws SQLException { throw XmlDriver.unsupported("updateNString"); }
    public void updateNull(String columnLabel) throws SQLException { throw XmlDriver.unsupported("updateNull"); }
    public void updateNull(int columnIndex) throws SQLException { throw XmlDriver.unsupported("updateNull"); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw XmlDriver.unsupported("updateObject"); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw XmlDriver.unsupported("updateObject"); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw XmlDriver.unsupported("updateObject"); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw XmlDriver.unsupported("updateObject"); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw XmlDriver.unsupported("updateRef"); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw XmlDriver.unsupported("updateRef"); }
    public void updateRow() throws SQLException { throw XmlDriver.unsupported("updateRow"); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw XmlDriver.unsupported("updateRowId"); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw XmlDriver.unsupported("updateRowId"); }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw XmlDriver.unsupported("updateSQLXML"); }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw XmlDriver.unsupported("updateSQLXML"); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw XmlDriver.unsupported("updateShort"); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw XmlDriver.unsupported("updateShort"); }
    public void updateString(String columnLabel, String x) throws SQLException { throw XmlDriver.unsupported("updateString"); }
    public void updateString(int columnIndex, String x) throws SQLException { throw XmlDriver.unsupported("updateString"); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw XmlDriver.unsupported("updateTime"); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw XmlDriver.unsupported("updateTime"); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw XmlDriver.unsupported("updateTimestamp"); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw XmlDriver.unsupported("updateTimestamp"); }
}
