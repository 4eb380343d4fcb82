/*
 * Wraps a JDBC PreparedStatement for script code. Most methods throw "PreparedStatement is null"
 * when no statement was given, but Close and SetFetchRow then do nothing. ExecuteQuery wraps the
 * driver ResultSet in an OZJSResultSet. The five-argument SetParameter always throws "not
 * supported".
 */
package oz.script.js.builtin.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oz.script.js.OZJSResultSet;

public class OZJSPreparedStatement {
    private PreparedStatement m_pstmt = null;

    public OZJSPreparedStatement(PreparedStatement pstmt) {
        this.m_pstmt = pstmt;
    }

    public void Close() throws SQLException {
        if (m_pstmt != null)
            m_pstmt.close();
    }

    public void ClearParameters() throws SQLException {
        if (m_pstmt != null)
            m_pstmt.clearParameters();
        else
            throw new SQLException("PreparedStatement is null");
    }

    public OZJSResultSet ExecuteQuery() throws SQLException {
        if (m_pstmt != null) {
            ResultSet rs = m_pstmt.executeQuery();
            // Unlike OZJSStatement.ExecuteQuery, this does not link the result set back to its
            // statement through SetStatement.
            return new OZJSResultSet(rs);
        } else {
            throw new SQLException("PreparedStatement is null");
        }
    }

    public int ExecuteUpdate() throws SQLException {
        if (m_pstmt != null)
            return (m_pstmt.executeUpdate());
        else
            throw new SQLException("PreparedStatement is null");
    }

    public void SetMaxRows(int maxRows) throws SQLException {
        if (m_pstmt != null)
            m_pstmt.setMaxRows(maxRows);
        else
            throw new SQLException("PreparedStatement is null");
    }

    /**
     * Only a positive value reaches the driver, and a driver error while setting it is silently
     * discarded. For example, 0 or -5 changes nothing, while 10 sets a ten-second limit.
     */
    public void SetQueryTimeout(int seconds) throws SQLException {
        if (m_pstmt != null)
            if (seconds > 0)
                try {
                    m_pstmt.setQueryTimeout(seconds);
                } catch (SQLException e) {}
            else
                ;
        else
            throw new SQLException("PreparedStatement is null");
    }

    /**
     * The index is 1-based, as in JDBC. The driver picks the SQL type from the Java type of obj.
     */
    public void SetParameter(int idx, Object obj) throws SQLException {
        if (m_pstmt != null)
            m_pstmt.setObject(idx, obj);
        else
            throw new SQLException("PreparedStatement is null");
    }

    public void SetParameter(int idx, Object obj, int type) throws SQLException {
        if (m_pstmt != null)
            m_pstmt.setObject(idx, obj, type);
        else
            throw new SQLException("PreparedStatement is null");
    }

    public void SetParameter(int idx, Object obj, int type, int intOption, byte byteOption) throws SQLException {
        // Rejects every call regardless of its arguments, even when a statement is present.
        throw new SQLException("not supported");
    }

    /**
     * With no statement this returns silently instead of throwing like the other setters.
     */
    public void SetFetchRow(int rows) throws SQLException {
        if (m_pstmt != null)
            m_pstmt.setFetchSize(rows);
    }
}
