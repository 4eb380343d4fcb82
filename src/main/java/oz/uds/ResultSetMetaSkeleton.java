/*
 * Describes result-set columns from two parallel arrays: column names and type-name strings.
 * Getters take 1-based indexes and check them against the number of names. Type names turn into
 * java.sql.Types codes only when asked, through decodeType, and typeName turns a code back into
 * its standard spelling. The two static helpers need no instance and can be used on their own.
 */
package oz.uds;

import static java.sql.Types.*;

import java.sql.SQLException;
import java.util.Vector;

public class ResultSetMetaSkeleton extends AbstractResultSetMeta {

    /**
     * Parallel arrays: column n lives in slot n - 1. Both stay null after the no-argument
     * constructor, so a setter must run before any getter. types needs at least as many entries as
     * names, because the column count comes from names alone.
     */
    private String[] names, types;

    public ResultSetMetaSkeleton() {
    }


    public ResultSetMetaSkeleton(String[] names, String[] types) {
        setNames(names);
        setTypes(types);
    }


    public ResultSetMetaSkeleton(Vector names, Vector types) {
        setTypes(types);
        setNames(names);
    }


    /**
     * Stores the caller's array itself, so later edits to that array show through here.
     */
    public void setNames(String[] names) {
        this.names = names;
    }


    public void setTypes(String[] types) {
        this.types = types;
    }


    /**
     * Copies the Vector into a fresh array, so later changes to the Vector do not affect this
     * object. Every element must be a String, or Vector.copyInto throws ArrayStoreException.
     */
    public void setNames(Vector names) {

        this.names = new String[names.size()];

        names.copyInto(this.names);
    }


    public void setTypes(Vector types) {

        this.types = new String[types.size()];

        types.copyInto(this.types);
    }


    public int getColumnCount() throws SQLException {
        return names.length;
    }


    public String getColumnName(int column) throws SQLException {

        // JDBC columns are 1-based: with three names, indexes 1 to 3 map to slots 0 to 2, while 0
        // or 4 raise SQLException.
        if (column >= 1 && column <= getColumnCount())
            return names[column - 1];
        else
            throw new SQLException("The column index is invalid");
    }


    public int getColumnType(int column) throws SQLException {

        // Parses the stored type string on every call instead of caching a code; for example,
        // types {"varchar", "Number"} give column 2 the code NUMERIC.
        if (column >= 1 && column <= getColumnCount())
            return decodeType(types[column - 1]);
        else
            throw new SQLException("The column index is invalid : " + column);
    }


    public String getColumnTypeName(int column) throws SQLException {
        // Round-trips through the numeric code, so the name comes out normalised: a column
        // declared "int" or "Integer" reports "INTEGER", and one declared "STRING" reports
        // "VARCHAR".
        return typeName(getColumnType(column));
    }

    // 유틸 ---------------------------------------------------------------
    public static int decodeType(String type) {

        // Matching is exact apart from letter case. Surrounding spaces or a length such as
        // "VARCHAR(20)" are not stripped, so such strings fall through to OTHER, while null is
        // rejected outright.
        if (type == null)
            throw new IllegalArgumentException("The type is null");

        if (type.equalsIgnoreCase("BIT"))
            return BIT;

        if (type.equalsIgnoreCase("TINYINT"))
            return TINYINT;

        if (type.equalsIgnoreCase("SMALLINT"))
            return SMALLINT;

        // Both spellings map to INTEGER, just as NUMBER maps to NUMERIC and STRING to VARCHAR
        // further down.
        if (type.equalsIgnoreCase("INT"))
            return INTEGER;

        if (type.equalsIgnoreCase("INTEGER"))
            return INTEGER;

        if (type.equalsIgnoreCase("BIGINT"))
            return BIGINT;

        if (type.equalsIgnoreCase("FLOAT"))
            return FLOAT;

        if (type.equalsIgnoreCase("REAL"))
            return REAL;

        if (type.equalsIgnoreCase("DOUBLE"))
            return DOUBLE;

        if (type.equalsIgnoreCase("NUMERIC"))
            return NUMERIC;

        if (type.equalsIgnoreCase("NUMBER"))
            return NUMERIC;

        if (type.equalsIgnoreCase("DECIMAL"))
            return DECIMAL;

        if (type.equalsIgnoreCase("CHAR"))
            return CHAR;

        if (type.equalsIgnoreCase("VARCHAR"))
            return VARCHAR;

        if (type.equalsIgnoreCase("STRING"))
            return VARCHAR;

        if (type.equalsIgnoreCase("LONGVARCHAR"))
            return LONGVARCHAR;

        if (type.equalsIgnoreCase("DATE"))
            return DATE;

        if (type.equalsIgnoreCase("TIME"))
            return TIME;

        if (type.equalsIgnoreCase("TIMESTAMP"))
            return TIMESTAMP;

        if (type.equalsIgnoreCase("BINARY"))
            return BINARY;

        if (type.equalsIgnoreCase("VARBINARY"))
            return VARBINARY;

        if (type.equalsIgnoreCase("LONGVARBINARY"))
            return LONGVARBINARY;

        if (type.equalsIgnoreCase("JAVA_OBJECT"))
            return JAVA_OBJECT;

        if (type.equalsIgnoreCase("DISTINCT"))
            return DISTINCT;

        if (type.equalsIgnoreCase("STRUCT"))
            return STRUCT;

        if (type.equalsIgnoreCase("ARRAY"))
            return ARRAY;

        if (type.equalsIgnoreCase("BLOB"))
            return BLOB;

        if (type.equalsIgnoreCase("CLOB"))
            return CLOB;

        if (type.equalsIgnoreCase("REF"))
            return REF;

        // Any name not matched above ends here rather than raising an error.
        return OTHER;
    }


    /**
     * Inverse of decodeType for the codes it can produce, giving the standard JDBC spelling for
     * each; any other code, OTHER included, gets the fallback string at the end.
     */
    public static String typeName(int type) {

        if (type == BIT)
            return "BIT";

        if (type == TINYINT)
            return "TINYINT";

        if (type == SMALLINT)
            return "SMALLINT";

        if (type == INTEGER)
            return "INTEGER";

        if (type == BIGINT)
            return "BIGINT";

        if (type == FLOAT)
            return "FLOAT";

        if (type == REAL)
            return "REAL";

        if (type == DOUBLE)
            return "DOUBLE";

        if (type == NUMERIC)
            return "NUMERIC";

        if (type == DECIMAL)
            return "DECIMAL";

        if (type == CHAR)
            return "CHAR";

        if (type == VARCHAR)
            return "VARCHAR";

        if (type == LONGVARCHAR)
            return "LONGVARCHAR";

        if (type == DATE)
            return "DATE";

        if (type == TIME)
            return "TIME";

        if (type == TIMESTAMP)
            return "TIMESTAMP";

        if (type == BINARY)
            return "BINARY";

        if (type == VARBINARY)
            return "VARBINARY";

        if (type == LONGVARBINARY)
            return "LONGVARBINARY";

        if (type == JAVA_OBJECT)
            return "JAVA_OBJECT";

        if (type == DISTINCT)
            return "DISTINCT";

        if (type == STRUCT)
            return "STRUCT";

        if (type == ARRAY)
            return "ARRAY";

        if (type == BLOB)
            return "BLOB";

        if (type == CLOB)
            return "CLOB";

        if (type == REF)
            return "REF";

        return "OHTER";
    }
}
