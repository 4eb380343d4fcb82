/*
 * Presents rows of an ArrResultSet filtered by key=value conditions and, on nested levels, kept in
 * step with a master MDResultSet. next moves the data cursor only after peeking that the following
 * row passes. It records the position reached in OriginIndex so that a child can compare its
 * position with its master's. Column values and metadata are read from the underlying data, with
 * the metadata narrowed to useField.
 */
package oz.uds.md;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;

import oz.uds.basic.Properties;
import oz.uds.rs.ArrResultSet;
import oz.uds.rs.ArrResultSetMeta;
import oz.uds.rs.DefaultResultSet;

public class MDResultSet extends DefaultResultSet {

	//##############################################################
	// 조건에 맞는 행만 리턴하는 결과셋 (필터링용)
	//##############################################################
	private ArrResultSet data;

	private Properties condition;

	private MDResultSet master;

	private String[] useField;

	private int OriginIndex = -1;


	public MDResultSet(ArrResultSet data, MDResultSet master, String[] useField, Properties condition) {
		super();
		this.data = data;
		this.master = master;
		this.condition = condition;
		this.useField = useField;
	}

	public boolean next() throws SQLException{

		if (data == null) {
			return false;
		}

		boolean nextstate = false;

		if (this.master != null) {

			// When the master's recorded position is past this set's, the cursor stays put and
			// only the current row is rechecked; otherwise the next row is tried. OriginIndex
			// starts at -1, so a child whose master already sits on a row takes the first branch
			// on its first call.
			if (master.OriginIndex > OriginIndex) {
				// 부모가 이쪽보다 앞선경우 .. 이동 없이 현재 행만 체크
				nextstate = checkThisRow();
			} else {
				// 따라잡거나 뒤쳐졌다면? 수행해도됨
				if (canNextGo()) {
					nextstate = data.next();
				}
			}
		} else if (canNextGo()) {
			nextstate = data.next();
		}

		// 체크 수행후 이동한 상태다
		if (nextstate) {
			OriginIndex = data.getIndex();
		}

		return nextstate;
	}

	/**
	 * 다음 실제 결과로 이동후 조건체크하여 다음으로 이동할지 결정함
	 */
	private boolean canNextGo() throws SQLException{

		if (data == null) {
			return false;
		}

		// 조건이 없음 무조건 통과
		if (this.condition == null) {
			return true;
		}
		if (data.next()) {
			if (checkThisRow()) {
				// 체크해서 문제 없다면
				data.previous();
				return true;
			} else {
				// 체크해서 문제 있으면 이동하지 않음
				data.previous();
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 현재 행에 대한 조건체크
	 */
	private boolean checkThisRow() throws SQLException{
		if (data == null) {
			return false;
		}

		if (condition == null) {
			return true;
		}
		Enumeration en = this.condition.propertyNames();

		String key = null;
		String value = null;
		String Tvalue = null;
		String Fvalue = null;

		//#################################################
		// 조건체크하기
		//#################################################
		while (en.hasMoreElements()) {
			key = (String) en.nextElement();
			// A key ending in "!" requires the column to differ from its value, any other key
			// requires equality, and a null cell fails both. With {DEPT=10, STATE!=X}, a row with
			// DEPT "10" and STATE "Y" passes, while STATE "X" or a null DEPT fails.
			if (key.endsWith("!")) {
				key = key.substring(0, key.length()-1);
				value = data.getString(key);
				if (value == null)
				return false;

				Fvalue = condition.getProperty(key+"!", "");
				if (value.equals(Fvalue))
				return false;
			} else {
				value = data.getString(key);
				if (value == null)
				return false;

				Tvalue = condition.getProperty(key, "");
				if (!value.equals(Tvalue))
				return false;
			}
		}

		return true;
	}



	// ##################################################################
	// 메소드 들
	// ##################################################################
	public String getString(String columnName) {

		return data.getString(columnName);

	}

	public ResultSetMetaData getMetaData()
		throws SQLException {

		ResultSetMetaData rsmd = null;

		// Without data, only the requested field names describe the columns; with data, the
		// metadata is asked for those fields.
		if (data == null) {
			rsmd = new ArrResultSetMeta(this.useField);
		} else {
			rsmd = data.getMetaData(this.useField);
		}

		if (rsmd == null) {
			throw new SQLException("Data Type Invalide");
		}

		return rsmd;

	}

}
