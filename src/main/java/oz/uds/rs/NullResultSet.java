/*
 * Result set with no rows. next is always false, every getString gives null with wasNull true, and
 * the metadata has zero columns.
 */
package oz.uds.rs;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NullResultSet extends DefaultResultSet {

	public boolean next() throws SQLException {
		return false;
	}

	public String getString(String columnName) throws SQLException {
		return null;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return new NullResultSetMeta();
	}

	public boolean wasNull() throws SQLException {
		return true;
	}

}
