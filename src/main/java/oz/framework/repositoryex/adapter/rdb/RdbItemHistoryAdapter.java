/*
 * Keeps the version history of items in a relational repository, working on the oz_item and
 * oz_item_history_ex tables and, through the main adapter's fu helper, on the version files on
 * disk. Each operation borrows a connection from the shared db, builds SQL by string concatenation
 * with escapeQuotes around text values, and releases the connection in a finally block. On any
 * exception it calls rollback, logs the error and rethrows it as OZRepositoryException with a
 * numeric code. Most operations first let admins through and otherwise check the permission mask
 * built from (byte)4 and 0 against the item path. File paths for a version come from
 * buildItemPaths as a directory and a file name joined with '/'.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import oz.framework.db.OZConnection;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.ItemHistoryAdapter;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;

public class RdbItemHistoryAdapter implements ItemHistoryAdapter {

	/**
	 * Main adapter that supplies the connection source, the admin and permission checks, and the
	 * fu file helper used below.
	 */
	private OZRDBRepositoryAdapter repositoryAdapter = null;
	public OZLog log = null;

	/**
	 * Static, so shared by every instance; each constructor call overwrites both this value and
	 * bufferSize.
	 */
	public static String basePath = "";
	public static int bufferSize = 8192;
	RdbRepository db = null;

	public RdbItemHistoryAdapter( OZRDBRepositoryAdapter mainAdapter, OZLog log, String basePath, int bufferSize ) {
		this.repositoryAdapter = mainAdapter;
		RdbItemHistoryAdapter.basePath = basePath;
		RdbItemHistoryAdapter.bufferSize = bufferSize;
		// The db reference is copied once here, so a later reassignment of mainAdapter.db is not
		// seen by this adapter.
		this.db = repositoryAdapter.db;
		this.log = log;
	}

	public IOZRepository getOZRepository() {
		return repositoryAdapter;
	}

	public int getAccessTypeItemHistory() {
		return 503;
	}

	/**
	 * 지정한 아이템의 버전 복원
	 * 
	 * @param version
	 *            복원 할 버전
	 */
	public boolean rollBackItem( Object user, String itemID, int version, String action )
			throws OZRepositoryException {

		// Admins skip the check; anyone else needs the (byte)4 mask on itemID or gets error
		// 10702009 before any database work starts.
		if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
			boolean boo = repositoryAdapter.getAuth().checkUserPermission( user.toString(), repositoryAdapter.makePermMask(
					( byte ) 4, 0 ), itemID );
			if ( !boo ) throw new OZRepositoryException( 10702009, user
					+ " is not permission by item : " + itemID );
		}

		boolean result = false;

		OZConnection conn = null;
		java.sql.Statement stmt = null;
		String sqlString = "";
		ResultSet rs = null;
		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			// Only the org = 1 row of the item is matched; its current version is kept so the
			// files between the target and the current version can be removed later.
			sqlString = "SELECT id, version FROM oz_item  where full_path = '" + db.escapeQuotes( itemID ) + "' AND org = 1";
			rs = db.executeQuery( stmt, sqlString );

			// This exception is thrown inside the try, so the catch below logs it and rewraps it
			// with code 10606014.
			if ( !rs.next() ) {
				rs.close();
				throw new OZRepositoryException( "fail to rollback item: item has id '" + itemID
						+ "' and over version '" + version + "' not found" );
			}
			int pId = rs.getInt( "id" );
			int fromVersion = rs.getInt( "version" );
			rs.close();

			// Sets the live version back to the target; for example, rolling back from version 5
			// to 3 writes version = 3 and a fresh update_time.
			sqlString = "UPDATE oz_item " + "   SET version = " + version + ", " + "       update_time = "
					+ db.formatDate( new Date() ) + " WHERE id = " + pId + "   AND org = 1";
			db.executeUpdateLogged( stmt, sqlString );

			// Drops every history row above the target; in the 5 to 3 example, rows for versions 4
			// and 5 are deleted.
			sqlString = "DELETE   FROM oz_item_history_ex " + " WHERE id = " + pId + "   AND version > " + version;
			db.executeUpdateLogged( stmt, sqlString );

			// Passes the range version + 1 to fromVersion, for example 4 and 5, so the helper
			// works on the same versions whose rows were just deleted.
			repositoryAdapter.fu.deleteHistory( pId, version + 1, fromVersion );

			String[] pathArr = repositoryAdapter.fu.buildItemPaths( pId, version );
			String toDir = pathArr[0];
			String toFileName = pathArr[1];
			String tofilePath = toDir + '/' + toFileName;

			// The second path is built with version -1; both paths are joined as dir + '/' + name
			// and passed to copyItem in the order target path first.
			String[] pathArr1 = repositoryAdapter.fu.buildItemPaths( pId, -1 );
			String fromDir = pathArr1[0];
			String fromFileName = pathArr1[1];
			String fromfilePath = fromDir + '/' + fromFileName;

			repositoryAdapter.fu.copyItem( tofilePath, fromfilePath );
			// Reached only when every step above succeeded; any failure goes to the catch and
			// throws rather than returning false.
			result = true;
		} catch ( Exception e ) {
			String errorMsg = "fail to rollback item: ";
			// roll back on DB error
			if ( conn != null ) conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606014, errorMsg + e.getMessage() );
		} finally {
			try {
				// Close errors are swallowed so that releaseConnection still runs, even when conn
				// is null.
				if ( rs != null ) rs.close();
				if ( stmt != null ) stmt.close();
				rs = null;
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
		return result;
	}

	/**
	 * Item Version에 해당하는 파일을 읽어들여 스트림으로 반환한다.
	 */
	public InputStream getItemByVersion( Object user, String itemID, int version ) throws OZRepositoryException {
		// Read access uses error code 10702008, unlike the write operations, which use 10702009.
		if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
			boolean boo = repositoryAdapter.getAuth().checkUserPermission( user.toString(), repositoryAdapter.makePermMask(
					( byte ) 4, 0 ), itemID );
			if ( !boo ) throw new OZRepositoryException( 10702008, user
					+ " is not permission by item : " + itemID );
		}

		java.io.BufferedInputStream bis = null;
		OZConnection conn = null;
		java.sql.Statement stmt = null;

		String pathString = "";
		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			// get id
			int docId = db.getIdAndParentByPath( stmt, itemID, "oz_item" )[0];

			// Resolves the stored file of the requested version; the id comes from
			// getIdAndParentByPath on oz_item.
			String[] pathArr = repositoryAdapter.fu.buildItemPaths( docId, version );
			String dir = pathArr[0];
			String fileName = pathArr[1];

			pathString = dir + '/' + fileName;

			// A missing version file raises FileNotFoundException, which is rethrown as 10606027
			// with the path in the message.
			java.io.FileInputStream file = new FileInputStream( pathString );

			// The stream reads the file directly, so it stays usable after the connection is
			// released; the caller must close it.
			bis = new BufferedInputStream( file );

		} catch ( Exception e ) {
			// pathString is still empty when the failure happens before the path was built.
			String errorMsg = "fail to get item at '" + pathString + "'";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606027, errorMsg + e.getMessage() );
		} finally {
			try {
				if ( stmt != null ) stmt.close();
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}

		return bis;
	}

	/**
	 * 지정한 아이템 버전 히스토리 정보 반환
	 */
	public IOZHistoryInfoList getHistoryItemList( Object user, String itemID ) throws OZRepositoryException {

		OZConnection conn = null;
		Statement stmt = null;
		String sqlString = "";
		ResultSet rs = null;

		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			// The permission check runs inside the try, so a denial is caught, logged and rethrown
			// with code 10606017 rather than 10702009.
			if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
				boolean boo = repositoryAdapter.getAuth().checkUserPermission(
						user.toString(),
						repositoryAdapter.makePermMask( ( byte ) 4, 0 ),
						itemID );
				if ( !boo ) throw new OZRepositoryException( 10702009, user
						+ " is not permission by item : " + itemID );
			}

			// Joins each history row to its item by id and orders by version ascending, so the
			// last entry is the highest stored version; removeHistoryItem relies on this.
			sqlString = "SELECT oz_item_history_ex.*, oz_item.name as iname, oz_item.full_path as ifullpath  FROM oz_item, oz_item_history_ex "
					+ " WHERE oz_item.id = oz_item_history_ex.id and oz_item.full_path = '"
					+ db.escapeQuotes( itemID ) + "' ORDER BY oz_item_history_ex.version";

			rs = db.executeQuery( stmt, sqlString );
			OZHistoryInfoListImpl hl = new OZHistoryInfoListImpl();
			while ( rs.next() ) {

				OZHistoryInfoImpl hi = new OZHistoryInfoImpl();
				// The empty comment is overwritten a few lines down by column 6, which may be
				// null.
				hi.setHistoryCheckInComment( "" );
				// Columns are read by position from oz_item_history_ex.*: 2 is the version, 3 the
				// user, 4 the check-in time and 6 the comment, so they depend on the table's
				// column order.
				hi.setHistoryCheckInTime( rs.getTimestamp( 4 ).getTime() );
				hi.setHistoryCheckInUser( rs.getString( 3 ) );
				hi.setHistoryItemVersion( rs.getInt( 2 ) );
				hi.setItemID( rs.getString( "ifullpath" ) );
				hi.setItemName( rs.getString( "iname" ) );
				hi.setHistoryCheckInComment( rs.getString( 6 ) );
				hl.addHistoryInfo( hi );
			}

			// Returning from inside the try still runs the finally block, which releases the
			// connection.
			return hl;
		} catch ( Exception e ) {
			String errorMsg = "fail to get item history: ";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606017, errorMsg + e.getMessage() );
		} finally {
			try {
				if ( stmt != null ) stmt.close();
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
	}

	/**
	 * 아이템 삭제 이력 정보
	 */
	public IOZHistoryInfoList getDeleteHistoryItemInfo( Object user, String itemID ) throws OZRepositoryException {
		throw new OZRepositoryException( 10611001, "Not supported." );
	}

	/**
	 * 지워져야 할 아이템 히스토리를 지운다.
	 */
	public boolean removeHistoryItem( Object user, String itemID, int version ) throws OZRepositoryException {

		// Guests are rejected before the version check and before any database access.
		if ( RdbRepository.isGuestUser( user.toString() ) ) throw new OZRepositoryException(
				10606016, "Guest user can not remove History Item." );
		// Any version of 1 or more passes this check.
		if ( version < 1 ) {
			String errorMsg = "fail to clear item history : version should be bigger than 1";
			log.error( errorMsg );
			throw new OZRepositoryException( 10606016, errorMsg );
		}
		// Loading the list also performs the permission check, so a user without permission fails
		// here with code 10606017.
		IOZHistoryInfoList vl = this.getHistoryItemList( user, itemID );
		// The list is ordered by version, so its last entry is the newest stored version; that one
		// may not be removed.
		if ( vl.getHistoryInfo( vl.getSize() - 1 ).getHistoryItemVersion() == version ) {
			String errorMsg = "fail to clear item history : Unable to delete the last version";
			log.error( errorMsg );
			throw new OZRepositoryException( 10606016, errorMsg );
		}

		OZConnection conn = null;
		java.sql.Statement stmt = null;
		String sqlString = "";
		String pathString = "";
		boolean res = false;

		try {

			// get id

			conn = db.getConnection();
			stmt = conn.createStatement();

			int docId = db.getIdAndParentByPath( stmt, itemID, "oz_item" )[0];

			// Deletes only the row for this exact version.
			sqlString = "DELETE FROM oz_item_history_ex " + " WHERE id = " + docId + " AND version = " + version;
			db.executeUpdateLogged( stmt, sqlString );

			// Using the same value as both bounds limits the file deletion to this single version.
			repositoryAdapter.fu.deleteHistory( docId, version, version );
			res = true;
		} catch ( Exception e ) {
			String errorMsg = "fail to clear item history: ";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606016, errorMsg
					+ e.getMessage() );
		} finally {
			try {
				if ( stmt != null ) stmt.close();
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
		return res;
	}

	/**
	 * 체크인 시간을 기반으로 해당하는 입력스트림 반환
	 */
	public InputStream getItemStream( Object user, String itemID, long checkInTime )
			throws OZRepositoryException {
		if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
			boolean boo = repositoryAdapter.getAuth().checkUserPermission( user.toString(), repositoryAdapter.makePermMask(
					( byte ) 4, 0 ), itemID );
			if ( !boo ) throw new OZRepositoryException( 10702008, user
					+ " is not permission by item : " + itemID );
		}

		BufferedInputStream bis = null;
		OZConnection conn = null;
		java.sql.Statement stmt = null;
		ResultSet rs = null;
		String pathString = "";
		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			// get id
			int docId = db.getIdAndParentByPath( stmt, itemID, "oz_item" )[0];

			// Keeps versions checked in at or before the given time, newest first; for check-ins
			// at 10:00 (v1) and 12:00 (v2), a request for 11:00 returns v1.
			String sqlString = "SELECT version  FROM oz_item_history_ex "
					+ " WHERE oz_item_history_ex.id = "
					+ docId
					+ " and chkin_time <= "
					+ db.formatDate( new Date( checkInTime ) )
					+ " ORDER BY chkin_time desc";

			rs = db.executeQuery( stmt, sqlString );

			// Only the first row is used, which is the version in effect at checkInTime.
			if ( rs.next() ) {// 찾았을때

				int version = rs.getInt( 1 );

				String[] pathArr = repositoryAdapter.fu.buildItemPaths( docId, version );

				String dir = pathArr[0];
				String fileName = pathArr[1];

				pathString = dir + '/' + fileName;

				java.io.FileInputStream file = new FileInputStream( pathString );

				bis = new BufferedInputStream( file );
			} else {// version을 찾지 못했을시 null 반환
				// A time earlier than every check-in yields null instead of an exception.
				bis = null;
			}
		} catch ( Exception e ) {
			String errorMsg = "fail to get item at '" + pathString + "'";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606027, errorMsg + e.getMessage() );
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( stmt != null ) stmt.close();
				rs = null;
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
		return bis;
	}

	/**
	 * 버전의 체크인시간을 기록한다.
	 */
	public boolean setItemStatus( Object user, String itemID, int version, long checkInTime )
			throws OZRepositoryException {
		if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
			boolean boo = repositoryAdapter.getAuth().checkUserPermission( user.toString(), repositoryAdapter.makePermMask(
					( byte ) 4, 0 ), itemID );
			if ( !boo ) throw new OZRepositoryException( 10702009, user
					+ " is not permission by item : " + itemID );
		}

		boolean result = false;
		OZConnection conn = null;
		java.sql.Statement stmt = null;
		String sqlString = "";
		ResultSet rs = null;
		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			int pId = db.getIdAndParentByPath( stmt, itemID, "oz_item" )[0];

			// Overwrites the check-in time of one version; getItemStream, getItemHistory and
			// updateItem all select or sort by this value.
			sqlString = "UPDATE oz_item_history_ex "
					+ "   SET chkin_time = "
					+ db.formatDate( new Date( checkInTime ) )
					+ " WHERE id = "
					+ pId
					+ "   AND version = "
					+ version;
			db.executeUpdateLogged( stmt, sqlString );

			result = true;
		} catch ( Exception e ) {
			String errorMsg = "fail to rollback item: ";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606014, errorMsg + e.getMessage() );
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( stmt != null ) stmt.close();
				rs = null;
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
		return result;
	}

	/**
	 * 버전 체크인 코멘트를 변경한다.
	 */
	public boolean setItemStatusNote( Object user, String itemID, int version, String checkInComment )
			throws OZRepositoryException {
		if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
			boolean boo = repositoryAdapter.getAuth().checkUserPermission( user.toString(), repositoryAdapter.makePermMask(
					( byte ) 4, 0 ), itemID );
			if ( !boo ) throw new OZRepositoryException( 10702009, user
					+ " is not permission by item : " + itemID );
		}

		boolean result = false;
		OZConnection conn = null;
		java.sql.Statement stmt = null;
		String sqlString = "";
		ResultSet rs = null;
		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			int pId = db.getIdAndParentByPath( stmt, itemID, "oz_item" )[0];

			// The comment is escaped and stored in chkin_cmt for the single row matching id and
			// version.
			sqlString = "UPDATE oz_item_history_ex " + "   SET chkin_cmt = '" + db.escapeQuotes( checkInComment ) + "' "
					+ " WHERE id = " + pId + "   AND version = " + version;
			db.executeUpdateLogged( stmt, sqlString );

			result = true;
		} catch ( Exception e ) {
			String errorMsg = "fail to rollback item: ";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606014, errorMsg + e.getMessage() );
		} finally {
			try {
				if ( rs != null ) rs.close();
				if ( stmt != null ) stmt.close();
				rs = null;
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
		return result;
	}

	/**
	 * 지정한 아이템 버전 체크인 시간에 대한 히스토리 정보 반환
	 */
	public IOZHistoryInfoList getItemHistory( Object user, String itemID )
			throws OZRepositoryException {

		OZConnection conn = null;
		Statement stmt = null;
		String sqlString = "";
		ResultSet rs = null;

		try {
			conn = db.getConnection();
			stmt = conn.createStatement();

			if ( !repositoryAdapter.getRepositoryUser().isCheckAdmin( user, user.toString() ) ) {
				boolean boo = repositoryAdapter.getAuth().checkUserPermission(
						user.toString(),
						repositoryAdapter.makePermMask( ( byte ) 4, 0 ),
						itemID );
				if ( !boo ) throw new OZRepositoryException( 10702009, user
						+ " is not permission by item : " + itemID );
			}

			// Same query and mapping as getHistoryItemList, but ordered by check-in time
			// descending, so the first entry is the latest check-in rather than the highest
			// version.
			sqlString = "SELECT oz_item_history_ex.*, oz_item.name as iname, oz_item.full_path as ifullpath  FROM oz_item, oz_item_history_ex "
					+ " WHERE oz_item.id = oz_item_history_ex.id and oz_item.full_path = '"
					+ db.escapeQuotes( itemID ) + "' ORDER BY oz_item_history_ex.chkin_time DESC";

			rs = db.executeQuery( stmt, sqlString );
			OZHistoryInfoListImpl hl = new OZHistoryInfoListImpl();
			while ( rs.next() ) {

				OZHistoryInfoImpl hi = new OZHistoryInfoImpl();
				hi.setHistoryCheckInComment( "" );
				hi.setHistoryCheckInTime( rs.getTimestamp( 4 ).getTime() );
				hi.setHistoryCheckInUser( rs.getString( 3 ) );
				hi.setHistoryItemVersion( rs.getInt( 2 ) );
				hi.setItemID( rs.getString( "ifullpath" ) );
				hi.setItemName( rs.getString( "iname" ) );
				hi.setHistoryCheckInComment( rs.getString( 6 ) );
				hl.addHistoryInfo( hi );
			}

			return hl;
		} catch ( Exception e ) {
			String errorMsg = "fail to get item history: ";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606017, errorMsg + e.getMessage() );
		} finally {
			try {
				if ( stmt != null ) stmt.close();
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
	}

	/**
	 * Performs no permission check. It finds the latest check-in time not after updateTime and
	 * stores it as info's update time; when no row matches, info is left unchanged.
	 */
	public void updateItem( Object user, String itemID, IOZItemInfo info, long updateTime )
			throws OZRepositoryException {

		OZConnection conn = null;
		java.sql.Statement stmt = null;
		String sqlString = "";
		String pathString = "";

		ResultSet rs = null;
		try {

			conn = db.getConnection();
			stmt = conn.createStatement();

			int docId = db.getIdAndParentByPath( stmt, itemID, "oz_item" )[0];

			sqlString = "SELECT chkin_time  FROM oz_item_history_ex "
					+ " WHERE oz_item_history_ex.id = "
					+ docId
					+ " and chkin_time <= "
					+ db.formatDate( new Date( updateTime ) )
					+ " ORDER BY chkin_time desc";

			rs = db.executeQuery( stmt, sqlString );

			if ( rs.next() ) {
				( ( OZItemInfoImpl ) info ).setUpdateTime( rs.getTimestamp( 1 ).getTime() );
			}
		} catch ( Exception e ) {
			String errorMsg = "fail to get item at '" + pathString + "'";
			// roll back on DB error
			conn.rollback();
			log.error( errorMsg + e.getMessage(), e );
			throw new OZRepositoryException( 10606027, errorMsg + e.getMessage() );
		} finally {
			try {
				// Closes the result set and the statement, ignoring close errors, before the
				// connection is released.
				if ( rs != null ) rs.close();
				if ( stmt != null ) stmt.close();
				rs = null;
				stmt = null;
			} catch ( Exception ex ) {
			}
			db.releaseConnection( conn );
		}
	}
}
