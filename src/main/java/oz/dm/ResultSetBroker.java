/*
 * Serializes JDBC result sets into one binary stream: a fixed header, a count of data sets, and
 * for each set its name, encoding type, column descriptions, per-row offset records and the packed
 * row bytes. Each public write overload calls writeHeader first, then writeResultSet or
 * encodeMsiResultSet for each set. Those write column metadata through writeColumns and get row
 * bytes from encodeBinaryRows or encodeUtfRows, chosen by dataSetType. The row encoders fill a
 * record list with each row's offset and length and set the shared rowCount field, which is
 * written only after encoding. Detail sets of an OZMSIResultSet are encoded recursively: their
 * headers go straight to the output, while their row bytes are returned and appended after the
 * parent's row data.
 */
package oz.dm;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oz.dm.intermediate.RecordInfo;
import oz.dm.util.OZLinkedList;
import oz.framework.cp.io.OZDataOutputStream;
import oz.uds.DetailList;
import oz.uds.OZMSIResultSet;

/**
 * An instance keeps the target stream, the encoding pair and the row count of the latest encoding.
 * Every encoder call overwrites rowCount, including the recursive calls for detail sets, so after
 * a write returns getRowCount reflects the last set encoded.
 */
public class ResultSetBroker
{
	/**
	 * In-memory target used only when no stream is passed to a constructor; otherwise nothing is
	 * written to it and GetByteArray returns zero bytes.
	 */
	private ByteArrayOutputStream buffer = null;
	/**
	 * Every header, column block, record list and row payload is written here in call order.
	 */
	private DataOutputStream output = null;
	
	/**
	 * Static, so all brokers in the JVM share it. Each encoded OZMSIResultSet takes the next value
	 * as a name suffix: a set named "Orders" encoded first becomes "Orders0", the next set
	 * "Orders1". The count is never reset.
	 */
	static int setCounter = 0;
	
	/**
	 * Debug settings are static, so SetDebug or CloseDebug on one broker turns tracing on or off
	 * for every instance.
	 */
	static boolean debugEnabled = false;
	static PrintStream debugStream = null;
	
	/**
	 * Reset to zero when each row encoding starts and incremented once per row written.
	 */
	private int rowCount = 0;
	public final int getRowCount()
	{
		return rowCount;
	}
	
	/**
	 * Used only when both are non-null and are distinct String references. The text's bytes in
	 * sourceEncoding are then decoded again as targetEncoding. This applies to column labels and,
	 * in the binary encoding only, to CHAR/VARCHAR values.
	 */
	private String sourceEncoding = null;
	private String targetEncoding = null;
	
	// 1 selects the binary ("ByteArraySet") encoding, anything else the UTF encoding
	private int dataSetType = 1;
	/**
	 * Affects only sets written after the call. The type string in each set header and the row
	 * encoder are both chosen from this value, so the two always agree.
	 */
	public void SetDataSetType(int type)
	{
		dataSetType = type;
	}
	
	/**
	 * Writes go to the internal buffer through an OZDataOutputStream, so GetByteArray returns the
	 * whole encoded stream.
	 */
	public ResultSetBroker()
	{
		buffer = new ByteArrayOutputStream();
		output = new OZDataOutputStream(buffer);		
	}
	
	/**
	 * A null stream falls back to the internal buffer, as in the no-argument constructor; a
	 * non-null stream receives all output and the buffer stays unused.
	 */
	public ResultSetBroker(DataOutputStream output)
	{
		buffer = new ByteArrayOutputStream();
		
		if (output == null)
			this.output = new OZDataOutputStream(buffer);
		else
			this.output = output;
	}
	
	/**
	 * Same stream choice as the two-argument form, plus the encoding pair used to re-decode column
	 * labels and, in the binary encoding, character columns.
	 */
	public ResultSetBroker(DataOutputStream output, String sourceEncoding, String targetEncoding)
	{
		this.sourceEncoding = sourceEncoding;
		this.targetEncoding = targetEncoding;
		
		buffer = new ByteArrayOutputStream();
		
		if (output == null)
			this.output = new OZDataOutputStream(buffer);
		else
			this.output = output;
	}

	/**
	 * Writes a length-prefixed byte block: an int count followed by that many bytes, where count 0
	 * stands for both null and empty. len is only tested for zero; callers pass -1 when the size
	 * is unknown, and the stream is then read to its end into memory. Example: a 2500-byte stream
	 * is read in chunks of 1024, 1024 and 452, then written as int 2500 followed by the 2500
	 * bytes.
	 */
	private void writeStream(long len, InputStream in, DataOutputStream out) throws IOException
	{
		if (in == null || len == 0)
		{
			out.writeInt(0);
		}
		else
		{
			ByteArrayOutputStream out2 = new ByteArrayOutputStream();
			int total = 0;
			
			byte[] buf = new byte[1024];
			int cnt;

			while ((cnt = in.read(buf)) != -1)
			{
				out2.write(buf, 0, cnt);
			}

			// The size is known only once the whole stream is buffered, which is why the bytes are
			// collected before the count is written.
			out.writeInt(out2.size());
			out.write(out2.toByteArray(), 0, out2.size());
			
			// Closing the input is best effort; a failure here is ignored because the bytes have
			// already been written.
			try {
				in.close();
			}
			catch (Exception e)
			{
			}
			
			out2.close();
		}
	}

	/**
	 * Writes a null flag, then the text. A null reader or zero length writes true alone; otherwise
	 * it writes false followed by the whole content as one writeUTF string, so a reader must check
	 * the flag before reading a string. writeUTF throws UTFDataFormatException for text whose
	 * modified UTF-8 form exceeds 65535 bytes.
	 */
	private void writeReader(long len, Reader reader, DataOutputStream out) throws IOException
	{
		if (reader == null || len == 0)
		{
			out.writeBoolean(true);
		}
		else
		{
			char[] buf = new char[1024];
			int cnt;
			StringBuffer strBuffer = new StringBuffer();
			
			while ((cnt = reader.read(buf, 0, 1024)) != -1)
			{
				strBuffer.append(buf, 0, cnt);
			}
			
			// Unlike in writeStream, a close failure here propagates to the caller.
			reader.close();
			
			out.writeBoolean(false);		//is null content?
			out.writeUTF(strBuffer.toString());
		}
	}
	
	/**
	 * Turns tracing on and opens debugFile for the shared debug stream. A failure to open it is
	 * rethrown as an IOException carrying the original exception text.
	 */
	public void SetDebug(boolean enable, String debugFile) throws IOException
	{
		debugEnabled = enable;	
		
		try {
			debugStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(debugFile)));
		}
		catch (Exception ex)
		{
			throw new IOException(ex.toString());
		}
	}
	
	/**
	 * Flushes and closes the trace file and turns tracing off. Every error handler in this class
	 * calls it before rethrowing, so a single failure ends tracing for all brokers.
	 */
	public void CloseDebug()
	{
		debugEnabled = false;		
		if (debugStream != null)
		{
			debugStream.flush();
			debugStream.close();
		}
		debugStream = null;
	}
	
	/**
	 * Closes the internal buffer, the output stream (including one supplied by the caller) and the
	 * shared debug stream.
	 */
	public void close() throws IOException
	{
		buffer.close();
		output.close();
		
		if (debugStream != null)
			debugStream.close();
	}
	
	/**
	 * Writes the stream preamble: the fixed prefix string, the Address.DEFAULT_VERSION int, an
	 * empty string and an int 0. Every public write starts with it, before the data-set count.
	 */
	private void writeHeader() throws IOException
	{
		try {
			// write header
			output.writeUTF("OZBINDEDDATAMODULE");
			if (debugEnabled) {
				debugStream.println("prefix:OZBINDEDDATAMODULE");
			}

			output.writeInt(Address.DEFAULT_VERSION);
			if (debugEnabled) {
				debugStream.println("version:" + new Integer(Address.DEFAULT_VERSION).toString());
			}

			output.writeUTF("");
			output.writeInt(0);
		}
		catch (Exception ex) {
			if (debugEnabled)
				debugStream.println(GetStackTrace(ex));
			
			CloseDebug();
			throw new IOException(GetStackTrace(ex));
		}
	}

	/**
	 * Writes the column count, then for each column an int 1, its JDBC type code, its name and
	 * false, and ends with an int 0. The type codes written here are the ones the row encoders
	 * switch on, so a reader can derive each row's layout from this block.
	 */
	private void writeColumns(java.sql.ResultSetMetaData rsinfo) throws IOException, SQLException
	{
		try {
			// write columns information
			int iColumnCount = rsinfo.getColumnCount();
			output.writeInt(iColumnCount);
			
			if (debugEnabled) {
				debugStream.println("data field column count :" + new Integer(iColumnCount).toString());
			}

			for (int i=1; i<=iColumnCount; i++)
			{
				String colName = null;
				
				// getColumnLabel is tried first so SQL aliases are used. A driver that lacks the
				// method raises AbstractMethodError, and a null label falls back to getColumnName
				// in the finally block.
				try {
					colName = rsinfo.getColumnLabel(i);
				}
				catch (java.lang.AbstractMethodError err)
				{}
				finally {
					if (colName == null)
						colName = rsinfo.getColumnName(i);
				}
				
				int colType = rsinfo.getColumnType(i);

				// An unsupported charset name throws here and is reported through the IOException
				// below.
				if (colName != null && sourceEncoding != null && targetEncoding != null && sourceEncoding != targetEncoding)
				{
					colName = new String(colName.getBytes(sourceEncoding), targetEncoding);
				}

				output.writeInt(1);

				output.writeInt(colType);
				output.writeUTF(colName);
				output.writeBoolean(false);
				
				if (debugEnabled) {
					debugStream.println(1);
					debugStream.println("data type : " + new Integer(colType).toString());
					debugStream.println("data name : " + colName);
				}
			}

			output.writeInt(0);

			if (debugEnabled) {
				debugStream.println(0);
			}
		}	catch (Exception ex)
			{
				if (debugEnabled)
					debugStream.println(GetStackTrace(ex));
				
				CloseDebug();
				// Any failure, SQLException included, is rethrown as an IOException whose message
				// is the full stack trace text.
				throw new IOException(GetStackTrace(ex));
			}
	}

	/**
	 * Encodes rows into a private byte array, with a fixed binary layout for each JDBC type. For
	 * each row it appends one RecordInfo to recList holding the row's start offset and byte length
	 * in that array. The array is returned rather than written so the caller can first write
	 * rowCount and the record list, which are known only after encoding.
	 */
	private byte[] encodeBinaryRows(ResultSet rset, OZLinkedList recList, int iMaxRowCount) throws IOException, SQLException
	{
		int recordStart = 0;
		int recordStart2 = 0;
		
		ByteArrayOutputStream resultData = new ByteArrayOutputStream();
		OZDataOutputStream tempData = new OZDataOutputStream(resultData);
		
		try {
			java.sql.ResultSetMetaData rsinfo = rset.getMetaData();
			
			rowCount = 0;

			// Zero maps to Integer.MAX_VALUE, so a maximum of 0 and any maximum above the result
			// size both encode every row.
			if (iMaxRowCount == 0) iMaxRowCount = Integer.MAX_VALUE;

			// The cursor is advanced by next() before the limit is compared.
			while (rset.next() && rowCount < iMaxRowCount)
			{
				rowCount++;
				
				// write row data to temp buffer
				recordStart = tempData.size();

				for (int i=1; i<=rsinfo.getColumnCount(); i++)
				{
					switch (rsinfo.getColumnType(i))
						{
							// Exact numerics are sent in string form to keep their full precision.
							// SQL NULL becomes an empty string with no flag, so a null value and
							// an empty value read back the same.
							case Types.NUMERIC:
							case Types.DECIMAL:
								{
									String value;
									String colName = null;
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									// Values are fetched by label; when two columns share a label,
									// JDBC resolves the name to the first of them.
									value = rset.getString(colName);
	
									if (rset.wasNull())
										tempData.writeUTF("");
									else
										tempData.writeUTF(value);
								}
								break;
	
							// Small integers are written as a bare int with Integer.MIN_VALUE as
							// the null marker, unlike INTEGER, which uses a leading null flag.
							case Types.SMALLINT:
							case Types.TINYINT:
								{
									int value;
									String colName = null;
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getInt(colName);
	
									if (rset.wasNull())
										tempData.writeInt(Integer.MIN_VALUE);
									else
										tempData.writeInt(value);
								}
								break;
	
							// NULL writes the flag true alone; otherwise false is followed by a
							// 4-byte int. REAL, FLOAT/DOUBLE and BIGINT use the same
							// flag-then-value pattern, with 4, 8 and 8 bytes.
							case Types.INTEGER:
								{
									int value;
									String colName = null;
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getInt(colName);
	
									if (rset.wasNull())
										tempData.writeBoolean(true);
									else
									{
										tempData.writeBoolean(false);
										tempData.writeInt(value);
									}
								}
								break;
	
							// The value is optionally re-decoded with the encoding pair, then
							// written as a null flag followed by writeUTF2 text.
							case Types.CHAR:
							case Types.VARCHAR:
							case Types.LONGVARCHAR:
								{
									String value = null;
	
									String colName = null;
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getString(colName);
	
									if (value != null && sourceEncoding != null && targetEncoding != null && sourceEncoding != targetEncoding)
										value = new String(value.getBytes(sourceEncoding), targetEncoding);
	
									if (value == null || rset.wasNull())
										tempData.writeBoolean(true);
									else {
										tempData.writeBoolean(false);
										tempData.writeUTF2(value);
									}
								}
								break;

							// NULL becomes length 0. Any failure while reading the cell is printed
							// and also written as length 0, so one bad cell does not abort the row
							// or the set.
							case Types.LONGVARBINARY:
							case Types.BINARY:
							case Types.VARBINARY:
								{
									String colName = null;
									InputStream inStream = null;
									String value = null;

									try {
										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}
										value = rset.getString(colName);

										if (rset.wasNull())
											tempData.writeInt(0);
										else {
											// only a marker is written in place of the binary content
											if (value != null) {
												writeStream(-1, new ByteArrayInputStream("&%ozbinary%&".getBytes()), tempData);
											} else {
												writeStream(-1, null, tempData);
											}
										}
									}	catch (Exception _ioEx) {
										_ioEx.printStackTrace();
										writeStream(-1, null, tempData);
									}
								}
								break;

							case Types.REAL:
								{
									float value;
									String colName = null;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getFloat(colName);
	
									if (rset.wasNull())
										tempData.writeBoolean(true);
									else
									{
										tempData.writeBoolean(false);
										tempData.writeFloat(value);
									}
								}
								break;
	
							case Types.FLOAT:            
							case Types.DOUBLE:
								{
									double value;
									String colName = null;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getDouble(colName);
	
									if (rset.wasNull())
										tempData.writeBoolean(true);
									else
									{
										tempData.writeBoolean(false);
										tempData.writeDouble(value);
									}
								}
								break;
	
							// There is no null flag here: getBoolean returns false for SQL NULL,
							// so NULL and false are both written as the same single byte.
							case Types.BIT:
								{
									boolean value;
									String colName = null;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getBoolean(colName);
	
									tempData.writeBoolean(value);
								}
								break;
	
							case Types.BIGINT:
								{
									long value;
	
									String colName = null;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getLong(colName);
	
									if (rset.wasNull())
										tempData.writeBoolean(true);
									else
									{
										tempData.writeBoolean(false);
										tempData.writeLong(value);
									}
								}
								break;
	
							// Dates are written as epoch milliseconds from getTime, with
							// Long.MIN_VALUE marking NULL; TIME and TIMESTAMP below use the same
							// 8-byte form.
							case Types.DATE:
								{
									String colName = null;
									java.util.Date datetime;

									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
	
									}
	
									datetime = rset.getDate(colName);
	
									if (datetime == null || rset.wasNull())
										tempData.writeLong(Long.MIN_VALUE);
									else
									{
										tempData.writeLong(datetime.getTime());
									}
								}
								break;
	
							case Types.TIME:
								{
									String colName = null;
									java.util.Date datetime;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									datetime = rset.getTime(colName);
	
									if (datetime == null || rset.wasNull())
										tempData.writeLong(Long.MIN_VALUE);
									else
										tempData.writeLong(datetime.getTime());
								}
								break;
	
							case Types.TIMESTAMP:
								{
									String colName = null;
									java.sql.Timestamp timestamp;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
									
									timestamp = rset.getTimestamp(colName);

									if (timestamp == null || rset.wasNull())
										tempData.writeLong(Long.MIN_VALUE);
									else
									{
										// Timestamp.getTime already includes whole milliseconds,
										// so getNanos()/1000000 is not added to it.
										tempData.writeLong(timestamp.getTime());
									}
								}
								break;
	
							// The full blob content is written as a length-prefixed block; NULL
							// writes int 0, exactly as an empty blob does.
							case Types.BLOB:
								{
									String colName = null;
									java.sql.Blob blob;

									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}

									blob = rset.getBlob(colName);

									if (blob == null || rset.wasNull())
										tempData.writeInt(0);
									else
									{
										writeStream(blob.length(), blob.getBinaryStream(), tempData);
									}
								}
								break;

							// NULL writes the true flag alone, which writeReader also writes for
							// an empty clob, so the two decode the same.
							case Types.CLOB:
								{
									String colName = null;
									java.sql.Clob obj;

									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}

									obj = rset.getClob(colName);
									
									if (obj == null || rset.wasNull())
										tempData.writeBoolean(true);
									else
									{
										writeReader(obj.length(), obj.getCharacterStream(), tempData);
									}
								}
								break;
	
							// Any other type code is written as a null flag plus writeUTF of
							// getString, not writeUTF2 as in the character cases.
							default:
								{
									String value;
									String colName = null;
	
									try {
										colName = rsinfo.getColumnLabel(i);
									}
									catch (java.lang.AbstractMethodError err)
									{}
									finally {
										if (colName == null)
											colName = rsinfo.getColumnName(i);
									}
	
									value = rset.getString(colName);
	
									if (rset.wasNull())
										tempData.writeBoolean(true);
									else
									{
										tempData.writeBoolean(false);
										tempData.writeUTF(value);
									}
								}
						}
				}

				// The row length is how much tempData grew over the column loop. For example, rows
				// of 12 and 20 bytes give records (0, 12) and (12, 20), so the offsets index
				// directly into the returned array.
				recordStart2 = tempData.size()-recordStart;

				RecordInfo recInfo= new RecordInfo();
				recInfo.SetInfo(recordStart, recordStart2);
				recList.addLast(recInfo);
			}
			
			// Closing a ByteArrayOutputStream leaves its contents readable, so toByteArray below
			// still returns the rows.
			resultData.close();
			tempData.close();
		}
		catch (Exception ex)
		{
			if (debugEnabled)
				debugStream.println(GetStackTrace(ex));
			
			CloseDebug();
			throw new IOException(GetStackTrace(ex));
		}
		
		return resultData.toByteArray();
	}

	/**
	 * Uses the same record bookkeeping as encodeBinaryRows, with two differences: numeric, boolean
	 * and date-time columns are all sent as getString text, and binary columns carry their real
	 * bytes instead of a marker. No source/target encoding conversion is applied in this path.
	 */
	private byte[] encodeUtfRows(ResultSet rset, OZLinkedList recList, int iMaxRowCount) throws IOException, SQLException
	{
		int recordStart = 0;
		int recordStart2 = 0;
		
		ByteArrayOutputStream resultData = new ByteArrayOutputStream();
		OZDataOutputStream tempData = new OZDataOutputStream(resultData);
		
		try {
			java.sql.ResultSetMetaData rsinfo = rset.getMetaData();
			
			rowCount = 0;

			if (iMaxRowCount == 0)
				iMaxRowCount = Integer.MAX_VALUE;
			
			while (rset.next() && rowCount < iMaxRowCount)
			{
				rowCount++;
				
				// write row data to constant temp buffer
					recordStart = tempData.size();
														
					for (int i=1; i<=rsinfo.getColumnCount(); i++)
					{
						switch (rsinfo.getColumnType(i))
							{
								// These types have no null flag here: NULL and a null string both
								// write an empty UTF string. The text is whatever the driver's
								// getString produces, so date and number formats depend on the
								// driver.
								case Types.BIT:
								case Types.TINYINT:
								case Types.SMALLINT:
								case Types.INTEGER:
								case Types.BIGINT:
	
								case Types.FLOAT:
								case Types.REAL:
								case Types.DOUBLE:
	
								case Types.NUMERIC:
								case Types.DECIMAL:
	
								case Types.DATE:
								case Types.TIME:
								case Types.TIMESTAMP:
									{
										String colName = null;
										String value;

										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}
	
										value = rset.getString(colName);
	
										if (value == null || rset.wasNull())
											tempData.writeUTF("");
										else
											tempData.writeUTF(value);
									}
									break;
	
								// Written as a null flag plus writeUTF2, without the re-decoding
								// that the binary encoding applies.
								case Types.CHAR:
								case Types.VARCHAR:
								case Types.LONGVARCHAR:
									{
										String colName = null;
										String value;
	
										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}
	
										value = rset.getString(colName);
	
										if (rset.wasNull())
											tempData.writeBoolean(true);
										else
										{
											tempData.writeBoolean(false);
											tempData.writeUTF2(value);
										}
									}
									break;
	
								case Types.LONGVARBINARY:
								case Types.BINARY:
								case Types.VARBINARY:
									{
										String colName = null;
										InputStream inStream;
	
										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}
	
										// The stream is fetched before wasNull is checked, because
										// JDBC defines wasNull only after a getter call. A
										// non-null value is copied in full with the unknown length
										// -1.
										inStream = rset.getBinaryStream(colName);
	
										if (rset.wasNull())
											tempData.writeInt(0);
										else
											writeStream(-1, inStream, tempData);
									}
									break;
	
								case Types.BLOB:
									{
										String colName = null;
										java.sql.Blob blob;

										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}

										blob = rset.getBlob(colName);

										if (blob == null || rset.wasNull())
											tempData.writeInt(0);
										else
										{
											writeStream(blob.length(), blob.getBinaryStream(), tempData);
										}
									}
									break;
									
								case Types.CLOB:
									{
										String colName = null;
										java.sql.Clob obj;

										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}

										obj = rset.getClob(colName);

										if (obj == null || rset.wasNull())
											tempData.writeBoolean(true);
										else
										{
											writeReader(obj.length(), obj.getCharacterStream(), tempData);
										}
									}
									break;
									
								default:
									{
										String value;
										String colName = null;
	
										try {
											colName = rsinfo.getColumnLabel(i);
										}
										catch (java.lang.AbstractMethodError err)
										{}
										finally {
											if (colName == null)
												colName = rsinfo.getColumnName(i);
										}
	
										value = rset.getString(colName);
	
										if (rset.wasNull())
											tempData.writeBoolean(true);
										else
										{
											tempData.writeBoolean(false);
											tempData.writeUTF2(value);
										}
									}
							}
					}
					// Same offset and length computation as in the binary encoder: e.g. a 30-byte
					// first row gives the record (0, 30).
					recordStart2 = tempData.size()-recordStart;

					RecordInfo recInfo= new RecordInfo();
					recInfo.SetInfo(recordStart, recordStart2);
					
					recList.addLast(recInfo);
				}

				resultData.close();
				tempData.close();
			}
			catch (Exception ex)
			{
				if (debugEnabled)
					debugStream.println(GetStackTrace(ex));
				
				CloseDebug();
				throw new IOException(GetStackTrace(ex));
			}
	
		
		return resultData.toByteArray();		
	}
	
	/**
	 * Writes one complete data set in this order: the name "ResultSet", the encoding type string,
	 * an empty string, the column block, an int 1, the row data length, the row count, an empty
	 * string, the length again, every RecordInfo, and finally the row bytes. The rows are encoded
	 * into memory first because the length, the count and the records come before them in the
	 * stream.
	 */
	private void writeResultSet(java.sql.ResultSet rset, int iMaxRowCount) throws IOException, SQLException
	{
		try {
			output.writeUTF("ResultSet");			//resultSetName
			
			if (dataSetType == 1)
				output.writeUTF("ByteArraySet");	//result data type
			else
				output.writeUTF("UTFSet");	//result data type
			
			output.writeUTF("");

			java.sql.ResultSetMetaData metadata = rset.getMetaData();
			writeColumns(metadata);

						// write data
						output.writeInt(1);
			
						// buffer read data
						OZLinkedList recList = new OZLinkedList();
						
						byte[] resultData = null;
			
						if (dataSetType == 1)
							resultData = encodeBinaryRows(rset, recList, iMaxRowCount);
						else
							resultData = encodeUtfRows(rset, recList, iMaxRowCount);
						
			System.out.println(resultData.toString());
						
						// write buffer length
						output.writeInt(resultData.length);
						
						// write total record
						output.writeInt(rowCount);
			
						output.writeUTF("");
						
						output.writeInt(resultData.length);

						// The records are written in row order, one for each encoded row, so their
						// number equals the count written above.
						for (int i=0; i<recList.size(); i++)
						{
							RecordInfo recInfo = (RecordInfo) recList.get(i);							
							recInfo.Write(output);
						}

						// write buffer data
						output.write(resultData, 0, resultData.length);
		}
		catch (Exception ex)
		{
			if (debugEnabled)
				debugStream.println(GetStackTrace(ex));
			
			CloseDebug();
			// A failure from an inner stage arrives already wrapped, so the message holds the
			// inner stack trace text inside the outer one.
			throw new IOException(GetStackTrace(ex));
		}
	}

	/**
	 * Writes this set's header, columns and record list directly to output, but returns its row
	 * bytes instead of writing them, followed by the returned bytes of each detail set encoded
	 * recursively. As a result, all headers of a tree reach the output before any row data, in
	 * depth-first order, and the caller writes the combined bytes once at the end. Rows are never
	 * limited here, because 0 is passed as the maximum.
	 */
	private byte[] encodeMsiResultSet(OZMSIResultSet msiRs) throws IOException, SQLException
	{
		byte[] resultData = null;
		
		try {
			String resultSetName = new String(msiRs.getName() + setCounter++);
			output.writeUTF(resultSetName);			//resultSetName

			// The type follows dataSetType, which also selects the row encoding below.
			if (dataSetType == 1)
				output.writeUTF("ByteArraySet");	//result data type
			else
				output.writeUTF("UTFSet");	//result data type
			
			output.writeUTF("");

			java.sql.ResultSetMetaData metadata = msiRs.getMetaData();
			writeColumns(metadata);

			// write data
			output.writeInt(1);

			// buffer read data
			OZLinkedList recList = new OZLinkedList();

			if (dataSetType == 1)
				resultData = encodeBinaryRows(msiRs, recList, 0);
			else
				resultData = encodeUtfRows(msiRs, recList, 0);
			
			// write buffer length
			output.writeInt(resultData.length);

			// write total record
			output.writeInt(rowCount);

			output.writeUTF("");
			
			output.writeInt(resultData.length);

			for (int i=0; i<recList.size(); i++)
			{
				RecordInfo recInfo = (RecordInfo) recList.get(i);
				recInfo.Write(output);
			}

			/*
			 * compose data array: the row data followed by the detail result sets
			 */
			byte[] prevRs = resultData;

			// This set's rowCount has already been written above, so the recursive calls may
			// overwrite the field without affecting this header.
			for (int i=0; i<msiRs.countDetailList(); i++)
			{
				DetailList dsList = msiRs.getDetailSet(i);

				for (int j=0; j<dsList.countDetailResultSet(); j++)
				{
					byte[] curRs = encodeMsiResultSet(dsList.getDetailResultSet(j));

					// The result grows by copying. For example, a 100-byte parent block and a
					// 40-byte detail block give a 140-byte array, with the detail data starting at
					// offset 100.
					byte[] newRs = new byte[prevRs.length + curRs.length];
					
					System.arraycopy(prevRs, 0, newRs, 0, prevRs.length);
					System.arraycopy(curRs, 0, newRs, prevRs.length, curRs.length);
					
					prevRs = newRs;
				}
			}
				
			return prevRs;
		}
		catch (Exception ex)
		{
			if (debugEnabled)
				debugStream.println(GetStackTrace(ex));
			
			CloseDebug();
			throw new IOException(GetStackTrace(ex));
		}
	}
	
	/**
	 * Writes the header, a set count of 1, then the single set; an iMaxRowCount of 0 encodes all
	 * rows.
	 */
	public void write(java.sql.ResultSet rset, int iMaxRowCount) throws IOException, SQLException
	{		
		writeHeader();

		// write data field count
		output.writeInt(1);

		// write main data field details
		writeResultSet(rset, iMaxRowCount);
	}

	/**
	 * Writes one set per array element, each encoded and written in full before the next. An empty
	 * array yields just the header and a count of 0.
	 */
	public void write(java.sql.ResultSet[] rset, int iMaxRowCount) throws IOException, SQLException
	{
		writeHeader();

		output.writeInt(rset.length);

		for (int i=0; i<rset.length; i++)
		{
			writeResultSet(rset[i], iMaxRowCount);
		}		
	}

	/**
	 * The set count comes from msiRs.GetCount(), while the headers are written during the
	 * recursive encoding. The combined row data of the whole tree follows after all headers.
	 */
	public void write(oz.uds.OZMSIResultSet msiRs) throws IOException, SQLException
	{
		writeHeader();
		
		int rsSets = msiRs.GetCount();
		output.writeInt(rsSets);
		
		byte[] rsTemp = encodeMsiResultSet(msiRs);
		
		output.write(rsTemp, 0, rsTemp.length);
	}
	
	/**
	 * Sums GetCount over all elements for the count, so trees with counts 2 and 3 give 5. It then
	 * encodes each tree in order: all headers are written during encoding, and the concatenated
	 * row data of every tree is written once at the end.
	 */
	public void write(oz.uds.OZMSIResultSet[] msiRs) throws IOException, SQLException
	{
		writeHeader();
		
		int resultSetCount = 0;
		int resultSetCounter = 0;
		byte[] resultData = new byte[0];

		for (int i=0; i<msiRs.length; i++)
		{
			resultSetCount += msiRs[i].GetCount();
		}

		// write detail field count
		output.writeInt(resultSetCount);
		
		for (int i=0; i<msiRs.length; i++)
		{
			byte[] rsTemp = encodeMsiResultSet(msiRs[i]);
			
			byte[] combinedData = new byte[resultData.length + rsTemp.length];
			
			System.arraycopy(resultData, 0, combinedData, 0, resultData.length);
			System.arraycopy(rsTemp, 0, combinedData, resultData.length, rsTemp.length);
			
			resultData = combinedData;
		}
		
		output.write(resultData, 0, resultData.length);
	}
	
	/**
	 * Returns the internal buffer, not the output stream; it holds data only when the broker was
	 * built without a stream.
	 */
	public OutputStream GetOutputStream()
	{
		return buffer;
	}
	
	/**
	 * Returns a copy of everything written to the internal buffer so far.
	 */
	public byte[] GetByteArray()
	{
		return buffer.toByteArray();
	}

	public void PrintInfo() {
	}

	/**
	 * Renders the exception's stack trace to text through a PrintWriter over a byte buffer. The
	 * flush is needed because the writer buffers characters before they reach the byte array, and
	 * toString would otherwise miss them.
	 */
	public final String GetStackTrace(Exception ex) throws IOException
	{
		ByteArrayOutputStream bool = new ByteArrayOutputStream();
		PrintWriter printWriter = new PrintWriter(bool);

		ex.printStackTrace(printWriter);
		printWriter.flush();

		String info = bool.toString();

		bool.close();
		printWriter.close();

		return info;
	}
}
