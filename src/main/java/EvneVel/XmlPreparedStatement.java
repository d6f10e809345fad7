/*
 * A statement of an XmlConnection that keeps the SQL text from construction and a map from
 * parameter index to value, handing both to XmlStatement's execute(String, Map) on every run. Each
 * supported setter funnels into setObject; the value is stored as given, primitives are boxed, and
 * sqlType and length arguments are ignored. Dates, times, byte arrays, LOBs, character streams,
 * batching and metadata throw SQLFeatureNotSupportedException through XmlDriver.unsupported.
 * Parameters persist across executions until clearParameters empties the map.
 */
package EvneVel;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A statement of an XmlConnection whose SQL takes the values of its ? parameters from the setters.
 */
public class XmlPreparedStatement extends XmlStatement implements PreparedStatement
{
    private final String sql;
    /**
     * Keyed by the index exactly as passed, so setting an index again replaces its value. setNull
     * stores a key with a null value, whereas an index that was never set has no key at all.
     */
    private final Map<Integer, Object> parameters = new HashMap<Integer, Object>();

    public XmlPreparedStatement(XmlConnection connection, String sql)
    {
        super(connection);
        this.sql = sql;
    }

    @Override
    public boolean execute()
        throws SQLException
    {
        // The inherited execute reports through its boolean whether the run produced a result set,
        // which executeQuery and executeUpdate check below.
        return execute(sql, parameters);
    }

    @Override
    public ResultSet executeQuery()
        throws SQLException
    {
        // The statement has already run when this throws, so any effect of a statement that gives
        // no rows still takes place.
        if(!execute())
            throw new SQLException("The statement gives no rows: " + sql);
        return getResultSet();
    }

    @Override
    public int executeUpdate()
        throws SQLException
    {
        // As in executeQuery, the statement runs before the check, so an unexpected result set is
        // produced and then rejected.
        if(execute())
            throw new SQLException("The statement gives rows: " + sql);
        return getUpdateCount();
    }

    @Override
    public void clearParameters()
    {
        parameters.clear();
    }

    @Override
    public void setObject(int parameterIndex, Object x)
    {
        // No range check: an index of 0 or a negative index is stored like any other.
        parameters.put(parameterIndex, x);
    }

    /**
     * The target type is ignored and the value is kept unconverted.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) { setObject(parameterIndex, x); }
    public void setNull(int parameterIndex, int sqlType) { setObject(parameterIndex, null); }
    public void setNull(int parameterIndex, int sqlType, String typeName) { setObject(parameterIndex, null); }
    public void setString(int parameterIndex, String x) { setObject(parameterIndex, x); }
    public void setBoolean(int parameterIndex, boolean x) { setObject(parameterIndex, x); }
    /**
     * Primitive setters rely on autoboxing, so the map holds Byte, Short, Integer and other
     * wrappers.
     */
    public void setByte(int parameterIndex, byte x) { setObject(parameterIndex, x); }
    public void setShort(int parameterIndex, short x) { setObject(parameterIndex, x); }
    public void setInt(int parameterIndex, int x) { setObject(parameterIndex, x); }
    public void setLong(int parameterIndex, long x) { setObject(parameterIndex, x); }
    public void setFloat(int parameterIndex, float x) { setObject(parameterIndex, x); }
    public void setDouble(int parameterIndex, double x) { setObject(parameterIndex, x); }
    public void setBigDecimal(int parameterIndex, BigDecimal x) { setObject(parameterIndex, x); }
    /**
     * The stream object itself is stored and not read here; the length argument is discarded.
     */
    public void setBinaryStream(int parameterIndex, InputStream x) { setObject(parameterIndex, x); }
    public void setBinaryStream(int parameterIndex, InputStream x, int length) { setObject(parameterIndex, x); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) { setObject(parameterIndex, x); }

    /**
     * Only single executions are possible; batching is refused outright.
     */
    public void addBatch() throws SQLException { throw XmlDriver.unsupported("addBatch"); }
    public ResultSetMetaData getMetaData() throws SQLException { throw XmlDriver.unsupported("getMetaData"); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw XmlDriver.unsupported("getParameterMetaData"); }
    public void setArray(int parameterIndex, Array x) throws SQLException { throw XmlDriver.unsupported("setArray"); }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw XmlDriver.unsupported("setAsciiStream"); }
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw XmlDriver.unsupported("setAsciiStream"); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw XmlDriver.unsupported("setAsciiStream"); }
    public void setBlob(int parameterIndex, Blob x) throws SQLException { throw XmlDriver.unsupported("setBlob"); }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw XmlDriver.unsupported("setBlob"); }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw XmlDriver.unsupported("setBlob"); }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw XmlDriver.unsupported("setBytes"); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw XmlDriver.unsupported("setCharacterStream"); }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw XmlDriver.unsupported("setCharacterStream"); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("setCharacterStream"); }
    public void setClob(int parameterIndex, Clob x) throws SQLException { throw XmlDriver.unsupported("setClob"); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { throw XmlDriver.unsupported("setClob"); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("setClob"); }
    /**
     * setDate and the other temporal setters refuse, yet a java.sql.Date passed to the
     * two-argument setObject is accepted, since setObject stores any object.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException { throw XmlDriver.unsupported("setDate"); }
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw XmlDriver.unsupported("setDate"); }
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw XmlDriver.unsupported("setNCharacterStream"); }
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw XmlDriver.unsupported("setNCharacterStream"); }
    public void setNClob(int parameterIndex, NClob value) throws SQLException { throw XmlDriver.unsupported("setNClob"); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw XmlDriver.unsupported("setNClob"); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw XmlDriver.unsupported("setNClob"); }
    public void setNString(int parameterIndex, String value) throws SQLException { throw XmlDriver.unsupported("setNString"); }
    /**
     * Only this four-argument form of setObject throws; the two- and three-argument forms store
     * the value.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw XmlDriver.unsupported("setObject"); }
    public void setRef(int parameterIndex, Ref x) throws SQLException { throw XmlDriver.unsupported("setRef"); }
    public void setRowId(int parameterIndex, RowId x) throws SQLException { throw XmlDriver.unsupported("setRowId"); }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw XmlDriver.unsupported("setSQLXML"); }
    public void setTime(int parameterIndex, Time x) throws SQLException { throw XmlDriver.unsupported("setTime"); }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw XmlDriver.unsupported("setTime"); }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { throw XmlDriver.unsupported("setTimestamp"); }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw XmlDriver.unsupported("setTimestamp"); }
    /**
     * The annotation silences the warning for overriding a method that PreparedStatement itself
     * deprecates.
     */
    @SuppressWarnings("deprecation")
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw XmlDriver.unsupported("setUnicodeStream"); }
    public void setURL(int parameterIndex, URL x) throws SQLException { throw XmlDriver.unsupported("setURL"); }
}
