/*
 * Metadata for zero columns. Any index still gets an empty name and VARCHAR, with no range check.
 */
package oz.uds.rs;

import java.sql.SQLException;
import java.sql.Types;

public class NullResultSetMeta extends DefaultResultSetMeta {

	public int getColumnCount() throws SQLException {
		return 0;
	}

	public String getColumnName(int column) throws SQLException {
		return "";
	}

	public String getColumnLabel(int column) throws SQLException {
		return getColumnName(column);
	}

	public int getColumnType(int column) throws SQLException {
		return Types.VARCHAR;
	}


}
