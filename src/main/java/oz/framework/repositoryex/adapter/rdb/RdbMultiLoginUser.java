/*
 * Keeps a login-enabled flag for each user in the oz_user table and checks whether one user
 * administers another through the oz_group tree. Each method that touches the database gets a
 * connection from the adapter's db helper and opens one Statement. It closes the statement and
 * releases the connection in finally, and rolls back the connection when an error occurs. User
 * names are resolved to numeric ids through getUserIds, and two fixed ids get special handling.
 * isUserGroupAdmin hands its open Statement to isAdminInGroupTree, which reuses it for both of its
 * queries.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.OZRepositoryException;

public class RdbMultiLoginUser implements IOZRepositoryMultiLoginUser {
	private OZRDBRepositoryAdapter adapter = null;
	public OZLog log = null;

	public RdbMultiLoginUser(OZRDBRepositoryAdapter adapter, OZLog log) {
		this.adapter = adapter;
		this.log = log;
	}

	public int getAccessTypeMultiLoginUser() {
		return 7;
	}

	public IOZRepository getOZRepository() throws OZRepositoryException {
		return this.adapter;
	}

	public void disableUserLogin(Object userId) throws OZRepositoryException {
		OZConnection conn = null;
		Statement stmt = null;
		String SQL = null;
		try {
			conn = this.adapter.db.getConnection();
			stmt = conn.createStatement();
			// Element 0 of the ids found for this name is checked against the two fixed ids, and
			// the update runs only for other ids.
			int userRole = this.adapter.db.getUserIds(stmt, userId.toString())[0];
			// the two built-in users can not be disabled
			if (userRole == 1048576) {
				return;
			}
			else if (userRole == 1048577) {
				return;
			}
			// Single quotes are doubled, so O'Neil becomes O''Neil inside the SQL literal; an
			// unknown name matches no row and the update changes nothing.
			SQL = " update oz_user " + 
				  " set login_enabled = 0 " +
				  " where name = '" + userId.toString().replace("'", "''") + "' ";
			this.adapter.db.executeUpdate(stmt, SQL);
		}
		catch (Exception e) {
			this.log.error(e.getMessage(), e);
			conn.rollback();
			// A repository exception is rethrown unchanged, while any other exception is wrapped
			// with only its message kept.
			if (e instanceof OZRepositoryException) {
				throw (OZRepositoryException) e;
			}
			throw new OZRepositoryException(e.getMessage());
		}
		finally {
			try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception e) { }
			this.adapter.db.releaseConnection(conn); conn = null;
		}
	}

	public void enableUserLogin(Object userId) throws OZRepositoryException {
		// Names accepted by RdbRepository.isGuestUser return before any database access.
		if (RdbRepository.isGuestUser(userId.toString())) {
			return;
		}
		OZConnection conn = null;
		Statement stmt = null;
		String SQL = null;
		try {
			conn = this.adapter.db.getConnection();
			stmt = conn.createStatement();
			int userRole = this.adapter.db.getUserIds(stmt, userId.toString())[0];
			// the first built-in user is left unchanged
			if (userRole == 1048576) {
				return;
			}
			SQL = " update oz_user " + 
				  " set login_enabled = 1 " +
				  " where name = '" + userId.toString().replace("'", "''") + "' ";
			this.adapter.db.executeUpdate(stmt, SQL);
		}
		catch (Exception e) {
			this.log.error(e.getMessage(), e);
			conn.rollback();
			if (e instanceof OZRepositoryException) {
				throw (OZRepositoryException) e;
			}
			throw new OZRepositoryException(e.getMessage());
		}
		finally {
			try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception e) { }
			this.adapter.db.releaseConnection(conn); conn = null;
		}
	}

	public boolean isLoginEnabled(Object userId) throws OZRepositoryException {
		// Guest names always report enabled.
		if (RdbRepository.isGuestUser(userId.toString())) {
			return true;
		}
		OZConnection conn = null;
		ResultSet rs = null;
		Statement stmt = null;
		String SQL = null;
		try {
			conn = this.adapter.db.getConnection();
			stmt = conn.createStatement();
			SQL = " select login_enabled " + 
				  " from oz_user " +
			  	  " where name = '" + userId.toString().replace("'", "''") + "' ";
			rs = this.adapter.db.executeQuery(stmt, SQL);
			if (rs.next()) {
				// Only the exact string "0" counts as disabled, so any other value, including a
				// null column, reads as enabled.
				if ("0".equals(rs.getString(1))) {
					return false;
				}
				else {
					return true;
				}
			}
		}
		catch (Exception e) {
			// The error is logged but not rethrown, so control falls through to the final return
			// false.
			this.log.error(e.getMessage(), e);
			conn.rollback();
		}
		finally {
			try { if (rs != null) rs.close(); rs = null; } catch (Exception e) { }
			try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception e) { }
			this.adapter.db.releaseConnection(conn); conn = null;
		}
		// Reached when no row matches the name or the query failed, so an unknown user reads as
		// disabled.
		return false;
	}

	public boolean isUserGroupAdmin(Object userId, String targetUserId) throws OZRepositoryException {
		OZConnection conn = null;
		ResultSet rs = null;
		Statement stmt = null;
		String SQL = null;
		try {
			conn = this.adapter.db.getConnection();
			stmt = conn.createStatement();
			int uId = this.adapter.db.getUserIds(stmt, userId.toString())[0];
			int targetUserUid = this.adapter.db.getUserIds(stmt, targetUserId)[0];
			// the first built-in user is admin of every group
			if (uId == 1048576) {
				return true;
			}
			// the second built-in user is admin of no group
			else if (uId == 1048577) {
				return false;
			}
			// The joined row's second column becomes the root group for the tree walk.
			SQL = "SELECT * FROM oz_user, oz_group WHERE " + " oz_user.id  = " + uId + " and oz_group.u_id = " + uId + "";
			rs = this.adapter.db.executeQuery(stmt, SQL);
			if (rs.next()) {
				// getUserIds is called again here, and its element 1 is passed in as the group
				// that must lie in the tree.
				return isAdminInGroupTree(stmt, uId, rs.getInt(2), this.adapter.db.getUserIds(stmt, userId.toString())[1], targetUserUid);
			}
			return false;
		}
		catch (Exception e) {
			String errMsg = "fail to check if the user is group admin: ";
			conn.rollback();
			this.log.error(errMsg + e.getMessage(), e);
			// Every failure is rethrown with code 10605035 and a prefixed message.
			throw new OZRepositoryException(10605035, errMsg + e.getMessage());
		}
		finally {
			try { if (rs != null) rs.close(); rs = null; } catch (Exception e) { }
			try { if (stmt != null) stmt.close(); stmt = null; } catch (Exception e) { }
			this.adapter.db.releaseConnection(conn); conn = null;
		}
	}
	/**
	 * Walks the groups under pId and returns false unless adminGroupId is among them. Otherwise it
	 * scans the users whose p_id is in that set for targetUserUid.
	 */
	private boolean isAdminInGroupTree(Statement stmt, int userUid, int pId, int adminGroupId, int targetUserUid) throws OZRepositoryException {
		ResultSet rs1 = null;
		try {
			boolean found = false;
			Vector uuIds = new Vector();
			uuIds.addElement(new Integer(pId));
			uuIds = this.adapter.dbtree.getDescendantIds(stmt, "oz_group", uuIds);
			String sql = "";
			for (int j = 0; j < uuIds.size(); j ++) {
				int searchUuId = ((Integer) uuIds.elementAt(j)).intValue();
				sql += searchUuId + ",";
				if (searchUuId == adminGroupId) {
					found = true;
				}
			}
			// Because found is true, the list has at least one entry, so trimming the trailing
			// comma cannot go out of range.
			if (!found) {
				return false;
			}
			// If getDescendantIds returns 5, 7 and 9, sql is built as "5,7,9," and trimmed to
			// "5,7,9".
			sql = sql.substring(0, sql.length() - 1);
			String SQL = "SELECT * FROM oz_user WHERE " + " oz_user.p_id in (" + sql + ")";
			rs1 = this.adapter.db.executeQuery(stmt, SQL);
			while (rs1.next()) {
				// The first column of each matching user row is compared with the id looked up
				// from the target user name.
				if (rs1.getInt(1) == targetUserUid) {
					return true;
				}
			}
			return false;
		}
		catch (Exception e) {
			String errMsg = "fail to check if the user is group admin: ";
			// Repository exceptions are not logged again, but all exceptions are rethrown with the
			// same code.
			if (!(e instanceof OZRepositoryException)) {
				log.error(errMsg, e);
			}
			throw new OZRepositoryException(10605035, errMsg + e.getMessage());
		}
		finally {
			// Only the result set is closed here, because the Statement belongs to
			// isUserGroupAdmin, which closes it.
			try { if (rs1 != null) rs1.close(); rs1 = null; } catch (Exception ex) { }
		}
	}
}
