/*
 * Exposes twenty-one type codes, from BIT to CLOB, under the same names java.sql.Types uses; types
 * outside that set, such as NCHAR or ARRAY, have no constant here. Each field is initialized from
 * a compile-time constant, so its value is copied into any class that reads it when that class is
 * compiled.
 */
package oz.script.js.builtin.db;

import java.sql.Types;

/**
 * SQL types of fields and parameters, as java.sql.Types codes, for the scripts' statements,
 * result sets and procedure parameters.
 */
public class DataFieldTypeConst {

    public static final int BIT = Types.BIT;
    public static final int TINYINT = Types.TINYINT;
    public static final int SMALLINT = Types.SMALLINT;
    public static final int INTEGER = Types.INTEGER;
    public static final int BIGINT = Types.BIGINT;
    public static final int FLOAT = Types.FLOAT;
    public static final int REAL = Types.REAL;
    public static final int DOUBLE = Types.DOUBLE;
    public static final int NUMERIC = Types.NUMERIC;
    public static final int DECIMAL = Types.DECIMAL;
    public static final int CHAR = Types.CHAR;
    public static final int VARCHAR = Types.VARCHAR;
    public static final int LONGVARCHAR = Types.LONGVARCHAR;
    public static final int DATE = Types.DATE;
    public static final int TIME = Types.TIME;
    public static final int TIMESTAMP = Types.TIMESTAMP;
    public static final int BINARY = Types.BINARY;
    public static final int VARBINARY = Types.VARBINARY;
    public static final int LONGVARBINARY = Types.LONGVARBINARY;
    public static final int BLOB = Types.BLOB;
    public static final int CLOB = Types.CLOB;

}
