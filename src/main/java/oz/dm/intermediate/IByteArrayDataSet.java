/*
 * Writes one column value at a time to a DMOutputStream in a layout picked by the java.sql.Types
 * code, from either a plain Java object or the current row of an OZResultSet. Nullable types
 * mostly write a boolean null flag (true means null) before the value. TINYINT, SMALLINT, dates,
 * times, numerics and binaries instead use a marker: Integer.MIN_VALUE, Long.MIN_VALUE, an empty
 * string or a zero length. The fillData overloads forward to fillDataRealTime with the instance's
 * own stream, and text passes through encode before it is written. The static getOffsets handle is
 * shared by every instance and every result-set date read.
 */
package oz.dm.intermediate;

import com.ralreto.jdbc.OZResultSet;
import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import oz.dm.stream.DMOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.SystemInfoUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public final class IByteArrayDataSet extends IDataSet{

    /**
     * Cached reflective handle to getOffsets, looked up lazily on the first result-set DATE, TIME
     * or TIMESTAMP read and then reused by all instances because it is static.
     */
    private static Method timeZoneOffsetsMethod = null;
    public static final String PROTOCOL_NAME = "ByteArraySet";

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".dm.intermediate.IByteArrayDataSet");

	public IByteArrayDataSet() {
	}

    public int GetDataSetType(){
        return 1;
    }

	public String GetProtocolName(){
		return PROTOCOL_NAME;
	}

    /**
     * Writes to the instance's own oStream by forwarding to fillDataRealTime, and returns the
     * value that method normalizes odata to.
     */
    public Object fillData(Object odata,String colName,int type) throws SQLException,IOException
    {
        return fillDataRealTime(oStream,odata,colName,type);
    }

    /**
     * Returns the value in the form written: text after encode, numbers boxed, dates as their
     * java.sql toString text. It returns null for binaries, CLOBs and null input, except BIT,
     * which returns false. Unparseable text becomes 0 for TINYINT, SMALLINT, INTEGER, FLOAT and
     * DOUBLE, but propagates as NumberFormatException for BIGINT and REAL.
     */
    public Object fillDataRealTime(DMOutputStream oStream,Object odata,String colName,int type) throws SQLException,IOException {
		long msec=0;
        Object return_value=odata;
		switch(type)
		{
			case Types.BLOB:
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				if (odata == null)
				{
					// A zero length marks a null binary value.
					oStream.writeInt(0);
				}
				else
				{

					// A byte array is sent as its raw bytes; other values are the UTF-8 bytes of
					// toString(). -1 is passed as the length.
					DumpStream(oStream,-1,new ByteArrayInputStream((odata instanceof byte[]) ? (byte[])odata : odata.toString().getBytes("UTF8")));
				}
                return_value = null;
                break;
			case Types.BIT:
				boolean bdata;
				bdata=false;
				// BIT has no null flag, so a null odata is written as false, as getBoolean does.
				// Only the exact string "true" maps to true.
				if(odata!=null && odata.toString().equals("true"))
				{	bdata=true;;}
				oStream.writeBoolean(bdata);
                return_value = new Boolean(bdata);
				break;
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
                String sdata=(odata==null)?null:odata.toString();
				if (sdata==null)
				{
					// true is the null flag; a non-null string writes false first and then the
					// encoded text.
					oStream.writeBoolean(true);
					break;
				}
                sdata = encode(sdata);
                return_value = sdata;

				oStream.writeBoolean(false);
				oStream.writeUTF2(sdata);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				if (odata == null)
				{
					// An empty string stands for null, so NUMERIC and DECIMAL carry no separate
					// flag; the value returned is still null.
					oStream.writeUTF2("");
				}
				else
				{
					String dstr=odata.toString().trim();
					dstr=this.getNumericDecimalValue(dstr);
					oStream.writeUTF2(dstr);
                    return_value = dstr;
				}
				break;
			case Types.DATE:
				if (odata==null)
				{
					// Long.MIN_VALUE is the null marker shared by DATE, TIME and TIMESTAMP.
					oStream.writeLong(java.lang.Long.MIN_VALUE);
					break;
				}
				// Wrapping in java.sql.Date makes the returned string the yyyy-mm-dd form instead
				// of java.util.Date's longer toString.
				if (odata instanceof java.util.Date)
				{
					msec = ((java.util.Date)odata).getTime();
					odata = new java.sql.Date(msec);
				}
				else
                    try{
    					// Date.parse reads the text as local time unless it names a zone, and
    					// throws IllegalArgumentException on text it cannot read.
    					odata = new java.sql.Date(Date.parse(odata.toString()));
                        // If parsing fails, the catch logs it and the null marker is written. The
                        // returned string is then the original odata's text.
                        if (odata==null) odata=return_value;
                        else msec = ((java.sql.Date)odata).getTime();
                    } catch(Exception e) {cat.debug("can't convert '" + odata.toString() + "' to Timestamp",e); msec=java.lang.Long.MIN_VALUE;}
    				oStream.writeLong(msec);
                return_value = odata.toString();
			    break;
			case Types.TIME:
				if (odata==null)
				{
					oStream.writeLong(java.lang.Long.MIN_VALUE);
					break;
				}
				if (odata instanceof java.util.Date)
				{
					msec = ((java.util.Date)odata).getTime();
					// java.sql.Time's toString gives hh:mm:ss, so the returned text drops the date
					// part while the written long keeps the full milliseconds.
					odata = new java.sql.Time(msec);
				}
				else
                    try{
    					odata = new java.sql.Time(Date.parse(odata.toString()));
                        if (odata==null) odata=return_value;
                        else msec = ((java.sql.Time)odata).getTime();
                    } catch(Exception e) {cat.debug("can't convert '" + odata.toString() + "' to Timestamp",e); msec=java.lang.Long.MIN_VALUE;}

				oStream.writeLong(msec);
                return_value = odata.toString();
                break;
			case Types.TIMESTAMP:
				if (odata==null)
				{
					oStream.writeLong(java.lang.Long.MIN_VALUE);
					break;
				}
				if (odata instanceof java.util.Date)
				{
					msec = ((java.util.Date)odata).getTime();
					// java.sql.Timestamp's toString keeps the fractional seconds in the returned
					// text.
					odata = new java.sql.Timestamp(msec);
				}
				else
                    try{
    					odata = new java.sql.Timestamp(Date.parse(odata.toString()));
                        if (odata==null) odata=return_value;
                        else msec = ((java.sql.Timestamp)odata).getTime();
                    } catch(Exception e) {cat.debug("can't convert '" + odata.toString() + "' to Timestamp",e); msec=java.lang.Long.MIN_VALUE;}

				oStream.writeLong(msec);
                return_value = odata.toString();
			    break;
			case Types.TINYINT:
			case Types.SMALLINT:
				int sidata=0;
				if (odata==null)
				{
					// small integers carry no null flag; MIN_VALUE marks null
					oStream.writeInt(Integer.MIN_VALUE);
					break;
				}
				try
				{
					// Text that is not a plain integer, such as "12.5" or "abc", leaves sidata at
					// 0, so it is written as 0 rather than as the null marker.
					sidata=Integer.parseInt(odata.toString());
				}
				catch (Exception e)
				{}
				oStream.writeInt(sidata);
                return_value = new Integer(sidata);
				break;
			// Unlike TINYINT and SMALLINT, INTEGER writes a boolean null flag before the value, so
			// 0 and null stay distinct.
			case Types.INTEGER:
				int idata=0;
				if (odata==null)
				{
					oStream.writeBoolean(true);
					break;
				}
				try
				{
					idata=Integer.parseInt(odata.toString());
				}
				catch (Exception e)
				{}
				oStream.writeBoolean(false);
				oStream.writeInt(idata);
                return_value = new Integer(idata);
				break;
			case Types.BIGINT:
                long littledata;
				if (odata==null)
				{
					oStream.writeBoolean(true);
					break;
				}
                // Not guarded: a non-numeric value throws NumberFormatException out of the method
                // before anything is written for this column.
                littledata = Long.parseLong(odata.toString());
				oStream.writeBoolean(false);
				oStream.writeLong(littledata);
                return_value = new Long(littledata);
				break;
			case Types.REAL:
				float fdata;
				if (odata==null)
				{
					oStream.writeBoolean(true);
					break;
				}
				// Float.valueOf likewise throws on unparseable text before the flag is written.
				fdata=Float.valueOf(odata.toString()).floatValue();
				oStream.writeBoolean(false);
				oStream.writeFloat(fdata);
                return_value = new Float(fdata);
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				double ddata=0;
				if (odata==null)
				{
					oStream.writeBoolean(true);
					break;
				}
				try
				{
					// A parse failure leaves 0.0, which is written behind a false null flag.
					ddata=Double.valueOf(odata.toString()).doubleValue();
				}
				catch (Exception e)
				{}
				oStream.writeBoolean(false);
				oStream.writeDouble(ddata);
                return_value = new Double(ddata);
                break;
			case Types.CLOB:
					if (odata==null)
					{
						oStream.writeBoolean(true);
						break;
					}

					// The whole text is passed as a char reader, with its character count as the
					// length; null is returned, so the caller does not get the text back.
					DumpReader(oStream,odata.toString().length(),new CharArrayReader( odata.toString().toCharArray()));
			        return_value = null;
					break;
			default:
				if (odata == null)
				{
					oStream.writeBoolean(true);
					break;
				}
				// Types not listed above are sent as their encoded toString text, behind the
				// boolean null flag.
				String extra_data =odata.toString();

                extra_data = encode(extra_data);
                return_value = extra_data;

				oStream.writeBoolean(false);
				oStream.writeUTF2(extra_data);
				break;
		}

        return return_value;

    }

	/**
	 * Reads column colName from the current row of ozrs and writes it to the instance's own
	 * stream.
	 */
	public Object fillData(OZResultSet ozrs,String colName,int type) throws SQLException,IOException
	{
        return fillDataRealTime(oStream,ozrs,colName,type);
    }

    /**
     * Keeps the object variant's layout type by type, but takes nulls from wasNull, since getInt,
     * getLong and similar return 0 for SQL NULL. Returns the value written, or null for a null
     * column, for BLOB and CLOB, and for a binary column whose getString fails.
     */
    public Object fillDataRealTime(DMOutputStream oStream,OZResultSet ozrs,String colName,int type) throws SQLException,IOException
	{
		long ldata;

		switch(type)
		{
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				InputStream is;
				try
				{
					is = ozrs.getBinaryStream(colName);
					// A null column still goes through DumpStream, with a null stream and length
					// -1.
					if (ozrs.wasNull())
					{
						DumpStream(oStream,-1,null);
						break;
					}

					DumpStream(oStream,-1,is);
					// After the bytes are written, the column's string form is returned if
					// getString succeeds; otherwise control reaches break and null is returned.
					try
					{					return ozrs.getString(colName);
                    } catch (Exception e){
					}
				}
				catch (Exception e)
				{
					// A failure writes a null stream in place of the value and is logged only at
					// debug level.
					DumpStream(oStream,-1,null);
					cat.debug(e.getMessage(), e);
				}
                break;
			case Types.BIT:
				// getBoolean yields false for SQL NULL, and BIT has no null flag, so null and
				// false are written alike.
				boolean bdata=ozrs.getBoolean(colName);
				oStream.writeBoolean(bdata);
                return new Boolean(bdata);
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				String sdata=ozrs.getString(colName);
				if (sdata==null || ozrs.wasNull())
				{
					oStream.writeBoolean(true);
					break;
				}
                sdata = encode(sdata);

				oStream.writeBoolean(false);
				oStream.writeUTF2(sdata);
                return sdata;
			case Types.NUMERIC:
			case Types.DECIMAL:
				String dstr = ozrs.getString(colName);
				if (dstr==null || ozrs.wasNull()) {
					// As in the object variant, an empty string marks null.
					oStream.writeUTF2("");
				} else {
					dstr = dstr.trim();
					dstr = this.getNumericDecimalValue(dstr);
					oStream.writeUTF2(dstr);
                    return dstr;
				}
				break;
			case Types.DATE:
				Date date = ozrs.getDate(colName);
				if (date==null || ozrs.wasNull())
                {
					oStream.writeLong(java.lang.Long.MIN_VALUE);
					break;
				}
				ldata = date.getTime();
				// The offset correction runs only when the reported Java version is at least 1.4;
				// otherwise the raw getTime value is written.
				if (SystemInfoUtil.getJavaVersion()>=1.4) {
					// add the DST offset reported by TimeZone.getOffsets, looked up reflectively
					try{
						java.util.TimeZone timeZone = java.util.TimeZone.getDefault();
						final int[] offset = new int[2];
						if (timeZoneOffsetsMethod == null)
							timeZoneOffsetsMethod = timeZone.getClass().getMethod("getOffsets", long.class, int[].class);
						Long milliseconds = new Long(ldata);
						// Example: with a one-hour DST offset in offset[1], 3600000 is added, so
						// 1000 becomes 3601000. If the lookup or the call throws, the catch
						// swallows it and ldata stays unadjusted.
						timeZoneOffsetsMethod.invoke(timeZone, milliseconds, offset);
						ldata+=offset[1];
					}catch(Exception e)
					{}
				}
				oStream.writeLong(ldata);
                // Returns the Date as read, not the adjusted value that was written.
                return date;
			case Types.TIME:
				Time time;
				time = ozrs.getTime(colName);
				if (time==null || ozrs.wasNull())
				{
					oStream.writeLong(java.lang.Long.MIN_VALUE);
					break;
				}
				// Same offset correction as for DATE.
				ldata = time.getTime();
				if (SystemInfoUtil.getJavaVersion()>=1.4) {
					try {
						java.util.TimeZone timeZone = java.util.TimeZone.getDefault();
						final int[] offset = new int[2];
						if (timeZoneOffsetsMethod == null)
							timeZoneOffsetsMethod = timeZone.getClass().getMethod("getOffsets", long.class, int[].class);
						Long milliseconds = new Long(ldata);
						timeZoneOffsetsMethod.invoke(timeZone, milliseconds, offset);
						ldata+=offset[1];
					} catch(Exception e) {}
				}
				oStream.writeLong(ldata);
                return time;
			case Types.TIMESTAMP:
				Timestamp timestamp;

				timestamp = ozrs.getTimestamp(colName);
				if (timestamp==null || ozrs.wasNull())
				{
					oStream.writeLong(java.lang.Long.MIN_VALUE);
					break;
				}
				double javaVersion=SystemInfoUtil.getJavaVersion();
				ldata = timestamp.getTime();
				if (javaVersion>=1.4) {
					try {
						java.util.TimeZone timeZone = java.util.TimeZone.getDefault();
						final int[] offset = new int[2];
						if (timeZoneOffsetsMethod == null)
							timeZoneOffsetsMethod = timeZone.getClass().getMethod("getOffsets", long.class, int[].class);
						Long milliseconds = new Long(ldata);
						timeZoneOffsetsMethod.invoke(timeZone, milliseconds, offset);
						ldata+=offset[1];
					} catch(Exception e) {}
				}

				// restore the milliseconds from the nanos when getTime() dropped them
				if (ldata%1000 == 0)
					ldata += timestamp.getNanos()/1000000;
				
				// Example: getTime 1700000000000 ends in 000 and getNanos is 123456789, so 123 is
				// added, giving 1700000000123; a value not ending in 000 is left as it is.
				oStream.writeLong(ldata);

			        return timestamp;
			case Types.TINYINT:
			case Types.SMALLINT:
				// getInt returns 0 for SQL NULL, so wasNull decides between writing 0 and the
				// Integer.MIN_VALUE marker.
				int sidata=ozrs.getInt(colName);
				if (ozrs.wasNull())
				{
					oStream.writeInt(Integer.MIN_VALUE);
					break;
				}
				oStream.writeInt(sidata);
                return new Integer(sidata);
			case Types.INTEGER:
				int idata=ozrs.getInt(colName);
				if (ozrs.wasNull())
				{
					oStream.writeBoolean(true);
					break;
				}

				oStream.writeBoolean(false);
				oStream.writeInt(idata);
                return new Integer(idata);
			case Types.BIGINT:
                ldata=ozrs.getLong(colName);
                if (ozrs.wasNull())
                {
                    oStream.writeBoolean(true);
                    break;
                }
                oStream.writeBoolean(false);
                oStream.writeLong(ldata);
                return new Long(ldata);
			case Types.REAL:
				float fdata=ozrs.getFloat(colName);

				if (ozrs.wasNull())
				{
					oStream.writeBoolean(true);
					break;
				}
				oStream.writeBoolean(false);
				oStream.writeFloat(fdata);
                return new Float(fdata);
			case Types.FLOAT:
			case Types.DOUBLE:
				double ddata=ozrs.getDouble(colName);
				if (ozrs.wasNull())
				{
					oStream.writeBoolean(true);
					break;
				}
				oStream.writeBoolean(false);
				oStream.writeDouble(ddata);
                return new Double(ddata);
			case Types.BLOB:
				try
				{
					// If getBlob gives null for a non-null column, the binary stream is dumped
					// instead, with available() as the length. A null column writes length 0, as
					// in the object variant.
					Blob blob = ozrs.getBlob(colName);
					if (blob==null)
					{
						if (ozrs.wasNull())
						{
							oStream.writeInt(0);
						} else {
							InputStream binaryStream = ozrs.getBinaryStream(colName);
							DumpStream(oStream,binaryStream.available(),binaryStream);
						}
					} else {
						DumpStream(oStream,(int)blob.length(),blob.getBinaryStream());
					}
				}
				catch (Exception e)
				{
					// A failure also writes length 0, so it looks like a null BLOB in the stream.
					oStream.writeInt(0);
					cat.debug(e.getMessage(), e);
				}
				return null;
			case Types.CLOB:
					Clob clob;
					try
					{
						// If getClob gives null for a non-null column, the character stream is
						// read fully in 4096-char chunks. The collected text then goes to the
						// one-argument DumpReader.
						clob = ozrs.getClob(colName);
						if (clob==null)
						{
							if (ozrs.wasNull())
							{
								oStream.writeBoolean(true);	
							} else {
								Reader reader = ozrs.getCharacterStream(colName);
								char[] chbuf = new char[4096];
								StringBuffer clobbuf = new StringBuffer(); 		
								int index=0;
								
								while((index=reader.read(chbuf)) != -1)
								{
									clobbuf.append(chbuf,0,index);	
								}		
								reader.close();
								DumpReader(clobbuf.toString());
							}
							break;
						}
						DumpReader(oStream,clob.length(),clob.getCharacterStream());
					}
					catch (Exception e)
					{
						// A failure writes the null flag, so it looks like a null CLOB in the
						// stream.
						oStream.writeBoolean(true);
						cat.debug(e.getMessage(), e);
					}
				return null;
			default:
				// Other types go out as encoded text, behind the boolean null flag.
				String extra_data = ozrs.getString(colName);
				if (extra_data == null || ozrs.wasNull())
				{
					oStream.writeBoolean(true);
					break;
				}
				extra_data = encode(extra_data);
				oStream.writeBoolean(false);
				oStream.writeUTF2(extra_data);
                return extra_data;
		}
        return null;
    }

	/**
	 * Copies len bytes of b, starting at offset, straight to the stream, with no type layout or
	 * null marker.
	 */
	public void fillDataForShadowORG(byte[] b,int offset,int len) throws IOException {
		oStream.write(b,offset,len);
	}

	/**
	 * Public pass-through to encode, the same transformation applied to text columns.
	 */
	public String encode2(String data) {
		return encode(data);
	}
}
