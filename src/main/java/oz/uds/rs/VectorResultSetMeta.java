/*
 * Describes the columns of the vector-backed result sets. Names come from the header Vector, and
 * types come from the optional type-name Vector through getDataType.
 */
package oz.uds.rs;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class VectorResultSetMeta extends DefaultResultSetMeta {

	private Vector meta = null;
	private Vector type_s = null;

	public VectorResultSetMeta(Vector meta) {
		this(meta, null);
	}

	public VectorResultSetMeta(Vector meta, Vector type_s) {
		this.meta = meta;
		this.type_s = type_s;
	}

	public int getColumnCount() throws SQLException {
		if (meta == null) {
			return 0;
		}
		return meta.size();
	}

	public String getColumnName(int column) throws SQLException {
		// A null header Vector makes the count 0, so every column is rejected.
		if (0 < column && column < this.getColumnCount() + 1) {
			return meta.elementAt(column - 1).toString();
		}
		throw new SQLException(column + " is invalid");
	}

	public String getColumnLabel(int column) throws SQLException {
		return getColumnName(column);
	}

	/**
	 * Columns without a type name get VARCHAR. For example, with types ["INTEGER"], column 1 gives
	 * INTEGER and column 2 gives VARCHAR.
	 */
	public int getColumnType(int column) throws SQLException {
		if (type_s != null) {
			if (0 < column && column < type_s.size() + 1) {
				return getDataType(type_s.elementAt(column - 1).toString());
			} else {
				return Types.VARCHAR;
			}
		}
		return Types.VARCHAR;
	}

}
