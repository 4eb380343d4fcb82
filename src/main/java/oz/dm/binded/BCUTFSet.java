/*
 * Writes one result set column into the inherited data buffer in the UTFSet layout chosen by its
 * JDBC type. It returns the column's string value for numeric, date and text columns, and null for
 * SQL NULL and for every LOB or binary column.
 */
package oz.dm.binded;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class BCUTFSet extends BCAbstractDataSet {

	public static final String PROTOCOL_NAME = "UTFSet";

	public BCUTFSet(BCSetList setList) {
		super(setList);
	}

	public String fillData(ResultSet resultset, String name, int type)
			throws SQLException, IOException {

		switch (type) {
		// numeric and date values are written without a null flag
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			String tmp = resultset.getString(name);
			// wasNull is checked right after getString, as JDBC requires, so it reports on this
			// column.
			if (tmp != null && resultset.wasNull() == false) {
				dataBuffer.writeUTF2(tmp);
				return tmp;
			} else {
				dataBuffer.writeUTF2(BCDataSet.NULL_MARK);
				return null;
			}

		// A null Blob is written as a zero-length stream, so the row still gets an entry for this
		// column.
		case Types.BLOB:
			Blob blob = resultset.getBlob(name);
			if (blob == null) {
				writeInputStream(0, new ByteArrayInputStream(new byte[0]));
				return null;
			}
			writeInputStream((int) blob.length(), blob.getBinaryStream());
			return null;

		// A null Clob is written as an empty reader of length 0.
		case Types.CLOB:
			Clob clob = resultset.getClob(name);
			if (clob == null) {
				writeReader(0, new StringReader(""));
				return null;
			}
			writeReader(clob.length(), clob.getCharacterStream());
			return null;

		// Binary columns pass only the stream, with no length known beforehand.
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
			writeInputStream(resultset.getBinaryStream(name));
			return null;

		// Text and any unlisted type carry a boolean null flag before the string; SQL NULL writes
		// NULL_FLAG alone.
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			String text = resultset.getString(name);
			if (text != null && resultset.wasNull() == false) {
				dataBuffer.writeBoolean(BCDataSet.NOT_NULL_FLAG);
				dataBuffer.writeUTF2(text);
				return text;
			} else {
				dataBuffer.writeBoolean(BCDataSet.NULL_FLAG);
				return null;
			}

		default:
			String str = resultset.getString(name);
			if (str != null && resultset.wasNull() == false) {
				dataBuffer.writeBoolean(BCDataSet.NOT_NULL_FLAG);
				dataBuffer.writeUTF2(str);
				return str;
			} else {
				dataBuffer.writeBoolean(BCDataSet.NULL_FLAG);
				return null;
			}
		}
	}

	public final void _write(PrintStream ps) {
	}

	public final String getProtocolName() {
		return PROTOCOL_NAME;
	}

	public final String encode2(String str) {
		return str;
	}
}
