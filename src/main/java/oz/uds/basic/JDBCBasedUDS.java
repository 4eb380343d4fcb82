/*
 * Runs commands as SQL queries over a single JDBC connection. init loads the driver class named by
 * getjdbcName, connects to getjdbcURL and creates one Statement. getResultSet executes the
 * processed command through that Statement, and close releases the statement, then the connection.
 * init must come first, since conn and stmt start null.
 */
package oz.uds.basic;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oz.uds.OZUserDataStoreException;

public abstract class JDBCBasedUDS extends DefaultUserDataStore {

	protected Connection conn = null;
	protected Statement stmt = null;

	public void init() throws OZUserDataStoreException {
		super.init();
		try {
			// Loading the class lets older drivers register themselves with DriverManager before
			// getConnection looks for one.
			Class.forName(getjdbcName());
		} catch (ClassNotFoundException e) {
			throw new OZUserDataStoreException(e.getMessage());
		}

		try {
			conn = DriverManager.getConnection(getjdbcURL());
			stmt = conn.createStatement();
		} catch (SQLException e) {

			if (log)
				e.printStackTrace(ps);
			throw new OZUserDataStoreException(e.getMessage());
		}
	}

	public ResultSet getResultSet(String cmd) throws OZUserDataStoreException {

		if (log)
			log("############### getResultSet ##################");

		try {
			cmd = processCommand(cmd);
			// Every query shares this Statement, and JDBC closes a Statement's open ResultSet when
			// it executes another. A caller must therefore finish reading one result before asking
			// for the next.
			return stmt.executeQuery(cmd);
		} catch (SQLException e) {

			if (log)
				e.printStackTrace(ps);
			throw new OZUserDataStoreException(e.getMessage());
		}
	}

	public Object getRawData(String cmd) throws OZUserDataStoreException {
		// This store offers no raw data and always returns null.
		return null;
	}

	public void close() {

		super.close();

		try {
			if (stmt != null)
				stmt.close();

			stmt = null;

			if (conn != null)
				conn.close();

			conn = null;

		} catch (SQLException e) {
			if (log)
				e.printStackTrace(ps);
		}
	}

	protected abstract String getjdbcName();

	protected abstract String getjdbcURL();
}
