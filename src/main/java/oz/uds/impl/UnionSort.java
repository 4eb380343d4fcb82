/*
 * Runs a processed SQL command and returns all its rows, sorted by the first column, as an
 * in-memory ArrResultSet. In getResultSet, dataSetInto2DArray counts the rows on the first cursor,
 * runs the same query a second time to fill a String table, and sorts it with ArraySort on column
 * 0. metaSetInto1DArray takes the column names from the first result set's metadata. Every cell is
 * read as text, so the order is string order, not numeric or date order.
 */
package oz.uds.impl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.basic.JDBCBasedUDS;
import oz.uds.rs.ArrResultSet;

//############################################################################################
// 오라클 쿼리 결과를 첫번째 컬럼 기준으로 정렬하는 클래스
//############################################################################################
public class UnionSort extends JDBCBasedUDS {

	//#########################################################################
	// 로그
	//#########################################################################
	static {
		// Turns on the shared static logging for all stores as soon as this class loads.
		DefaultUserDataStore.log = true;
		DefaultUserDataStore.setLogOut_File("udslog.txt");
	}


	//#########################################################################
	// 환경변수
	//#########################################################################
	protected static final String jdbcName = "oracle.jdbc.driver.OracleDriver";
	protected static final String jdbcURL = "jdbc:oracle:thin:USER/PASSWORD@203.0.113.7:1521:ORCL";

	//#########################################################################
	// JDBC 설정 오버라이드
	//#########################################################################
	protected String getjdbcName() {
		return jdbcName;
	}

	protected String getjdbcURL() {
		return jdbcURL;
	}

	//#########################################################################
	// 쿼리명령후 정렬된 ArrResultSet생성
	//#########################################################################
	public ResultSet getResultSet(
	String commandString)
	throws OZUserDataStoreException {

		try {

			// 동적쿼리생성
			String nQuery = processCommand(commandString);
			System.out.println(nQuery);
			ResultSet rs = super.getResultSet(nQuery);

			String[][] uData = dataSetInto2DArray(rs, nQuery);
			// Metadata comes from the first result set even though dataSetInto2DArray has already
			// moved its cursor past the end; only the column count and names are read from it.
			String[] uMeta = metaSetInto1DArray(rs);

			ArrResultSet mrs = new ArrResultSet(uMeta, uData);

			return mrs;
		} catch (Exception e) {
			if (DefaultUserDataStore.log)
			e.printStackTrace(DefaultUserDataStore.ps);
			throw new OZUserDataStoreException(e.getMessage());
		}
	}

	private String[] metaSetInto1DArray(ResultSet rs) {
		ResultSetMetaData rsmd = null;
		String[] meta = null;

		try {
			rsmd = rs.getMetaData();
			meta = new String[rsmd.getColumnCount()];
		} catch (SQLException e) {
			if (DefaultUserDataStore.log) e.printStackTrace(DefaultUserDataStore.ps);
		}

		int count = 0;

		try {
			// JDBC columns are 1-based, so array slot count holds column count+1; columns ID and
			// NAME yield {"ID","NAME"}.
			while (count < rsmd.getColumnCount()) {
				meta[count] = rsmd.getColumnName(count+1);
				count++;
			}
		} catch (SQLException ex) {
			if (DefaultUserDataStore.log) ex.printStackTrace(DefaultUserDataStore.ps);
		}

		return meta;
	}

	private String[][] dataSetInto2DArray(ResultSet rs, String query) {
		ResultSetMetaData rsmd = null;
		String[][] data = null;

		int rowCount = 0;

		try {
			rsmd = rs.getMetaData();

			// Walking the whole cursor is how the row count is found here, and it consumes the
			// cursor. An empty result leaves rowCount at 0 and gives a zero-row table.
			while (rs.next()) {
				rowCount++;
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		try {
			// The array is sized from the first count; if the table grows before the second query,
			// extra rows overflow and the read fails.
			data = new String[rowCount][rsmd.getColumnCount()];
		} catch (SQLException e) {
			if (DefaultUserDataStore.log) e.printStackTrace(DefaultUserDataStore.ps);
		}

		int rowIndex = 0;
		int colIndex = 0;
		ResultSet newRS = null;
		ResultSetMetaData newRSMD = null;

		try {
			// 행 수를 세느라 커서를 소모했으므로 다시 조회한다
			newRS = super.getResultSet(query);
			newRSMD = newRS.getMetaData();
			while (newRS.next()) {
				colIndex = 0;
				while (colIndex < newRSMD.getColumnCount()) {
					// Values are fetched with getString, so a numeric first column sorts as text:
					// "10" comes before "9".
					data[rowIndex][colIndex] = newRS.getString(colIndex+1);
					colIndex++;
				}

				rowIndex++;
			}
		} catch (Exception e) {
			if (DefaultUserDataStore.log) e.printStackTrace(DefaultUserDataStore.ps);
			// Unlike the earlier steps, a failure on the second query is rethrown, and
			// getResultSet turns it into an OZUserDataStoreException.
			throw new RuntimeException(e);
		}

		// Sorting happens after filling; null first-column cells, as a short second read leaves
		// them, are ordered last.
		Arrays.sort(data, new ArraySort(0));

		return data;
	}
}
