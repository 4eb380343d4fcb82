/*
 * Wraps a JDBC Statement for script code, with the SQL text given on each execute call instead of
 * at creation. Calls throw "Statement is null" when no statement was given, except Close and
 * SetFetchRow, which then do nothing. ExecuteQuery wraps the driver ResultSet in an OZJSResultSet
 * and links it back to this wrapper. SetQueryTimeout logs its outcome instead of throwing on a
 * driver error.
 */
package oz.script.js.builtin.db;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oz.framework.log.OZLogManager;
import oz.script.js.OZJSResultSet;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZJSStatement {
    private static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ScriptModule");

    private Statement m_stmt = null;

    /**
	 * Constructor
	 */
    public OZJSStatement(Statement stmg) {
        this.m_stmt = stmg;
    }

    /**
	 * Close
	 */
    public void Close() throws SQLException {
        if (m_stmt != null)
            m_stmt.close();
    }

    /**
	 * executeQuery
	 */
    public OZJSResultSet ExecuteQuery(String query) throws SQLException {
        // Logged before the null check, so the query is recorded even if the call then fails.
        cat.debug("DBConnection query :" + query);
        if (m_stmt != null) {
            ResultSet rs = m_stmt.executeQuery(query);
            OZJSResultSet orset = new OZJSResultSet(rs);
            // Gives the result set a reference back to this statement wrapper.
            orset.SetStatement(this);
            return orset;
        } else {
            throw new SQLException("Statement is null");
        }
    }

    /**
	 * executeUpdate
	 */
    public int ExecuteUpdate(String query) throws SQLException {
        if (m_stmt != null)
            return (m_stmt.executeUpdate(query));
        else
            throw new SQLException("Statement is null");
    }

    /**
	 * set max rows.
	 */
    public void SetMaxRows(int maxRows) throws SQLException {
        if (m_stmt != null)
            m_stmt.setMaxRows(maxRows);
        else
            throw new SQLException("Statement is null");
    }

    /**
	 * set query timeout.
	 */
    public void SetQueryTimeout(int seconds) throws SQLException {
        if (m_stmt != null)
            if (seconds > 0) {
                try {
                    m_stmt.setQueryTimeout(seconds);
                    cat.debug("Statement query timeout : " + seconds);
                } catch (SQLException e) {
                    // The driver error is reduced to a warning and not rethrown, so a script keeps
                    // running without the timeout.
                    cat.warn("Statement query timeout value [" + seconds
                            + "] setting error. : " + e.getMessage());
                }
            } else
                ;
        else
            throw new SQLException("Statement is null");
    }

    /**
	 * set fetch row size
	 */
    public void SetFetchRow(int rows) throws SQLException {
        // Silently does nothing when no statement is wrapped.
        if (m_stmt != null)
            m_stmt.setFetchSize(rows);
    }
}
