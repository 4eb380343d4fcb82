/*
 * Wraps one JDBC Connection together with a session ID, its creation time and a last-used time. It
 * delegates commit, rollback and statement creation to the wrapped connection. Commit turns an
 * SQLException into a RuntimeException, rollback swallows errors, and every statement factory
 * returns null on a null connection or any failure. The holdability variants set holdability on
 * the connection and create the statement through reflection.
 */
package oz.framework.db;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class OZConnection {

	private final Connection m_conn;

	private final String m_sessionID;
	
	private final long creationTime;
		
// 마지막으로 할당된 시간.
	private long lastUsedTime;

// ----------------------------------------------------------------- //
// Constructor(s)
// ----------------------------------------------------------------- //
	public OZConnection(Connection conn, String sessionID){
		m_conn = conn;
		m_sessionID = sessionID;
		this.creationTime = System.currentTimeMillis();
		lastUsedTime = System.currentTimeMillis();
	}

// ----------------------------------------------------------------- //
// Methods
// ----------------------------------------------------------------- //
	public Connection getConnection(){
		return m_conn;
	}
	
	public String getSessionID(){
		return m_sessionID;
	}

	/**
	 * Does nothing when the connection is null; a failure surfaces as an unchecked
	 * RuntimeException carrying the SQLException's toString text.
	 */
	public void commit(){
		try{
			if(m_conn != null) {
				m_conn.commit();
			}
		}catch(SQLException sqle){
			throw new RuntimeException(sqle.toString());
		}
	}

	/**
	 * Errors are discarded, so callers cannot tell whether the rollback happened.
	 */
	public void rollback(){
		try{
			if(m_conn != null) {
				m_conn.rollback();
			}
		}catch(SQLException sqle){}
	}

	/**
	 * Returns null both for a null connection and for an SQLException, so callers must null-check
	 * the result.
	 */
	public java.sql.Statement createStatement(){
		try{
			if(m_conn != null){
				return m_conn.createStatement();
			}
		}catch(SQLException sqle){}

		return null;
	}

	public java.sql.PreparedStatement prepareStatement(String sql){
		try{
			if(m_conn != null){
				return m_conn.prepareStatement(sql);
			}
		}catch(SQLException sqle){}

		return null;
	}

	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) {
		try{
			if(m_conn != null){
				return m_conn.createStatement(resultSetType, resultSetConcurrency);
			}
		}catch(SQLException sqle){}

		return null;
	}

	/**
	 * Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
	 */
	public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
		Statement stmt = null;
		try{
			if(m_conn != null){
				// Parses the first up to three characters of java.version: "1.3.1" gives 1.3,
				// below 1.4, so holdability is ignored; "1.8.0" gives 1.8. A value that does not
				// parse is caught and yields null.
				if (Double.parseDouble(System.getProperty("java.version").substring(0, Math.min(3, System.getProperty("java.version").length()))) < 1.4){
					return createStatement(resultSetType, resultSetConcurrency);
				}				
				// Holdability is set on the connection itself, so it stays in effect for
				// statements created later from this connection.
				m_conn.getClass().getMethod("setHoldability", new Class[] {Integer.TYPE}).invoke(m_conn, new Object[] { new Integer(resultSetHoldability) });
				Method m = 
					m_conn.getClass().getMethod("createStatement", new Class[] {Integer.TYPE, Integer.TYPE});
				// Lets the reflective call work even when the driver's connection class is not
				// public.
				m.setAccessible(true);
				stmt = (Statement) m.invoke(
					m_conn, new Object[] { new Integer(resultSetType), new Integer(resultSetConcurrency) });
				return stmt;
			}
		} catch(Exception e){}
		return null;
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) {
		try{
			if(m_conn != null){
				return m_conn.prepareStatement(sql, resultSetType, resultSetConcurrency);
			}
		}catch(SQLException sqle){}

		return null;
	}

	/**
	 * PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
	 */
	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, 
		int resultSetConcurrency, int resultSetHoldability) {
		PreparedStatement stmt = null;
		try{
			if(m_conn != null){
				if (Double.parseDouble(System.getProperty("java.version").substring(0, Math.min(3, System.getProperty("java.version").length()))) < 1.4){
					return prepareStatement(sql, resultSetType, resultSetConcurrency);
				}
				// As in the createStatement variant, holdability persists on the connection and
				// any reflective failure returns null.
				m_conn.getClass().getMethod("setHoldability", new Class[] {Integer.TYPE}).invoke(m_conn, new Object[] { new Integer(resultSetHoldability) });
				Method m = 
					m_conn.getClass().getMethod("prepareStatement", new Class[] {String.class, Integer.TYPE, Integer.TYPE});
				m.setAccessible(true);
				stmt = (PreparedStatement) m.invoke(m_conn, new Object[] {sql, new Integer(resultSetType), new Integer(resultSetConcurrency) });
				return stmt;
			}
		} catch(Exception e){}
		
		return null;
	}

/**
 * @return the creationTime
 */
	public long getCreationTime() {
		return this.creationTime;
	}

/**
 * @return the lastUsedTime
 */
	public long getLastUsedTime() {
		return this.lastUsedTime;
	}

/**
 * @param lastUsedTime the lastUsedTime to set
 */
	public void setLastUsedTime(long lastUsedTime) {
		// Only this setter and the constructor change lastUsedTime; nothing else in the class
		// updates it.
		this.lastUsedTime = lastUsedTime;
	}
}
