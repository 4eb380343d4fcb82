/*
 * Gives every ResultSet method a body, so a data store's subclass compiles while serving only the
 * few methods it can. Control runs one way: from the index form to the name form through a fresh
 * getMetaData lookup, and from getObject to getString. So the subclass's getString(String) and its
 * metadata alone answer four getters. The class keeps no state. The cursor, any closing and any
 * null tracking live only in a subclass, and the fixed answers for type, concurrency, fetching and
 * warnings never change, whatever the caller sets.
 */
package oz.uds;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The base of the read-only, forward-only result sets that data stores hand to a data module.
 * A subclass overrides next, getString(String) and getMetaData, and the getters it can serve
 * better. A getter by column index reads the column of that name (getMetaData's name), and
 * getObject reads the value as a string; what a subclass does not serve throws SQLException.
 */
public abstract class AbstractResultSet implements ResultSet {

    /**
     * These three are the minimum a subclass overrides. Left alone, each fails only when it is
     * called, not at compile time, because this class declares them concretely.
     */
    public boolean next() throws SQLException { throw unsupported(); }
    public String getString(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * getMetaData also drives findColumn and every getter by index, so the names and count it
     * gives must match what getString(String) accepts.
     */
    public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }

    /**
     * Returned rather than thrown, so each caller writes throw unsupported() and the compiler
     * accepts methods that have a return type. A subclass may override it to give another
     * SQLException subtype or message.
     */
    protected SQLException unsupported() {
        return new SQLException("Not support this method");
    }

    /** The name of the column at the given index, from 1. */
    protected String columnName(int columnIndex) throws SQLException {
        // Asks getMetaData again on every call, so each getter by index pays one metadata lookup.
        // An index out of range fails in whatever way the subclass's metadata fails.
        return getMetaData().getColumnName(columnIndex);
    }

    /**
     * Scans columns 1 to getColumnCount, comparing names ignoring case. With duplicate names the
     * first wins: id in ID, NAME, ID finds 1.
     */
    public int findColumn(String columnLabel) throws SQLException {
        ResultSetMetaData meta = getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++)
            if (meta.getColumnName(i).equalsIgnoreCase(columnLabel))
                return i;
        // No match, including an empty column list, ends in SQLException rather than 0 or -1.
        throw new SQLException("There is no column has name '" + columnLabel + "'");
    }

    /**
     * Closing does nothing and isClosed stays false, so calls made after close still reach the
     * subclass.
     */
    public void close() throws SQLException {}
    public boolean isClosed() throws SQLException { return false; }
    /**
     * Always false, so a caller cannot tell a SQL NULL from a getter's ordinary value unless a
     * subclass overrides wasNull to track its last read.
     */
    public boolean wasNull() throws SQLException { return false; }
    /**
     * No warnings are ever collected, so getWarnings is always null and clearWarnings has nothing
     * to clear.
     */
    public SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException {}
    public Statement getStatement() throws SQLException { return null; }
    /**
     * These fixed answers describe a forward-only, read-only set, which agrees with the
     * positioning and update methods below that throw.
     */
    public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
    public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
    /**
     * Direction and fetch-size requests are ignored: after setFetchDirection(FETCH_REVERSE),
     * getFetchDirection still answers FETCH_FORWARD, and getFetchSize stays 0.
     */
    public void setFetchDirection(int direction) throws SQLException {}
    public int getFetchSize() throws SQLException { return 0; }
    public void setFetchSize(int rows) throws SQLException {}
    /**
     * No row can change, so none is ever reported as updated, inserted or deleted.
     */
    public boolean rowUpdated() throws SQLException { return false; }
    public boolean rowInserted() throws SQLException { return false; }
    public boolean rowDeleted() throws SQLException { return false; }

    // getters by column name that a subclass may serve
    public boolean getBoolean(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * Each of these is the by-name target of the matching getter by index, so overriding one name
     * getter also serves its index form.
     */
    public byte getByte(String columnLabel) throws SQLException { throw unsupported(); }
    public short getShort(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * Nothing here converts from getString: getInt by name throws until a subclass overrides it,
     * even for a column that getString serves.
     */
    public int getInt(String columnLabel) throws SQLException { throw unsupported(); }
    public long getLong(String columnLabel) throws SQLException { throw unsupported(); }
    public float getFloat(String columnLabel) throws SQLException { throw unsupported(); }
    public double getDouble(String columnLabel) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * The scale form is a separate by-name method. getBigDecimal(int, int) reaches it with the
     * scale unchanged, not through the one-argument form.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw unsupported(); }
    public byte[] getBytes(String columnLabel) throws SQLException { throw unsupported(); }
    public Date getDate(String columnLabel) throws SQLException { throw unsupported(); }
    public Time getTime(String columnLabel) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { throw unsupported(); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported(); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported(); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
    public Blob getBlob(String columnLabel) throws SQLException { throw unsupported(); }
    public Clob getClob(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * So every column comes back as getString's value, a String for numeric and date columns
     * alike, unless a subclass overrides this.
     */
    public Object getObject(String columnLabel) throws SQLException { return getString(columnLabel); }

    // getters by column index: the column of that name
    public String getString(int columnIndex) throws SQLException { return getString(columnName(columnIndex)); }
    /**
     * Because each index form calls the name form, the two agree unless a subclass overrides one
     * of them. With duplicate names, index 3 of ID, NAME, ID reads whatever the subclass returns
     * for ID.
     */
    public boolean getBoolean(int columnIndex) throws SQLException { return getBoolean(columnName(columnIndex)); }
    public byte getByte(int columnIndex) throws SQLException { return getByte(columnName(columnIndex)); }
    public short getShort(int columnIndex) throws SQLException { return getShort(columnName(columnIndex)); }
    /**
     * For getInt(2) on columns ID, NAME: columnName(2) gives NAME, then getInt("NAME") runs, which
     * throws unless it is overridden.
     */
    public int getInt(int columnIndex) throws SQLException { return getInt(columnName(columnIndex)); }
    public long getLong(int columnIndex) throws SQLException { return getLong(columnName(columnIndex)); }
    public float getFloat(int columnIndex) throws SQLException { return getFloat(columnName(columnIndex)); }
    public double getDouble(int columnIndex) throws SQLException { return getDouble(columnName(columnIndex)); }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return getBigDecimal(columnName(columnIndex)); }
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return getBigDecimal(columnName(columnIndex), scale); }
    public byte[] getBytes(int columnIndex) throws SQLException { return getBytes(columnName(columnIndex)); }
    public Date getDate(int columnIndex) throws SQLException { return getDate(columnName(columnIndex)); }
    public Time getTime(int columnIndex) throws SQLException { return getTime(columnName(columnIndex)); }
    public Timestamp getTimestamp(int columnIndex) throws SQLException { return getTimestamp(columnName(columnIndex)); }
    public InputStream getAsciiStream(int columnIndex) throws SQLException { return getAsciiStream(columnName(columnIndex)); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { return getUnicodeStream(columnName(columnIndex)); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { return getBinaryStream(columnName(columnIndex)); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { return getCharacterStream(columnName(columnIndex)); }
    public Blob getBlob(int columnIndex) throws SQLException { return getBlob(columnName(columnIndex)); }
    public Clob getClob(int columnIndex) throws SQLException { return getClob(columnName(columnIndex)); }
    public Object getObject(int columnIndex) throws SQLException { return getObject(columnName(columnIndex)); }

    // what these result sets do not serve
    public String getCursorName() throws SQLException { throw unsupported(); }
    /**
     * Only next moves the cursor. Any request for the position, or to move anywhere else, throws,
     * and so does getHoldability, even though type and concurrency answer.
     */
    public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
    public boolean isAfterLast() throws SQLException { throw unsupported(); }
    public boolean isFirst() throws SQLException { throw unsupported(); }
    public boolean isLast() throws SQLException { throw unsupported(); }
    public void beforeFirst() throws SQLException { throw unsupported(); }
    public void afterLast() throws SQLException { throw unsupported(); }
    /**
     * first and last throw even before any row is read, since no position is tracked here.
     */
    public boolean first() throws SQLException { throw unsupported(); }
    public boolean last() throws SQLException { throw unsupported(); }
    public int getRow() throws SQLException { throw unsupported(); }
    public boolean absolute(int row) throws SQLException { throw unsupported(); }
    public boolean relative(int rows) throws SQLException { throw unsupported(); }
    public boolean previous() throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    public void insertRow() throws SQLException { throw unsupported(); }
    public void updateRow() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    public void refreshRow() throws SQLException { throw unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    /**
     * The typed and mapped getObject forms are not routed to getObject by name, so they throw even
     * when the plain form works.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw unsupported(); }
    public Ref getRef(int columnIndex) throws SQLException { throw unsupported(); }
    public Array getArray(int columnIndex) throws SQLException { throw unsupported(); }
    /**
     * The Calendar forms by index throw directly instead of reaching getDate, getTime or
     * getTimestamp, so serving those leaves these still failing.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw unsupported(); }
    public URL getURL(int columnIndex) throws SQLException { throw unsupported(); }
    public RowId getRowId(int columnIndex) throws SQLException { throw unsupported(); }
    public NClob getNClob(int columnIndex) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported(); }
    /**
     * getNString is not mapped to getString, nor getNCharacterStream to getCharacterStream, so
     * both throw unless overridden.
     */
    public String getNString(int columnIndex) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
    /**
     * The by-name forms of these extra getters throw in the same way, whatever plain by-name
     * getters the subclass serves.
     */
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw unsupported(); }
    public Ref getRef(String columnLabel) throws SQLException { throw unsupported(); }
    public Array getArray(String columnLabel) throws SQLException { throw unsupported(); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw unsupported(); }
    public URL getURL(String columnLabel) throws SQLException { throw unsupported(); }
    public RowId getRowId(String columnLabel) throws SQLException { throw unsupported(); }
    public NClob getNClob(String columnLabel) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported(); }
    public String getNString(String columnLabel) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * Every update method, by index from here and by name from updateNull(String) on, throws,
     * matching the CONCUR_READ_ONLY reported above, as do insertRow and the other row operations.
     */
    public void updateNull(int columnIndex) throws SQLException { throw unsupported(); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported(); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported(); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported(); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported(); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported(); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateString(int columnIndex, String x) throws SQLException { throw unsupported(); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported(); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported(); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported(); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported(); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported(); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported(); }
    public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported(); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported(); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw unsupported(); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateNull(String columnLabel) throws SQLException { throw unsupported(); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported(); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported(); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported(); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported(); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported(); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateString(String columnLabel, String x) throws SQLException { throw unsupported(); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported(); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported(); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported(); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported(); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported(); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported(); }
    public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported(); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw unsupported(); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { throw unsupported(); }

    /**
     * Unwraps only to types this object already is: unwrap(ResultSet.class), or the subclass's own
     * class, returns this, and any other type throws.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException("not a wrapper for " + iface.getName());
    }

    /**
     * Answers true exactly when unwrap would succeed, so callers can check before unwrapping.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
