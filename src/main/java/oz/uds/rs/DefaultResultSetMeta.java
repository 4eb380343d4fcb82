/*
 * Abstract JDBC column-description base for in-memory result sets. Subclasses supply only the
 * column count, name, label and type. Every other property returns a fixed placeholder: -1 for
 * nullability and sizes, false for each flag, and null for schema, table, catalog and type names.
 * Subclasses can also use a shared helper that maps SQL type names to java.sql.Types codes.
 */
package oz.uds.rs;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public abstract class DefaultResultSetMeta implements ResultSetMetaData {

	public abstract int getColumnCount() throws SQLException;

	public abstract String getColumnName(int column) throws SQLException;

	public abstract String getColumnLabel(int column) throws SQLException;

	public abstract int getColumnType(int column) throws SQLException;

	/**
	 * Returns -1 for any column, with no range check on the index.
	 */
	public int isNullable(int i) throws SQLException {
		return -1;
	}

	/**
	 * Sizes are not tracked, so -1 is returned for any column.
	 */
	public int getColumnDisplaySize(int i) throws SQLException {
		return -1;
	}

	public int getPrecision(int i) throws SQLException {
		return -1;
	}

	public int getScale(int i) throws SQLException {
		return -1;
	}

	public boolean isAutoIncrement(int i) throws SQLException {
		return false;
	}

	public boolean isCaseSensitive(int i) throws SQLException {
		return false;
	}

	public boolean isSearchable(int i) throws SQLException {
		return false;
	}

	public boolean isCurrency(int i) throws SQLException {
		return false;
	}

	public boolean isSigned(int i) throws SQLException {
		return false;
	}

	public boolean isReadOnly(int i) throws SQLException {
		return false;
	}

	public boolean isWritable(int i) throws SQLException {
		return false;
	}

	public boolean isDefinitelyWritable(int i) throws SQLException {
		return false;
	}

	public String getSchemaName(int i) throws SQLException {
		return null;
	}

	public String getTableName(int i) throws SQLException {
		return null;
	}

	public String getCatalogName(int i) throws SQLException {
		return null;
	}

	public String getColumnTypeName(int i) throws SQLException {
		return null;
	}

	public String getColumnClassName(int i) throws SQLException {
		return null;
	}

	/**
	 * Unwrapping succeeds only when this object already implements the requested interface; no
	 * delegate object is ever consulted.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * Matches the whole name ignoring case, so "varchar" and "VarChar" both give VARCHAR, but
	 * "INT" or "VARCHAR(20)" match nothing. "NUMBER" is an alias that gives NUMERIC. A null name
	 * throws NullPointerException on the first comparison.
	 */
	protected final int getDataType(String typename) {
		if (typename.equalsIgnoreCase("BIT"))
			return Types.BIT;
		if (typename.equalsIgnoreCase("TINYINT"))
			return Types.TINYINT;
		if (typename.equalsIgnoreCase("SMALLINT"))
			return Types.SMALLINT;
		if (typename.equalsIgnoreCase("INTEGER"))
			return Types.INTEGER;
		if (typename.equalsIgnoreCase("BIGINT"))
			return Types.BIGINT;
		if (typename.equalsIgnoreCase("FLOAT"))
			return Types.FLOAT;
		if (typename.equalsIgnoreCase("REAL"))
			return Types.REAL;
		if (typename.equalsIgnoreCase("DOUBLE"))
			return Types.DOUBLE;
		if (typename.equalsIgnoreCase("NUMERIC"))
			return Types.NUMERIC;
		if (typename.equalsIgnoreCase("NUMBER"))
			return Types.NUMERIC;
		if (typename.equalsIgnoreCase("DECIMAL"))
			return Types.DECIMAL;
		if (typename.equalsIgnoreCase("CHAR"))
			return Types.CHAR;
		if (typename.equalsIgnoreCase("VARCHAR"))
			return Types.VARCHAR;
		if (typename.equalsIgnoreCase("LONGVARCHAR"))
			return Types.LONGVARCHAR;
		if (typename.equalsIgnoreCase("DATE"))
			return Types.DATE;
		if (typename.equalsIgnoreCase("TIME"))
			return Types.TIME;
		if (typename.equalsIgnoreCase("TIMESTAMP"))
			return Types.TIMESTAMP;
		if (typename.equalsIgnoreCase("BINARY"))
			return Types.BINARY;
		if (typename.equalsIgnoreCase("VARBINARY"))
			return Types.VARBINARY;
		if (typename.equalsIgnoreCase("LONGVARBINARY"))
			return Types.LONGVARBINARY;
		if (typename.equalsIgnoreCase("JAVA_OBJECT"))
			return Types.JAVA_OBJECT;
		if (typename.equalsIgnoreCase("DISTINCT"))
			return Types.DISTINCT;
		if (typename.equalsIgnoreCase("STRUCT"))
			return Types.STRUCT;
		if (typename.equalsIgnoreCase("ARRAY"))
			return Types.ARRAY;
		if (typename.equalsIgnoreCase("BLOB"))
			return Types.BLOB;
		if (typename.equalsIgnoreCase("CLOB"))
			return Types.CLOB;
		if (typename.equalsIgnoreCase("REF"))
			return Types.REF;
		// Any unrecognized name falls back to VARCHAR rather than failing. For example, "INT"
		// gives Types.VARCHAR because only the exact "INTEGER" matches.
		return Types.VARCHAR;
	}
}
