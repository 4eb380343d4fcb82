/*
 * Describes a fixed array of column names, all reported as VARCHAR.
 */
package oz.uds.rs;

import java.sql.SQLException;
import java.sql.Types;

class DymResultSetMeta extends DefaultResultSetMeta {

	protected String META[] = null;

	DymResultSetMeta(String META[]) {
		this.META = META;
	}

	public int getColumnCount() throws SQLException {
		if (META != null)
			return META.length;
		throw new SQLException("META is null");
	}

	public String getColumnName(int column) throws SQLException {
		// Valid columns run from 1 to META.length, as JDBC columns are 1-based. For example,
		// column 1 gives META[0].
		if (0 < column && column < META.length + 1)
			return META[column - 1];
		throw new SQLException("Can't find clolumn name as given index");
	}

	public String getColumnLabel(int column) throws SQLException {
		return getColumnName(column);
	}

	public int getColumnType(int column) throws SQLException {
		return Types.VARCHAR;
	}
}
