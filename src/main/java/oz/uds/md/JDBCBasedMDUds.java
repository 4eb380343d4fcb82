/*
 * Gives a JDBC store master-detail behaviour. getResultSet hands commands to the DefaultMDHelper
 * with this store as the raw data source, and the helper calls back into getRawData when it needs
 * rows. getRawData runs the processed query and loads the whole result into an ArrResultSet of
 * column names, JDBC type codes and every row as text, which the helper then filters per level.
 * freeResultSet and close call the parent first, then reset the helper.
 */
package oz.uds.md;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.basic.JDBCBasedUDS;
import oz.uds.rs.ArrResultSet;

public abstract class JDBCBasedMDUds extends JDBCBasedUDS {

	protected DefaultMDHelper core;

	protected JDBCBasedMDUds(DefaultMDHelper core) {
		this.core = core;
	}

	public ResultSet getResultSet(
	String commandString)
	throws OZUserDataStoreException {
		if (DefaultUserDataStore.log) log("############### getResultSet ##################");
		return core.getResultSet(commandString, this);
	}

	public Object getRawData(
		String commandString)
		throws OZUserDataStoreException {
		String[] meta = null;
		String[][] data = null;
		int[] type = null;

		try {
			// Uses the inherited connection, which must already be open, and stores the new
			// statement in the inherited stmt field.
			stmt = conn.createStatement();

			// 쿼리명령 처리
			String nQuery = processCommand(commandString);

			ResultSet rs = stmt.executeQuery(nQuery);

			if (rs == null) {
				throw new OZUserDataStoreException("ResultSet is Null");
			}

			ResultSetMetaData rsmd = rs.getMetaData();

			if (rsmd == null) {
				throw new OZUserDataStoreException("ResultSetMetaData is Null");
			}


			if (DefaultUserDataStore.log) log("## ResultSet 얻기 성공 ##");

			// 메타 설정
			int count = rsmd.getColumnCount();

			meta = new String[count];
			type = new int[count];

			for (int i = 0; i < count; i++) {
				meta[i] = rsmd.getColumnName(i + 1);
				type[i] = rsmd.getColumnType(i + 1);
			}

			if (DefaultUserDataStore.log) log("## 메타정보 얻기 성공 ##");

			// 데이터설정
			Vector temp = new Vector(100);
			// Rows are buffered in a Vector because their count is unknown until the cursor ends.
			// An empty result still gives a zero-row table, not an error.
			while (rs.next()) {
				String[] spare = new String[count];

				for (int i = 0; i < count; i++) {
					spare[i] = rs.getString(i + 1);
				}

				temp.addElement(spare);
			}

			data = new String[temp.size()][];
			temp.copyInto(data);

			if (DefaultUserDataStore.log) log("## 데이터 얻기 성공 ##");
		} catch (SQLException se) {
			// Only SQL errors are converted here; an OZUserDataStoreException from processCommand
			// or from the null checks passes through as thrown.
			throw new OZUserDataStoreException(se.getMessage());
		}

		if (DefaultUserDataStore.log) {
			log("## meta ##");
			print(meta);
			log("## type ##");
			print(type);
			log("## data ##");
			print(data);
		}
		
		if (meta != null && data != null) {
			return new ArrResultSet(meta, type, data);
		} else {
			if (DefaultUserDataStore.log) log("데이터가 없음");
			throw new OZUserDataStoreException("Data is Invalide");
		}
	}


	public void freeResultSet(ResultSet resultSet) {
		super.freeResultSet(resultSet);
		core.freeResultSet(resultSet);
	}

	public void close() {
		super.close();
		core.close();
	}
}
