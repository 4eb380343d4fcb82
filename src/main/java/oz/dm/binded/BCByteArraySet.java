/*
 * Turns one field value at a time into typed bytes in the shared data buffer, choosing the
 * encoding from a java.sql.Types code. One fillData overload reads a ResultSet column by name, the
 * other parses text; for a given type both write the same layout. Each call returns the value as a
 * string, or null when it was null or went out as a stream. Null marking varies: a leading boolean
 * flag for most types, Integer.MIN_VALUE for TINYINT and SMALLINT, Long.MIN_VALUE for dates and
 * times, an empty string for NUMERIC and DECIMAL, and length 0 for binaries.
 */
package oz.dm.binded;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public final class BCByteArraySet extends BCAbstractDataSet
{

    public static final String PROTOCOL_NAME = "ByteArraySet";
    protected static final OZLog cat =
            OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +
            ".dm.binded.BCByteArraySet");

    public BCByteArraySet(BCSetList list) {
        super(list);
    }

   /** @return encoded string if encoding method is exist.
	 */
    public String encode2(String s) {
        // Delegates to the list's decode, so text written by writeReader gets the same transform
        // as other string fields.
        return list.decode(s);
    }

    /**
     * Text form: converts rs according to type before writing. Unparsable numbers differ by type:
     * TINYINT, SMALLINT, INTEGER and the double types log and write 0, while BIGINT and REAL let
     * NumberFormatException escape.
     */
    public String fillData(String rs, String fName, int type)
    throws java.sql.SQLException, java.io.IOException {
        String rs2 = null;
        switch(type) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            rs2 = rs;
            // Null writes only the flag true; otherwise the flag false precedes the decoded text.
            if(rs2 == null) {
                dataBuffer.writeBoolean(true);
                return null;
            } else
                rs2 = list.decode(rs2);
            dataBuffer.writeBoolean(false);
            dataBuffer.writeUTF2(rs2);
            return rs2;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            {
                // Binary types take the text's UTF-8 bytes and write them as a length-prefixed
                // block; an empty string gives length 0.
                InputStream is = new ByteArrayInputStream(rs.getBytes("UTF8"));
                writeInputStream(is);
                return null;
            }
        case Types.BIT:
        {
            boolean b = false;
            // Only the exact text "true" counts as true, so "TRUE" or "1" give false; BIT carries
            // no null flag.
            if(rs.equals("true")) b = true;
            dataBuffer.writeBoolean(b);
            return String.valueOf(b);
        }
        case Types.TINYINT:
        case Types.SMALLINT:
            {
            int i = 0;
            // No flag for these sizes: null is the sentinel Integer.MIN_VALUE in the int slot.
            // Example: "12x" fails to parse, is logged, and 0 is written and returned as "0".
            if(rs==null) {
				dataBuffer.writeInt(Integer.MIN_VALUE);
				return null;
			}
            try {
            	i = Integer.parseInt(rs);
            } catch (Exception p){
            	cat.error("calculated value type & field type may mismatch: " + fName);
            }
            dataBuffer.writeInt(i);
            return String.valueOf(i);
            }
        case Types.BIGINT:
        {
            if(rs==null) {
				dataBuffer.writeBoolean(true);
				return null;
			}
            // Parsing happens before the flag is written, so a NumberFormatException leaves the
            // buffer unchanged for this field.
            long l = Long.parseLong(rs);
            dataBuffer.writeBoolean(false);
            dataBuffer.writeLong(l);
            return String.valueOf(l);
        }
        case Types.INTEGER:
        {
            int i = 0;
            if(rs==null) {
				dataBuffer.writeBoolean(true);
				return null;
			}
            // Unlike TINYINT and SMALLINT, INTEGER carries a flag; a parse failure still writes
            // false and 0.
            try {
            	i = Integer.parseInt(rs);
            } catch (Exception p){
            	cat.error("calculated value type & field type may mismatch: " + fName);
            }
            dataBuffer.writeBoolean(false);
            dataBuffer.writeInt(i);
            return String.valueOf(i);
        }
        case Types.REAL:
        {
            if(rs==null) {
				dataBuffer.writeBoolean(true);
				return null;
			}
            // As with BIGINT, parse errors propagate before the flag is written.
            float f = Float.parseFloat(rs);
            dataBuffer.writeBoolean(false);
            dataBuffer.writeFloat(f);
            return String.valueOf(f);
        }
        case Types.FLOAT:
        case Types.DOUBLE:
            {
                double d = 0.0;
    			if(rs==null) {
    				dataBuffer.writeBoolean(true);
    				return null;
    			}
    			// Double.valueOf also accepts forms such as "1e3", giving 1000.0; a failure writes
    			// 0.0.
    			try {
    	            d = Double.valueOf(rs).doubleValue();
                } catch (Exception p){
                	cat.error("calculated value type & field type may mismatch: " + fName);
                }
	            dataBuffer.writeBoolean(false);
                dataBuffer.writeDouble(d);
                return String.valueOf(d);
            }
        case Types.NUMERIC:
        case Types.DECIMAL:
        {
            // Written undecoded as text with no flag; null becomes an empty string, so a reader
            // gets the same bytes for null and empty.
            rs2 = rs;
            if(rs2 == null) {
                dataBuffer.writeUTF2("");
                return null;
            }
            dataBuffer.writeUTF2(rs2);
            return rs2;
		}
        case Types.DATE:
            {
                java.sql.Date rs3 = null;
                if(rs==null) {
    				dataBuffer.writeLong(Long.MIN_VALUE);
    				return null;
    			}
                try {
                	// java.util.Date.parse turns the text into epoch milliseconds; text it rejects
                	// is logged and written as Long.MIN_VALUE, the same as null. The returned
                	// string is java.sql.Date's year-month-day form.
                	rs3 = new java.sql.Date(java.util.Date.parse(rs));
                } catch (Exception p){
                	cat.error("calculated value type & field type may mismatch: " + fName);
                	dataBuffer.writeLong(Long.MIN_VALUE);
                	return null;
                }
                dataBuffer.writeLong(rs3.getTime());
                return rs3.toString();
            }
        case Types.TIME:
            {
                java.sql.Time rs3 = null;
                if(rs==null) {
    				dataBuffer.writeLong(Long.MIN_VALUE);
    				return null;
    			}
                try {
                	// Same scheme as DATE, returning java.sql.Time's hour:minute:second text.
                	rs3 = new java.sql.Time(java.util.Date.parse(rs));
                } catch (Exception p){
                	cat.error("calculated value type & field type may mismatch: " + fName);
                	dataBuffer.writeLong(Long.MIN_VALUE);
                	return null;
                }
                dataBuffer.writeLong(rs3.getTime());
                return rs3.toString();
            }
        case Types.TIMESTAMP:
            {
                java.sql.Timestamp rs3 = null;
                if(rs==null) {
    				dataBuffer.writeLong(Long.MIN_VALUE);
    				return null;
    			}
                try {
                	// Same scheme as DATE, returning the Timestamp text with fractional seconds.
                	rs3 = new java.sql.Timestamp(java.util.Date.parse(rs));
                } catch (Exception p){
                	cat.error("calculated value type & field type may mismatch: " + fName);
                	dataBuffer.writeLong(Long.MIN_VALUE);
                	return null;
                }
                dataBuffer.writeLong(rs3.getTime());
                return rs3.toString();
            }
        case Types.CLOB:
            {
                // The text length is passed as the size, so an empty string is written as null by
                // writeReader.
                writeReader(rs.length(), new CharArrayReader(rs.toCharArray()));
                return null;
            }
        case Types.ARRAY:
        case Types.DISTINCT:
        case Types.STRUCT:
        case Types.REF:
        case Types.JAVA_OBJECT:
        case Types.OTHER:
        default:
            {
                // Unlisted types fall back to the string encoding: a null flag, then decoded text.
                rs2 = rs;
                if(rs2 == null) {
                    dataBuffer.writeBoolean(true);
                    return null;
                } else
                    rs2 = list.decode(rs2);

                dataBuffer.writeBoolean(false);
                dataBuffer.writeUTF2(rs2);
                return rs2;
            }
        }
    }

    /**
     * ResultSet form: reads column fName with the getter matching type. wasNull is checked right
     * after that getter because it reports on the last column read; primitive getters return 0 for
     * SQL NULL.
     */
    public String fillData(ResultSet rs, String fName, int type)
    throws java.sql.SQLException, java.io.IOException {
        String rs2 = null;
        switch(type) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            rs2 = rs.getString(fName);
            if(rs2 == null || rs.wasNull()) {
                dataBuffer.writeBoolean(true);
                return null;
            } else
                rs2 = list.decode(rs2);
            dataBuffer.writeBoolean(false);
            dataBuffer.writeUTF2(rs2);
            return rs2;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            {
                // A NULL column yields a null stream, which writeInputStream writes as length 0.
                InputStream is = rs.getBinaryStream(fName);
                writeInputStream(is);
                return null;
            }
        case Types.BIT:
        {
            // getBoolean gives false for SQL NULL and no flag is written, so NULL and false
            // produce the same byte.
            boolean b = rs.getBoolean(fName);
            dataBuffer.writeBoolean(b);
            return String.valueOf(b);
        }
        case Types.TINYINT:
        case Types.SMALLINT:
            {
            int i = rs.getInt(fName);
            if(rs.wasNull()) {
				dataBuffer.writeInt(Integer.MIN_VALUE);
				return null;
			}
            dataBuffer.writeInt(i);
            return String.valueOf(i);
			}
        case Types.BIGINT:
        {
            long l = rs.getLong(fName);
            if(rs.wasNull()) {
				dataBuffer.writeBoolean(true);
				return null;
			}
            dataBuffer.writeBoolean(false);
            dataBuffer.writeLong(l);
            return String.valueOf(l);
        }
        case Types.INTEGER:
        {
            int i = rs.getInt(fName);
            if(rs.wasNull()) {
				dataBuffer.writeBoolean(true);
				return null;
			}
            dataBuffer.writeBoolean(false);
            dataBuffer.writeInt(i);
            return String.valueOf(i);
        }
        case Types.REAL:
        {
            float f = rs.getFloat(fName);
            if(rs.wasNull()) {
				dataBuffer.writeBoolean(true);
				return null;
			}
            dataBuffer.writeBoolean(false);
            dataBuffer.writeFloat(f);
            return String.valueOf(f);
        }
        case Types.FLOAT:
        case Types.DOUBLE:
            {
                double d = rs.getDouble(fName);
    			if(rs.wasNull()) {
    				dataBuffer.writeBoolean(true);
    				return null;
    			}
	            dataBuffer.writeBoolean(false);
                dataBuffer.writeDouble(d);
                return String.valueOf(d);
				}
        case Types.NUMERIC:
        case Types.DECIMAL:
            {
                rs2 = rs.getString(fName);
                if(rs2 == null || rs.wasNull()) {
                    // Read through getString, so the database's own text of the number is written
                    // unchanged; NULL becomes an empty string.
                    dataBuffer.writeUTF2("");
                    return null;
                }
				dataBuffer.writeUTF2(rs2);
                return rs2;
            }
        case Types.DATE:
            {
                // Stored as epoch milliseconds from getTime, with Long.MIN_VALUE for NULL.
                java.sql.Date rs3 = rs.getDate(fName);
                if(rs3 == null || rs.wasNull()) {
    				dataBuffer.writeLong(Long.MIN_VALUE);
    				return null;
    			}
                dataBuffer.writeLong(rs3.getTime());
                return rs3.toString();
            }
        case Types.TIME:
            {
                java.sql.Time rs3 = rs.getTime(fName);
                if(rs3 == null || rs.wasNull()) {
    				dataBuffer.writeLong(Long.MIN_VALUE);
    				return null;
    			}
                dataBuffer.writeLong(rs3.getTime());
                return rs3.toString();
            }
        case Types.TIMESTAMP:
            {
                // Timestamp's getTime keeps only milliseconds, so finer fractional seconds are not
                // written.
                java.sql.Timestamp rs3 =
                rs.getTimestamp(fName);
                if(rs3 == null || rs.wasNull()) {
    				dataBuffer.writeLong(Long.MIN_VALUE);
    				return null;
    			}
                dataBuffer.writeLong(rs3.getTime());
                return rs3.toString();
            }
        case Types.BLOB:
            {
                // A NULL blob goes through the unsized writer, which writes 0; otherwise the
                // blob's length, cast to int, becomes the prefix for its stream.
                Blob blob=rs.getBlob(fName);
                if(blob == null) {
                    writeInputStream((InputStream) null);
                    return null;
                }
				writeInputStream((int)blob.length(), blob.getBinaryStream());
                return null;
            }
        case Types.CLOB:
            {
            	// A NULL CLOB writes the null flag through writeReader; otherwise the character
            	// stream is read whole, passed through encode2 and written as one string.
            	Clob clob = rs.getClob(fName);
                if(clob == null) {
                    writeReader(0, null);
                    return null;
                }
                writeReader(clob.length(), clob.getCharacterStream());
                return null;
            }
        case Types.ARRAY:
        case Types.DISTINCT:
        case Types.STRUCT:
        case Types.REF:
        case Types.JAVA_OBJECT:
        case Types.OTHER:
        default:
            {
                rs2 = rs.getString(fName);
                if(rs2 == null || rs.wasNull()) {
                    dataBuffer.writeBoolean(true);
                    return null;
                } else
                    rs2 = list.decode(rs2);

                dataBuffer.writeBoolean(false);
                dataBuffer.writeUTF2(rs2);
                return rs2;
            }
        }
    }

    /**
     * One debug summary line: data set name from the list, row count and current buffer size.
     */
    public final void _write(PrintStream sw)
	{
		sw.print("  <ByteArraySet>");
		sw.print(" [Name:"+list.getDataSetName()+"]");
		sw.print(" [RowCount:"+rowCount+"]");
		sw.println(" [ArraySize:"+byteBuffer.size()+"]");
	}

	/**
	 * Returns "ByteArraySet", the name of the encoding this class writes.
	 */
	public final String getProtocolName() {
        return PROTOCOL_NAME;
    }
}
