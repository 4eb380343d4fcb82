/*
 * Wraps a JDBC ResultSet so scripts running under the bundled Rhino engine can read column values
 * as JavaScript objects and write script values back as typed column updates. Each constructor
 * enters a Rhino Context and builds a standard-object scope. It also caches a map from column name
 * to SQL type code. GetObject and GetString both go through convertToJavascriptValue, which uses
 * that scope to construct Date, Number, String and Object values. UpdateObject uses the cached
 * type to choose the JDBC update call, and the cursor and row-editing methods forward to the
 * source when it is non-null. Close or CloseWithStatement exits the Context entered by the
 * constructor, so one of them must run on the same thread once the wrapper is finished.
 */
package oz.script.js;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import oz.script.js.builtin.common.OZBinary;
import oz.script.js.builtin.db.OZJSStatement;
import oz.uds.rs.ArrResultSet;
import oz.util.StreamUtils;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.NativeJavaObject;
import ozs.org.mozilla.javascript.ScriptRuntime;
import ozs.org.mozilla.javascript.ScriptableObject;

public class OZJSResultSet
{
	/**
	 * Statement that only CloseWithStatement closes; it stays null unless SetStatement was called.
	 */
	private OZJSStatement m_stmt = null;
	private ResultSet m_source = null;
	private ScriptableObject m_scope = null;
	private Context m_context = null;
	/**
	 * Maps each column name to an Integer java.sql.Types code, filled once by the constructor.
	 * Lookups use the exact key, so a name spelled or cased differently finds no entry.
	 */
	private HashMap m_columnTypes = new HashMap();
	/**
	 * Metadata captured once at construction; it stays null if getMetaData failed, and
	 * GetObject(int) then returns null.
	 */
	private ResultSetMetaData m_meta;

	/**
	 * Wraps an existing ResultSet. A failure while reading metadata is swallowed, which can leave
	 * the type map partly filled.
	 */
	public OZJSResultSet(ResultSet rs)
	{
		m_source = rs;
		m_context = Context.enter();
		m_scope = m_context.initStandardObjects();

		try
		{
			m_meta = m_source.getMetaData();
			// JDBC column indexes are 1-based, hence i + 1; with three columns the map gets the
			// names and types of columns 1, 2 and 3.
			for (int i = 0; i < m_meta.getColumnCount(); i++) { m_columnTypes.put(m_meta.getColumnName(i + 1), new Integer(m_meta.getColumnType(i + 1))); }
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Builds an in-memory ArrResultSet from column names, labels and row data, then fills the type
	 * map the same way as the first constructor.
	 */
	public OZJSResultSet(String[] names, String[] labels, String[][] data)
	{
		m_source = new ArrResultSet(names, labels, data);
		m_context = Context.enter();
		m_scope = m_context.initStandardObjects();

		try
		{
			m_meta = m_source.getMetaData();
			for (int i = 0; i < m_meta.getColumnCount(); i++) { m_columnTypes.put(m_meta.getColumnName(i + 1), new Integer(m_meta.getColumnType(i + 1))); }
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Variant that supplies an int type code per column instead of labels.
	 */
	public OZJSResultSet(String[] names, int[] type, String[][] data)
	{
		m_source = new ArrResultSet(names, type, data);
		m_context = Context.enter();
		m_scope = m_context.initStandardObjects();

		try
		{
			m_meta = m_source.getMetaData();
			for (int i = 0; i < m_meta.getColumnCount(); i++) { m_columnTypes.put(m_meta.getColumnName(i + 1), new Integer(m_meta.getColumnType(i + 1))); }
		}
		catch (Exception e)
		{
		}
	}

	public void SetStatement(OZJSStatement stmt)
	{
		m_stmt = stmt;
	}

	public ResultSet getResultSet()
	{
		return m_source;
	}

	/**
	 * Closes the source and then exits the Context, but leaves the statement open. If closing the
	 * source throws, Context.exit is skipped because the exception propagates first.
	 */
	public void Close() throws SQLException
	{
		if (m_source != null)
			m_source.close();
		if (m_context != null)
			Context.exit();
		m_scope = null;
		m_meta = null;
	}

	/**
	 * Swallows a failure when closing the source, so the statement and the Context are still
	 * released. Only an exception from closing the statement can stop Context.exit.
	 */
	public void CloseWithStatement() throws SQLException
	{
		if (m_source != null)
		{
			try
			{
				m_source.close();
			}
			catch (SQLException e)
			{
			}
		}
		if (m_stmt != null)
			m_stmt.Close();

		if (m_context != null)
			Context.exit();
		m_scope = null;
		m_meta = null;
	}

	public OZJSResultSetMetaData GetMetaData() throws SQLException
	{
		// Returns a new wrapper around the cached metadata on every call; the result is null only
		// when there is no source.
		if (m_source != null)
			return new OZJSResultSetMetaData(m_meta);
		return null;
	}

	public Object GetObject(int columnNo) throws SQLException
	{
		if (m_source != null)
		{
			// Any failure, such as an index outside 1..column count, is turned into a null return
			// rather than an exception.
			try
			{
				// The value is read by column name, so when two columns share a name JDBC reads
				// the first one that matches.
				return convertToJavascriptValue(m_meta.getColumnName(columnNo), m_meta.getColumnType(columnNo));
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	public Object GetObject(String columnName) throws SQLException
	{
		if (m_source != null)
		{
			try
			{
				// An unknown name finds no cached type, and the resulting NullPointerException is
				// caught, so the call returns null.
				return convertToJavascriptValue(columnName, ((Integer) m_columnTypes.get(columnName)).intValue());
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	public Object GetString(int columnNo) throws SQLException
	{
		// Forces the VARCHAR branch, so every column is read with getString and wrapped as a
		// JavaScript String. Unlike GetObject, a metadata exception here reaches the caller.
		if (m_source != null)
			return convertToJavascriptValue(m_meta.getColumnName(columnNo), Types.VARCHAR);
		return null;
	}

	public Object GetString(String columnName) throws SQLException
	{
		if (m_source != null)
			return convertToJavascriptValue(columnName, Types.VARCHAR);
		return null;
	}

	public boolean Next() throws SQLException
	{
		if (m_source != null)
			return m_source.next();
		return false;
	}

	/**
	 * Reads the named column of the current row and chooses a wrapper by SQL type code. Every
	 * branch returns null for SQL NULL. Any exception not caught by a branch is printed and also
	 * gives null.
	 */
	public Object convertToJavascriptValue(String columnName, int type)
	{
		Object ret = null;

		try
		{
			switch (type)
			{
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					{
						int iValue = m_source.getInt(columnName);
						// wasNull has to be checked after the primitive getter, because getInt
						// returns 0 for NULL. For example, a NULL column yields 0, wasNull is
						// true, and the method returns null instead of 0.
						if (m_source.wasNull())
							return null;

						// Unlike the other numeric branches, this returns a Java Integer rather
						// than a constructed JavaScript Number.
						return ret = new Integer(iValue);
					}

				case Types.DATE:
					{
						Date value = m_source.getDate(columnName);
						if (value == null || m_source.wasNull())
							return null;

						Object argsD[] = new Object[1];
						// The JavaScript Date is built from epoch milliseconds, the same as new
						// Date(ms) in script.
						argsD[0] = new Long(value.getTime());
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Date", argsD);
					}

				case Types.TIME:
					{
						// java.sql.Time extends java.util.Date, so it feeds the same
						// millisecond-based Date construction.
						Date value = m_source.getTime(columnName);
						if (value == null || m_source.wasNull())
							return null;

						Object argsT[] = new Object[1];
						argsT[0] = new Long(value.getTime());
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Date", argsT);
					}

				case Types.TIMESTAMP:
					{
						Timestamp value = m_source.getTimestamp(columnName);
						if (value == null || m_source.wasNull())
							return null;

						Object argsTS[] = new Object[1];
						argsTS[0] = new Long(value.getTime());
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Date", argsTS);
					}
				case Types.REAL:
					{
						float value = m_source.getFloat(columnName);
						if (m_source.wasNull())
							return null;

						Object argsR[] = new Object[1];
						argsR[0] = new Float(value);
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Number", argsR);
					}
				case Types.FLOAT:
				case Types.DOUBLE:
					{
						double value = m_source.getDouble(columnName);
						if (m_source.wasNull())
							return null;

						Object argsA[] = new Object[1];
						argsA[0] = new Double(value);
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Number", argsA);
					}
				case Types.NUMERIC:
				case Types.DECIMAL:
					{
						// The decimal is read as text and parsed into a double, so digits beyond
						// double precision are lost. For example, "0.10" becomes 0.1. Text that
						// cannot be parsed throws and ends in the outer catch as null.
						String value = m_source.getString(columnName);
						if (value == null || m_source.wasNull())
							return null;

						Object argsA[] = new Object[1];
						argsA[0] = new Double(value);
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Number", argsA);
					}
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					{
						String value = m_source.getString(columnName);
						if (value == null || m_source.wasNull())
							return null;

						Object argsA[] = new Object[1];
						argsA[0] = value;
						return ret = ScriptRuntime.newObject(m_context, m_scope, "String", argsA);
					}
				case Types.BIT:
					{
						// A NULL bit comes back as null; any other as a Boolean wrapped through
						// Object.
						boolean value = m_source.getBoolean(columnName);
						if (m_source.wasNull())
							return null;
						Boolean booleanValue = new Boolean(value);

						Object argsB[] = new Object[1];
						argsB[0] = booleanValue;

						// In ECMAScript, calling the Object constructor with a boolean yields a
						// Boolean wrapper object.
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Object", argsB);
					}
				case Types.BIGINT:
					{
						long value = m_source.getLong(columnName);
						if (m_source.wasNull())
							return null;

						Object argsL[] = new Object[1];
						// JavaScript numbers are doubles, so longs larger in magnitude than 2^53
						// lose their low digits.
						argsL[0] = new Long(value);
						return ret = ScriptRuntime.newObject(m_context, m_scope, "Number", argsL);
					}
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					try
					{
						// The whole stream is read into an OZBinary. Failures in this branch
						// return null without being printed.
						InputStream is = m_source.getBinaryStream(columnName);
						if (m_source.wasNull())
							return null;
						ret = new OZBinary();
						((OZBinary) ret).ReadFromInputStream(is);
						return ret;
					}
					catch (Exception e)
					{
						return null;
					}
				case Types.BLOB:
					try
					{
						Blob blob = m_source.getBlob(columnName);
						// When getBlob gives null but the column is not NULL, the bytes are read
						// through getBinaryStream instead.
						if (blob == null)
						{
							if (m_source.wasNull())
								return null;

							InputStream is = m_source.getBinaryStream(columnName);
							ret = new OZBinary();
							((OZBinary) ret).ReadFromInputStream(is);
							return ret;
						}

						ret = new OZBinary();
						((OZBinary) ret).ReadFromInputStream(blob.getBinaryStream());

						return ret;
					}
					catch (Exception e)
					{
						return null;
					}
				case Types.CLOB:
					try
					{
						// Both CLOB paths return a Java String, not a constructed JavaScript
						// String, and read the text in 4096-character chunks.
						Clob clob = m_source.getClob(columnName);
						if (clob == null)
						{
							if (m_source.wasNull())
								return null;

							Reader source = m_source.getCharacterStream(columnName);
							char[] pBuffer = new char[0x1000];
							int readChars = 0;
							StringBuffer sb = new StringBuffer();
							while ((readChars = source.read(pBuffer)) != -1)
								sb.append(pBuffer, 0, readChars);
							source.close();

							return sb.toString();
						}

						Reader source = clob.getCharacterStream();
						long cl = clob.length();

						char[] pBuffer = new char[0x1000];
						// An empty CLOB (length 0) gives null, not an empty string.
						if (source == null || cl == 0)
							return null;
						int readChars = 0;
						StringBuffer sb = new StringBuffer();
						while ((readChars = source.read(pBuffer)) != -1)
							sb.append(pBuffer, 0, readChars);
						source.close();

						return sb.toString();
					}
					catch (Exception e)
					{
						return null;
					}
				default:
					{
						// Any type code not listed above is read as text and wrapped as a
						// JavaScript String.
						String value = m_source.getString(columnName);
						if (value == null || m_source.wasNull())
							return null;

						Object argsA[] = new Object[1];
						argsA[0] = value;
						return ret = ScriptRuntime.newObject(m_context, m_scope, "String", argsA);
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cursor methods from here on forward to the source and return false, or do nothing, when
	 * there is none. Under JDBC, moves other than Next need a scrollable result set.
	 */
	public boolean First() throws SQLException
	{
		if (m_source != null)
			return m_source.first();
		return false;
	}

	public boolean Last() throws SQLException
	{
		if (m_source != null)
			return m_source.last();
		return false;
	}

	public boolean Previous() throws SQLException
	{
		if (m_source != null)
			return m_source.previous();
		return false;
	}

	public void BeforeFirst() throws SQLException
	{
		if (m_source != null)
			m_source.beforeFirst();
	}

	public void AfterLast() throws SQLException
	{
		if (m_source != null)
			m_source.afterLast();
	}

	/**
	 * Follows JDBC semantics: a negative row counts from the end, so -1 is the last row.
	 */
	public boolean Absolute(int row) throws SQLException
	{
		if (m_source != null)
			return m_source.absolute(row);
		return false;
	}

	public boolean IsFirst() throws SQLException
	{
		if (m_source != null)
			return m_source.isFirst();
		return false;
	}

	public boolean IsLast() throws SQLException
	{
		if (m_source != null)
			return m_source.isLast();
		return false;
	}

	/**
	 * Moves by an offset from the current row; for example, -2 moves two rows back.
	 */
	public boolean Relative(int row) throws SQLException
	{
		if (m_source != null)
			return m_source.relative(row);
		return false;
	}

	public boolean RowUpdated() throws SQLException
	{
		if (m_source != null)
			return m_source.rowUpdated();
		return false;
	}

	public boolean RowInserted() throws SQLException
	{
		if (m_source != null)
			return m_source.rowInserted();
		return false;
	}

	public boolean RowDeleted() throws SQLException
	{
		if (m_source != null)
			return m_source.rowDeleted();
		return false;
	}

	/**
	 * Under JDBC this is valid only while positioned on the insert row after MoveToInsertRow.
	 */
	public void InsertRow() throws SQLException
	{
		if (m_source != null)
			m_source.insertRow();
	}

	public void UpdateRow() throws SQLException
	{
		if (m_source != null)
			m_source.updateRow();
	}

	public void DeleteRow() throws SQLException
	{
		if (m_source != null)
			m_source.deleteRow();
	}

	public void RefreshRow() throws SQLException
	{
		if (m_source != null)
			m_source.refreshRow();
	}

	public void CancelRowUpdates() throws SQLException
	{
		if (m_source != null)
			m_source.cancelRowUpdates();
	}

	public void MoveToInsertRow() throws SQLException
	{
		if (m_source != null)
			m_source.moveToInsertRow();
	}

	public void MoveToCurrentRow() throws SQLException
	{
		if (m_source != null)
			m_source.moveToCurrentRow();
	}

	public void UpdateString(String columnName, String value) throws SQLException
	{
		if (m_source != null)
			m_source.updateString(columnName, value);
	}

	/**
	 * Coerces the script value with Rhino's NativeJavaObject.coerceType into the Java type that
	 * matches the column's cached SQL type, then calls the matching update method. Under JDBC the
	 * change is pending until UpdateRow or InsertRow.
	 */
	public void UpdateObject(String columnName, Object value) throws SQLException
	{
		if (m_source != null)
		{
			// A name missing from the type map unboxes null here, and the NullPointerException
			// reaches the caller.
			switch (((Integer) m_columnTypes.get(columnName)).intValue())
			{

				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					{
						Integer i = (Integer) NativeJavaObject.coerceType(Integer.class, value);
						m_source.updateInt(columnName, i.intValue());
						break;
					}

				case Types.DATE:
					{
						Date value2 = (Date) NativeJavaObject.coerceType(Date.class, value);
						// The coerced java.util.Date is rebuilt as a java.sql.Date with the same
						// milliseconds.
						m_source.updateDate(columnName, new java.sql.Date(value2.getTime()));
						break;
					}

				case Types.TIME:
					{
						Date value3 = (Date) NativeJavaObject.coerceType(Date.class, value);
						m_source.updateTime(columnName, new Time(value3.getTime()));
						break;
					}

				case Types.TIMESTAMP:
					{
						Date value4 = (Date) NativeJavaObject.coerceType(Date.class, value);
						m_source.updateTimestamp(columnName, new Timestamp(value4.getTime()));
						break;
					}
				case Types.REAL:
					{
						Number f1 = (Number) NativeJavaObject.coerceType(Number.class, value);
						m_source.updateFloat(columnName, f1.floatValue());
						break;
					}
				case Types.FLOAT:
				case Types.DOUBLE:
					{
						Number d1 = (Number) NativeJavaObject.coerceType(Number.class, value);
						m_source.updateDouble(columnName, d1.doubleValue());
						break;
					}
				case Types.NUMERIC:
				case Types.DECIMAL:
					{
						Double d1 = (Double) NativeJavaObject.coerceType(Number.class, value);
						// The number is stored as the text of Double.toString; for example, 2.5 is
						// written as "2.5".
						m_source.updateString(columnName, d1.toString());
						break;
					}
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					{
						String s4 = (String) NativeJavaObject.coerceType(String.class, value);
						m_source.updateString(columnName, s4);
						break;
					}
				case Types.BIT:
					{
						Boolean b = (Boolean) NativeJavaObject.coerceType(Boolean.class, value);
						m_source.updateBoolean(columnName, b.booleanValue());
						break;
					}
				case Types.BIGINT:
					{
						Number l1 = (Number) NativeJavaObject.coerceType(Number.class, value);
						m_source.updateLong(columnName, l1.longValue());
						break;
					}
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case Types.BLOB:
					{
						// The value has to be an OZBinary already. Its whole stream is read into a
						// byte array before the update.
						OZBinary b = (OZBinary) value;
						InputStream is = b.GetInputStream();
						byte[] bytes = StreamUtils.readAllBytes(is);

						m_source.updateBytes(columnName, bytes);
						break;
					}
				case Types.CLOB:
					{
						String s2 = (String) NativeJavaObject.coerceType(String.class, value);
						StringReader read = new StringReader(s2);
						// The length passed is the string's character count, which covers the
						// whole StringReader.
						m_source.updateCharacterStream(columnName, read, s2.length());
						break;
					}
				default:
					{
						// Any other type code is written as the coerced string.
						String s4 = (String) NativeJavaObject.coerceType(String.class, value);
						m_source.updateString(columnName, s4);
					}
			}
		}
	}
}
