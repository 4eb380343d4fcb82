/*
 * Implements category and item operations for a repository kept in relational tables (oz_category,
 * oz_item, oz_item_history_ex, oz_perm_category, oz_perm_item), with item content stored as files
 * through the adapter's file helper. Most public methods follow one pattern: take a connection
 * from the shared RdbRepository helper, build SQL strings, roll back and rethrow as
 * OZRepositoryException with an operation code on any exception, and release the connection in
 * finally. Category and item rows carry IDs derived from their full paths, so renaming a category
 * re-keys every row and stored file beneath it. The user whose ID is 1048576 skips category
 * permission checks. Batch entry points record per-entry failures in caller-supplied arrays.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.OZLog;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.CategoryAdapter;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.util.PathUtils;
import oz.util.file.FilePathUtil;

public class RdbCategoryHandler implements CategoryAdapter {

	/**
	 * Owning adapter; supplies the SQL helper, authorization (authImpl), tree maintenance
	 * (dbtree), file storage (fu), path helpers and the user-permission handlers every operation
	 * relies on.
	 */
	private OZRDBRepositoryAdapter adapter = null;

	public OZLog log = null;

	/**
	 * Static, so each constructor call overwrites it for all instances and the most recently
	 * constructed handler's value wins; no method in this class reads it.
	 */
	public static String storagePath = "";

	/**
	 * Static like storagePath and holds 8192 only until a constructor runs; every construction
	 * replaces it for all instances.
	 */
	public static int bufferSize = 8192;

	/**
	 * Taken from adapter.db once at construction, so a later reassignment of adapter.db does not
	 * reach this handler.
	 */
	RdbRepository sqlHelper = null;

	public RdbCategoryHandler(OZRDBRepositoryAdapter adapter, OZLog log,
			String storagePath, int bufferSize) {

		this.adapter = adapter;
		this.log = log;
		RdbCategoryHandler.storagePath = storagePath;
		RdbCategoryHandler.bufferSize = bufferSize;
		// Must come after the adapter is stored, because it reads adapter.db from the stored
		// field; a null adapter fails here.
		this.sqlHelper = this.adapter.db;
	}

	/**
	 * Returns the adapter given to the constructor, which serves as the repository.
	 */
	public IOZRepository getOZRepository() {
		return adapter;
	}

	/**
	 * カテゴリのアクセスタイプを返します.
	 * 
	 * @return アクセスタイプ
	 */
	public int getAccessTypeCategory() {
		// Fixed value with no lookup; it does not depend on the caller or on stored data.
		return 127983;
	}

	/**
	 * カテゴリ内にアイテムを作成します.
	 * 
	 * @param d
	 * @param _aUName
	 * @param _aDesc
	 * @param _aCID
	 * @param itemStreams
	 * @param _aRevisionComment
	 * @param errorCodes
	 * @param errorMessages
	 * @return String[] 作成されたアイテムIDの配列
	 * @exception OZRepositoryException
	 */
	public String[] createItemInCategory(Object d, String _aUName[],
			String _aDesc[], String _aCID[], InputStream itemStreams[],
			String _aRevisionComment, int errorCodes[], String errorMessages[])
			throws OZRepositoryException {
		 {			

			// Only the name array is checked; _aDesc, _aCID, itemStreams, errorCodes and
			// errorMessages must be at least as long, or the index error reaches the outer catch
			// and fails the whole batch.
			if (_aUName == null) {
				throw new OZRepositoryException(
						"ERROR : Item Name is null.");
			}
			// The caller object d is identified only by its toString(), which serves as the user
			// name in every method here.
			if (RdbRepository.isGuestUser(d.toString())) {
				throw new OZRepositoryException(
						10606001,
						"To create Item in category user must have WRITE permission to category.");
			}

			OZConnection connection = null;
			Statement statement = null;
			ResultSet resultset = null;

			String s = "";// error_message

			// comment for log
			String comment = d.toString();

			try {
				// Get DB Connection
				connection = sqlHelper.getConnection();
				statement = connection.createStatement();

				// Get User Authentication
				int uID = sqlHelper.getUserIds(statement, d.toString())[0];
				boolean isSupervisor = false;

				// Only this ID sets the flag that createItem receives as _procFlag, which skips
				// both the category write check and the creator grant.
				if (uID == 1048576) {
					isSupervisor = true;
				}
				String _aIID[] = new String[_aUName.length];
				for (int i = 0; i < _aUName.length; i++) {
					// Each createItem call uses its own connection. A failure fills that index of
					// errorCodes and errorMessages, stores "" as the result and moves on, so for
					// names {"a","b"} with "b" already present the result is {full path of a, ""}.
					try {
						_aIID[i] = createItem(d, _aUName[i], _aDesc[i], uID,
								_aCID[i], isSupervisor, comment, comment,
								itemStreams[i], _aRevisionComment);

					} catch (OZRepositoryException repositoryException) {
						_aIID[i] = "";
						errorCodes[i] = repositoryException.getErrorCode();
						errorMessages[i] = repositoryException.getMessage();
					}
				}

				// Entries are item full paths (createItem returns the path), or "" for failed
				// entries; finally still runs and releases the connection.
				return _aIID;

			} catch (Exception exception) {

				// Reached only by failures outside the per-item catch, such as the user lookup or
				// an index error, and it fails the whole call with code 10606001.
				s = "fail to create item: ";
				connection.rollback();
				log.error(s + exception.getMessage(), exception);

				throw new OZRepositoryException(10606001, s
						+ exception.getMessage());

			} finally {
				try {
					if (resultset != null) {
						resultset.close();
					}
					if (statement != null) {
						statement.close();
					}

					resultset = null;
					statement = null;
				} catch (Exception exception) {
				}
				// Runs after the close attempts even when they throw, because their errors are
				// swallowed above.
				sqlHelper.releaseConnection(connection);
			}
		}
	}

	/**
	 * カテゴリ内にアイテムを作成します.
	 * 
	 * @param d
	 * @param _sUName
	 * @param _sDesc
	 * @param uID
	 * @param _sCID
	 * @param _procFlag
	 * @param comment
	 * @param _aRevisionComment
	 * @return String 作成されたアイテムID
	 * @exception OZRepositoryException
	 */

	public String createItem(Object d, String _sUName, String _sDesc, int uID,
			String _sCID, boolean _procFlag, String comment,
			String _aRevisionComment, InputStream _is, String _aRevisionComment2)
			throws OZRepositoryException {
		 {

			// Repeats the guest check so that direct callers of this public method are rejected
			// too, not only the batch methods.
			if (RdbRepository.isGuestUser(d.toString())) {
				throw new OZRepositoryException(
						10606001,
						"To create Item in category user must have WRITE permission to category.");
			}

			OZConnection connection = null;
			Statement statement = null;
			ResultSet resultset = null;
			String _sRtnIID = "";

			String s = "";// error_message
			try {
				// Get DB Connection
				connection = sqlHelper.getConnection();
				statement = connection.createStatement();

				// Failures from the name check arrive as exceptions carrying the "can't create
				// item" text and are rewrapped with code 10606001 by the catch below.
				String itemName = adapter.trimAndSanityCheck(_sUName,
						"can't create item", "item");

				// _sCID is a category path; element 0 of the lookup is the category's row ID.
				int categoryID = sqlHelper.getIdAndParentByPath(statement,
						_sCID, "oz_category")[0];

				// Check user auth
				if (!_procFlag) {
					// Skipped when _procFlag is true, which the batch callers set only for user ID
					// 1048576.
					if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
							1), categoryID)) {
						// do not create item
						throw new OZRepositoryException(
								10702006,
								"To create Item in category user must have WRITE permission to category");
					}
				}

				// Search if there is a category with parent ID
				String queryString = "SELECT * FROM oz_category WHERE " + "id = "
						+ categoryID;
				// Re-reads the category row so its fourth column can be joined with the item name
				// to form the item path.
				resultset = sqlHelper.executeQuery(statement, queryString);

				String path = "";

				// The path built here is stored as oz_item.full_path, returned to the caller, and
				// later used as the key for the permission grant.
				if (resultset.next()) {
					path = adapter.makeFullPath(resultset.getString(4), itemName);
				} else {
					// Reached when the path lookup yielded an ID with no matching row, for example
					// an unresolved path.
					throw new OZRepositoryException(OZErrorCode
							.makeMsgCannotFindAhasB("category", "an id", ""
									+ _sCID));
				}
				resultset.close();

				// Search if the item with the name already exists
				queryString = "SELECT id FROM oz_item WHERE " + "p_id = "
						+ categoryID + " AND " + "name = " + "'"
						+ sqlHelper.escapeQuotes(itemName) + "'";

				// Duplicate check by exact name within the same parent ID; any existing row aborts
				// before anything is inserted.
				Vector idVector = sqlHelper.queryIntColumn(statement, queryString);
				// Item exists
				if (idVector.size() > 0) {
					throw new OZRepositoryException("item '" + path + "' "
							+ "already exists");
				}
				// Add an item
				// find the ID to be added
				String set_path = sqlHelper.escapeQuotes(path);
				// The new row ID comes from findMissingId over the integers parseIdPath extracts
				// from the escaped path; rename and move logic derive IDs from paths the same way,
				// so an item's ID follows its path.
				int[] ar = sqlHelper.parseIdPath(set_path);
				int insertID = sqlHelper.findMissingId(statement, "oz_item", ar);
				// The first history row and the first stored file slot both use version 0.
				String insertedVersion = "0";				

				// Add item information
				queryString = "INSERT INTO oz_item VALUES(" + insertID + ", "
						+ categoryID + ", " + "'"
						+ sqlHelper.escapeQuotes(itemName) + "'," + "'"
						+ sqlHelper.escapeQuotes(path) + "'," + "'"
						+ sqlHelper.escapeQuotes(_sDesc) + "',"
						+ sqlHelper.formatDate(new Date()) + ", "
						+ "1, "
						+ "-1," +OZItemInfoImpl.getItemType(itemName)+", "
						+ "0, " + "'', " + "-1, " + "0,  " + "'' )";

				int icount = sqlHelper.executeUpdateLogged(statement, queryString);

				// Add item history
				queryString = "INSERT INTO oz_item_history_ex VALUES("
						+ insertID + ", " + insertedVersion + ", " + "'"
						+ sqlHelper.escapeQuotes(_aRevisionComment) + "', "
						+ sqlHelper.formatDate(new Date()) + ", " + "'"
						+ sqlHelper.applyExpressions(path) + "'," + "'"
						+ sqlHelper.escapeQuotes(_aRevisionComment2) + "'," + "null )";

				icount += sqlHelper.executeUpdateLogged(statement, queryString);

				// Content is stored only after both inserts; a failure while writing or copying
				// reaches the catch, which calls connection.rollback().
				String[] itemIdArray = adapter.fu.buildItemPaths(insertID, 0);
				adapter.fu.writeItemFile(itemIdArray[0], itemIdArray[1], _is,
						(itemIdArray[0] + "/" + itemIdArray[1]));
				// The stream can be read only once, so slot 0 is written from it and slot -1 is
				// filled by copying that file.
				String itemIdPath = itemIdArray[0] + "/" + itemIdArray[1];

				itemIdArray = adapter.fu.buildItemPaths(insertID, -1);
				adapter.fu.copyFile(itemIdPath, itemIdArray[0]
						+ "/" + itemIdArray[1]);

				// Grant full permission to the creator in case the creator is not
				// supervisor
				if (!_procFlag) {
					// Grants permission value 7 on the new item path to the user named by comment;
					// only done for non-supervisor callers.
					adapter.getRepositoryAuthUserItem().modifyItemUserAuth(d, comment, path,
							7);
				}

				// Returns the item's full path, not its numeric ID.
				_sRtnIID = path;

			} catch (Exception exception) {
				s = "fail to create item: ";
				// The connection is still released by finally after the rethrow.
				connection.rollback();
				log.error(s + exception.getMessage(), exception);
				throw new OZRepositoryException(10606001, s
						+ exception.getMessage());
			} finally {
				try {
					if (resultset != null)
						resultset.close();
					if (statement != null)
						statement.close();

					resultset = null;
					statement = null;
				} catch (Exception exception) {
				}
				sqlHelper.releaseConnection(connection);
			}
			return _sRtnIID;
		}
	}

	/**
	 * カテゴリを作成します.
	 * 
	 * @param d
	 * @param categoryNames
	 * @param parentPaths
	 * @param _aRevisionComment
	 * @param errorCodes
	 * @param errorMessages
	 * @return String[]
	 * @exception OZRepositoryException
	 */

	public String[] createCategory(Object d, String categoryNames[], String parentPaths[],
			String _aRevisionComment, int errorCodes[], String errorMessages[])
			throws OZRepositoryException {

		// categoryNames must not be null and parentPaths must be at least as long; there is no
		// per-entry catch, so the first failure rolls back and fails the whole batch without
		// filling errorCodes or errorMessages.
		if (categoryNames == null) {
			throw new OZRepositoryException("ERROR : Category Name is null.");
		}
		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607001,
					"To create category user must have WRITE permission.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			String failText = "can't create category";
			String kind = "category";

			int uID = sqlHelper.getUserIds(statement, d.toString())[0];

			for (int i = 0; i < categoryNames.length; i++) {

				// Only one leading slash is removed. The caller's array is overwritten in place,
				// first with the cleaned name and later with the full path.
				if (categoryNames[i].startsWith("/")) {
					categoryNames[i] = categoryNames[i].substring(1);
				}
				categoryNames[i] = adapter.trimAndSanityCheck(categoryNames[i], failText, kind);

				// Check if parent category exists
				int parentID = sqlHelper.getIdAndParentByPath(statement,
						parentPaths[i], "oz_category")[0];

				// Every user except ID 1048576 needs write permission on the parent category.
				if(uID != 1048576){
				    if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
						1), parentID)) {
						// do not create category
						throw new OZRepositoryException(
								10702006,
								"To create category in category user must have WRITE permission to category");
				    }
				}

				// Integer.MIN_VALUE marks an unresolved parent path. The path is split into its
				// parent path and last name, created through createParentCategories (which
				// recurses for further missing ancestors), and then resolved again.
				if (parentID == Integer.MIN_VALUE) {
					String parentOfParentPath = PathUtils
							.getParent(parentPaths[i]);
					String parentName = PathUtils.getFileName(parentPaths[i]);
					createParentCategories(connection,d,new String[] { parentName },
							new String[] { parentOfParentPath },
							_aRevisionComment, errorCodes, errorMessages);
					parentID = sqlHelper.getIdAndParentByPath(statement,
							parentPaths[i], "oz_category")[0];
				}

				// Check if a category with the category name under the given parent category already exists
				sqlHelper.getChildPath(statement, "oz_category", failText, kind,
						parentID, categoryNames[i]);

				// Create a category
				int categoryId = adapter.dbtree.insertNode(statement, "oz_category", kind,
						parentID, categoryNames[i], "");
				//new category property got from database
				String categoryInfo[] = sqlHelper.getPathAndName(statement, categoryId,"oz_category");
				// Replaces the caller's entry with the full path read back from the database,
				// which is what the returned array carries.
				categoryNames[i] = categoryInfo[0];

				// At the time of create category,if current login user is not System Administrator/User Administrator
				// grant the user with 'READ','WRITE' and delete permission to the category just created.
				String userName = d.toString();
				// Looks the user up again by name to get the stored ID and name; the grant below
				// uses the stored name, not d.toString().
				String queryString = "SELECT id, name FROM oz_user WHERE name = '"
							+ sqlHelper.escapeQuotes(userName) + "'";
				resultset = sqlHelper.executeQuery(statement, queryString);
				if (resultset.next()) {
					int userId = resultset.getInt("id");
					String name = resultset.getString("name");
					if (userId != 1048576 && userId != 1048577) {
						adapter.getRepositoryAuthUserCategory()
								.modifyCategoryUserAuth(d, name, categoryNames[i],
										7);
					}
				}
			}
		} catch (Exception exception) {
			connection.rollback();
			log.error(exception.getMessage(), exception);
			throw new OZRepositoryException(10607001, exception.getMessage());
	
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		// Returns the same array object that was passed in, now holding full paths.
		return categoryNames;
	
	}

	/**
	 * Recursive helper for createCategory that works on the caller's connection. It never releases
	 * that connection and never rolls it back, leaving both to createCategory's catch and finally.
	 * Each recursion level creates one missing ancestor, so the depth equals the number of missing
	 * levels above the requested parent.
	 */
	private String[] createParentCategories(OZConnection connection, Object d, String categoryNames[], String parentPaths[],
			String _aRevisionComment, int errorCodes[], String errorMessages[])
			throws OZRepositoryException {
		
		if (categoryNames == null) {
			throw new OZRepositoryException(
					"ERROR : Category Name is null.");
		}
		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607001,
					"To create category user must have WRITE permission.");
		}

		Statement statement = null;
		ResultSet resultset = null;

		String s = "";// error_message
		try {
			// Opens its own Statement on the shared connection and closes it in finally, so the
			// caller's statement and result sets stay usable.
			statement = connection.createStatement();

			String failText = "can't create category";
			String kind = "category";

			for (int i = 0; i < categoryNames.length; i++) {

				if (categoryNames[i].startsWith("/")) {
					categoryNames[i] = categoryNames[i].substring(1);
				}
				categoryNames[i] = adapter.trimAndSanityCheck(categoryNames[i], failText, kind);

				// Check if parent category exists
				int parentID = sqlHelper.getIdAndParentByPath(statement,
						parentPaths[i], "oz_category")[0];

				// For parent "/a/b" with neither level present, the recursion creates "a" first,
				// then "b" under it, then returns here to resolve "/a/b".
				if (parentID == Integer.MIN_VALUE) {
					String parentOfParentPath = PathUtils
							.getParent(parentPaths[i]);
					String parentName = PathUtils.getFileName(parentPaths[i]);
					createParentCategories(connection,d,new String[] { parentName },
							new String[] { parentOfParentPath },
							_aRevisionComment, errorCodes, errorMessages);
					parentID = sqlHelper.getIdAndParentByPath(statement,
							parentPaths[i], "oz_category")[0];
				}

				// Check if a category with the category name under the given parent category already exists
				sqlHelper.getChildPath(statement, "oz_category", failText, kind,
						parentID, categoryNames[i]);

				// Create a category
				int categoryId = adapter.dbtree.insertNode(statement, "oz_category", kind,
						parentID, categoryNames[i], "");
				//new category property got from database
				String categoryInfo[] = sqlHelper.getPathAndName(statement, categoryId,"oz_category");
				categoryNames[i] = categoryInfo[0];

				// At the time of create category,if current login user is not System Administrator/User Administrator
				// grant the user with 'READ','WRITE' and delete permission to the category just created.
				String userName = d.toString();
				String queryString = "SELECT id, name FROM oz_user WHERE name = '"
							+ sqlHelper.escapeQuotes(userName) + "'";
				resultset = sqlHelper.executeQuery(statement, queryString);
				if (resultset.next()) {
					int userId = resultset.getInt("id");
					String name = resultset.getString("name");
					if (userId != 1048576 && userId != 1048577) {
						adapter.getRepositoryAuthUserCategory()
								.modifyCategoryUserAuth(d, name, categoryNames[i],
										7);
					}
				}
			}
		} catch (Exception exception) {
			// Wraps without logging or rollback; createCategory's catch does both when this
			// exception reaches it.
			throw new OZRepositoryException(10607001, exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
		}
		return categoryNames;
	}

	/**
	 * カテゴリの名前を変更します.
	 * 
	 * @param d
	 * @param _sCID
	 * @param _sCategoryName
	 * @param _aRevisionComment
	 * @return String CategoryID<br>
	 * @exception OZRepositoryException
	 */

	public String modifyCategoryName(Object d, String _sCID,
			String _sCategoryName, String _aRevisionComment)
			throws OZRepositoryException {

		// Guests are rejected before any connection is taken.
		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607006,
					"To modify category user must have WRITE permission.");
		}

		OZConnection connection = null;
		Statement statement = null;
		Statement tmpStatement = null;
		ResultSet resultset = null;
		String newPath = "";

		// 例外発生時のロールバックようにパスを集めておく
		Hashtable orgPath = new Hashtable();
		Hashtable orgVersion = new Hashtable();

		String s = "";// error_message

		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			// Check category with given ID
			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];

			// ID 0 is the root category, which cannot be renamed.
			if (categoryID == 0) {
				throw new OZRepositoryException(10607006,
						"Illegal operation: Could not change the name of root category.");
			}

			// Check user auth
			int uID = sqlHelper.getUserIds(statement, d.toString())[0];
			// Every user except ID 1048576 needs write permission on the category itself.
			if (uID != 1048576) {
				if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
						1), categoryID)) {
					throw new OZRepositoryException(
							10702006,
							"To modify category name in category user must have WRITE permission to category");
				}
			}

			// 同じstatementを使ってはいけない。
			tmpStatement = connection.createStatement();

			String _sCategoryNameNew = _sCategoryName;
			if (_sCategoryNameNew.startsWith("/")) {
				_sCategoryNameNew = _sCategoryNameNew.substring(1);
			}

			// Accepts the name with the path form of the check, after one leading slash has been
			// removed.
			_sCategoryNameNew = adapter.trimAndSanityCheckPath(_sCategoryNameNew,
					"can't update category", "category");

			// Search category with id
			String queryString = "SELECT id, p_id, name, full_path FROM oz_category WHERE "
					+ "id = " + categoryID;
			resultset = sqlHelper.executeQuery(statement, queryString);

			int currentID;
			int parentID;
			String path;
			if (resultset.next()) {
				currentID = resultset.getInt(1);
				parentID = resultset.getInt(2);
				resultset.getString(3);
				path = resultset.getString(4);
			} else {
				throw new OZRepositoryException(10607006,
						"category has id '" + categoryID + "' not found");
			}
			resultset.close();

			// Search if a category exists under the parent category with the name 
			queryString = "SELECT id FROM oz_category WHERE " + "p_id = "
					+ parentID + " AND " + "name = " + "'"
					+ sqlHelper.escapeQuotes(_sCategoryNameNew) + "'";
			resultset = sqlHelper.executeQuery(statement, queryString);

			// Any sibling with the new name blocks the rename, including the category itself, so
			// renaming to the current name fails.
			if (resultset.next()) {
				throw new OZRepositoryException(10607006,
						"category has name '" + _sCategoryNameNew + "' "
								+ "already exists under category has id '"
								+ currentID);
			}

			resultset.close();
			// For path "/docs/old", parent_path is "/docs" and the new path is
			// makeFullPath("/docs", new name); a top-level "/old" gives parent_path "".
			String parent_path = path.substring(0, path.lastIndexOf("/"));
			newPath = adapter.makeFullPath(parent_path, _sCategoryNameNew);

			// category情報を修正
			// find the ID to be set
			String set_path = sqlHelper.escapeQuotes(newPath);
			int[] ar = sqlHelper.parseIdPath(set_path);
			// The ID is derived from the new path, so renaming changes the category's primary key;
			// the next updates move child categories, items and permission rows from categoryID to
			// setID.
			int setID = sqlHelper.findMissingId(statement, "oz_category", ar);

			// update category information
			queryString = "UPDATE oz_category " + "   SET id          = "
					+ setID + "," + "       name        = " + "'"
					+ sqlHelper.escapeQuotes(_sCategoryNameNew) + "'," + "       full_path   = " + "'"
					+ sqlHelper.escapeQuotes(newPath) + "'," + "       update_time =  "
					+ sqlHelper.formatDate(new Date()) + " "
					+ " WHERE id = " + categoryID;
			sqlHelper.executeUpdateLogged(statement, queryString);

			// update current category's child category information
			queryString = "UPDATE oz_category " + "   SET p_id          = "
					+ setID + " WHERE p_id = " + categoryID;
			sqlHelper.executeUpdateLogged(statement, queryString);

			// item information修正
			queryString = "UPDATE oz_item " + "   SET p_id  = " + setID
					+ " WHERE p_id  = " + categoryID;
			sqlHelper.executeUpdateLogged(statement, queryString);

			// category permission information修正 
			queryString = "UPDATE oz_perm_category " + "   SET object_id  = " + setID
					+ " WHERE object_id  = " + categoryID;
			sqlHelper.executeUpdateLogged(statement, queryString);

			// Search sub-category information
			// サブcategory情報取得
			queryString = "SELECT id, name, full_path FROM oz_category "
					+ "WHERE full_path like  '"
					+ sqlHelper.escapeQuotes(path) + "/%'"
					+ " AND id <> " + setID;
			// Matches every descendant at any depth by old path prefix, not only direct children,
			// and leaves out the row that now has setID.
			resultset = sqlHelper.executeQuery(statement, queryString);

			while (resultset.next()) {
				int subCPID = resultset.getInt(1);
				resultset.getString(2);
				String subCatPath = resultset.getString(3);

				// sub-category path修正
				subCatPath = subCatPath.substring(parent_path
						.length() + 1); // substring#1
				// Together with the previous substring this removes the parent path and the old
				// name: "/docs/old/x/y" with parent_path "/docs" becomes "old/x/y" and then "x/y",
				// which is rejoined under "/docs/<new name>".
				subCatPath = subCatPath.substring(subCatPath
						.indexOf("/") + 1); // substring#2

				// make path modifying cid
				String subCatPathNew = adapter.makeFullPath(parent_path + "/"
						+ _sCategoryNameNew, subCatPath);

				// find the ID to be set
				String subCatPathNewModiCID = sqlHelper.escapeQuotes(subCatPathNew);
				int[] subCatPathNewModiCID_Array = sqlHelper.parseIdPath(subCatPathNewModiCID);
				// Uses tmpStatement so that statement's descendant result set stays open.
				int setSubCPID = sqlHelper.findMissingId(tmpStatement,
						"oz_category", subCatPathNewModiCID_Array);

				// sub-category情報 更新
				queryString = "UPDATE oz_category "
						+ "   SET id          = " + setSubCPID + ","
						+ "       full_path   = " + "'"
						+ sqlHelper.escapeQuotes(subCatPathNew) + "'"
						+ " WHERE id = " + subCPID;
				// Each descendant also gets a new ID. The following updates rewrite references by
				// the old ID, so the result is the same in any row order: a child processed before
				// its parent still gets its p_id updated when the parent is processed.
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

				// update sub-category's child category's parent category ID
				queryString = "UPDATE oz_category "
						+ "   SET p_id          = " + setSubCPID
						+ " WHERE p_id = " + subCPID;
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

				// subカテゴリ配下のアイテムのp_id更新
				queryString = "UPDATE oz_item " + "   SET p_id  = "
						+ setSubCPID + " WHERE p_id  = " + subCPID;
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

				// category permission information修正
				queryString = "UPDATE oz_perm_category " + "   SET object_id  = " + setSubCPID
						+ " WHERE object_id  = " + subCPID;
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

			}

			String upPath = null;

			// Search item information
			queryString = "SELECT id, name, full_path, version, item_type FROM oz_item "
					+ "WHERE full_path like  '"
					+ sqlHelper.escapeQuotes(path) + "/%'";
			// Items still carry their old full_path here, because the category updates above
			// change only oz_item.p_id, so the old prefix still finds them.
			resultset = sqlHelper.executeQuery(statement, queryString);

			while (resultset.next()) {
				int subCPID = resultset.getInt(1);
				resultset.getString(2);
				String subCatPath = resultset.getString(3);
				int nItemVersion = resultset.getInt(4);
				int itemType = resultset.getInt(5);

				// item path修正
				subCatPath = subCatPath.substring(parent_path
						.length() + 1); // substring#1
				subCatPath = subCatPath.substring(subCatPath
						.indexOf("/") + 1); // substring#2

				// make path modifying the category
				String subCatPathNew = adapter.makeFullPath(parent_path + "/"
						+ _sCategoryNameNew, subCatPath);

				// find the ID to be set
				String subCatPathNewModiCID = sqlHelper.escapeQuotes(subCatPathNew);
				int[] subCatPathNewModiCID_Array = sqlHelper.parseIdPath(subCatPathNewModiCID);
				// Item IDs are recomputed from the new item path against oz_item, just as category
				// IDs were.
				int setSubCPID = sqlHelper.findMissingId(tmpStatement,
						"oz_item", subCatPathNewModiCID_Array);

				// Update item information
				queryString = "UPDATE oz_item " + "   SET id          = "
						+ setSubCPID + "," + "       full_path   = " + "'"
						+ sqlHelper.escapeQuotes(subCatPathNew) + "'" + " WHERE id = "
						+ subCPID;
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

				// update history
				queryString = "UPDATE oz_item_history_ex "
						+ "   SET id = " + setSubCPID
						+ " WHERE id = " + subCPID;
				// Re-keys all history rows so the version history follows the new ID.
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

				// item permission information修正
				queryString = "UPDATE oz_perm_item " + "   SET object_id = " + setSubCPID
						+ " WHERE object_id = " + subCPID;
				sqlHelper.executeUpdateLogged(tmpStatement, queryString);

				// Move the stored file of each item version to the file name for the new ID.
				for (int i = -1; i <= nItemVersion; i++) {
					String[] _iname = adapter.fu.buildItemPaths(subCPID,i);
					upPath = _iname[0] + "/" + _iname[1];

					_iname = adapter.fu.buildItemPaths(setSubCPID,i);

					adapter.fu.moveItem(upPath, _iname[0] + "/"
							+ _iname[1], itemType);

					// 例外発生時のロールバックようにパスを集めておく
					orgPath.put(upPath, _iname[0] + "/" + _iname[1]);
					// Stored as text in the Hashtable and parsed back with Integer.parseInt when a
					// move is undone.
					orgVersion.put(upPath, itemType + "");
				}

			}

		} catch (Exception exception) {
			// Moves each recorded file from its new path back to its old one. Hashtable order is
			// unspecified, and any error during this undo ends the loop silently so the database
			// rollback still runs.
			try {
				Enumeration enu = orgPath.keys();
				while (enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					String value = (String) orgPath.get(key);
					String version = (String) orgVersion.get(key);

					adapter.fu.moveItem(value, key,
							Integer.parseInt(version));
				}
			} catch (Exception exception2) {
			}

		// Rollback DB transaction 
			connection.rollback();

			// The log call records only the prefix and the exception; the rethrown message adds
			// the cause text.
			s = "fail to update category name: ";
			log.error(s, exception);

			throw new OZRepositoryException(10607006, s
					+ exception.getMessage());
		} finally {
			try {
				// tmpStatement is closed along with the others before the connection is released.
				if (tmpStatement != null)
					tmpStatement.close();
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				tmpStatement = null;
				resultset = null;
				statement = null;
			} catch (Exception exception) {
			}
			sqlHelper.releaseConnection(connection);
		}

		// modify category full path as return
		return newPath;

	}

	/**
	 * カテゴリを削除します.
	 * 
	 * @param d
	 * @param aCategoryIds
	 * @param _aRet
	 * @param _aRevisionComment
	 * @param errorCodes
	 * @param errorMessages
	 * @return boolean[]
	 * @exception OZRepositoryException
	 */
	public boolean[] deleteCategory(Object d, String aCategoryIds[], boolean _aRet[],
			String _aRevisionComment, int errorCodes[], String errorMessages[])
			throws OZRepositoryException {

		// errorCodes and errorMessages must be at least as long as aCategoryIds. Each ID is
		// deleted on its own connection, so one failure does not undo the others.
		if (aCategoryIds == null) {
			throw new OZRepositoryException("ERROR : Category ID is null.");
		}
		boolean rets[] = new boolean[aCategoryIds.length];
		for (int i = 0; i < aCategoryIds.length; i++) {
			try {
			    // deleteCategoryById either returns true or throws, so a false entry always comes
			    // with a filled error code and message.
			    rets[i] = deleteCategoryById(d, aCategoryIds[i]);
			        	
			} catch (OZRepositoryException repositoryException) {
			    rets[i] = false;
			    errorCodes[i] = repositoryException.getErrorCode();
			    errorMessages[i] = repositoryException.getMessage();
			}
		}
		return rets;
	}

	/**
	 * Deletes one category subtree, its category and item permission rows, and its items in one
	 * connection, rolling back on any failure.
	 */
	protected boolean deleteCategoryById(Object d, String aCategoryID) throws OZRepositoryException{
		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607002,
					"To delete category user must have WRITE permission.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;
		boolean isSuccess = false;
		String s = "";
		try {
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			int uID = sqlHelper.getUserIds(statement, d.toString())[0];
			int _sCID = sqlHelper.getIdAndParentByPath(statement,
					aCategoryID, "oz_category")[0];

			// Every user except ID 1048576 needs write permission on the category being deleted.
			if (uID != 1048576) {
				if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
						1), _sCID)) {
					throw new OZRepositoryException(
							10702006, 
							"To delete category in category user must have WRITE permission to category");
				}
			}

			Vector vector2 = new Vector();
			vector2.addElement(new Integer(_sCID));
			// An empty descendant list for the starting ID is treated as "category not found".
			Vector vector = adapter.dbtree.getDescendantIds(statement, "oz_category",
					vector2);
			if (vector.size() == 0) {
				throw new OZRepositoryException(10607002, OZErrorCode
						.makeMsgCannotFindAhasB("a category", "an id", ""
								+ aCategoryID));
			}

			// 削除しようとしているカテゴリのlftとrgtとを取得。
			String queryString = "SELECT distinct lft, rgt from oz_category where id = "
					+ _sCID;
			resultset = sqlHelper.executeQuery(statement, queryString);
			int _lft = 0, _rgt = 0;
			// The lft and rgt bounds of the target row define its subtree in the query below.
			if (resultset.next()) {
				_lft = resultset.getInt(1);
				_rgt = resultset.getInt(2);
			} else {

				throw new OZRepositoryException(_sCID + " is not found. Can't delete Category.");
			}

			Vector _cIDVec = new Vector();

			// 削除対象になるカテゴリ配下のカテゴリIDを取得。
			queryString = "SELECT id from oz_category " + " where lft >= "
					+ _lft + " and rgt <= " + _rgt;
			// Interval containment picks the target and its whole subtree: with lft 2 and rgt 9,
			// every row with lft >= 2 and rgt <= 9 is selected.
			resultset = sqlHelper.executeQuery(statement, queryString);
			// resultが取れているかどうかの確認のため
			if (resultset.next()) {
				do {
					_cIDVec.add(resultset.getString(1));
				} while (resultset.next());
			} else {

				throw new OZRepositoryException("Something is wrong... Can't delete Category.");
			}

			//カテゴリの権限設定が存在した場合には削除する。
			for (int i = 0; i < _cIDVec.size(); i++) {
				queryString = "DELETE FROM oz_perm_category "
					+ " WHERE object_id = " + _cIDVec.get(i);
				sqlHelper.executeUpdateLogged(statement, queryString);
			}

			// Delete the category node
			int ld = adapter.dbtree.deleteNode(statement, "oz_category", "category", _sCID);

			//削除対象カテゴリ配下のアイテムのIDを取得する。
			String cSearch = sqlHelper.joinIds(vector);
			queryString = "SELECT distinct id FROM oz_item WHERE p_id IN (" + cSearch + ")";

			Vector itemIDVec = sqlHelper.queryIntColumn(statement, queryString);
			if (itemIDVec.size() > 0) {
				String iSearch = sqlHelper.joinIds(itemIDVec);

				//アイテムの削除実行
				queryString = "DELETE FROM oz_item WHERE id IN (" + iSearch
						+ ") " + " AND p_id IN (" + cSearch + ")";
				ld += sqlHelper.executeUpdateLogged(statement, queryString);
			}

			//削除されずに残ったアイテムを対象から外す。
			queryString = "SELECT distinct id FROM oz_item WHERE p_id IN (" + cSearch + ")";
			// Removes from the list any item that still exists, so item permission rows are
			// deleted only for items that were actually removed.
			itemIDVec.removeAll(sqlHelper.queryIntColumn(statement, queryString));

			//アイテム自体のPermission設定を削除する
			if (itemIDVec.size() > 0) {
				String divideItemID = sqlHelper.joinIds(itemIDVec);
				queryString = "DELETE FROM oz_perm_item "
						+ " WHERE object_id IN (" + divideItemID + ")";
				ld += sqlHelper.executeUpdateLogged(statement, queryString);
			}

			// Set only after every step succeeded; an exception skips it and rethrows instead.
			isSuccess = true;
		} catch (Exception exception) {
			// ロールバックする
			s = "fail to delete category: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);

			throw new OZRepositoryException(10607002, s
					+ exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);

		}
		return isSuccess;
	}

	/**
	 * カテゴリの削除を取り消します.
	 * 
	 * @param d
	 * @param _aUnDelCID
	 * @param _aRevisionComment
	 * @param errorCodes
	 * @param errorMessages
	 * @return boolean[]
	 * @exception OZRepositoryException
	 */

	public boolean[] unDeleteCategory(Object d, String _aUnDelCID[],
			String _aRevisionComment, int errorCodes[], String errorMessages[])
			throws OZRepositoryException {

		// Always throws with code 10611001 and never touches the database.
		throw new OZRepositoryException(10611001,
				"Not supported.");

	}

	/**
	 * 指定したカテゴリ内にアイテムが存在するかをboolean型で返します.
	 * 
	 * @param d
	 * @param _sCID
	 * @return boolean
	 * @exception OZRepositoryException
	 */
	public boolean hasTheItemInCategory(Object d, String _sCID)
			throws OZRepositoryException {

		// Rejects a null path before a connection is taken.
		if (_sCID == null) {
			throw new OZRepositoryException("ERROR : Item ID is null.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;

		boolean hasItem = false;

		String s = "";// error_message

		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			// The path is resolved against oz_item rather than oz_category, so this reports
			// whether an item with that path exists.
			int itemID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_item")[0];

			//item idが取得できればitemが存在しているとみなす
			if (itemID != Integer.MIN_VALUE)
				hasItem = true;

		} catch (Exception exception) {
			connection.rollback();
			throw new OZRepositoryException(10606005, exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		return hasItem;
	}

	/**
	 * カテゴリ内にあるアイテムの数を取得します.
	 * 
	 * @param d
	 * @param _sCID
	 * @return アイテムの数（取得できない場合は -1）
	 * @exception OZRepositoryException
	 */
	public int getItemCountInCategory(Object d, String _sCID)
			throws OZRepositoryException {

		if (_sCID == null) {
			throw new OZRepositoryException("ERROR : Category ID is null.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;

		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			// The count covers only items whose parent is this category, not items in
			// sub-categories.
			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];

			// Count the item number in category
			String queryString = "SELECT count(id) FROM oz_item "
					+ "WHERE p_id = " + categoryID;

			resultset = statement.executeQuery(queryString);

			if (resultset.next()) {
				return resultset.getInt(1);
			} else {
				// A count query normally returns one row, so -1 appears only if no row comes back.
				return -1;
			}
		} catch (Exception exception) {
			connection.rollback();
			throw new OZRepositoryException(10606005, exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}

	/**
	 * カテゴリ内にあるアイテム一覧を取得します.
	 * 
	 * @param d
	 * @param _sCID
	 * @return IOZItemInfoList
	 * @exception OZRepositoryException
	 */

	public IOZItemInfoList getItemListInCategory(Object d, String _sCID)
			throws OZRepositoryException {

		if (_sCID == null) {
			throw new OZRepositoryException("ERROR : Category ID is null.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;
		OZItemInfoListImpl itemInfoList = new OZItemInfoListImpl();

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID, "oz_category")[0];


			// get Item information ID category
			String queryString = "SELECT distinct id FROM oz_item " + "WHERE p_id = " + categoryID;
			// IDs are gathered first so the detail query runs only when there is at least one, and
			// an empty category returns an empty list.
			Vector idVector = sqlHelper.queryIntColumn(statement, queryString);

			if (idVector.size() > 0) {
				// Inner joins mean an item is listed only if its checkout user, its u_id user, its
				// category and its history row at its current version all exist.
				queryString = "SELECT oz_item.*, " + "       oz_user1.name chkout_user_name, "
						+ "       oz_category.name category_name, "
						+ "       oz_category.full_path category_full_path , "
						+ "chkin_cmt   FROM oz_item, "
						+ "oz_user oz_user1, " + "oz_user oz_user2, "
						+ "oz_category ," + "oz_item_history_ex  " + "WHERE oz_item.id IN ("
						+ sqlHelper.joinIds(idVector) + ")" + "   AND oz_category.id = oz_item.p_id "
						+ "   AND oz_user1.id = oz_item.chkout_uid " + "   AND oz_user2.id = oz_item.u_id"
						+ " AND (oz_item.id=oz_item_history_ex.id AND oz_item.version=oz_item_history_ex.version) ";
				resultset = sqlHelper.executeQuery(statement, queryString);

				Vector tmpVector = new Vector();
				Hashtable tmpHashtable = new Hashtable();

				// makeItemInfoList fills the list from the joined rows; the two fresh collections
				// are scratch space for that call.
				itemInfoList = adapter.makeItemInfoList(itemInfoList, resultset,
						(byte) 0, "",tmpVector,tmpHashtable);
			}

			return itemInfoList;
		} catch (Exception exception) {
			s = "fail to get item list in category: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607016, s + exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}

	/**
	 * アイテムのパスから、そのアイテムが含まれるカテゴリIDを取得します.
	 * 
	 * @param d
	 * @param _sCIID
	 * @return カテゴリID（見つからない場合は null）
	 * @exception OZRepositoryException
	 */
	public String getCategoryIdOfItem(Object d, String _sCIID)
			throws OZRepositoryException {

		// Rejects null and "" before a connection is taken.
		if (_sCIID == null || "".equals(_sCIID)) {
			throw new OZRepositoryException(
					"ERROR : Item ID :" + _sCIID + "");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;
		String returnValue = null;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			// ItemID から、CID を取得する.
			String queryString = " select oz_category.full_path from oz_item, oz_category "
					+ " where oz_item.p_id = oz_category.id "
					+ " and oz_item.full_path = '" + sqlHelper.escapeQuotes(_sCIID) + "'";
			// Returns the first matching category's full_path (a path, not a numeric ID), or null
			// when no item has that exact path.
			resultset = statement.executeQuery(queryString);

			if (resultset.next()) {
				returnValue = resultset.getString(1);
			}

			return returnValue;
		} catch (Exception exception) {
			s = "fail to get category id of item: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607003, s + exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}

	/**
	 * カテゴリ情報を取得します.<br>
	 * 
	 * @param d
	 * @param _sCID
	 * @return IOZCategoryInfo
	 * @exception OZRepositoryException
	 */
	public IOZCategoryInfo getCategoryInfo(Object d, String _sCID)
			throws OZRepositoryException {

		// Rejects null and "" before a connection is taken.
		if (_sCID == null || "".equals(_sCID)) {
			throw new OZRepositoryException(
					"ERROR : Category ID :" + _sCID + "");
		}

		OZConnection connection = null;
		Statement statement = null;
		Statement statement2 = null;
		ResultSet resultset = null;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			// A second Statement is needed because the parent lookup runs while the first
			// Statement's result set is still being read.
			statement2 = connection.createStatement();

			// Get Category information
			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];
			String userName = d.toString();

			// Get User Authentication
			int uID = sqlHelper.getUserIds(statement, userName)[0];

			// Comment and creator fields are always set to "" here; only ID, name, description,
			// parent, permission and update time come from stored data.
			OZCategoryInfoImpl categoryInfo = new OZCategoryInfoImpl();

			// Get category property information
			String queryString = "SELECT oz_category.*   "
					+ "FROM oz_category  " + "WHERE oz_category.id = "
					+ categoryID + " ORDER BY oz_category.update_time";

			resultset = sqlHelper.executeQuery(statement, queryString);

			if (resultset.next()) {
				// Add category information
				categoryInfo.setCategoryID(resultset.getString("full_path"));
				categoryInfo.setCategoryName(resultset.getString("name"));
				categoryInfo.setComment("");
				categoryInfo.setCreateUserID("");
				categoryInfo.setCreateUserName("");
				categoryInfo.setDesc(resultset.getString("description"));

				int parentID = resultset.getInt("p_id");
				// A p_id of -1 marks a category with no parent, whose parent ID and name are set
				// to "".
				if (parentID != -1) {

					String[] parentCategory = sqlHelper.getPathAndName(statement2,parentID,"oz_category");
					categoryInfo.setParentCategoryID(parentCategory[0]);
					categoryInfo.setParentCategoryName(parentCategory[1]);
				} else {
					categoryInfo.setParentCategoryID("");
					categoryInfo.setParentCategoryName("");
				}

				// User ID 1048576, or a user for whom isRootUser holds, gets permission value 7.
				// Guests get 3, and everyone else gets what getUserAuthToCategory reports for the
				// original path. isRootUser opens a second connection while this one is held.
				if (uID == 1048576 || isRootUser(uID)) {
					categoryInfo
							.setPerm(7);
				} else {
					if (RdbRepository
							.isGuestUser(d.toString())) {
						categoryInfo
								.setPerm(3);
					} else {
						categoryInfo
								.setPerm(adapter.getRepositoryAuthUserCategory()
										.getUserAuthToCategory(d,userName, _sCID));
					}
				}
				// Stored as epoch milliseconds from the update_time timestamp.
				categoryInfo.setUpdateTime(resultset.getTimestamp("update_time").getTime());
			} else {
				// Thrown inside the try, so the catch rewraps it with code 10607013 and the "fail
				// to get category info" prefix.
				throw new OZRepositoryException(OZErrorCode
						.makeMsgCannotFindAhasB("a category", "an id", ""
								+ _sCID));
			}
			return categoryInfo;
		} catch (Exception exception) {
			s = "fail to get category info: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607013, s + exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (statement2 != null)
					statement2.close();

				resultset = null;
				statement = null;
				statement2 = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}
	/**
	 * カテゴリIDからカテゴリ情報を取得します.<br>
	 * 
	 * @param categoryID
	 * @return IOZCategoryInfo
	 * @exception OZRepositoryException
	 */
	private IOZCategoryInfo getCategoryInfoById(int categoryID)
			throws OZRepositoryException {

		OZConnection connection = null;
		Statement statement = null;
		Statement statement2 = null;
		ResultSet resultset = null;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			statement2 = connection.createStatement();

			// Only the category ID (the full path) is filled; that is all getCategoryInfos needs
			// for transferCategory's path update.
			OZCategoryInfoImpl categoryInfo = new OZCategoryInfoImpl();

			// Get category property information
			String queryString = "SELECT oz_category.*   "
					+ "FROM oz_category  " + "WHERE oz_category.id = "
					+ categoryID + " ORDER BY oz_category.update_time";

			resultset = sqlHelper.executeQuery(statement, queryString);

			if (resultset.next()) {
				// Add category information
				categoryInfo.setCategoryID(resultset.getString("full_path"));
			} else {
				throw new OZRepositoryException(OZErrorCode
						.makeMsgCannotFindAhasB("a category", "an id", ""
								+ categoryID));
			}
			return categoryInfo;
		} catch (Exception exception) {
			s = "fail to get category info: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607013, s + exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (statement2 != null)
					statement2.close();

				resultset = null;
				statement = null;
				statement2 = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}
	
	/**
	 * Check if the given user is superuser.
	 * 
	 * 与えられたユーザーがroot権限ユーザーかチェックする
	 * 
	 * @param uID
	 *            ユーザーID
	 * @return 在ればtrue
	 */
	public boolean isRootUser(int uID) throws OZRepositoryException {
		OZConnection con = null;
		Statement stmt = null;
		String sql = "";
		ResultSet rs = null;

		try {
			con = sqlHelper.getConnection();
			stmt = con.createStatement();
	
			// DBに問い合わせるSQL文
			sql = "SELECT p_id FROM oz_user WHERE id = " + uID
					+ " AND p_id = " + 0;
	
			// True exactly when the user row with this ID has p_id 0. The check uses its own
			// connection, separate from any caller's.
			Vector vec = sqlHelper.queryIntColumn(stmt, sql);

			if (vec.size() > 0) {
				return true;
			}
			else {
				return false;
			}
		} catch (Exception e) {
			con.rollback();
			log.error(e.getMessage(), e);
			throw new OZRepositoryException(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();

				rs = null;
				stmt = null;
			} catch (Exception ex) {
			}
			sqlHelper.releaseConnection(con);
		}
	}

	/**
	 * カテゴリ内にあるカテゴリを取得します.
	 * 
	 * @param d
	 * @param _sCID
	 * @param _sCurrent
	 * @return IOZCategoryInfoList
	 * @exception OZRepositoryException
	 */
	public IOZCategoryInfoList getCategoryListInCategory(Object d,
			String _sCID, boolean _sCurrent) throws OZRepositoryException {

		if (_sCID == null || "".equals(_sCID)) {
			throw new OZRepositoryException(
					"ERROR : Category ID :" + _sCID + "");
		}

		OZConnection connection = null;
		Statement statement = null;
		Statement statement2 = null;
		ResultSet resultset = null;
		OZCategoryInfoListImpl categoryInfolist = null;

		int categoryID;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			statement2 = connection.createStatement();

			// Category information
			categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];

			// child category ID information
			Vector vec = new Vector();
			vec.addElement(new Integer(categoryID));
			// When true, queryDescendants returns the whole subtree with the user name added
			// through the extra column, table and P1 join condition. When false, the helper
			// returns direct children plus the category itself, using its own connection.
			if (_sCurrent) {
				resultset = adapter.dbtree.queryDescendants(statement, "oz_category", vec, ", oz_user.name", ", oz_user", " AND P1.u_id = oz_user.id ");
				Vector tmpVector = new Vector();
				categoryInfolist = new OZCategoryInfoListImpl();
				// The flag byte (1 | 2 | 4) equals 7 and is the same value both helper methods
				// pass.
				categoryInfolist = adapter.makeCategoryInfoList(statement2, categoryInfolist,resultset, tmpVector, (byte)(1 | 2 | 4),new Vector(),new Hashtable());
				return categoryInfolist;
			}
			else {
				return getChildCategoryListWithSelf(d, _sCID);
			}
		} catch (Exception exception) {
			s = "fail to get child categories of category has id '"
					+ _sCID + "': ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607012, s + exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (statement2 != null)
					statement2.close();

				resultset = null;
				statement = null;
				statement2 = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}

	/**
	 * 子カテゴリの一覧を取得します.<br>
	 * 
	 * @param d
	 * @param _sCID
	 * @return IOZCategoryInfoList
	 * @exception OZRepositoryException
	 */
	private IOZCategoryInfoList getChildCategoryList(Object d, String _sCID)
			throws OZRepositoryException {

		if (_sCID == null || "".equals(_sCID)) {
			throw new OZRepositoryException(
					"ERROR : Category ID :" + _sCID + "");
		}

		OZConnection connection = null;
		Statement statement = null;
		Statement statement2 = null;
		ResultSet resultset = null;
		OZCategoryInfoListImpl categoryInfoList = null;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			statement2 = connection.createStatement();

			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];

			// Get Category Info
			String queryString = "select * from oz_category where p_id = "
					+ categoryID;
			// Direct children only; transferCategory uses this list to detect a name clash at the
			// target.
			resultset = sqlHelper.executeQuery(statement, queryString);
			categoryInfoList = new OZCategoryInfoListImpl();

			categoryInfoList = adapter.makeCategoryInfoList(statement2, categoryInfoList,resultset, null, (byte)(1 | 2 | 4),new Vector(),new Hashtable());			
		} catch (Exception exception) {
			s = "fail to get child categories of category has id '"
					+ _sCID + "': ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607012, s + exception.getMessage());
					
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (statement2 != null)
					statement2.close();

				resultset = null;
				statement = null;
				statement2 = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		return categoryInfoList;
	}

	
	/**
	 * 子カテゴリと自カテゴリの一覧を取得します.<br>
	 * 
	 * @param d
	 * @param _sCID
	 * @return IOZCategoryInfoList
	 * @exception OZRepositoryException
	 */
	private IOZCategoryInfoList getChildCategoryListWithSelf(Object d, String _sCID)
			throws OZRepositoryException {

		if (_sCID == null || "".equals(_sCID)) {
			throw new OZRepositoryException(
					"ERROR : Category ID :" + _sCID + "");
		}

		OZConnection connection = null;
		Statement statement = null;
		Statement statement2 = null;
		ResultSet resultset = null;
		OZCategoryInfoListImpl categoryInfoList = null;

		String s = "";// error_message
		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			statement2 = connection.createStatement();

			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];

			// Get Category Info
			String queryString = "select * from oz_category where p_id = "
					+ categoryID + " or id = " + categoryID;
			// Matches direct children and the category itself in one query.
			resultset = sqlHelper.executeQuery(statement, queryString);
			categoryInfoList = new OZCategoryInfoListImpl();

			categoryInfoList = adapter.makeCategoryInfoList(statement2, categoryInfoList,resultset, null, (byte)(1 | 2 | 4),new Vector(),new Hashtable());			
		} catch (Exception exception) {
			s = "fail to get child categories of category has id '"
					+ _sCID + "': ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607012, s + exception.getMessage());
					
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (statement2 != null)
					statement2.close();

				resultset = null;
				statement = null;
				statement2 = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		return categoryInfoList;
	}
	
	/**
	 * カテゴリ内にあるDeleteされたアイテム一覧を取得します.
	 * 
	 * @param d
	 * @param _sCID
	 * @return IOZItemInfoList
	 * @exception OZRepositoryException
	 */
	public IOZItemInfoList getDeletedItemListInCategory(Object d, String _sCID)
			throws OZRepositoryException {

		// Always throws with code 10611001.
		throw new OZRepositoryException(10611001,  "Not supported.");
	}

	/**
	 * Itemのキーワードに対するSearch結果をSortして取得します.
	 * 
	 * @param d
	 * @param _sCID
	 * @param _sQuery
	 * @param startTime
	 * @param endTime
	 * @param _sFilterType
	 * @param _sSortKey
	 * @param opType
	 * @return IOZItemInfoList
	 * @exception OZRepositoryException
	 */
	public IOZItemInfoList getSearchItemListInCategory(Object d, String _sCID,
			String _sQuery, long startTime, long endTime, int _sFilterType,
			String _sSortKey, String opType) throws OZRepositoryException {

		// Always throws with code 10611001 without using any argument.
		throw new OZRepositoryException(10611001,
				"Not supported.");
	}

	public boolean transferItem(Object d, String _aFromCID[],
			String _aToCID) throws OZRepositoryException {

		// The target must be non-empty; _aFromCID is read without a null check.
		if (_aToCID == null || "".equals(_aToCID)) {
			throw new OZRepositoryException(
					"ERROR : Target Category ID :" + _aToCID + "");
		}

		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607004,
					"To transfer item, you must have WRITE permission.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;
		boolean isSuccess = false;
		String s = "";// error_message

		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			Vector vec = new Vector();

			// P_IDを取得するのに使う
			int categoryID = sqlHelper.getIdAndParentByPath(statement,
					_aToCID, "oz_category")[0];

			int uID = sqlHelper.getUserIds(statement, d.toString())[0];
			// Every user except ID 1048576 needs write permission on the target and, checked per
			// item in the loop, on each source item's parent category.
			if (uID != 1048576) {
				if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
						1), categoryID)) {
					throw new OZRepositoryException(
							10702006,
							"To transfer item to category user must have WRITE permission to category");
				}
			}

			for (int i = 0; i < _aFromCID.length; i++) {
				if (uID != 1048576) {
					int fromCategoryID = sqlHelper.getIdAndParentByPath(statement,
							PathUtils.getParent(_aFromCID[i]), "oz_category")[0];
					if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
							1), fromCategoryID)) {
						throw new OZRepositoryException(
								10702006,
								"To transfer item from category user must have WRITE permission to category");
					}
				}
				// 一意制約の問題
				String itemName = PathUtils.getFileName(_aFromCID[i]);
				// For target "/b" and source "/a/r1" the candidate is "/b" + "/" + "r1", passed
				// through FilePathUtil.normalizePath.
				String newPath = FilePathUtil.normalizePath(_aToCID + "/"
								+ itemName);
				// カレントカテゴリ内にSameアイテムがない場合で、移動を行う
				String queryString = "select * from oz_item "
						+ "where "
						+ "full_path ='"
						+ sqlHelper.escapeQuotes(newPath)+"'";
				// Exact full_path comparison; a clash aborts the call and rolls back every item
				// already moved in it.
				resultset = sqlHelper.executeQuery(statement, queryString);
				if (resultset.next()) {
					throw new Exception("Same item name exist under the target category :" + newPath);
				} else {
					resultset.close();
					// Only full_path, p_id and update_time change. The item ID is kept, so the
					// stored files keyed by that ID need no moves, unlike a category rename.
					String updateQuery = "update " + "oz_item set " + "full_path = " +
						"'"+sqlHelper.escapeQuotes(newPath)+"'"+
						"," + " p_id = " + categoryID + ","
						+ " update_time =  "
						+ sqlHelper.formatDate(new Date())
						+ " where full_path  = " + "'" + sqlHelper.escapeQuotes(_aFromCID[i]) + "'";
					// Runs through the plain Statement, not the logged helper; the statements are
					// collected and handed to logEntries together only after every item succeeded.
					statement.executeUpdate(updateQuery);

					// ロールバック用のクエリ文
					vec.add(updateQuery);
				}
			}
			sqlHelper.logEntries(vec);
			isSuccess = true;
		} catch (Exception exception) {
			s = "fail to transfer item " + "target category(cID:" + _aToCID + ") ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607004, s + exception.getMessage());
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
	
		}
		return isSuccess;
	}

	public boolean transferCategory(Object d, String _sCID,
			String _sToCID) throws OZRepositoryException {

		// 必須であるかを判断。。。
		if (_sCID == null || "".equals(_sCID)) {
			throw new OZRepositoryException(
					"ERROR : Category ID :" + _sCID + "");
		}

		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607004,
					"To transfer category, you must have WRITE permission.");
		}

		OZConnection connection = null;
		Statement statement = null;
		Statement statement2 = null;
		ResultSet resultset = null;
		boolean isSuccess = false;
		String s = "";// error_message

		try {
			// Get DB Connection
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();
			statement2 = connection.createStatement();

			//移動先に同じカテゴリが存在しないかを確認する。
			IOZCategoryInfoList list = getChildCategoryList(d, _sToCID);
			String _aFromCategoryName = PathUtils.getFileName(_sCID);

			for (int i = 0; i < list.getSize(); i++) {
				if ( _aFromCategoryName.equalsIgnoreCase(list.getCategoryInfo(i).getCategoryName())){
					throw new Exception("Same category name exist under the target category.");
				}
			}

			// Category id からcategory 情報を取得
			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];
			int p_id = sqlHelper.getIdAndParentByPath(statement, _sToCID,
					"oz_category")[0];

			Vector vec = new Vector();
			vec.addElement(new Integer(categoryID));

			// idVector => 子カテゴリID
			Vector idVector = adapter.dbtree.getDescendantIds(
					statement, "oz_category", vec);
			// Java evaluates moveNode first, then getCategoryInfos, which reads each descendant's
			// full path on its own connection, then updatePaths on statement2 with those infos.
			int isrc = adapter.dbtree.moveNode(
					statement, "oz_category", "category", categoryID, p_id)
					+ adapter.dbtree.updatePaths(statement2, idVector,
							getCategoryInfos(idVector));
			isSuccess = true;
		} catch (Exception exception) {
			s = "fail to update target category(cID:" + _sToCID + ") "
					+ "of given category(cID:" + _sCID + ")";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10607004, s + exception.getMessage());
				
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();
				if (statement2 != null)
					statement2.close();

				resultset = null;
				statement = null;
				statement2 = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		return isSuccess;

	}

	/**
	 * Each vector element must be an Integer category ID; one getCategoryInfoById call (and
	 * connection) is made per element, keeping the input order.
	 */
	private IOZCategoryInfo[] getCategoryInfos(Vector vector)
			throws OZRepositoryException {
		IOZCategoryInfo categoryInfo[] = new IOZCategoryInfo[vector
				.size()];
		for (int i = 0; i < categoryInfo.length; i++) {
			categoryInfo[i] = getCategoryInfoById(((Integer) vector
					.elementAt(i)).intValue());
		}

		return categoryInfo;
	}

	/**
	 * Despite the name, this creates items, like createItemInCategory, but alastModified supplies
	 * each item's timestamp; all arrays must be at least as long as _aUName.
	 */
	public String[] addCategories(Object d, String _aUName[], String _aDesc[],
			String _aCID[], InputStream itemStreams[], String _aRevisionComment,
			long alastModified[], int errorCodes[], String errorMessages[])
			throws OZRepositoryException {

		if (_aUName == null) {
			throw new OZRepositoryException(
					"ERROR : Item Name is null.");
		}

		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(
					10606001,
					"To create Item in category user must have WRITE permission to category.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;

		String s = "";// error_message

		String comment = d.toString();
		try {
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			int uID = sqlHelper.getUserIds(statement, d.toString())[0];
			boolean isSupervisor = false;

			// As in createItemInCategory, only ID 1048576 skips the permission check and the
			// creator grant.
			if (uID == 1048576) {
				isSupervisor = true;
			}
			String _aIID[] = new String[_aUName.length];
			for (int i = 0; i < _aUName.length; i++) {
				try {
					// A per-item failure fills that index of errorCodes and errorMessages, leaves
					// "" as the result and continues with the next entry.
					_aIID[i] = createItemWithDate(d, _aUName[i], _aDesc[i], uID,
							_aCID[i], isSupervisor, comment, comment, itemStreams[i], _aRevisionComment
									, alastModified[i]);

				} catch (OZRepositoryException repositoryException) {

					_aIID[i] = "";
					errorCodes[i] = repositoryException.getErrorCode();
					errorMessages[i] = repositoryException.getMessage();

				}
			}
			return _aIID;
		} catch (Exception exception) {
			s = "fail to create item: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10606001, s
					+ exception.getMessage());

		} finally {
			try {
				if (resultset != null) {
					resultset.close();
				}
				if (statement != null) {
					statement.close();
				}

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
	}

	public String createItemWithDate(Object d, String _sUName, String _sDesc,
			int uID, String _sCID, boolean _procFlag, String comment, String _aRevisionComment,
			InputStream _is, String _aRevisionComment2, long lastModified)
			throws OZRepositoryException {

		// Same guest check as createItem, so direct callers are rejected as well.
		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(
					10606001,
					"To create Item in category user must have WRITE permission to category.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;
		String _sRtnIID = "";

		String s = "";// error_message
		try {

			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			String itemName = adapter.trimAndSanityCheck(_sUName, "can't create item",
					"item");

			int categoryID = sqlHelper.getIdAndParentByPath(statement, _sCID,
					"oz_category")[0];

			// Skipped when _procFlag is true, which addCategories sets only for user ID 1048576.
			if (!_procFlag) {
				if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
						1), categoryID)) {
					throw new OZRepositoryException(
							10702006,
							"To create Item in category user must have WRITE permission to category");
				}
			}

			String queryString = "SELECT * FROM oz_category WHERE " + "id = " + categoryID;
			resultset = sqlHelper.executeQuery(statement, queryString);

			String path = "";

			if (resultset.next()) {
				path = adapter.makeFullPath(resultset.getString(4), itemName);
			} else {
				throw new OZRepositoryException(OZErrorCode
						.makeMsgCannotFindAhasB("category", "an id", ""
								+ _sCID));
			}
			resultset.close();

			queryString = "SELECT id FROM oz_item WHERE " + "p_id = " + categoryID + " AND "
					+ "name = " + "'" + sqlHelper.escapeQuotes(itemName) + "'";
			// Duplicate check by exact name within the same parent, before any insert.
			Vector vector = sqlHelper.queryIntColumn(statement, queryString);
			if (vector.size() > 0) {
				throw new OZRepositoryException("item '" + path + "' "
						+ "already exists");
			}
			String set_path = sqlHelper.escapeQuotes(path);
			int ar[] = sqlHelper.parseIdPath(set_path);
			int insertID = sqlHelper.findMissingId(statement, "oz_item", ar);

			// Same row layout as createItem, but both timestamps come from lastModified (epoch
			// milliseconds) instead of the current time.
			queryString = "INSERT INTO oz_item VALUES(" + insertID + ", " + categoryID + ", " + "'"
					+ sqlHelper.escapeQuotes(itemName) + "'," + "'"
					+ sqlHelper.escapeQuotes(path) + "'," + "'"
					+ sqlHelper.escapeQuotes(_sDesc) + "',"
					+ sqlHelper.formatDate(new Date(lastModified)) + ", " + "1, " + "-1,"
					+OZItemInfoImpl.getItemType(itemName)+", " + "0, " + "'', "
					+ "-1, " + "0,  " + "'' )";
			
			int icount = sqlHelper.executeUpdateLogged(statement, queryString);
			
			// Unlike createItem, the path in the history row is passed through escapeQuotes.
			queryString = "INSERT INTO oz_item_history_ex VALUES(" + insertID + ", " + "0, " + "'"
					+ sqlHelper.escapeQuotes(_aRevisionComment) + "', "
					+ sqlHelper.formatDate(new Date(lastModified)) + ", " + "'"
					+ sqlHelper.escapeQuotes(path) + "',"
					+ "'"+sqlHelper.escapeQuotes(_aRevisionComment2)+"',"+"null )";
			icount += sqlHelper.executeUpdateLogged(statement, queryString);

			// Slot 0 is written from the stream, then copied into slot -1, as in createItem.
			String versionPaths[] = adapter.fu.buildItemPaths(insertID, 0);
			adapter.fu.writeItemFile(versionPaths[0], versionPaths[1], _is,
					(versionPaths[0] + "/" + versionPaths[1]));
			String latestPaths[] = adapter.fu.buildItemPaths(insertID, -1);
			adapter.fu.copyFile((versionPaths[0] + "/" + versionPaths[1]), latestPaths[0]
					+ "/" + latestPaths[1]);
			// Grants permission value 7 on the new item path to the user named by comment, for
			// non-supervisor callers only.
			if (!_procFlag) {
				adapter.getRepositoryAuthUserItem().modifyItemUserAuth(d, comment, path,
						7);
			}

			 // Returns the item's full path.
			 _sRtnIID = path;

		} catch (Exception exception) {
			s = "fail to create item: ";
			connection.rollback();
			log.error(s + exception.getMessage(), exception);
			throw new OZRepositoryException(10606001, s
					+ exception.getMessage());
		} finally {
			try {
				if (resultset != null) {
					resultset.close();
				}
				if (statement != null) {
					statement.close();
				}
				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		return _sRtnIID;
	}
	
	
	/**
	 * Despite the name, nothing moves: only the description and update_time of the category at
	 * categoryPath are changed.
	 */
	public boolean moveCategory(Object d, String categoryPath, String description)
			throws OZRepositoryException {

		if (RdbRepository.isGuestUser(d.toString())) {
			throw new OZRepositoryException(10607006,
					"To modify category user must have WRITE permission.");
		}

		OZConnection connection = null;
		Statement statement = null;
		ResultSet resultset = null;	
		boolean isSuccess = false;
		String s = "";
		try {
			connection = sqlHelper.getConnection();
			statement = connection.createStatement();

			int categoryID = sqlHelper.getIdAndParentByPath(statement, categoryPath,
					"oz_category")[0];
			
			int uID = sqlHelper.getUserIds(statement, d.toString())[0];
			// Every user except ID 1048576 needs write permission on the category.
			if (uID != 1048576) {
				if (!adapter.authImpl.checkCategoryPermission(uID, adapter.makePermMask((byte) 4,
						1), categoryID)) {
					throw new OZRepositoryException(
							10702006,
							"To modify category name in category user must have WRITE permission to category");
				}
			}

			
			String sql = "UPDATE oz_category SET "
				+ "       description        = "
				+ "'"
				+ sqlHelper.escapeQuotes(description)
				+ "',"
				+ "       update_time =  "
				+ sqlHelper.formatDate(new Date())
				+ " "
				+ " WHERE id = " + categoryID;
			sqlHelper.executeUpdateLogged(statement, sql);	
			
			// Returns true or throws; there is no false result.
			isSuccess = true;
		} catch (Exception exception) {
			s = "fail to update category name: ";
			connection.rollback();
			log.error(s , exception);
			throw new OZRepositoryException(10607006, s
					+ exception.getMessage());
			
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (statement != null)
					statement.close();

				resultset = null;
				statement = null;
			} catch (Exception exception1) {
			}
			sqlHelper.releaseConnection(connection);
		}
		return isSuccess;
	}

}
