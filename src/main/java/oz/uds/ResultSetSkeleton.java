/*
 * Turns one abstract text getter into the typed JDBC getters by column label. Each getter reads
 * the value with getString, treats SQL NULL, null and usually empty text as a default (0, false or
 * null), and parses the rest with the standard wrapper or java.sql valueOf methods. Parse failures
 * come back as SQLException carrying only the parser's message. Stream and LOB getters by label
 * always throw.
 */
package oz.uds;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * JDBC 스펙의 ResultSet인터페이스를 편리하게 사용하기 위해 만들어진 클래스이다. 이 클래스를 기본 베이스로 <br>
 * 다음과 같은 새로운 RS를 만들 수 있다.
 * 
 * <pre>
 * class MyRS extends ResultSetSkeleton {
 * 	public boolean next() throws SQLException {
 * 	}
 * 
 * 	public ResultSetMetaData getMetaData() throws SQLException { 	}
 * 
 * 	public String getString(String columnLabel) throws SQLException {
 * 	}
 * }
 * </pre>
 * 
 * 이밖에도 ResultSet에 정의된 메서드 중 여러가지를 오버라이드 하여 쓸 수 있다.
 * 
 */
public abstract class ResultSetSkeleton extends AbstractResultSet {

    // Get Method
    // ---------------------------------------------------------------------------------------------
    public boolean getBoolean(String columnLabel) throws SQLException {

        // Reads the text before calling wasNull, since wasNull reports on the most recent read;
        // calling it first would describe the previous column.
        String str = getString(columnLabel);

        if (wasNull() || str == null)
            return false;

        // Only the exact lowercase text "true" yields true; "TRUE", "1" or "yes" all give false,
        // and no parse error is ever raised.
        return "true".equals(str);
    }


    public byte getByte(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        // SQL NULL, null and empty text all collapse to 0, and empty text does not set wasNull, so
        // a caller cannot tell it from a stored zero.
        if (wasNull() || str == null || str.equals(""))
            return 0;

        try {
            // Text out of range or not a whole number fails here, for example "200" or "1.5" for a
            // byte. The NumberFormatException message goes into the SQLException without the
            // original exception attached.
            return Byte.parseByte(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public short getShort(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return 0;

        try {
            return Short.parseShort(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public int getInt(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return 0;

        try {
            // Decimal text such as "12.0" is rejected by Integer.parseInt, not truncated.
            return Integer.parseInt(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public long getLong(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return 0;

        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public float getFloat(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return 0f;

        try {
            // Float.valueOf accepts forms the integer getters reject, such as "1e3" (1000.0),
            // surrounding whitespace and "NaN".
            return Float.valueOf(str).floatValue();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public double getDouble(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return 0;

        try {
            return Double.valueOf(str).doubleValue();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        // Unlike the primitive getters, the object-valued getters return null for null or empty
        // text.
        if (wasNull() || str == null || str.equals(""))
            return null;

        try {
            return new BigDecimal(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return null;

        try {
            return new BigDecimal(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public Date getDate(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return null;

        try {
            // Date.valueOf expects the yyyy-[m]m-[d]d form, so slash-separated or locale-style
            // dates fail.
            return Date.valueOf(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public Time getTime(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return null;

        try {
            // Time.valueOf requires hh:mm:ss, so a value with fractional seconds fails.
            return Time.valueOf(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public Timestamp getTimestamp(String columnLabel) throws SQLException {

        String str = getString(columnLabel);

        if (wasNull() || str == null || str.equals(""))
            return null;

        try {
            // Timestamp.valueOf needs a space between date and time, with optional fractional
            // seconds; an ISO-style 'T' separator fails.
            return Timestamp.valueOf(str);
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
    }


    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        // A subclass must override these to offer binary or LOB access by label.
        throw new SQLException("Not support this method");
    }


    public Blob getBlob(String columnLabel) throws SQLException {
        throw new SQLException("Not support this method");
    }


    public Clob getClob(String columnLabel) throws SQLException {
        throw new SQLException("Not support this method");
    }

}
