/*
 * Wraps an OZConnection so script code can run SQL through it, and every method throws a
 * SQLException "Connection is null" when no connection was given. Plain statements are created
 * fresh on each call and recorded in m_stmtVector. Prepared statements are cached in
 * m_preparedHash by their SQL text, so asking again for the same text returns the same wrapper.
 * Each statement handed out gets the configured query timeout. Release closes everything tracked
 * and empties both collections, then calls Close, whose body is empty, so the wrapped OZConnection
 * is not closed here.
 */
package oz.script.js.builtin.db;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**********************************************************
 * DBConnection
 **********************************************************/
public class OZJSConnection {
    /**
     * Logger for the script module, used here only for debug output of prepared SQL text.
     */
    private static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ScriptModule");

    private OZConnection oz_conn = null;
    /**
     * Cache shared by all three PrepareStatement overloads and keyed only by the SQL string. It
     * holds OZJSPreparedStatement values and lives until Release clears it.
     */
    private Hashtable m_preparedHash = new Hashtable();
    /**
     * Every statement from the CreateStatement overloads is appended here, with no duplicate
     * check, so Release can close them.
     */
    private Vector m_stmtVector = new Vector();
    /**
     * Passed to every statement this connection hands out. The statement wrappers ignore values of
     * zero or below, so 0 leaves the driver default.
     */
    private int m_querytimeout = 0;/* seconds, 0 means not set */

    /**
     * Constructor
     */
    public OZJSConnection(OZConnection o, int query_timeout) {
        // A null connection is accepted here; the failure only surfaces as a SQLException on the
        // first method that needs it.
        this.oz_conn = o;
        this.m_querytimeout = query_timeout;
    }

    /**
     * Close
     */
    public void Close() {}

    /**
     * returns the getAutoCommit
     */
    public boolean GetAutoCommit() throws SQLException {
        boolean f = false;
        if (oz_conn != null) {
            // Reads the flag from the underlying java.sql.Connection obtained through
            // getConnection, not from the OZConnection itself.
            f = oz_conn.getConnection().getAutoCommit();
        } else {
            throw new SQLException("Connection is null");
        }
        return f;
    }

    /**
     * sets the autoCommit flag
     */
    public void SetAutoCommit(boolean f) throws SQLException {
        if (oz_conn != null) {
            oz_conn.getConnection().setAutoCommit(f);
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * Commit
     */
    public void Commit() throws SQLException {
        if (oz_conn != null) {
            oz_conn.commit();
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * Rollback
     */
    public void Rollback() throws SQLException {
        if (oz_conn != null) {
            oz_conn.rollback();
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * CreateStatement
     */
    public OZJSStatement CreateStatement() throws SQLException {
        if (oz_conn != null) {
            // No caching for plain statements: each call creates a new driver statement and
            // wrapper.
            OZJSStatement s = new OZJSStatement(oz_conn.createStatement());
            // For example, a timeout of 30 calls setQueryTimeout(30) on the driver statement,
            // while 0 sets nothing.
            s.SetQueryTimeout(this.m_querytimeout);
            // Without this entry the statement would not be closed by Release.
            m_stmtVector.addElement(s);
            return s;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * PrepareStatement
     */
    public OZJSPreparedStatement PrepareStatement(String query) throws SQLException {
        OZJSPreparedStatement pstmt = null;
        // Logged before the null check, so the text appears in the log even when the call then
        // throws.
        cat.debug("DBConnection query :" + query);
        if (oz_conn != null) {
            // A cache hit skips preparing entirely. The caller gets the same driver
            // PreparedStatement, and parameters set on an earlier use stay until ClearParameters
            // or a new SetParameter.
            pstmt = (OZJSPreparedStatement)m_preparedHash.get(query);
            if (pstmt == null) {
                PreparedStatement ps = oz_conn.prepareStatement(query);
                pstmt = new OZJSPreparedStatement(ps);
                m_preparedHash.put(query, pstmt);
            }
            // Applied on every return, cache hits included, so the timeout is set again each time
            // the query is requested.
            pstmt.SetQueryTimeout(this.m_querytimeout);
            return pstmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * CreateStatement
     */
    public OZJSStatement CreateStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        if (oz_conn != null) {
            OZJSStatement s = new OZJSStatement(oz_conn.createStatement(resultSetType,
                                                                        resultSetConcurrency));
            s.SetQueryTimeout(this.m_querytimeout);
            m_stmtVector.addElement(s);
            return s;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * CreateStatement
     */
    public OZJSStatement CreateStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (oz_conn != null) {
            OZJSStatement s = new OZJSStatement(oz_conn.createStatement(resultSetType,
                                                                        resultSetConcurrency,
                                                                        resultSetHoldability));
            s.SetQueryTimeout(this.m_querytimeout);
            m_stmtVector.addElement(s);
            return s;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * PrepareStatement
     */
    public OZJSPreparedStatement PrepareStatement(String query, int resultSetType, int resultSetConcurrency) throws SQLException {
        OZJSPreparedStatement pstmt = null;
        cat.debug("DBConnection query :" + query);
        if (oz_conn != null) {
            // On a hit, the cached statement comes back with whatever result set type and
            // concurrency it was first prepared with, because those arguments are not part of the
            // key.
            pstmt = (OZJSPreparedStatement)m_preparedHash.get(query);
            if (pstmt == null) {
                PreparedStatement ps = oz_conn.prepareStatement(query, resultSetType,
                                                                resultSetConcurrency);
                pstmt = new OZJSPreparedStatement(ps);
                m_preparedHash.put(query, pstmt);
            }
            pstmt.SetQueryTimeout(this.m_querytimeout);
            return pstmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * PrepareStatement
     */
    public OZJSPreparedStatement PrepareStatement(String query, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        OZJSPreparedStatement pstmt = null;
        cat.debug("DBConnection query :" + query);
        if (oz_conn != null) {
            pstmt = (OZJSPreparedStatement)m_preparedHash.get(query);
            if (pstmt == null) {
                PreparedStatement ps = oz_conn.prepareStatement(query, resultSetType,
                                                                resultSetConcurrency,
                                                                resultSetHoldability);
                pstmt = new OZJSPreparedStatement(ps);
                m_preparedHash.put(query, pstmt);
            }
            pstmt.SetQueryTimeout(this.m_querytimeout);
            return pstmt;
        } else {
            throw new SQLException("Connection is null");
        }
    }

    /**
     * Release
     */
    public void Release() {
        //
        // close prepare statement
        //
        Enumeration enumer = m_preparedHash.elements();
        // Each close failure is caught and dropped, so one bad statement does not stop the rest
        // from being closed.
        while (enumer.hasMoreElements()) {
            OZJSPreparedStatement s = (OZJSPreparedStatement)enumer.nextElement();
            try {
                s.Close();
            } catch (SQLException e) {
            }
        }
        //
        // close statement
        //
        for (int i = 0; i < m_stmtVector.size(); i++) {
            OZJSStatement s = (OZJSStatement)m_stmtVector.elementAt(i);
            try {
                s.Close();
            } catch (SQLException e) {
            }
        }
        // Cleared only after closing, so a later PrepareStatement with the same text prepares a
        // new statement instead of returning a closed one.
        m_preparedHash.clear();
        m_stmtVector.removeAllElements();
        //
        // Connection Close
        //
        Close();
    }
}
