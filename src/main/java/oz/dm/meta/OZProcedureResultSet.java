/*
 * A one-row, read-only result set over values held in memory. dataMap maps each column name to an
 * OZProcedureData, columnNames gives the 1-based column order and columnTypes feeds the metadata.
 * Every getter reads through fetchValue, which also records the null state for wasNull, and then
 * casts the stored object straight to the requested type. The stored object must already be that
 * exact type: getInt needs an Integer and getShort a Short, or a ClassCastException follows. On
 * SQL null, object getters return null, getBoolean returns false and numeric getters return -1.
 */
package oz.dm.meta;

import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import oz.uds.ResultSetMetaSkeleton;
import oz.uds.ResultSetSkeleton;

/**
 * Procedure를 처리하기 위한 Result Set 관리를 위한 클래스
 */
public class OZProcedureResultSet extends ResultSetSkeleton {
	/**
	 * The constructor replaces these initial values with the given references; they are stored,
	 * not copied.
	 */
	HashMap dataMap = new HashMap();
	Vector columnNames = new Vector();
	Vector columnTypes = new Vector();
	/**
	 * Counts next calls; it is never reset, so the row can be walked only once.
	 */
	int rowCursor = 0;
	boolean lastWasNull = false;
	
	public OZProcedureResultSet(HashMap dataMap, Vector columnNames, Vector columnTypes) {
		this.dataMap = dataMap;
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
	}

	// 단일 row만 제공한다: 첫 호출에만 true를 반환한다.
	public boolean next() throws SQLException {
		// First call: 0==0 gives true and the cursor becomes 1; the second call sees 1 and returns
		// false, as does every later call.
		return (rowCursor++==0);
	}
	
	public boolean wasNull() {
		// Reflects only the most recent fetchValue, as with JDBC wasNull after a getter.
		return lastWasNull;
	}
	
	/**
	 * Every name passed in must be a key of dataMap. Nullness comes from the entry's own null
	 * flag, not from its data: an entry not flagged null but holding null data returns null while
	 * lastWasNull stays false.
	 */
	private Object fetchValue(String columnName) {
		OZProcedureData procedureData = (OZProcedureData)dataMap.get(columnName);

		if(procedureData.isNull()) {
			lastWasNull = true;
			return null;
		}
		
		lastWasNull = false;
		return procedureData.getData();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getString(java.lang.String)
	 */
	public String getString(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		// The value is cast, not converted, so a number stored here is not turned into text.
		return (String)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBoolean(java.lang.String)
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			// SQL null reads as false; wasNull tells it apart from a stored false.
			return false;
		}

		return ((Boolean)objVal).booleanValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBytes(java.lang.String)
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		return (byte[])objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getShort(java.lang.String)
	 */
	public short getShort(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			// Null gives -1 rather than JDBC's usual 0, so a stored -1 and null are told apart
			// only by wasNull.
			return -1;
		}

		// Requires a Short; an Integer stored under this column makes the cast fail.
		return ((Short)objVal).shortValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getInt(java.lang.String)
	 */
	public int getInt(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return -1;
		}

		return ((Integer)objVal).intValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getLong(java.lang.String)
	 */
	public long getLong(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return -1;
		}

		return ((Long)objVal).longValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getFloat(java.lang.String)
	 */
	public float getFloat(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return -1;
		}

		return ((Float)objVal).floatValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getDouble(java.lang.String)
	 */
	public double getDouble(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return -1;
		}

		return ((Double)objVal).doubleValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getDate(java.lang.String)
	 */
	public java.sql.Date getDate(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		return (java.sql.Date)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getTime(java.lang.String)
	 */
	public java.sql.Time getTime(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		return (java.sql.Time)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getTimestamp(java.lang.String)
	 */
	public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		return (java.sql.Timestamp)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBinaryStream(java.lang.String)
	 */
	public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		// Each call wraps the same stored array in a new stream starting at offset 0.
		return new java.io.ByteArrayInputStream((byte[])objVal);
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBlob(java.lang.String)
	 */
	public java.sql.Blob getBlob(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		return (java.sql.Blob)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getClob(java.lang.String)
	 */
	public Clob getClob(String columnName) throws SQLException {
		Object objVal = fetchValue(columnName);
		
		if(objVal==null) {
			return null;
		}

		return (Clob)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getString(int)
	 */
	public String getString(int columnIndex) throws SQLException {
		// Indexes are 1-based: columnIndex 1 reads columnNames.elementAt(0). An index of 0 or
		// beyond the vector's size throws from Vector.
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));

		if(objVal==null) {
			return null;
		}

		return (String)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBoolean(int)
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return false;
		}

		// Each index getter resolves the name through columnNames and then behaves like its
		// name-based getter.
		return ((Boolean)objVal).booleanValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBytes(int)
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return null;
		}

		return (byte[])objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getShort(int)
	 */
	public short getShort(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			// Same -1 null convention as the name-based getShort.
			return -1;
		}

		return ((Short)objVal).shortValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getInt(int)
	 */
	public int getInt(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return -1;
		}

		return ((Integer)objVal).intValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getLong(int)
	 */
	public long getLong(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return -1;
		}

		// Requires a Long; an Integer value does not widen through this cast.
		return ((Long)objVal).longValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getFloat(int)
	 */
	public float getFloat(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return -1;
		}

		return ((Float)objVal).floatValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getDouble(int)
	 */
	public double getDouble(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return -1;
		}

		return ((Double)objVal).doubleValue();
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getDate(int)
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal == null) {
			return null;
		}

		return (java.sql.Date)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getTime(int)
	 */
	public java.sql.Time getTime(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal == null) {
			return null;
		}

		return (java.sql.Time)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getTimestamp(int)
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal == null) {
			return null;
		}

		return (java.sql.Timestamp)objVal;
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBinaryStream(int)
	 */
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return null;
		}

		// A new stream over the stored bytes is made on every call.
		return new java.io.ByteArrayInputStream((byte[])objVal);
	}

	/*
	 * @see oz.uds.ResultSetSkeleton#getBlob(int)
	 */
	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return null;
		}

		return (java.sql.Blob)objVal;
	}
	
	/*
	 * @see oz.uds.ResultSetSkeleton#getClob(int)
	 */
	public Clob getClob(int columnIndex) throws SQLException {
		Object objVal = fetchValue((String)columnNames.elementAt(columnIndex-1));
		
		if(objVal==null) {
			return null;
		}

		return (Clob)objVal;
	}	
	
	public ResultSetMetaData getMetaData() throws SQLException {
		// Metadata is built anew on each call, so columnNames and columnTypes must list the same
		// columns in the same order.
		return new ResultSetMetaSkeleton(columnNames, columnTypes);
	}
}
