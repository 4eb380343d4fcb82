/*
 * Reads and updates user accounts in a relational database for the repository adapter it is built
 * with. Each database-backed operation borrows a connection from helper, builds SQL text with
 * quotes escaped by helper, and runs it on one Statement. On any exception it rolls back, logs,
 * and rethrows an OZRepositoryException carrying that operation's code. Its finally block always
 * closes what it opened and releases the connection. Before updating anything, the modify and
 * delete operations check through requireGroupAdmin and requireUserInAdminGroup that the executer
 * is the admin account or administers a group holding the target user. Renaming can give a user a
 * new id, and every table that refers to the old id is then rewritten.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.UserAdapter;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;

public class RdbUserRepository implements UserAdapter {
	/**
	 * Owning adapter; supplies the name sanity check, full-path building, the password crypto and
	 * dbtree, which is used to expand groups into their descendants.
	 */
	private OZRDBRepositoryAdapter adapter = null;
	/**
	 * Source of the password length limits; stays null when the factory lookup in the constructor
	 * throws, because that exception is swallowed.
	 */
	private OZRepositoryAdapterManager adapterManager = null;
	public OZLog log = null;
	/**
	 * Taken from adapter.db; every connection, escape, id lookup and logged update in this class
	 * goes through it.
	 */
	RdbRepository helper = null;
	
	public RdbUserRepository(OZRDBRepositoryAdapter adapter, OZLog log) {
		this.adapter = adapter;
		this.log = log;
		this.helper = this.adapter.db;
		try {
			// A failure here leaves adapterManager null, so modifyUserPwd fails on its length
			// check for any password that lacks the encripted_ marker.
			this.adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception ex) {
		}
	}
	public IOZRepository getOZRepository() {
		return adapter;
	}
	public int getAccessTypeUser() {
		return 1023;
	}

	public String createUser(Object executer, String userName, String password, String description) 
		throws OZRepositoryException {
		// Users cannot be created through this adapter; every call fails with code 10611001.
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	/**
	 * Renames a user inside its current group. The new name must not already be used, and neither
	 * the guest account nor the name "guest" may take part. On success it returns the sanitized
	 * new name.
	 */
	public String modifyUserName(Object executer, String userName, String newName) throws OZRepositoryException {
		if(RdbRepository.isGuestUser(executer.toString())) {
			throw new OZRepositoryException(10605010, "User must have WRITE permission");
		}
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = helper.getConnection();
			
			stmt = conn.createStatement();
	
			// The uniqueness check uses newName exactly as passed in, before the leading slash is
			// stripped and before trimAndSanityCheck runs further down.
			String sql = "select name from oz_user where name = '"+helper.escapeQuotes(newName)+"'";
			
			rs = helper.executeQuery(stmt, sql);
			// Any matching row means the name is taken; the exception thrown here is caught below
			// and rethrown with the same code and message.
			if(rs.next()) {
				throw new OZRepositoryException(10605010, "user has name '" +newName+ "' already exists.");
			}
			rs.close();
			// getUserIds returns an array whose first element is the id of the named user; the
			// same pattern resolves the executer further down.
			int userID = helper.getUserIds(stmt, userName)[0];
			// A leading slash is dropped, so "/bob" becomes "bob" before the guest-name test and
			// before the path is built.
			if (newName.startsWith("/"))
				newName = newName.substring(1);
			// 1048577 is the guest account id
			if(userID == 1048577 || 
					"guest".equals(newName)) {
				throw new OZRepositoryException(
					10605010, "Guest name cannot be changed.");
			}
			String sqlCheckUserExsit = 
				"SELECT id, p_id, name, full_path FROM oz_user WHERE id = "+userID;
			rs = helper.executeQuery(stmt, sqlCheckUserExsit);
			if(rs.next()) {
				String oldName = rs.getString(3);
				String oldFullPath = rs.getString(4);

				newName = adapter.trimAndSanityCheck(newName, "can't update username", "user");
				// Keeps the old parent path, so "/sales/east/alice" gives "/sales/east" and the
				// renamed user stays in the same group; a stored path without '/' makes substring
				// throw, which ends in code 10605010.
				String parentPath = oldFullPath.substring(0, oldFullPath.lastIndexOf("/"));

				String newFullPath = adapter.makeFullPath(parentPath, newName);

				//admin keeps its id, any other user gets a new id within the new path
				int newID = -1;
				
				//check admin or group admin
				requireGroupAdmin(executer, stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group",
						helper.getUserIds(stmt, executer.toString())[0]);
				// Both permission checks run before any UPDATE, so a refused executer leaves every
				// table untouched.
				requireUserInAdminGroup(stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group",
						helper.getUserIds(stmt, executer.toString())[0], userID);
				
				// Stays false for every account except admin; when true, the id is kept and the
				// id-reference updates further down are skipped.
				boolean adminChanged = false;
				// 1048576 is the admin account id
				if(userID == 1048576) {
					adminChanged = true;
					newID = userID;
					//Update compatiblizer once user name is updated
					OZCompatiblizer.updateUserID(userName, newName);
					
				} else {
					// The escaped new full path is parsed into ids, and findMissingId picks from
					// them the id the user will have in oz_user.
					int[] ids = helper.parseIdPath(helper.escapeQuotes(newFullPath));
					
					newID = helper.findMissingId(stmt, "oz_user", ids);
				}
			
				// A single statement moves the row to its new id, name and full path and stamps
				// update_time; the WHERE clause still uses the old id.
				String sqlUpdate = 
					  "UPDATE oz_user" 
					+ "    SET id         =  " + newID 
					+ "," 
					+ "       name       = '" + helper.escapeQuotes(newName) 	+ "', "
					+ "       full_path  = '" + helper.escapeQuotes(newFullPath) + "'  "
					+ ", update_time =  "     + helper.formatDate(new Date())
					+ " WHERE id = " + userID;
			
				int resultCount = helper.executeUpdateLogged(stmt, sqlUpdate);
				
				// Check-in history records the user by name rather than id, so it is rewritten by
				// old name even for admin, whose id does not change.
				String sqlItems = 
					"UPDATE oz_item_history_ex    SET chkin_user_name  = '" + helper.escapeQuotes(newName) 	+ "' "
					+ " WHERE chkin_user_name  = '" + helper.escapeQuotes(oldName) + "'";
				resultCount += helper.executeUpdateLogged(stmt, sqlItems);
				
				//references to the user id only change when the id itself changed
				if(!adminChanged) {
					// Items checked out by the user follow the id change.
					String sqlCo = 
						"UPDATE oz_item    SET chkout_uid  = " + newID 
						+ " "
						+ " WHERE chkout_uid  = " + userID;
					
					resultCount += helper.executeUpdateLogged(stmt, sqlCo);
					
					// The user acting as executer in the category, group, item and user permission
					// tables is moved to the new id, one table per statement.
					String sqlPC = 
						"UPDATE oz_perm_category    SET executer_id  = " + newID 
						+ " WHERE executer_id  = " + userID;
					resultCount += helper.executeUpdateLogged(stmt, sqlPC);
					
					
					String sqlPG = 
						"UPDATE oz_perm_group    SET executer_id  = " + newID 
						+ " WHERE executer_id  = " + userID;
					resultCount += helper.executeUpdateLogged(stmt, sqlPG);
					
					
					String sqlPI = 
						"UPDATE oz_perm_item    SET executer_id  = " + newID 
						+ " WHERE executer_id  = " + userID;
					resultCount += helper.executeUpdateLogged(stmt, sqlPI);
					
					
					String sqlPU = 
					"UPDATE oz_perm_user    SET executer_id  = " + newID 
					+ " WHERE executer_id  = " + userID;
					resultCount += helper.executeUpdateLogged(stmt, sqlPU);
						
					// In oz_perm_user the user can also be the object of a permission, so that
					// column is moved as well.
					sqlPU = 
						"UPDATE oz_perm_user    SET object_id  = " + newID 
						+ " WHERE object_id  = " + userID;
					resultCount += helper.executeUpdateLogged(stmt, sqlPU);
					
					
					// Groups administered by the user follow it; isGroupAdmin and
					// requireUserInAdminGroup find administered groups by u_id.
					String sqlGrp = 
						"UPDATE oz_group \tSET u_id = " + newID 
						+ " WHERE u_id = " + userID;
					resultCount += helper.executeUpdateLogged(stmt, sqlGrp);
					
				}
			} else {
				// The id came from a name lookup just above, so reaching this branch means no
				// oz_user row has that id.
				throw new OZRepositoryException(10604004, "user has id '" + userID + "' not found");
			}
			return newName;
		} catch(Exception ex) {
			// Every failure, including the OZRepositoryExceptions thrown above with other codes,
			// is rolled back and rethrown as 10605010 with only the message kept.
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605010, ex.getMessage());
		} finally {
			// Close errors are ignored so that the connection is always released.
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Sets a user's stored password. The value is either plain text, which is length-checked and
	 * encrypted, or carries the encripted_ marker followed by a Base64 value that is decoded and
	 * stored without encryption.
	 */
	public boolean modifyUserPwd(Object executer, String userName, 
			String oldPwd, String newPwd) throws OZRepositoryException {
		if(RdbRepository.isGuestUser(executer.toString())) {
			throw new OZRepositoryException(10605011, 
									"User must have WRITE permission");
			
		}
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			int userID = helper.getUserIds(stmt, userName)[0];
			// 1048577 is the guest account id
			if(userID == 1048577) {
				throw new OZRepositoryException("Guest account can not change the password.");
			}
			
			// Only plain values are length-checked, and they are trimmed first; with limits of 4
			// and 16, "  abc  " counts as 3 and is refused, although the untrimmed text is what
			// gets encrypted.
			if(newPwd.indexOf("encripted_") < 0 &&
					(newPwd.trim().length() < this.adapterManager.min_passwd_length
					|| newPwd.trim().length() > this.adapterManager.max_passwd_length)) {
				throw new OZRepositoryException("password must be larger than " 
											+ this.adapterManager.min_passwd_length
											+ " and smaller than " + this.adapterManager.max_passwd_length + " characters");
			}
			
			//An already encripted password comes Base64-encoded after the marker
			if(newPwd.indexOf("encripted_") >= 0)
			{
				// Everything up to and including the marker is dropped, and the remainder is
				// decoded from Base64 and stored as the password.
				newPwd = newPwd.substring(newPwd.indexOf("encripted_") + "encripted_".length());
				newPwd = new String(Base64.decode(newPwd.getBytes()));
			}
			//If new pwd is provided but not encripted, encript it.
			else
				newPwd = OZRDBRepositoryAdapter.crypto.encrypt(newPwd);
		 
			//check admin or group admin
			requireGroupAdmin(executer, stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group",
					helper.getUserIds(stmt, executer.toString())[0]);
			// Permission is checked only after the new value has been validated and transformed,
			// and before the single UPDATE.
			requireUserInAdminGroup(stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group",
					helper.getUserIds(stmt, executer.toString())[0], userID);
			
			
			String sql =
				"UPDATE oz_user    SET passwd = '" + helper.escapeQuotes(newPwd) + "' "
				+ ", update_time =  "     + helper.formatDate(new Date())
				+ " WHERE id = " + userID;
			helper.executeUpdateLogged(stmt, sql);
			return true;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605011, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
		
	/**
	 * Replaces a user's description and stamps update_time, after the same guest and permission
	 * checks as the other modify operations; it always returns true unless it throws.
	 */
	public boolean modifyUserDesc(Object executer, String userName, String desc) throws OZRepositoryException {
		if(RdbRepository.isGuestUser(executer.toString())) {
			throw new OZRepositoryException(10605018,
					"User must have WRITE permission");
			
		}
		OZConnection conn = null;
		Statement stmt = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			int userID = helper.getUserIds(stmt, userName)[0];
			
			//check admin or group admin
			requireGroupAdmin(executer, stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group",
					helper.getUserIds(stmt, executer.toString())[0]);
			requireUserInAdminGroup(stmt, "To modify group user must have GROUPADMIN or ADMIN permission to group",
					helper.getUserIds(stmt, executer.toString())[0], userID);
			
			String sql = " update oz_user set description = '" + helper.escapeQuotes(desc) + "' "
									+ ", update_time =  "     + helper.formatDate(new Date())
									+ " where id = " + userID;
			helper.executeUpdateLogged(stmt, sql);
			return true;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605018, ex.getMessage());
		} finally {
			try {
				if(stmt != null) stmt.close();
				stmt = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
   }
	
	/**
	 * Removes a user and the rows that refer to it. Guest executers are not refused up front; the
	 * admin account and the executer's own account can never be deleted.
	 */
	public boolean deleteUser(Object executer, String userName) throws OZRepositoryException {
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			int userID = helper.getUserIds(stmt, userName)[0];
			// The executer's id serves both for the self-deletion test and as the executerID for
			// the group membership check.
			int adminID = helper.getUserIds(stmt, executer.toString())[0];
			// 1048576 is the admin account id
			if(userID == 1048576) {
				throw new OZRepositoryException(10605026,
					"deleting 'admin' account is not allowed");
			}
			if (adminID == userID) {
				throw new OZRepositoryException(10605026,
				"deleting self account is not allowed.");
			}

			//check admin or group admin
			requireGroupAdmin(executer, stmt, "To delete group user must have GROUPADMIN or ADMIN permission to group",
					helper.getUserIds(stmt, executer.toString())[0]);
			requireUserInAdminGroup(stmt, "To delete group user must have GROUPADMIN or ADMIN permission to group",
					adminID, userID);

			// The user row is deleted first; zero deleted rows throws, and the catch rolls back
			// before any dependent rows are touched.
			int resultCount = helper.deleteById(stmt, "oz_user", userID+"");
			if(resultCount == 0) {
				throw new OZRepositoryException(10605026,
					OZErrorCode.makeMsgCannotFindAhasB("a user", "an id", "" + userID));
			}
			
			// Permission rows in which the user acts as executer.
			String[] keys = new String[] {"oz_perm_item", "oz_perm_category"};
			int resultTemp = helper.deleteByExecuter(stmt, keys, ""+userID);
			resultCount += resultTemp;
			
			// These tables can name the user as executer or as object, and both are matched.
			keys = new String[] {"oz_perm_user", "oz_perm_group"};
			resultTemp = helper.deleteByExecuterOrObject(stmt, keys, ""+userID, ""+userID);
			resultCount += resultTemp;
			
			// Rows owned by the user in the item, category and group tables are removed by
			// deleteByUser.
			keys = new String[] {"oz_item", "oz_category", "oz_group"};
			resultTemp = helper.deleteByUser(stmt, keys, ""+userID);
			resultCount += resultTemp;
			return true;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605026, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Loads one user joined with its parent group. A guest name returns the synthetic guest user
	 * without a query, and an unknown name throws 10605005.
	 */
	public IOZUserInfo getUserInfo(Object executer, String userName) throws OZRepositoryException {
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = null;
		OZUserInfoImpl userInfo = null;
		boolean isGuest = RdbRepository.isGuestUser(userName);
		if(isGuest) {
			return RdbRepository.createGuestUser();
		}
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			// The inner join drops a user whose p_id matches no group, so such a user is reported
			// as not existing; both userID and userName are filled from the name column.
			sql = " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname"
						+ " from oz_user, oz_group "
						+ " where oz_user.name = '" + helper.escapeQuotes(userName) + "' and "
						+ " oz_group.id = oz_user.p_id "
						+ " order by oz_user.update_time";
			log.debug(sql);
			rs = stmt.executeQuery(sql);
			userInfo = new OZUserInfoImpl();
			if(rs.next()) {
				userInfo.setUserID(rs.getString("name"));
				userInfo.setUserName(rs.getString("name"));
				userInfo.setDesc(rs.getString("description"));
				userInfo.setGroupID(rs.getString("gpath"));
				userInfo.setGroupName(rs.getString("gname"));
				// A null timestamp makes getTime throw a NullPointerException, which is rethrown
				// as 10605005.
				userInfo.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
				userInfo.setLoggedin(rs.getInt("is_logged_in") == 1 ); 
				userInfo.setLoginEnabled(rs.getInt("login_enabled") == 1 ); 
				userInfo.setLoginIP(rs.getString("login_ip"));
				userInfo.setPassword(rs.getString("passwd"));
				userInfo.setSessionID(rs.getString("user_session"));
				userInfo.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
			} else {
				throw new OZRepositoryException(10605005,
					userName + " is not exist");
			}
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605005, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
		return userInfo;
	}
	
	/**
	 * Compares the encrypted form of pwd with the stored value in SQL. A guest name always passes,
	 * and both an unknown user and a wrong password return false.
	 */
	public boolean checkUserPwd(Object executer, String userName, String pwd) throws OZRepositoryException {
		boolean isGuest = RdbRepository.isGuestUser(userName);
		if(isGuest) {
			return true;
		}
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			String query = "select id from oz_user WHERE name = '"+helper.escapeQuotes(userName)+
			               "' AND passwd = '"+helper.escapeQuotes(OZRDBRepositoryAdapter.crypto.encrypt(pwd))+"'";
			// Any row at all is a match; the id is not read.
			rs = stmt.executeQuery(query);
			if(rs.next()) {
				return true;
			} else {
				log.error("fail to check passwd.");
				return false;
			}
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605030, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Clears the session, the logged-in flag and the IP for the name. A guest name or an unknown
	 * name still returns true, because zero updated rows is not checked.
	 */
	public boolean logoutUser(String userName) throws OZRepositoryException {
		boolean isGuest = RdbRepository.isGuestUser(userName);
		if(isGuest) {
			return true;
		}
		OZConnection conn = null;
		Statement stmt = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			String query = "UPDATE oz_user " +
								 "   SET user_session = 0, " +
								 "       is_logged_in = 0, " +
								 "       login_ip = ''" +
								 " WHERE name = '"+helper.escapeQuotes(userName)+"'";
			helper.executeUpdateLogged(stmt, query);
			return true;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605013, ex.getMessage());
		} finally {
			try {
				if(stmt != null) stmt.close();
				stmt = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Records a login for the name: session, flag, IP and last_login_time. A guest returns true
	 * without a query.
	 */
	public boolean loginUser(String userName, String sessionID, String ip)
		throws OZRepositoryException {
		boolean isGuest = RdbRepository.isGuestUser(userName);
		if(isGuest) {
			return true;
		}
		OZConnection conn = null;
		Statement stmt = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			// The session id is written unquoted, so it must parse as a number; otherwise
			// numericLiteral throws and the call fails with 10605014.
			String query = "UPDATE oz_user " +
					       "   SET user_session = " + numericLiteral(sessionID) + ", " + 
					       "       is_logged_in = 1, " +
					       "       login_ip = '" + helper.escapeQuotes(ip) + "', " +
					       "       last_login_time = " + helper.formatDate(new Date()) +
					       " WHERE name = '"+helper.escapeQuotes(userName)+"'";
			helper.executeUpdateLogged(stmt, query);

		
			return true;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605014, ex.getMessage());
		} finally {
			try {
				if(stmt != null) stmt.close();
				stmt = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Lists every user except id -1 whose parent group exists, ordered by update_time. A guest
	 * executer also receives the synthetic guest entry at the end.
	 */
	public IOZUserInfoList getUserInfoList(Object executer) throws OZRepositoryException {
		OZUserInfoListImpl list = new OZUserInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();

			sql = " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname"
				+ " from oz_user, oz_group "
				+ " where oz_user.id <> -1"
				+ " and "
				+ " oz_group.id = oz_user.p_id "
				+ " order by oz_user.update_time";

			log.debug(sql);
			rs = stmt.executeQuery(sql);
			
			String nameFP = "";
			
			// Rows are mapped exactly as in getUserInfo, one OZUserInfoImpl per row.
			while(rs.next()) {
				OZUserInfoImpl userInfo = new OZUserInfoImpl();
				nameFP = rs.getString("name");
			
					userInfo.setUserID(nameFP);
					userInfo.setUserName(nameFP);
					userInfo.setDesc(rs.getString("description"));
					userInfo.setGroupID(rs.getString("gpath"));
					userInfo.setGroupName(rs.getString("gname"));
					userInfo.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
					userInfo.setLoggedin(rs.getInt("is_logged_in") == 1 ); 
					userInfo.setLoginEnabled(rs.getInt("login_enabled") == 1 ); 
					userInfo.setLoginIP(rs.getString("login_ip"));
					userInfo.setPassword(rs.getString("passwd"));
					userInfo.setSessionID(rs.getString("user_session"));
					userInfo.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
					list.addUserInfo(userInfo);
			}
		
			
			//a guest executer also sees the guest user
			boolean isGuest = RdbRepository.isGuestUser(executer.toString());
			if (isGuest) {
				IOZUserInfo guest = RdbRepository.createGuestUser();
				list.addUserInfo(guest);
			}
			return list;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605031, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Reports whether the named user is the admin account. A guest is never admin, and an unknown
	 * name throws inside the try, ending as 10605000.
	 */
	public boolean isCheckAdmin(Object executer, String userName) throws OZRepositoryException {
		boolean isGuest = RdbRepository.isGuestUser(userName);
		if(isGuest) {
			return false;
		}
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			String query = "select id from oz_user WHERE name = '"+helper.escapeQuotes(userName)+"'";
			rs = stmt.executeQuery(query);
			// Stays -1 only on the path that throws, so the comparison below always sees a real
			// id.
			int uid = -1;
			if(rs.next()) {
				uid = rs.getInt(1);
			} else {
				throw new OZRepositoryException(10605030, "fail to check passwd.");
			}
			// 1048576 is the admin account id
			if(1048576==uid) return true;
			return false;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605000, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
	
	/**
	 * Turns the session id into SQL numeric text: " 42 " gives "42", "1.0E3" gives "1000" because
	 * toPlainString never writes an exponent, null gives SQL null, and non-numeric text throws
	 * NumberFormatException.
	 */
	private static String numericLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	/**
	 * Throws with alternateMessage unless the executer is the admin account or administers at
	 * least one group; executerID is used only for the admin test, and isGroupAdmin resolves the
	 * name again.
	 */
	private void requireGroupAdmin(Object executer, Statement stmt, 
			String alternateMessage, int executerID) throws OZRepositoryException {
		boolean isGroupAdmin = false;
		
		// the admin account (id 1048576) always passes
		if(executerID != 1048576) {
			isGroupAdmin = this.isGroupAdmin(stmt, executer.toString());
		} else {
			isGroupAdmin	= true;
		}
		if(!isGroupAdmin) {
			throw new OZRepositoryException(10605026,
					alternateMessage);
		}
	}
	
	/**
	 * Throws unless the executer is admin, is the target itself, or administers the target's
	 * parent group or an ancestor of it.
	 */
	private void requireUserInAdminGroup(Statement stmt, String alternateMessage,
			int executerID, int userID) throws Exception {
		// the admin account (id 1048576) always passes
		if(executerID == 1048576 || executerID == userID) return;
		// Gets the groups whose u_id is the executer, their descendants from dbtree, and then the
		// target's p_id.
		Vector<Integer> groups = new Vector<Integer>();
		int userGroup = -1;
		// Built on the statement's own connection so that it runs in the same session as the
		// caller's work.
		PreparedStatement ps = stmt.getConnection().prepareStatement("SELECT id FROM oz_group WHERE u_id = ?");
		try {
			ps.setInt(1, executerID);
			ResultSet grs = ps.executeQuery();
			while(grs.next()) groups.addElement(new Integer(grs.getInt(1)));
		} finally {
			ps.close();
		}
		// When the target is the admin account or the executer administers no group, userGroup
		// stays -1 and the check below refuses.
		if(userID != 1048576 && !groups.isEmpty()) {
			groups.addAll(adapter.dbtree.getDescendantIds(stmt, "oz_group", groups));
			ps = stmt.getConnection().prepareStatement("SELECT p_id FROM oz_user WHERE id = ?");
			try {
				ps.setInt(1, userID);
				ResultSet grs = ps.executeQuery();
				if(grs.next()) userGroup = grs.getInt(1);
			} finally {
				ps.close();
			}
		}
		// Example: if the executer administers group 7 and group 9 is its child, a target in group
		// 9 passes, while a target in group 3 is refused.
		if(userGroup == -1 || !groups.contains(new Integer(userGroup))) {
			throw new OZRepositoryException(10605026, alternateMessage);
		}
	}
	
	/**
	 * True when at least one oz_group row names the executer's id as u_id, and that user row
	 * exists.
	 */
	private boolean isGroupAdmin(Statement stmt, String executer) throws OZRepositoryException {
		int userID = 0;
		try {
			userID = helper.getUserIds(stmt, executer)[0];
			String sql = "SELECT * FROM oz_user, oz_group " +
									 "WHERE  oz_user.id  = " + userID + " and " + 
									 "oz_group.u_id = " + userID ;
			if(helper.queryIntColumn(stmt, sql).size() > 0) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			String errMsg = "fail to check if the user is group admin: ";
			// A repository exception from the id lookup has already been reported, so only other
			// exceptions are logged here; both kinds end as 10605035.
			if (ex instanceof OZRepositoryException) {
			} else {
				log.error(errMsg, ex);
			}
			throw new OZRepositoryException(10605035, errMsg
					+ ex.getMessage());
		}
	}
	/**
	 * Lists the users of one group, found by path. With recursive set, it lists the users of the
	 * groups dbtree returns as descendants of that group.
	 */
	public IOZUserInfoList getUserList(Object executer, String groupName,
			boolean recursive) throws OZRepositoryException {
		OZUserInfoListImpl list = new OZUserInfoListImpl();
		OZConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql = null;
		try {
			conn = helper.getConnection();
			stmt = conn.createStatement();
			// While the group ids are gathered, sql holds only a comma-separated id list; it is
			// turned into the full query further down.
			sql = "";

			int groupID = helper.getIdAndParentByPath(stmt, groupName,
					"oz_group")[0];
			if (recursive) {
				Vector<Integer> groups_id = new Vector<Integer>();
				{
					groups_id.addElement(new Integer(groupID));
					Vector<Integer> sub_ids = adapter.dbtree.getDescendantIds(stmt, "oz_group", groups_id);
					// Descendants 5 and 8 give "5,8," and the trailing comma is cut below.
					for (int i = 0; i < sub_ids.size(); ++i) {
						int sub_id = sub_ids.elementAt(i);
						sql += sub_id + ",";
					}
					// With no descendants the list becomes -1, which keeps the IN clause valid.
					if (sql.length() == 0)
						sql += (-1);
					else
						sql = sql.substring(0, sql.length() - 1);
				}

			} else {
				sql += groupID;
			}
			
			// The id list built above is placed into the IN clause; the rows are mapped the same
			// way as in getUserInfoList.
			sql = " select oz_user.*, oz_group.full_path as gpath, oz_group.name as gname"
				+ " from oz_user, oz_group "
				+ " where oz_user.id <> -1"
				+ " and "
				+ " oz_group.id = oz_user.p_id "
				+ " and oz_group.id in (" + sql + ") "
				+ " order by oz_user.update_time";

			log.debug(sql);
			rs = stmt.executeQuery(sql);
			
			String nameFP = "";
			
			while(rs.next()) {
				OZUserInfoImpl userInfo = new OZUserInfoImpl();
				nameFP = rs.getString("name");
			
					userInfo.setUserID(nameFP);
					userInfo.setUserName(nameFP);
					userInfo.setDesc(rs.getString("description"));
					userInfo.setGroupID(rs.getString("gpath"));
					userInfo.setGroupName(rs.getString("gname"));
					userInfo.setLastLoginTime(rs.getTimestamp("last_login_time").getTime());
					userInfo.setLoggedin(rs.getInt("is_logged_in") == 1 ); 
					userInfo.setLoginEnabled(rs.getInt("login_enabled") == 1 ); 
					userInfo.setLoginIP(rs.getString("login_ip"));
					userInfo.setPassword(rs.getString("passwd"));
					userInfo.setSessionID(rs.getString("user_session"));
					userInfo.setUpdateUserTime(rs.getTimestamp("update_time").getTime());
					list.addUserInfo(userInfo);
			}
		
			return list;
		} catch(Exception ex) {
			conn.rollback();
			log.error(ex.getMessage(), ex);
			throw new OZRepositoryException(10605031, ex.getMessage());
		} finally {
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
				stmt = null;
				rs = null;
			} catch (Exception ignore) { }
			helper.releaseConnection(conn);
		}
	}
}
