/*
 * In-memory result set over a Vector of row Vectors, a Vector of header names and an optional
 * Vector of type names. The constructor maps each header to its position. next walks the rows and
 * caches the current row, and each getString converts an element with toString, giving null
 * instead of failing. The rows can also be copied out as String arrays.
 */
package oz.uds.rs;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Vector2ResultSet extends DefaultResultSet implements Serializable {

	private Vector data = null;
	private Vector meta = null;
	private Vector type_s = null;
	@SuppressWarnings("unchecked")
	private Vector current = null;
	/** 當前等於某位置 */
	private int index = 0;
	private HashMap map = null;

	public Vector2ResultSet(Vector meta, Vector data) throws SQLException {
		this(meta, null, data);
	}

	public Vector2ResultSet(Vector meta, Vector type_s, Vector data)
			throws SQLException {
		this.meta = meta;
		this.type_s = type_s;
		this.data = data;
		// Starts before the first row, so the first next lands on row 0.
		index = -1;
		if (meta != null) {
			map = new HashMap();
			// With duplicate header names the later position overwrites the earlier, so a name
			// lookup finds the last one.
			for (int i = 0; i < meta.size(); i++) {
				map.put(meta.elementAt(i), new Integer(i));
			}
		}
	}

	public void close() throws SQLException {
		data = null;
		meta = null;
		type_s = null;
		current = null;
		map = null;
	}

	@SuppressWarnings("unchecked")
	public boolean next() throws SQLException {
		index++;
		if (index < data.size()) {
			current = ((Vector) data.elementAt(index));
			return true;
		} else {
			// Stepping back keeps index at the last row, so repeated calls past the end keep
			// returning false. Clearing current makes getString give null after the end.
			index--;
			current = null;
			return false;
		}
	}

	public String getString(String columnName) throws SQLException {
		if (current == null) {
			return null;
		}
		int i = findIndex(columnName);

		if (i > -1) {
			try {
				// A missing element, a null value or a short row throws an exception inside the
				// try, which becomes null.
				return current.elementAt(i).toString();
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public String getString(int columnIndex) throws SQLException {
		if (current == null) {
			return null;
		}
		// A zero or negative index gives null. Index 1 reads element 0.
		if (columnIndex > 0) {
			try {
				return current.elementAt(columnIndex - 1).toString();
			} catch (Exception e) {
				return null;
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
	 * copyInto throws ArrayStoreException if any element is not a String. A null data Vector, such
	 * as after close, throws NullPointerException here.
	 */
	public String[][] getDataArr() {
		String arr[][] = new String[data.size()][];
		for (int i = 0; i < data.size(); i++) {
			Vector v = (Vector) data.elementAt(i);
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
