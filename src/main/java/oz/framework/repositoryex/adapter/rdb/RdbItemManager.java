/*
 * Manages items of a database-backed repository: item metadata lives in the oz_item,
 * oz_item_history_ex and oz_perm_item tables, and item contents live in files reached through
 * adapter.fu at paths from buildItemPaths(id, version). Version -1 names the copy that every
 * check-in overwrites with the new version; default reads, check-out and undo return that copy.
 * Public batch methods take parallel arrays and check admin status or a permission mask per item.
 * Most then call a private record method that gets its own connection, and they report per-item
 * failures in errorCode and errorMsg instead of failing the whole call. createItem, unDeleteItem
 * and addItems throw without doing anything.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.ItemAdapter;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.util.StringUtil;
import oz.util.file.FilePathUtil;

/**
 * Every database operation below gets a connection from dbHelper, closes its statement and result
 * set in finally, and hands the connection back through releaseConnection, whether or not it
 * fails.
 */
public class RdbItemManager implements ItemAdapter {
	/**
	 * Owning repository adapter; it supplies the admin and permission checks (getRepositoryUser,
	 * getAuth, makePermMask), the item file operations through fu, and the database helper.
	 */
	private OZRDBRepositoryAdapter adapter =null;
	public OZLog log =null;
	/**
	 * rootPath and bufferSize are static, so each constructor call replaces the values seen by
	 * every instance of this class, not just the new one.
	 */
	public static String rootPath ="";
	public static int bufferSize = 8192;
	/**
	 * Copied from adapter.db in the constructor. All SQL here is built as strings and run through
	 * this helper, and most text values pass through escapeQuotes before they are placed inside
	 * quotes.
	 */
	RdbRepository dbHelper = null;
	/**
	 * adapter.db is read once here and not read again later, so the adapter's helper must already
	 * be set when this runs.
	 */
	public RdbItemManager(OZRDBRepositoryAdapter adapter, OZLog log, String rootPath, int bufferSize){
		this.adapter = adapter;
		this.log = log;
		this.rootPath = rootPath;
		this.bufferSize = bufferSize;
		dbHelper = adapter.db;
	}
	public IOZRepository getOZRepository() {
		return adapter;
	}
	public int getAccessTypeItem() {
		return 131062;
	}
	/**
	 * Throws 10611001 on every call and reads none of its arguments.
	 */
	public String[] createItem(Object user, String[] itemIDs,
			String[] descriptions, InputStream[] srcFiles,
			String comment, int[] errorCode, String[] errorMsg)
			throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}
	/**
	 * Renames an item inside its current category and returns its new full path. The numeric id
	 * changes too: the oz_item, oz_item_history_ex and oz_perm_item rows are rekeyed from the old
	 * id to a new one, and then each stored file version is moved to the path built for the new
	 * id. Admins skip the permission check. Other users need the mask built from (4, 0) on the
	 * item's current path.
	 */
	public String modifyItemName(Object user, String itemID, String newItemName, String type)
			throws OZRepositoryException {
        // A null or empty id or name is rejected before any permission lookup or database work.
        if (itemID == null || "".equals(itemID)) {
            throw new OZRepositoryException("ERROR : Item ID :" + itemID);
        }
        
        if (newItemName == null || "".equals(newItemName)) {
            throw new OZRepositoryException("ERROR : New ItemName :" + newItemName);
        }

        //check user permission------------------------------------//
		if(!adapter.getRepositoryUser().isCheckAdmin(user,user.toString()) && 
				!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 4, 0), itemID))
		{
			// Reached only when the user is not an admin and lacks mask (4, 0) for this path.
			// Delete, check-out, check-in, undo and update gate on the same mask.
			throw new OZRepositoryException(10702009,user +" is not permission by item : "+itemID);
		}
        //-----------------------------------------------------//  
        
        
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        String oldFullPath = "";
        String newFullPath = "";
        String oldItemDir = "";
        // Maps each old file path to the path it was moved to, so the catch block can move files
        // back. An entry is added only after moveItem returns.
        Hashtable hFileName = new Hashtable(); // old, new
        // Runs parallel to hFileName and keeps the item type as a string, because moveItem needs
        // the type again when a move is undone.
        Hashtable hFileType = new Hashtable(); // old, type

        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            
            // The value returned here, not newItemName, is used in the duplicate check, in the
            // stored name and path, and in the returned path.
            String newItemNameTrimed = adapter.trimAndSanityCheckPath(newItemName, "can't update itemname", "item");

            // oz_item 에서 아이템 정보를 얻어오기
            sql = "SELECT id, p_id, name, full_path, version, item_type FROM oz_item WHERE full_path = '"
                    + dbHelper.escapeQuotes(itemID) + "'";
            // Matches full_path exactly, so itemID must already be in stored path form; this
            // method does not normalize it.
            rs = dbHelper.executeQuery(stmt, sql);
            if (!rs.next()) {
                throw new OZRepositoryException(10606006, "user has id '" + itemID + "' not found");
            }
            // Columns are read by position in the SELECT order: id, p_id, name (read but not
            // kept), full_path, version, item_type.
            int oldItemId = rs.getInt(1);
            int categoryId = rs.getInt(2);
            rs.getString(3);
            oldFullPath = rs.getString(4);
            int version = rs.getInt(5);
            int itemType = rs.getInt(6);

            int itemId = oldItemId;
			// If a sibling under the same p_id already has the target name, the rename fails
			// before any row or file changes.
			sql = "select name from oz_item where p_id = " + categoryId + " and name = '" + dbHelper.escapeQuotes(newItemNameTrimed) + "'";
			rs = dbHelper.executeQuery(stmt, sql);
			if (rs.next()) {
				throw new OZRepositoryException(10605010,
						"user has name '" + newItemNameTrimed + "' already exists.");
			}

			
			// Keeps everything before the last slash: "/reports/sales.ozr" gives "/reports", while
			// an item stored right under the root, such as "/sales.ozr", gives an empty string.
			oldItemDir = oldFullPath.substring(0, oldFullPath.lastIndexOf("/"));
            newFullPath = dbHelper.joinPath(oldItemDir, newItemNameTrimed);
            
            // The old id is not reused. Candidate ids are parsed from the new full path and
            // findMissingId picks the one written below, so history and permission rows must
            // follow it.
            int newIds[] = dbHelper.parseIdPath(dbHelper.escapeQuotes(newFullPath));
            int newItemId = dbHelper.findMissingId(stmt, "oz_item", newIds);

            // Each of the three updates selects rows by the old itemId and rewrites them to
            // newItemId. Together they keep the item row, its history and its permissions under
            // one key.
            sql = "UPDATE oz_item SET " + " id = "
            	+ newItemId + "," + "      name = '"
                    + dbHelper.escapeQuotes(newItemNameTrimed) + "', " + "      full_path = '"
                    + dbHelper.escapeQuotes(dbHelper.joinPath(oldItemDir, newItemNameTrimed)) + "' " + " WHERE id = " + itemId;
            dbHelper.executeUpdateLogged(stmt, sql);

            
			sql = "UPDATE oz_item_history_ex SET " + " id = "
			+ newItemId + " WHERE id = " + itemId;
			dbHelper.executeUpdateLogged(stmt, sql);
			
			sql = "UPDATE oz_perm_item SET " + " object_id = "
			+ newItemId + " WHERE object_id = " + itemId;

			dbHelper.executeUpdateLogged(stmt, sql);
			
			
			String bazisItemFileName ="";
			// Covers version -1 as well as 0 through the current version. For example, version 3
			// gives -1, 0, 1, 2 and 3, which is five file moves for one rename. A move that throws
			// is not in hFileName, so the catch does not try to reverse it.
			for (int i = -1; i <= version; i++) {
    			// item file name
    			String parts [] = adapter.fu.buildItemPaths(itemId, i);
    			bazisItemFileName = parts[0]+"/"+parts[1];
    			
    			String newParts [] = adapter.fu.buildItemPaths(newItemId, i);
    			String remodifyItemFileName = newParts[0]+"/"+newParts[1];  

    			adapter.fu.moveItem(bazisItemFileName, remodifyItemFileName, itemType);
    			
    			hFileName.put(bazisItemFileName, remodifyItemFileName);
    			hFileType.put(bazisItemFileName, itemType + "");	    			
			}
			
			
            
        } catch (Exception e) {
        	
        	// move already renamed files back
        	try{
        		// Moves every recorded file from its new path back to its old one. Errors here are
        		// swallowed so that the first exception is the one reported.
        		Enumeration enu =hFileName.keys();
        		while(enu.hasMoreElements()){
        			String fileName = (String)enu.nextElement();
        			String newFileName = (String)hFileName.get(fileName);
        			String fileType = (String)hFileType.get(fileName);
        			adapter.fu.moveItem(newFileName, fileName, Integer.parseInt(fileType));
        		}
        	}catch (Exception ee) {}
        	
        	
            con.rollback();
            
            String errmsg = "fail to update item name: ";
            log.error(errmsg, e);
            // Every failure is wrapped here, so the specific codes thrown above (10606006 for a
            // missing item, 10605010 for a duplicate name) reach the caller as 10606008, with only
            // the message text carrying the cause.
            throw new OZRepositoryException(10606008, errmsg + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }

        // Reached only when every step succeeded; the value is the old directory joined with the
        // trimmed new name.
        return newFullPath;
	}
	/**
	 * Deletes each listed item independently and returns one flag per input. A guest user fails
	 * every item with 10702009 before the admin check runs. Other users need admin status or mask
	 * (4, 0). errorCode and errorMsg must be at least as long as itemIDs. Only
	 * OZRepositoryException is caught per item, so any other runtime exception ends the whole
	 * call. toCategory and comment are not read.
	 */
	public boolean[] deleteItem(Object user, String[] itemIDs, boolean[] toCategory, String comment, int[] errorCode, String[] errorMsg)
			throws OZRepositoryException {

        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }

        boolean[] result = new boolean[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            // PERMISSION CHECK -------------------------------//
            try {
           	 
           	 	if(RdbRepository.isGuestUser(user.toString())){
       				 throw new OZRepositoryException(10702009,user +" is not permission by item : "+itemIDs[i]);
       			 }
           	 	
                if (adapter.getRepositoryUser().isCheckAdmin(user,user.toString()) || 
                		adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 4, 0), itemIDs[i])) {
                    result[i] = deleteItemRecord(itemIDs[i]);
                } else {
                	throw new OZRepositoryException(10702009,user +" is not permission by item : "+itemIDs[i]);
                }
            } catch (OZRepositoryException e) {
                result[i] = false;
                errorCode[i] = e.getErrorCode();
                // Each errorMsg entry has the form message, then "//", then the stack trace text.
                // Every batch method in this class uses this format.
                StringBuffer sb = new StringBuffer();
                sb.append(e.getMessage());
                sb.append("//");
                sb.append(StringUtil.stackTraceToString(e));
                
                errorMsg[i] = sb.toString();
            }
        }

        return result;
	}

	/**
	 * Deletes the item row, its permission and history rows, and then its file directory. It
	 * returns true whenever no exception occurs. Any failure, including an id with no row, is
	 * logged and rethrown as 10606002 after a rollback.
	 */
	private boolean deleteItemRecord(String id) throws OZRepositoryException {
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        boolean result = true;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            
            // Only the first slot, the item's numeric id, is used from the resolved path.
            int idStruct[] = dbHelper.getIdAndParentByPath(stmt, id, "oz_item");
            int itemId = idStruct[0];
   
            int changeCount = 0;
            
            sql = "DELETE FROM oz_item WHERE id = " + itemId;
            int count = dbHelper.executeUpdateLogged(stmt, sql);
            // Zero affected rows means the resolved id has no oz_item row; this is reported before
            // the permission and history deletes run.
            if(count == 0){
            	throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("an item", "an id", itemId + ""));	
            }
            changeCount += count;

            sql = "DELETE FROM oz_perm_item WHERE object_id = " + itemId;
            changeCount += dbHelper.executeUpdateLogged(stmt, sql);
            
            sql = "DELETE FROM oz_item_history_ex WHERE id = " + itemId ;
            changeCount += dbHelper.executeUpdateLogged(stmt, sql);
            
            //get item file path--------------------------------------------------//
            
            String parts [] = adapter.fu.buildItemPaths(itemId, 0);
			
			// Only parts[0] from the version 0 paths is used, and it is treated as the directory
			// that holds the item's files.
			File itemFile = new File(parts[0]);
            // When isFileExistent returns true for a directory that is missing, list() below
            // returns null and the delete fails with "can't delete item".
            if(isFileExistent(itemFile)){
				String[] fileNames = itemFile.list();
				if(fileNames==null){
					throw new OZRepositoryException("can't delete item: "+itemFile.getAbsolutePath());
				}
				for (int i = 0; i < fileNames.length; i++) {
		            File realFile = new File(parts[0] +"/"+fileNames[i]);		            
		            // The result of each file delete is ignored. A file that stays behind makes
		            // the directory delete below fail, and that aborts with an exception.
		            realFile.delete();
		        }            
		        if(!itemFile.delete()){
		            throw new OZRepositoryException("can't delete item: "+itemFile.getAbsolutePath());
		        }
            }            
            
            // Once the item directory is gone, an empty parent directory is removed, and
            // deleteEmptyParents carries on upward from that parent.
            if(itemFile.getParentFile().exists() && itemFile.getParentFile().list()!=null && itemFile.getParentFile().list().length==0){
            	itemFile.getParentFile().delete();
            	adapter.fu.deleteEmptyParents(itemFile.getParentFile());
            }

        } catch (Exception e) {
            String errmsg = "fail to delete item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606002, errmsg + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
        return result;
	}
	/**
	 * Returns false when neither f nor its parent exists, or when f is missing but its parent can
	 * be listed. Returns true when f exists, or when f is missing and listing the parent yields
	 * null.
	 */
	private boolean isFileExistent(File f) throws OZRepositoryException {
 		boolean result = true;
		
 		 if (!f.exists() && !f.getParentFile().exists()) {
			 result = false;
		 } else if (!f.exists() && f.getParentFile().exists()) {
			 if (f.getParentFile().list() != null) {
				 result = false;					
			 }
		 }
		
		return result;
	}
	/**
	 * Throws 10611001 on every call; nothing is restored.
	 */
	public boolean[] unDeleteItem(Object user, String[] itemIDs,
			String toFullPathItem, int[] errorCode, String[] errorMsg)
			throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}
	/**
	 * Sets the description and update_time to now on the row whose full_path equals itemID
	 * exactly, after rejecting guest users. The update count is not checked, so true comes back
	 * whenever no exception occurs, including when no row matches.
	 */
	public boolean modifyItemDesc(Object user, String itemID, String newDesc)
			throws OZRepositoryException {
		if(RdbRepository.isGuestUser(user.toString())){
			 throw new OZRepositoryException(10702009,user +" is not permission by item : "+itemID);
		 }
		OZConnection con = null;
		String sql = "";
		Statement stmt = null;
		try {
			con = dbHelper.getConnection();
			stmt = con.createStatement();
			// formatDate's result is joined into the SQL without quotes, so it must already be a
			// complete date expression for the database in use.
			sql = " update oz_item set description = '"+dbHelper.escapeQuotes(newDesc) +"' " +
					", update_time =  "+dbHelper.formatDate(new Date()) +
					" where full_path = '"+dbHelper.escapeQuotes(itemID) +"'";
			dbHelper.executeUpdateLogged(stmt, sql);
		} catch (Exception e) {
			con.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(10606026, e.getMessage());
		} finally {
			try {
				if (stmt != null)					stmt.close();					
				stmt = null;
			} catch (Exception ex) {
			}
			dbHelper.releaseConnection(con);
		}
		return true;
	}
	/**
	 * Returns metadata for one item with no user or permission check. Unlike hasTheItem, it adds a
	 * leading slash when one is missing and normalizes the path before the lookup. Every failure,
	 * including "item not found", comes back as 10606028.
	 */
	public IOZItemInfo getItemInfo(Object user, String itemID)
			throws OZRepositoryException {

        if (itemID == null || "".equals(itemID)) {
            throw new OZRepositoryException("ERROR : Item ID :" + itemID);
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            if (!itemID.startsWith("/")) {
                itemID = "/" + itemID;
            }
            // oz_item 에서 아이템 정보를 얻어오기
            itemID = FilePathUtil.normalizePath(itemID);            
            // Inner joins mean an item is found only when its chkout_uid and u_id both match
            // oz_user rows, its p_id matches a category, and a history row exists for its current
            // version. An item missing any of these is reported as not found.
            sql = "SELECT oz_item.*, "
                    + "       oz_user1.name  chkout_user_name, "
                    + "       oz_category.name category_name, "
                    + "       oz_category.full_path category_full_path , chkin_cmt "
                    + "  FROM oz_item, oz_user oz_user1, oz_user oz_user2, oz_category ,oz_item_history_ex "
                    + " WHERE oz_item.full_path = '" + dbHelper.escapeQuotes(itemID)  + "'"
                    + "   AND oz_category.id = oz_item.p_id"                    
                    + "   AND oz_user1.id = oz_item.chkout_uid "
                    + "   AND oz_user2.id = oz_item.u_id"
                    + " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) "
                    ;

            rs = dbHelper.executeQuery(stmt, sql);
            
            OZItemInfoListImpl itemList = new OZItemInfoListImpl();
            itemList = adapter.makeItemInfoList(itemList, rs, (byte) 0, "", 
            		new Vector(), new Hashtable());

            // An empty list becomes an exception, which the catch below rewraps as 10606028.
            if(itemList.getSize()==0){
            	throw new OZRepositoryException("item not found");
            }
			
			// If several rows came back, only the first entry is returned.
			return itemList.getItemInfo(0);
		
        } catch (Exception e) {

            String errmsg = "fail to get item info: ";

            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606028, errmsg + e.getMessage());

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	
    }

	/**
	 * Reports whether a row with exactly this full_path exists, with no normalization and no user
	 * check. A null or empty id fails with 10606032, and so does any database error.
	 */
	public boolean hasTheItem(Object user, String itemID)
			throws OZRepositoryException {

        // user는 검사하지 않음

        if (itemID == null || "".equals(itemID)) {
            throw new OZRepositoryException(10606032, "ERROR : Item ID :" + itemID);
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        boolean result = false;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            sql = " select id from oz_item where full_path = '" + dbHelper.escapeQuotes(itemID) +"'";
            rs = dbHelper.executeQuery(stmt, sql);

            if (rs.next()) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            con.rollback();
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10606032, e.getMessage());
        } finally {

            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }

                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);

        }

        return result;
	}
	/**
	 * Passes a timestamp of 0, so no history lookup runs and each stream comes from the version -1
	 * copy.
	 */
	public InputStream[] getItems(Object user, String[] itemIDs,
			int[] errorCode, String[] errorMsg) throws OZRepositoryException {
        return this.getItemStreamsByVersion(user, itemIDs, errorCode, errorMsg, 0);
	}
	/**
	 * Returns one stream per path, or null where that item failed. Each itemIDs entry is
	 * overwritten in the caller's array with its normalized form. Non-admins need the read mask
	 * built from (2, 0) on each item. A positive timestamp picks a stored version from history;
	 * zero or a negative value reads the -1 copy.
	 */
	public InputStream[] getItemStreamsByVersion(Object user, String[] itemIDs,
			int[] errorCode, String[] errorMsg, long timestamp)
			throws OZRepositoryException {

        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;

        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            
            // Admin status is checked once and applies to every item in the batch.
            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString()); 
            
            
            InputStream[] result = new InputStream[itemIDs.length];
            
            for (int i = 0; i < itemIDs.length; i++) {
                try {
                	
                	itemIDs[i] = FilePathUtil.normalizePath(itemIDs[i]);
                		
                    if (!isAdmin) {
                    	// user permission check---------------------------------//
                		if(!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 2, 0), itemIDs[i]))
                		{
                			 throw new OZRepositoryException(10702008,
                					user +" is not permission by item : "+itemIDs[i]);
                		}
                        //-----------------------------------------------------//  
                    }

                    // A resolution error thrown as OZRepositoryException fails only this entry.
                    // Any other exception type leaves the loop and fails the whole batch with
                    // 10606004.
                    int[] idStructUid = dbHelper.getIdAndParentByPath(stmt,itemIDs[i], "oz_item");
                    int versionNo = -1;
                    // The newest history row checked in at or before the timestamp wins. For
                    // example, with version 1 checked in at time t1 and version 2 at a later t2, a
                    // timestamp between them selects version 1, and one before t1 fails this entry
                    // with File Not Found.
                    if (timestamp > 0) {
                    	sql = "SELECT version "
                    		+ " FROM oz_item_history_ex "
                    		+ " WHERE oz_item_history_ex.id = " + idStructUid[0] 
                    		+ " and chkin_time <= " + dbHelper.formatDate(new java.util.Date(timestamp))
                    		+ " ORDER BY chkin_time desc";
                    	rs = dbHelper.executeQuery(stmt, sql);

                    	if (rs.next()) {
                    		versionNo = rs.getInt(1);
                    	} else {
                    		throw new OZRepositoryException("File Not Found : " + itemIDs[i]);
                    	}
                    	// Closed here so rs never holds an earlier item's result when the next
                    	// item reuses stmt.
                    	rs.close();
                    	rs = null;
                    }
    
                    String parts [] = adapter.fu.buildItemPaths(idStructUid[0], versionNo);

                    // The stream is handed to the caller unread and nothing here closes it, so
                    // closing it is the caller's job.
                    result[i] = adapter.fu.readItemFile(parts[0] +"/"+parts[1]);
                    
                } catch (OZRepositoryException e) {
                    // A failed entry gives a null stream and fills errorCode[i] and errorMsg[i],
                    // so callers must check for null before reading.
                    result[i] = null;
                    errorCode[i] = e.getErrorCode();
                    StringBuffer sb = new StringBuffer();
                    sb.append(e.getMessage());
                    sb.append("//");
                    sb.append(StringUtil.stackTraceToString(e));
                    
                    errorMsg[i] = sb.toString();
                    log.error(e.getMessage(), e);
                }
            }

            return result;
        } catch (Exception e) {

            String errmsg = "fail to get item: ";

            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606004, errmsg + e.getMessage());

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                rs = null;
                if (stmt != null) {
                    stmt.close();
                }
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}
	/**
	 * Delegates with a timestamp of 0, so the version -1 copy is compared and read.
	 */
	public InputStream[] getItems(Object user, String[] itemIDs,
			boolean[] remodify, long[] fileTimes, int[] errorCode,
			String[] errorMsg) throws OZRepositoryException {
        return this.getItemStreams(user, itemIDs, remodify, fileTimes, errorCode, errorMsg, 0);
	}
	/**
	 * Works like getItemStreamsByVersion, but fileTimes is both input and output. On entry each
	 * value is the client's copy time. On return it is either 0 with a null stream, when that time
	 * matches the server file, or the server file's time with a new stream.
	 */
	public InputStream[] getItemStreams(Object user, String[] itemIDs,
			boolean[] remodify, long[] fileTimes, int[] errorCode,
			String[] errorMsg, long timestamp) throws OZRepositoryException {

        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString());
            InputStream[] result = new InputStream[itemIDs.length];
            File realFile = null;
            for (int i = 0; i < itemIDs.length; i++) {
                try {
                	
                	itemIDs[i] = FilePathUtil.normalizePath(itemIDs[i]);
                	
                    if (!isAdmin) {
                    	// user permission check-----------------------------//
                        if(!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 2, 0), itemIDs[i]))
                        {
                        	throw new OZRepositoryException(10702008,
                        			user +" is not permission by item : "+itemIDs[i]);
                        }
                        //-------------------------------------------------// 
                    }

                    int[] idStructUid = dbHelper.getIdAndParentByPath(stmt, itemIDs[i], "oz_item");
                    int versionNo = -1;
                    if (timestamp > 0) {
                    	sql = "SELECT version "
                    		+ " FROM oz_item_history_ex "
                    		+ " WHERE oz_item_history_ex.id = " + idStructUid[0] 
                    		+ " and chkin_time <= " + dbHelper.formatDate(new java.util.Date(timestamp))
                    		+ " ORDER BY chkin_time desc";
                    	rs = dbHelper.executeQuery(stmt, sql);

                    	if (rs.next()) {
                    		versionNo = rs.getInt(1);
                    	} else {
                    		throw new OZRepositoryException("File Not Found : " + itemIDs[i]);
                    	}
                    	rs.close();
                    	rs = null;
                    }
    
                    String parts [] = adapter.fu.buildItemPaths(idStructUid[0], versionNo);

                    realFile = new File(parts[0] +"/"+parts[1]);
                    
                    // an unchanged timestamp means the client copy is current
                    if (fileTimes[i] == RdbRepository.getFileTimestamp(realFile)) {
                    	fileTimes[i] = 0;
                        result[i] = null;
                        
                    } else {
                    	result[i] = adapter.fu.readItemFile(parts[0] +"/"+parts[1]);
                    	// The time is read from the same file the stream was just opened on.
                    	fileTimes[i] = RdbRepository.getFileTimestamp(realFile);
                    }
                    
                    
                } catch (OZRepositoryException e) {
                    result[i] = null;
                    errorCode[i] = e.getErrorCode();
                    StringBuffer sb = new StringBuffer();
                    sb.append(e.getMessage());
                    sb.append("//");
                    sb.append(StringUtil.stackTraceToString(e));
                    
                    errorMsg[i] = sb.toString();
                    log.error(e.getMessage(), e);
                }
            }

            return result;
        } catch (Exception e) {

            String errmsg = "fail to get item: ";

            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606004, errmsg + e.getMessage());

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                rs = null;
                if (stmt != null) {
                    stmt.close();
                }
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}	
	/**
	 * Marks each item as checked out by the calling user. For each item it returns the -1 copy's
	 * content when the stored timestamp is later than fileTimes[i], and null otherwise.
	 * toLocalPaths, fileTimes and comments are read at the same index as itemIDs. The user's
	 * numeric id is looked up once here, and each item then runs in checkOutItemRecord on a
	 * connection of its own while this one stays open.
	 */
	public InputStream[] checkOutItem(Object user, String[] itemIDs,
			String[] toLocalPaths, long[] fileTimes, String[] comments,
			int[] errorCode, String[] errorMsg) throws OZRepositoryException {

        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item ID is null.");
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        int userId = 0;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            
			// user id를 얻어오기
            int[] userIds = dbHelper.getUserIds(stmt, user.toString());
            // Only the first id returned for the user name is used, for every item in the batch.
            userId = userIds[0];

            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString()); 

            InputStream[] result = new InputStream[itemIDs.length];//return 인자값
            for (int i = 0; i < itemIDs.length; i++) {
                try {               	
                	// admin 이면 permission check없이 수행한다.
                    if(!isAdmin){
                    	//----------------------------------------// 
                		if(!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 4, 0), itemIDs[i]))
                		{
                			throw new OZRepositoryException(10702009,
                					user +" is not permission by item : "+itemIDs[i]);
                		}
                        //----------------------------------------//             
                    }
                    
                    // A mask failure above skips this call, so an unpermitted item is never marked
                    // as checked out.
                    result[i] = checkOutItemRecord(itemIDs[i], userId, toLocalPaths[i], fileTimes[i], comments[i]);

                } catch (OZRepositoryException e) {
                    result[i] = null;
                    errorCode[i] = e.getErrorCode();
                    StringBuffer sb = new StringBuffer();
                    sb.append(e.getMessage());
                    sb.append("//");
                    sb.append(StringUtil.stackTraceToString(e));
                    
                    errorMsg[i] = sb.toString();
                    log.error(e.getMessage(), e);
                }
            }
            return result;
        } catch (Exception e) {

            String errmsg = "fail to check in item: ";

            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606011, errmsg + e.getMessage());

        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}
	
	
	/**
	 * Fails when no org = 1 row has this path, or when the item is already checked out by anyone,
	 * the same user included. Otherwise it stores the folder, user, flag and optional comment, and
	 * then compares the stored timestamp with the client's fileTime to decide whether to send
	 * content.
	 */
	private InputStream checkOutItemRecord(String itemID, int userId, String toLocalPath, long fileTime, String comment) throws OZRepositoryException {
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        InputStream result = null;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            // 아이템 다중 Check out을 막는다.
            sql = "SELECT * FROM oz_item  WHERE oz_item.full_path = '"
            		+ dbHelper.escapeQuotes(itemID) + "'"
            		+ "   AND oz_item.org = 1";
            rs = dbHelper.executeQuery(stmt, sql);
            
            // Read by position from SELECT *, so these indexes depend on oz_item's column order: 1
            // id, 3 name, 6 timestamp compared with fileTime, 10 checked-out flag, 12 checked-out
            // user id.
            if (rs.next()) {
            	int itemId = rs.getInt(1);
            	int existUserId = rs.getInt(12);
            	String itemName = rs.getString(3);
            	long lastModified = rs.getTimestamp(6).getTime();
            	int isChekOut = rs.getInt(10);
            	rs.close();
            	// Any positive flag blocks a new check-out. The holder's name is read from column
            	// 3 of oz_user for the message, or the holder is reported as unknown when that
            	// user row is missing.
            	if (isChekOut > 0) {
            		rs = dbHelper.executeQuery(stmt, "SELECT * FROM oz_user WHERE id = " + existUserId);
                	if (rs.next()) {
                    	String existUserName = rs.getString(3);
                    	rs.close();
                    	throw new OZRepositoryException("the item '" + itemName + "' is already checked out by user '" + existUserName + "'");
                	} else {
                		rs.close();
                		throw new OZRepositoryException("the item '" + itemName + "' is already checked out by unknown user");
                	}
            	}
            	
                // A null comment leaves chkout_cmt as it was instead of clearing it. toLocalPath
                // goes through applyExpressions rather than escapeQuotes.
                sql = "UPDATE oz_item " 
                		+ "   SET chkout_folder = '" + dbHelper.applyExpressions(toLocalPath) + "', "
                		+ "       chkout_uid = " + userId + ", "                		
                		+ "       is_chked_out = 1, "
                		+ ((comment != null) ? ("chkout_cmt = '" + dbHelper.escapeQuotes(comment) + "', ") : "") 
                		+ "       update_time = " + dbHelper.formatDate(new java.util.Date()) 
                		+ " WHERE id = " + itemId 
                		+ " AND org = 1";
                dbHelper.executeUpdateLogged(stmt, sql);

                // send the file only if the server copy is newer than the client's
                if ((lastModified > fileTime)) {
            		// For example, a stored time of 5000 ms with a client fileTime of 4000 returns
            		// the -1 copy's stream, while a client fileTime of 5000 or more returns null.
            		// In both cases the check-out update above has already run.
            		String parts [] = adapter.fu.buildItemPaths(itemId, -1);
            		
            		result = adapter.fu.readItemFile(parts[0] +"/"+parts[1]);
            		return result;
            	} else {
            		return result;
            	}
            } else {
            	  // No org = 1 row has this path; the message reports the path as the id.
            	  throw new OZRepositoryException(OZErrorCode.makeMsgCannotFindAhasB("an item", "an id", itemID + ""));
            }

        } catch (Exception e) {
            String errmsg = "fail to check out item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            // Every failure in this record, including "already checked out", reaches the batch
            // method as 10606012.
            throw new OZRepositoryException(10606012, errmsg + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
               
	}
	
	/**
	 * Checks in each item for the calling user from srcFiles[i] and raises its version by one.
	 * newVersion[i] chooses whether the check-out is released. Each item needs admin status or
	 * mask (4, 0). The user's numeric id is resolved once, and each item runs in checkInItemRecord
	 * on a connection of its own.
	 */
	public boolean[] checkInItem(Object user, String[] itemIDs,
			InputStream[] srcFiles, String comment, boolean[] newVersion,
			int[] errorCode, String[] errorMsg) throws OZRepositoryException {
        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        int userId = 0;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
        	
			// user id를 얻어오기
            int[] userIds = dbHelper.getUserIds(stmt, user.toString());
            userId = userIds[0];

            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString()); 

			boolean[] result = new boolean[itemIDs.length];
            for (int i = 0; i < itemIDs.length; i++) {
                try {
                	// admin 이면 permission check없이 수행한다.
                    if(!isAdmin){
                    	//----------------------------------------// 
                		if(!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 4, 0), itemIDs[i]))
                		{
                			throw new OZRepositoryException(10702009,
                					user +" is not permission by item : "+itemIDs[i]);
                		}
                        //----------------------------------------//   
                    }
                    
                    result[i] = checkInItemRecord(itemIDs[i], userId, srcFiles[i], newVersion[i], comment);
                } catch (OZRepositoryException e) {
                	result[i] = false;
                    errorCode[i] = e.getErrorCode();
                    StringBuffer sb = new StringBuffer();
                    sb.append(e.getMessage());
                    sb.append("//");
                    sb.append(StringUtil.stackTraceToString(e));
                    
                    errorMsg[i] = sb.toString();
                    log.error(e.getMessage(), e);
                }
            }
            return result;
        } catch (Exception e) {
            String errmsg = "fail to check in item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606011, errmsg + e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}
	
	/**
	 * Runs the check-in steps in order: confirm the caller holds the check-out, update the oz_item
	 * row, insert a history row, write the new version file, copy it over the -1 copy, and then
	 * prune history older than HISTORY_ITEM_VALID_DAYS when that value is positive. Returns true
	 * whenever no exception occurs.
	 */
	private boolean checkInItemRecord(String itemID, int userId, InputStream srcFile, boolean newVersion, String comment) throws OZRepositoryException {
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        boolean result = true;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            
        	int[] idStruct = dbHelper.getIdAndParentByPath(stmt, itemID, "oz_item");
        	int currentVersion = 0;
            // The join on chkout_uid means an item not checked out to an existing oz_user row
            // returns nothing, and it is reported as checked out by another user.
            sql = "SELECT oz_item.*, oz_user.name FROM oz_item, oz_user "
            		+ " WHERE oz_item.id = " + idStruct[0] 
            		+ " AND oz_item.org = 1 AND oz_item.chkout_uid = oz_user.id";
            
            rs = dbHelper.executeQuery(stmt, sql);
            if (!rs.next()) {
        		throw new OZRepositoryException(" item '" + itemID + "' is checked out by another user");
        	}

            // Positions within oz_item.*: 3 name, 4 full path (passed to writeItemFile), 11
            // check-out folder, 12 checked-out user id, 13 version.
            int existUserId = rs.getInt(12);
        	String itemName = rs.getString(3);
        	currentVersion = rs.getInt(13);
        	String itemFileName = rs.getString(4);
        	// oz_user.name comes right after the last oz_item column, so index 15 holds the user
        	// name only while oz_item has exactly 14 columns; adding an oz_item column shifts it.
        	String userName = rs.getString(14 + 1);
        	String oldChkoutFolder = rs.getString(11);
        	rs.close();
        	
        	// is valid user?
        	if (existUserId != userId) {
        		// The item is checked out, but to a different user id than the caller's, so
        		// nothing is written.
        		throw new OZRepositoryException("fail to check in item: item '" + itemName + "' is checked out by another user");
        	}
        	
        	// When newVersion is false the check-out is released (folder cleared, chkout_uid set
        	// to -1, flag set to 0); when true the item stays checked out to the caller. Both
        	// branches store the comment and raise the version by one, for example from 4 to 5.
        	if (!newVersion) {
        		// 다 치우면 finalize 된다.
                sql = "UPDATE oz_item " 
                	+ "   SET chkout_folder = '', "
                	+ "       chkout_uid = -1, "
                	+ "       is_chked_out = 0, "
            		+ "       chkout_cmt = '" + dbHelper.escapeQuotes(comment) + "',"
            		+ "       version = " + (currentVersion + 1) + ", "
                	+ "       update_time = " + dbHelper.formatDate(new java.util.Date())
                	+ " WHERE id = " + idStruct[0] 
                	+ " AND org = 1";
        	} else {
        		// in-place check in
                sql = "UPDATE oz_item " 
                	+ "   SET version = " + (currentVersion + 1) + ", "
        			+ "       chkout_cmt = '" + dbHelper.escapeQuotes(comment) + "',"
                	+ "       update_time = " + dbHelper.formatDate(new java.util.Date())
                	+ " WHERE id = " + idStruct[0] 
                	+ " AND org = 1";        		
        	}
        	int chkoutResult = dbHelper.executeUpdateLogged(stmt, sql);
        	int historyResult = 0;
        	
        	// chkout history
            sql = "INSERT INTO oz_item_history_ex VALUES(" 
        		+ idStruct[0] + ", " 
        		+ (currentVersion + 1) + ", "				 		
				+ "'" + dbHelper.escapeQuotes(userName) + "', " 
				+ dbHelper.formatDate(new java.util.Date()) + ", "
        		+ "'" + dbHelper.applyExpressions(oldChkoutFolder) + "'," 
				+ "'" + dbHelper.escapeQuotes(comment) + "'," 
        		+ "null )";// HISTORY에 대한 cmt는 없으므로

            // A positional INSERT of seven values in this order: id, new version, user name,
            // check-in time, former check-out folder, comment, null. It depends on
            // oz_item_history_ex's column order, and the check-in time written here is what
            // timestamped reads and pruning compare against.
            historyResult = dbHelper.executeUpdateLogged(stmt, sql);
            

            // The new version's path is built from the new number. The -1 copy is then overwritten
            // from it, so default reads and later check-outs see the content just checked in.
            String parts [] = adapter.fu.buildItemPaths(idStruct[0], (currentVersion + 1));
            String realFileName =  parts[0] +"/"+ parts[1];

            adapter.fu.writeItemFile(parts[0], parts[1], srcFile, itemFileName);

            String[] parts2 = adapter.fu.buildItemPaths(idStruct[0], -1);
            String cacheFileName = parts2[0] + "/" + parts2[1];
            //cp realFile, cacheFile
            adapter.fu.copyFile(realFileName, cacheFileName);            			

            // check old version의 삭제
            if (OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS > 0) {
            	// The cutoff is now minus HISTORY_ITEM_VALID_DAYS days; with 30, only history
            	// checked in within the last 30 days is kept.
            	Calendar now = new GregorianCalendar();                
            	now.add(Calendar.DATE, -1 * OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS);
            	Date dateStart = now.getTime();
            	sql = "SELECT chkin_time, version FROM oz_item_history_ex WHERE id = " + idStruct[0] + " ORDER BY version";
                rs = dbHelper.executeQuery(stmt, sql);
                // Walks history in ascending version order and stops at the first row that is
                // newer than the cutoff or is the version just inserted. For example, with
                // versions 1 and 2 older than the cutoff, 3 newer, and 4 just inserted: the files
                // for 1 and 2 are deleted, the scan stops on 3, maxValid is 3, and history rows 1
                // and 2 are deleted. Files for version 0 are never deleted here.
                while (rs.next() && (rs.getDate(1).before(dateStart) && (rs.getInt(2) != (currentVersion + 1)))) {
                	if(rs.getInt(2)>0){
                		adapter.fu.deleteHistory(idStruct[0], rs.getInt(2), rs.getInt(2));//history delete
                	}
                }
                // The row just inserted, through this same connection, ends the scan at the
                // latest, so the cursor is on a row here and its version is the oldest one kept.
                int maxValid = rs.getInt(2);
                rs.close();
                if (maxValid > 0) {
                	sql = "DELETE   FROM oz_item_history_ex "
                		+ " WHERE id = " + idStruct[0] 
                		+ "   AND version between 1 AND " + (maxValid-1);
                	// The range starts at 1, so a version 0 history row survives pruning.
                	dbHelper.executeUpdateLogged(stmt, sql);
                }
            }
        } catch (Exception e) {
            String errmsg = "fail to check in item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606011, errmsg + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
        return result;
}
	/**
	 * Releases each item's check-out. When remodify[i] is true it returns the -1 copy's stream so
	 * the client can restore the stored content; otherwise it returns null. This method opens no
	 * connection itself. Admins skip the permission check here and, inside undoCheckOutRecord, can
	 * release a check-out held by any user.
	 */
	public InputStream[] undoCheckOutItem(Object user, String[] itemIDs,
			boolean[] remodify, int[] errorCode, String[] errorMsg)
			throws OZRepositoryException {

        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        // user의 permission check
        boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString()); 
        InputStream[] result = new InputStream[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            try {
            	if(!isAdmin){
        		if(!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 4, 0), itemIDs[i]))
        		{
        			throw new OZRepositoryException(10702009,
        					user +" is not permission by item : "+itemIDs[i]);
        		}
                //----------------------------------------//  
            	}
                // The user name passed is user.toString(), the same string the admin and
                // permission checks used.
                result[i] = undoCheckOutRecord(user, itemIDs[i], user.toString(), remodify[i]);
                
            } catch (OZRepositoryException e) {
                result[i] = null;
                errorCode[i] = e.getErrorCode();
                StringBuffer sb = new StringBuffer();
                sb.append(e.getMessage());
                sb.append("//");
                sb.append(StringUtil.stackTraceToString(e));
                
                errorMsg[i] = sb.toString();
                log.error(e.getMessage(), e);
            }
        }
        return result;
	}
	/**
	 * For admins the query only needs the user name to exist in oz_user and the path to exist in
	 * oz_item; for anyone else the item must be checked out to that user. On a match, the
	 * check-out folder, user, comment and flag are cleared on the org = 1 row, and version and
	 * update_time stay unchanged.
	 */
	private InputStream undoCheckOutRecord(Object user, String itemID, String userName, boolean remodify) throws OZRepositoryException {
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        InputStream result = null;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            if (adapter.getRepositoryUser().isCheckAdmin(user,userName)) {
            	sql = " select oz_item.id from oz_item, oz_user "
            		+ " where oz_user.name = '"+dbHelper.escapeQuotes(userName)+"'"
            		+ " and oz_item.full_path = '"+dbHelper.escapeQuotes(itemID)+"' ";
            } else {
            	sql = " select oz_item.id from oz_item, oz_user "
            		+ " where oz_item.chkout_uid = oz_user.id "
            		+ " and oz_user.name = '"+dbHelper.escapeQuotes(userName
            				)+"'"
            		+ " and oz_item.full_path = '"+dbHelper.escapeQuotes(itemID)+"' ";
            }
            
            rs = dbHelper.executeQuery(stmt, sql);
            if (rs.next()) {
            	int id = rs.getInt(1);
            	rs.close();
        		sql = "UPDATE oz_item " + "   SET chkout_folder = '', "
                		+ "       chkout_uid = -1, "
                		+ "       chkout_cmt = '', "
                		+ "       is_chked_out = 0 "
                		+ " WHERE id = " + id + " AND org = 1";
                dbHelper.executeUpdateLogged(stmt, sql);            	
            	// The stream comes from the -1 copy, which each check-in overwrites with the
            	// newest version.
            	if (remodify) {
	            	String parts [] = adapter.fu.buildItemPaths(id, -1);
	        		
	        		result = adapter.fu.readItemFile(parts[0] +"/"+parts[1]);
	        		return result;
            	} else {
            		return result;
            	}
        	} else {
        		// Also reached when the path does not exist, so a missing item and someone else's
        		// check-out give the same message.
        		throw new OZRepositoryException(" item '" + itemID + "' is checked out by another user");
        	}
        } catch (Exception e) {
            String errmsg = "fail to undo check out item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606013, errmsg + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}
	/**
	 * Returns, for each path, whether it is currently checked out to this user name. Any failure,
	 * including an empty path, gives false and reports no error.
	 */
	public boolean[] isCheckOutUser(Object user, String[] itemIDs)
			throws OZRepositoryException {

        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }
        boolean[] result = new boolean[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            try {
                result[i] = isCheckedOutBy(itemIDs[i], user.toString());
            } catch (OZRepositoryException e) {
            	result[i] = false;
            }
        }
        return result;
	}
	/**
	 * Matches full_path exactly and joins chkout_uid to oz_user by name, so true means that user
	 * is the recorded holder; the is_chked_out flag is not read.
	 */
	private boolean isCheckedOutBy(String itemID, String userName) throws OZRepositoryException {
        if (itemID == null || "".equals(itemID)) {
            throw new OZRepositoryException(10606032, "ERROR : Item ID :" + itemID);
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        boolean result = false;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            
        	sql = " select oz_user.id from oz_item, oz_user "
        		+ " where oz_item.chkout_uid = oz_user.id "
        		+ " and oz_user.name = '"+dbHelper.escapeQuotes(userName)+"'"
        		+ " and oz_item.full_path = '"+dbHelper.escapeQuotes(itemID)+"' ";
        	rs = dbHelper.executeQuery(stmt, sql);
        	if (rs.next()) {
        		result = true;
        	} else {
        		result = false;
        	}
        } catch (Exception e) {
            con.rollback();
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10606032, e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
        return result;
	}
	/**
	 * Throws 10611001 on every call and reads none of its arguments.
	 */
	public String[] addItems(Object user, String[] itemIDs,
			String[] descriptions, InputStream[] srcFiles, String comment,
			long[] fileTimes, int[] errorCode, String[] errorMsg)
			throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}
	/**
	 * Sets update_time to the given epoch milliseconds on the row whose full_path equals itemID
	 * exactly, after rejecting guest users. Returns true whenever no exception occurs, whether or
	 * not a row matched.
	 */
	public boolean updateItemDate(Object user, String itemID, long updateTime)
			throws OZRepositoryException {
		if(RdbRepository.isGuestUser(user.toString())){
			 throw new OZRepositoryException(10702009,user +" is not permission by item : "+itemID);
		 }
		OZConnection con = null;
		String sql = "";
		Statement stmt = null;
		try {
			con = dbHelper.getConnection();
			stmt = con.createStatement();
			sql = " update oz_item set UPDATE_TIME = "+dbHelper.formatDate(new java.util.Date(updateTime)) +" where full_path = '"+dbHelper.escapeQuotes(itemID) +"'";
			dbHelper.executeUpdateLogged(stmt, sql);
		} catch (Exception e) {
			con.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(10606026, e.getMessage());
		} finally {
			try {
				if (stmt != null)					stmt.close();					
				stmt = null;
			} catch (Exception ex) {
			}
			dbHelper.releaseConnection(con);
		}
		return true;
	}
	/**
	 * Follows the same batch flow as checkInItem, but fileTimes[i] supplies the time stored as
	 * update_time and as the history check-in time, through checkInItemRecordAt.
	 */
	public boolean[] updateItems(Object user, String[] itemIDs,
			InputStream[] srcFiles, String comment, boolean[] newVersion,
			long[] fileTimes, int[] errorCode, String[] errorMsg)
			throws OZRepositoryException {
		
        if (itemIDs == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        int userId = 0;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
        	
			// user id를 얻어오기
            int[] userIds = dbHelper.getUserIds(stmt, user.toString());
            userId = userIds[0];

            boolean isAdmin = adapter.getRepositoryUser().isCheckAdmin(user,user.toString()); 

			boolean[] result = new boolean[itemIDs.length];
            for (int i = 0; i < itemIDs.length; i++) {
                try {
                	// admin 이면 permission check없이 수행한다.
                    if(!isAdmin){
                    	//----------------------------------------// 
                		if(!adapter.getAuth().checkUserPermission(user.toString(), adapter.makePermMask((byte) 4, 0), itemIDs[i]))
                		{
                			throw new OZRepositoryException(10702009,
                					user +" is not permission by item : "+itemIDs[i]);
                		}
                        //----------------------------------------//   
                    }
                    
                    // fileTimes[i] is passed as the date for every timestamp this check-in writes.
                    result[i] = checkInItemRecordAt(itemIDs[i], userId, srcFiles[i], newVersion[i], comment, fileTimes[i]);
                } catch (OZRepositoryException e) {
                	result[i] = false;
                    errorCode[i] = e.getErrorCode();
                    StringBuffer sb = new StringBuffer();
                    sb.append(e.getMessage());
                    sb.append("//");
                    sb.append(StringUtil.stackTraceToString(e));
                    
                    errorMsg[i] = sb.toString();
                    log.error(e.getMessage(), e);
                }
            }
            return result;
        } catch (Exception e) {
            String errmsg = "fail to check in item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606011, errmsg + e.getMessage());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}
	/**
	 * Runs the same steps as checkInItemRecord, except that every timestamp it writes comes from
	 * date rather than the current time. Because timestamped reads choose versions by chkin_time,
	 * date decides which lookups find this version. For example, if version 1 was checked in at
	 * 200 and this version 2 uses date 100, a timestamp of 150 selects version 2 and one of 250
	 * selects version 1.
	 */
	private boolean checkInItemRecordAt(String itemID, int userId, InputStream srcFile, boolean newVersion, String comment, long date) throws OZRepositoryException {
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        boolean result = true;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            
        	int[] idStruct = dbHelper.getIdAndParentByPath(stmt, itemID, "oz_item");
        	int currentVersion = 0;
            sql = "SELECT oz_item.*, oz_user.name FROM oz_item, oz_user "
            		+ " WHERE oz_item.id = " + idStruct[0] 
            		+ " AND oz_item.org = 1 AND oz_item.chkout_uid = oz_user.id";
            rs = dbHelper.executeQuery(stmt, sql);
            if (!rs.next()) {
        		throw new OZRepositoryException(" item '" + itemID + "' is checked out by another user");
        	}

            int existUserId = rs.getInt(12);
        	String itemName = rs.getString(3);
        	currentVersion = rs.getInt(13);
        	String itemFileName = rs.getString(4);
        	String userName = rs.getString(14 + 1);
        	String oldChkoutFolder = rs.getString(11);
        	rs.close();
        	
        	// is valid user?
        	if (existUserId != userId) {
        		throw new OZRepositoryException("fail to check in item: item '" + itemName + "' is checked out by another user");
        	}
        	
        	if (!newVersion) {
        		// 다 치우면 finalize 된다.
                sql = "UPDATE oz_item " 
                	+ "   SET chkout_folder = '', "
                	+ "       chkout_uid = -1, "
                	+ "       is_chked_out = 0, "
            		+ "       chkout_cmt = '" + dbHelper.escapeQuotes(comment) + "',"
            		+ "       version = " + (currentVersion + 1) + ", "
                	+ "       update_time = " + dbHelper.formatDate(new java.util.Date(date))
                	+ " WHERE id = " + idStruct[0] 
                	+ " AND org = 1";
        	} else {
        		// in-place check in
                sql = "UPDATE oz_item " 
                	+ "   SET version = " + (currentVersion + 1) + ", "
        			+ "       chkout_cmt = '" + dbHelper.escapeQuotes(comment) + "',"
                	+ "       update_time = " + dbHelper.formatDate(new java.util.Date(date))
                	+ " WHERE id = " + idStruct[0] 
                	+ " AND org = 1";        		
        	}
        	int chkoutResult = dbHelper.executeUpdateLogged(stmt, sql);
        	int historyResult = 0;
        	
        	// chkout history
            sql = "INSERT INTO oz_item_history_ex VALUES(" 
        		+ idStruct[0] + ", " 
        		+ (currentVersion + 1) + ", "				 		
				+ "'" + dbHelper.escapeQuotes(userName) + "', " 
				+ dbHelper.formatDate(new java.util.Date(date)) + ", "
        		+ "'" + dbHelper.applyExpressions(oldChkoutFolder) + "'," 
				+ "'" + dbHelper.escapeQuotes(comment) + "'," 
        		+ "null )";// HISTORY에 대한 cmt는 없으므로

            historyResult = dbHelper.executeUpdateLogged(stmt, sql);
            

            String parts [] = adapter.fu.buildItemPaths(idStruct[0], (currentVersion + 1));
            String realFileName =  parts[0] +"/"+ parts[1];

            adapter.fu.writeItemFile(parts[0], parts[1], srcFile, itemFileName);

            String[] parts2 = adapter.fu.buildItemPaths(idStruct[0], -1);
            String cacheFileName = parts2[0] + "/" + parts2[1];
            //cp realFile, cacheFile
            adapter.fu.copyFile(realFileName, cacheFileName);            			

            // check old version의 삭제
            if (OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS > 0) {
            	Calendar now = new GregorianCalendar();                
            	now.add(Calendar.DATE, -1 * OZRDBRepositoryAdapter.HISTORY_ITEM_VALID_DAYS);
            	Date dateStart = now.getTime();
            	sql = "SELECT chkin_time, version FROM oz_item_history_ex WHERE id = " + idStruct[0] + " ORDER BY version";
                rs = dbHelper.executeQuery(stmt, sql);
                // The cutoff still uses the current time. The version check keeps the scan from
                // passing the row just inserted even when date is older than the cutoff.
                while (rs.next() && (rs.getDate(1).before(dateStart) && (rs.getInt(2) != (currentVersion + 1)))) {
                	if(rs.getInt(2)>0){
                		adapter.fu.deleteHistory(idStruct[0], rs.getInt(2), rs.getInt(2));
                	}
                }
                int maxValid = rs.getInt(2);
                rs.close();
                if (maxValid > 0) {
                	sql = "DELETE   FROM oz_item_history_ex "
                		+ " WHERE id = " + idStruct[0] 
                		+ "   AND version between 1 AND " + (maxValid-1);
                	dbHelper.executeUpdateLogged(stmt, sql);
                }
            }
        } catch (Exception e) {
            String errmsg = "fail to check in item: ";
            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10606011, errmsg + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
        return result;
	}
	
	/**
	 * Lists items in one category or, when isRecursive is true, in the categories queryDescendants
	 * returns for it. The category path is resolved to an id first. No user or permission check is
	 * applied, and every failure comes back as 10607016.
	 */
	public IOZItemInfoList getItemList(Object user, String setCategoryID,
			boolean isRecursive) throws OZRepositoryException {

        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        ResultSet rs2 = null;

        OZItemInfoListImpl resultList = new OZItemInfoListImpl();
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

        	
        	String itemIDs = "";
        	//get category info 
        	int[] categoryIDStruct = dbHelper.getIdAndParentByPath(stmt, setCategoryID, "oz_category");
        	int setCategoryIDInt  = categoryIDStruct[0];

        	if(isRecursive){
        		Vector vCategoryIDs = new Vector();
        		vCategoryIDs.addElement(new Integer(setCategoryIDInt));
            	//get sub category info 
            	rs2 = adapter.dbtree.queryDescendants(stmt, "oz_category",vCategoryIDs,
                	", oz_user.name",
                	", oz_user", " AND P1.u_id = oz_user.id ");
		
            	//generate ids strings
	        	while(rs2.next()){
	        		// Despite its name, itemIDs collects category ids here. For example, ids 5, 7
	        		// and 9 build "5,7,9,", and the trailing comma is cut off below; with no rows
	        		// the list becomes "-1" so the IN clause stays valid.
	        		itemIDs += rs2.getInt(1)+",";
	        	}
	        	if(itemIDs.length() == 0){
	        		itemIDs += (-1);	 
	        	}else{
	        		itemIDs = itemIDs.substring(0, itemIDs.length()-1);
	        	}
	        	
	        	rs2.close();
	        	rs2=null;
        	}else{
        		itemIDs += setCategoryIDInt;
        	}
        	
              // Uses the same joins as getItemInfo, so items without a check-out user row, an
              // owner row or a history row for their current version are left out. Rows come in
              // ascending oz_category.lft order.
              sql = "SELECT oz_item.*, "
                      + "       oz_user1.name chkout_user_name, "
                      + "       oz_category.name category_name, "
                      + "       oz_category.full_path category_full_path , chkin_cmt "
                      + "  FROM oz_item, oz_user oz_user1, oz_user oz_user2, oz_category ,oz_item_history_ex "
                      + " WHERE oz_category.id IN (" + itemIDs +")"
                      + "   AND oz_category.id = oz_item.p_id "
                      + "   AND oz_user1.id = oz_item.chkout_uid "
                      + "   AND oz_user2.id = oz_item.u_id"
                      + " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) "
                      + " ORDER BY oz_category.lft ASC"
                      ;
              rs = dbHelper.executeQuery(stmt, sql);

              resultList = adapter.makeItemInfoList(resultList,rs,(byte) 0,"",new Vector(), new Hashtable());
            
              	
              return resultList;

        } catch (Exception e) {

            String errmsg = "fail to get item list in category: ";

            con.rollback();
            log.error(errmsg + e.getMessage(), e);
            throw new OZRepositoryException(10607016, errmsg + e.getMessage());

        } finally {
            try {
            	
                if (rs != null) {
                    rs.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                rs2 =null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	}
	/**
	 * Returns the on-disk path of the item's -1 copy for the normalized item path, with no user or
	 * permission check. Any failure comes back as 10606004.
	 */
	public String getItemPath(String itemID) throws OZRepositoryException {


        OZConnection con = null;
        Statement stmt = null;
        String sql = "";

        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();
            itemID = FilePathUtil.normalizePath(itemID);
            int[] idStructUid = dbHelper.getIdAndParentByPath(stmt, itemID, "oz_item");
            String realParts [] = adapter.fu.buildItemPaths(idStructUid[0], -1);
            String realFileName = realParts[0] +"/"+realParts[1] ;
            
            return realFileName;

        } catch (Exception e) {

            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10606004, e.getMessage());

        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }
	
    }
	/**
	 * Returns the version number of the item's most recently checked-in history row, not a count
	 * of rows. A path with no history rows, or no matching item, fails with 10606004.
	 */
	public int getItemCount(Object user, String itemID)
			throws OZRepositoryException {

        if (itemID == null) {
            throw new OZRepositoryException("ERROR : Item IDs is null.");
        }
        OZConnection con = null;
        Statement stmt = null;
        String sql = "";
        ResultSet rs = null;
        int result = 0;
        try {
            con = dbHelper.getConnection();
            stmt = con.createStatement();

            sql = "SELECT oz_item_history_ex.version from oz_item_history_ex,oz_item "
	   			+ " WHERE oz_item.full_path = '"+dbHelper.escapeQuotes(itemID)+"'"
	   			+ " AND oz_item.id=oz_item_history_ex.id "
	   			+ " ORDER BY oz_item_history_ex.chkin_time DESC "
	   		;
                       
            // Runs on stmt directly rather than through dbHelper.executeQuery, and the catch below
            // does not roll back.
            rs=stmt.executeQuery(sql);
            if(rs.next()){
                result = rs.getInt(1);
            }else{
            	throw new OZRepositoryException("item not found");
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new OZRepositoryException(10606004, e.getMessage());

        } finally {
        	try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                rs = null;
                stmt = null;
            } catch (Exception ex) {
            }
            dbHelper.releaseConnection(con);
        }

        return result;
	}

}
