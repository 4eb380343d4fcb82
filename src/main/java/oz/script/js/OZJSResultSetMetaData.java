/*
 * Exposes a JDBC ResultSetMetaData to scripts as column count, label and type name, passing
 * 1-based indexes straight through.
 */
package oz.script.js;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oz.uds.ResultSetMetaSkeleton;

public class OZJSResultSetMetaData
{
	private ResultSetMetaData m_meta;

	public OZJSResultSetMetaData(ResultSetMetaData meta) { m_meta = meta; }

	public int GetColumnCount() throws SQLException
	{
		return m_meta.getColumnCount();
	}

	public String GetColumnName(int index) throws SQLException
	{
		// Returns the column label (its alias), not getColumnName.
		return m_meta.getColumnLabel(index);
	}

	public String GetColumnType(int index) throws SQLException
	{
		// The type code is turned into a name by ResultSetMetaSkeleton.typeName.
		return ResultSetMetaSkeleton.typeName(m_meta.getColumnType(index));
	}
}
