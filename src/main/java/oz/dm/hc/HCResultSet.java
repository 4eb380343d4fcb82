/*
 * Adapts an HCAbstractDataSet to the JDBC ResultSet methods inherited from AbstractResultSet,
 * reading columns by name. Each getter asks the data set for the named field and throws
 * SQLException if there is none. It stores the field's null flag for wasNull and then converts the
 * value. next and first move the data set's cursor, and getMetaData builds a metadata skeleton
 * from the data set's field list. close releases the data set and clears the reference, so the
 * result set cannot be used afterwards.
 */
package oz.dm.hc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import oz.dm.OZBindException;
import oz.uds.AbstractResultSet;
import oz.uds.ResultSetMetaSkeleton;

public final class HCResultSet extends AbstractResultSet {
	/**
	 * Backing data set; close sets it to null.
	 */
	private HCAbstractDataSet dataSet;
	private boolean lastValueNull;				// whether the last value read was null, reported by wasNull()
	
	public HCResultSet(HCAbstractDataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * The data set's binding exception is printed and rethrown as an SQLException carrying its
	 * messages, so callers only have to handle JDBC exceptions.
	 */
	public boolean next() throws SQLException {
		try {
			return dataSet.next();
		} catch (OZBindException oze) {
			oze.printStackTrace();
			throw new SQLException(oze.getMessages());
		}
	}

	/**
	 * Every name-based getter follows this pattern: a null field means no column has that name,
	 * and lastValueNull is set before conversion, so wasNull reflects this call even when the
	 * conversion throws.
	 */
	public String getString(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getString();
	}
	
	public boolean getBoolean(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getBoolean();
	}

	public byte getByte(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getByte();
	}


	public short getShort(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getShort();
	}

	public int getInt(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getInt();
	}
	
	public long getLong(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getLong();
	}
	
	public float getFloat(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getFloat();
	}

	public double getDouble(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getDouble();
	}
	
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		// Built from the string form, so non-numeric text makes the BigDecimal
		// constructor throw.
		if (lastValueNull)
			return null;
		return new BigDecimal(f.getString());
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		// A null field yields a null BigDecimal, so the string form is never parsed for it.
		if (lastValueNull)
			return null;
		return new BigDecimal(f.getString());
	}

	public Date getDate(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getDate();
	}

	public Time getTime(String columnName) throws SQLException {
		HCField f= dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getTime();
	}
	
	public Timestamp getTimestamp(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return f.getTimestamp();
	}
	
	public Blob getBlob(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return null;
	}
	
	public Clob getClob(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		return null;
	}
	
	public InputStream getBinaryStream(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		// The stream comes straight from the field, with no copy made here.
		return f.getInputStream();
	}
	
	public Reader getCharacterStream(String columnName) throws SQLException {
		HCField f = dataSet.getField(columnName);
		if (f == null)
			throw new SQLException("There is no column has name '" + columnName + "'");
		lastValueNull = f.isNull();
		// toCharArray copies the string, so the returned reader does not depend on the field's
		// later state.
		return new java.io.CharArrayReader(f.getString().toCharArray());
	}
	
	/**
	 * Builds two parallel arrays in the data set's field order, so fl[i] and dl[i] both describe
	 * fs[i]; for example, with two fields, index 0 holds the first field's name and its type name
	 * from ResultSetMetaSkeleton.typeName.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		HCField[] fs = dataSet.getFields();
		int len = fs.length;
		String[] fl = new String[len];
		String[] dl = new String[len];
		for (int i = 0; i < len; i++) {
			fl[i] = fs[i].getFieldName();
			dl[i] = ResultSetMetaSkeleton.typeName(fs[i].getFieldType());
		}
		return new ResultSetMetaSkeleton(fl, dl);
	}

	/**
	 * The IOException becomes an SQLException with a fixed message and no attached cause; if Close
	 * throws, dataSet is not cleared.
	 */
	public void close() throws SQLException {
		try {
			dataSet.Close();
		} catch (IOException e) {
			throw new SQLException("file close exception");
		}
		dataSet = null;
	}
	
	/**
	 * Rewinds the data set to its first position; the value returned is fixed at true.
	 */
	public boolean first() throws SQLException{
		dataSet.first();
		return true;		
	}
	
	/**
	 * Reports only the most recent getter call; it is false until a getter has run.
	 */
	public boolean wasNull() throws SQLException {
		return lastValueNull;
	}
	
	

}
