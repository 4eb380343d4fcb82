/*
 * In-memory result set over an array of row Vectors, with a header name Vector and an optional
 * type-name Vector. Unlike Vector2ResultSet, it keeps no cached row: getString reads data[index]
 * directly and wraps any failure in SQLException rather than returning null. Name lookup goes
 * through a header-to-position map built once in the constructor.
 */
package oz.uds.rs;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class VectorResultSet extends DefaultResultSet {

	/** 一行就是一個Vector */
	private Vector[] data = null;

	/** 包含有所有的表頭 */
	private Vector meta = null;
	private Vector type_s = null;

	/** 當前等於某位置 */
	private int index = 0;
	private HashMap map = null;

	public VectorResultSet(Vector meta, Vector[] data) throws SQLException {
		this(meta, null, data);
	}

	public VectorResultSet(Vector meta, Vector type_s, Vector[] data)
			throws SQLException {
		this.meta = meta;
		this.data = data;
		// Starting at -1 means getString before the first next reads data[-1], and that failure
		// surfaces as SQLException.
		index = -1;
		this.type_s = type_s;
		if (meta != null) {
			map = new HashMap();
			for (int i = 0; i < meta.size(); i++) {
				map.put(meta.elementAt(i), new Integer(i));
			}
		}
	}

	public void close() throws SQLException {
		data = null;
		meta = null;
		type_s = null;
		map = null;
	}

	public boolean next() throws SQLException {
		index++;
		if (index < data.length) {
			return true;
		} else {
			// After the end, index stays on the last row, so getString still returns that row's
			// values.
			index--;
			return false;
		}
	}

	public String getString(String columnName) throws SQLException {
		int i = findIndex(columnName);

		if (i > -1) {
			try {
				// Both a short row and a null element land in the catch block, which turns the
				// problem into SQLException. Only an unknown column name returns null.
				return data[index].elementAt(i).toString();
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
		} else {
			return null;
		}
	}

	public String getString(int columnIndex) throws SQLException {
		if (columnIndex > 0) {
			try {
				return data[index].elementAt(columnIndex - 1).toString();
			} catch (Exception e) {
				throw new SQLException(e.getMessage());
			}
		} else {
			return null;
		}
	}

	private final int findIndex(String arg) {
		if (meta == null) {
			return -1;
		}

		if (map != null) {
			Object obj = map.get(arg);
			if (obj != null) {
				return ((Integer) obj).intValue();
			}
		}
		return -1;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		if (type_s != null) {
			return new VectorResultSetMeta(meta, type_s);
		} else {
			return new VectorResultSetMeta(meta);
		}
	}

	/**
	 * Each row becomes its own array. Elements must be Strings, or copyInto throws
	 * ArrayStoreException.
	 */
	public String[][] getDataArr() {
		String arr[][] = new String[data.length][];
		for (int i = 0; i < data.length; i++) {
			Vector v = data[i];
			arr[i] = new String[v.size()];
			v.copyInto(arr[i]);
		}
		return arr;
	}

	public String[] getMetaArr() {
		String arr[] = new String[meta.size()];
		meta.copyInto(arr);
		return arr;
	}

	public String[] getType_sArr() {
		String arr[] = new String[type_s.size()];
		type_s.copyInto(arr);
		return arr;
	}
}
