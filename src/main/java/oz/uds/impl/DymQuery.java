/*
 * Turns a command into a SQL query with processCommand, runs it through the parent JDBC store, and
 * returns the rows wrapped in a DymResultSet. The driver class and connection URL come from the
 * two overridden getters, and the static block switches logging on when the class loads.
 */
package oz.uds.impl;

import java.sql.ResultSet;

import oz.uds.OZUserDataStoreException;
import oz.uds.basic.DefaultUserDataStore;
import oz.uds.basic.JDBCBasedUDS;
import oz.uds.rs.DymResultSet;

//############################################################################################
// 오라클 DYNAMIC SQL 클래스
//############################################################################################
public class DymQuery extends JDBCBasedUDS {

	//#########################################################################
	// 로그
	//#########################################################################
	static {
		// Logging and its output file are static on DefaultUserDataStore, so loading this class
		// turns logging on for every store in the process, not only this one.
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
	// 쿼리명령후 DymResultSet생성
	//#########################################################################
	public ResultSet getResultSet(
	String commandString)
	throws OZUserDataStoreException {

		try {

			// 동적쿼리생성
			String nQuery = processCommand(commandString);
			// The rewritten query goes to standard output whether or not logging is on.
			System.out.println(nQuery);
			ResultSet rs = super.getResultSet(nQuery);

			DymResultSet mrs = new DymResultSet(rs);

			return mrs;
		} catch (Exception e) {
			if (DefaultUserDataStore.log)
			e.printStackTrace(DefaultUserDataStore.ps);
			// Any failure, checked or not, leaves as an OZUserDataStoreException carrying only the
			// message; the stack trace reaches the shared log stream only when logging is on.
			throw new OZUserDataStoreException(e.getMessage());
		}
	}

}
