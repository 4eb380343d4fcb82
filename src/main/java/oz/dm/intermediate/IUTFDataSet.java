/*
 * Writes single values, or columns read from a result set, onto a DMOutputStream in an encoding
 * chosen by the java.sql.Types code, and returns the value as written or null. Each fillData
 * overload forwards to the matching fillDataRealTime with the inherited oStream field, while the
 * RealTime forms accept any stream. How a null is marked depends on the type family: character and
 * most other types write a true boolean flag, numeric and date types write an empty string, BLOB
 * and object-path binary values write int 0, and CLOBs write a true flag. A reader of the stream
 * must apply the same type to each field to decode it.
 */
package oz.dm.intermediate;

import com.ralreto.jdbc.OZResultSet;
import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oz.dm.stream.DMOutputStream;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public final class IUTFDataSet extends IDataSet {

    public static final String PROTOCOL_NAME = "UTFSet";

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".dm.intermediate.IUTFDataSet");

    @Override
    public int GetDataSetType() {
        return 2;
    }

    @Override
    public String GetProtocolName() {
        return IUTFDataSet.PROTOCOL_NAME;
    }

    // one value fill
    public Object fillData(Object odata, String name, int sqlType) throws SQLException, IOException {
        // Writes to the inherited oStream field, so that stream must be set on this instance
        // before the call.
        return fillDataRealTime(oStream, odata, name, sqlType);
    }

    /**
     * The caller's sqlType, not odata's class, picks the encoding; odata may be any object and is
     * mostly converted through toString().
     */
    public Object fillDataRealTime(DMOutputStream oStream, Object odata, String name, int sqlType)
            throws SQLException, IOException {
        switch (sqlType) {

        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            // A leading boolean tells the reader whether a value follows: true means null and
            // nothing more is written, false is followed by the writeUTF2 text.
            if (odata == null) {
                oStream.writeBoolean(true);
                return null;
            }
            else {
                String value = odata.toString();
                oStream.writeBoolean(false);
                oStream.writeUTF2(value);
                return value;
            }

        case Types.BIT:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            // Numbers carry no flag, so null becomes the empty string and every numeric field is
            // exactly one writeUTF2 string.
            if (odata == null) {
                oStream.writeUTF2("");
                return null;
            }
            else {
                oStream.writeUTF2(odata.toString());
                // The returned text equals what was written, e.g. Integer 42 writes and returns
                // "42".
                return odata.toString();
            }

        case Types.DECIMAL:
        case Types.NUMERIC:
            if (odata == null) {
                oStream.writeUTF2("");
                return null;
            }
            else {
                // The text passes through getNumericDecimalValue, and that result is both written
                // and returned, so the caller and the stream see the same form.
                String data = getNumericDecimalValue(odata.toString());
                oStream.writeUTF2(data);
                return data;
            }

        case Types.VARBINARY:
        case Types.BINARY:
            if (odata == null) {
                // A binary null is a zero int rather than a flag; a non-null value goes to
                // DumpStream with -1 as the length argument.
                oStream.writeInt(0);
                return null;
            }
            else {
                // A byte array is sent as its raw bytes, other values as the UTF-8 bytes of their
                // toString() form, and the return value is always null.
                DumpStream(oStream, -1, new ByteArrayInputStream((odata instanceof byte[]) ? (byte[]) odata : odata.toString().getBytes("UTF8")));
                return null;
            }

        case Types.LONGVARBINARY:
        case Types.BLOB:
            if (odata == null) {
                oStream.writeInt(0);
                return null;
            }
            else {
                // Encoded the same way as VARBINARY and BINARY above.
                DumpStream(oStream, -1, new ByteArrayInputStream((odata instanceof byte[]) ? (byte[]) odata : odata.toString().getBytes("UTF8")));
                return null;
            }

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            Timestamp dateValue = null;
            if (odata == null) {
                oStream.writeUTF2("");
                return null;
            }
            
            // Only Double, String and Long are accepted, each as milliseconds since the epoch, and
            // a String must parse as a long. Any other type, such as Integer 5, throws into the
            // catch below, and so does the String "abc" through NumberFormatException.
            try {
                if (odata instanceof Double) {
                    Double num = (Double) odata;
                    dateValue = new Timestamp(num.longValue());
                }
                else if (odata instanceof String) {
                    String value = (String)odata;
                    dateValue = new Timestamp(Long.parseLong(value));
                }
                else if (odata instanceof Long) {
                    Long value = (Long)odata;
                    dateValue = new Timestamp(value.longValue());
                } else {
                   throw new Exception("");
                }
                
                oStream.writeUTF2(dateValue.toString());
            } catch (Exception e) {
                // On a failed conversion the empty string for null is written, so the record
                // keeps a slot for this field.
                logger.debug("can't convert '" + odata.toString() + "' to Timestamp", e);
                oStream.writeUTF2("");
                return null;
            }
            // Returns the same Timestamp text that was written; longValue drops a Double's
            // fraction, so 1500.9 gives the same result as 1500.
            return dateValue.toString();

        case Types.CLOB:
            if (odata == null) {
                oStream.writeBoolean(true);
                return null;
            }
            else {
                // CLOB text is passed as a CharArrayReader with its char count as the length, and
                // null is returned instead of the text.
                DumpReader(oStream, odata.toString().length(), new CharArrayReader(odata.toString().toCharArray()));
                return null;
            }
        case Types.NULL:
        case Types.OTHER:
        case Types.ARRAY:
        case Types.BOOLEAN:
        case Types.DATALINK:
        case Types.DISTINCT:
        case Types.JAVA_OBJECT:
        case Types.REF:
        case Types.STRUCT:
        default:
            // Every remaining type, BOOLEAN included, writes the flag-plus-text form after encode
            // and returns the encoded text.
            if (odata == null) {
                oStream.writeBoolean(true);
                return null;
            }
            else {
                String value = encode(odata.toString());
                oStream.writeBoolean(false);
                oStream.writeUTF2(value);
                return value;
            }
        }
    }

    // resultset fill
    public Object fillData(OZResultSet rs, String name, int sqlType) throws SQLException, IOException {
        // Like the value form, this writes to the inherited oStream field.
        return fillDataRealTime(oStream, rs, name, sqlType);
    }

    public Object fillDataRealTime(DMOutputStream oStream, OZResultSet rs, String name, int sqlType) throws SQLException,
            IOException {
        InputStream is;

        switch (sqlType) {

        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        default:
            // Any unlisted type code shares this branch, so it is read with getString and written
            // in the flag-plus-text form; unlike the object path, no encode is applied. A null
            // return and wasNull are both checked, and either one marks the value as null.
            String value = rs.getString(name);
            if (value == null || rs.wasNull()) {
                oStream.writeBoolean(true);
                return null;
            }
            else {
                oStream.writeBoolean(false);
                oStream.writeUTF2(value);
                return value;
            }

        case Types.BIT:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            // Dates and times are written as the driver's getString text, whereas the object path
            // converts numbers and strings to a Timestamp.
            value = rs.getString(name);
            if (value == null || rs.wasNull()) {
                oStream.writeUTF2("");
                return null;
            }
            else {
                oStream.writeUTF2(value);
                return value;
            }

        case Types.DECIMAL:
        case Types.NUMERIC:
            value = rs.getString(name);
            if (value == null || rs.wasNull()) {
                oStream.writeUTF2("");
                return null;
            }
            else {
                String data = getNumericDecimalValue(value);
                oStream.writeUTF2(data);
                return data;
            }

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            try {
                is = rs.getBinaryStream(name);
                if (!rs.wasNull()) {
                    // A non-null stream is dumped, and the column is then read again as a string
                    // for the return value; if that read fails the bytes stay written and null is
                    // returned.
                    DumpStream(oStream, -1, is);
                    try {
                        return rs.getString(name);
                    }
                    catch (Exception e) {
                        return null;
                    }
                }
                else {
                    // Null columns and read failures both call DumpStream with a null stream, so
                    // the field still gets its slot in the record.
                    DumpStream(oStream, -1, null);
                }
            }
            catch (Exception e) {
                DumpStream(oStream, -1, null);
                logger.debug(e.getMessage(), e);
            }
            return null;

        case Types.BLOB:
            try {
                Blob blob = rs.getBlob(name);
                if (blob == null) {
                    // A null Blob with wasNull true writes int 0; a null Blob on a non-null column
                    // falls back to the binary stream with available() as the length, and a
                    // present Blob passes its length, cast to int, along with its stream.
                    if (rs.wasNull()) {
                        oStream.writeInt(0);
                    }
                    else {
                        is = rs.getBinaryStream(name);
                        DumpStream(oStream, is.available(), is);
                    }
                }
                else {
                    DumpStream(oStream, (int) blob.length(), blob.getBinaryStream());
                }
            }
            catch (Exception e) {
                // Any failure writes int 0, the same marker as a null BLOB.
                oStream.writeInt(0);
                logger.debug(e.getMessage(), e);
            }
            return null;

        case Types.CLOB:
            try {
                Clob clob = rs.getClob(name);
                if (clob == null) {
                    // If the driver gives no Clob for a non-null column, the character stream is
                    // read to the end in 4096-char chunks and the whole text goes to the
                    // one-argument DumpReader.
                    if (!rs.wasNull()) {
                        Reader reader = rs.getCharacterStream(name);
                        char[] c = new char[1024 * 4];

                        StringBuffer sb = new StringBuffer();
                        int len = 0;

                        while ((len = reader.read(c)) != -1) {
                            sb.append(c, 0, len);
                        }
                        reader.close();

                        DumpReader(sb.toString());
                    }
                    else {
                        oStream.writeBoolean(true);
                    }
                }
                else {
                    DumpReader(oStream, clob.length(), clob.getCharacterStream());
                }
            }
            catch (Exception e) {
                // A failure writes the true flag that also marks a null CLOB.
                oStream.writeBoolean(true);
                logger.debug(e.getMessage(), e);
            }
            return null;
        }
    }

    public void fillDataForShadowORG(byte[] buffer, int off, int len) throws IOException {
        // No null flag or length is added, so the bytes appear in the stream exactly as given.
        oStream.write(buffer, off, len);
    }

    /**
     * 입력 문자열을 그대로 돌려준다.
     */
    public final String encode2(String src) {
        return src;
    }

}
