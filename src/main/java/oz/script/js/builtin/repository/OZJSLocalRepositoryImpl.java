/*
 * Adapts the server's repository adapter to the script-facing OZJSRepository interface for one
 * logged-in user. The constructor takes the adapter and repository from ResourceManager, verifies
 * the credentials and logs in, keeping the returned session object that the delegating methods
 * pass as their first argument. Most methods are single calls to one repository sub-service
 * (category, item, item history, group, user or one of the four authorization services) and turn
 * an OZRepositoryException into an OZJSRepositoryException with the same code and message.
 * Batch-style calls are made with one-element arrays, and the error message read back at index 0
 * is raised as an exception. uploadFile combines several of these: an existence check, then either
 * category and item creation with an optional check-out, or a check-in.
 */
package oz.script.js.builtin.repository;

import java.io.InputStream;

import oz.framework.cp.io.Environment;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.ISearchResult;
import oz.server.ResourceManager;
import oz.util.file.FilePathUtil;

/**
 * Holds the state of one login; the constructor must finish before any method is usable, because
 * the delegating methods read the fields it sets.
 */
public class OZJSLocalRepositoryImpl implements OZJSRepository {

	/**
	 * Adapter taken from ResourceManager; apart from supplying the repository, it is called
	 * directly only by searchItem.
	 */
	private OZRepositoryAdapterManager manager;
	/**
	 * Repository facade whose sub-service getters are called again in each method rather than
	 * being stored.
	 */
	private IOZRepository repository;

	/**
	 * Session object returned by checkRepositoryLogin; it stays null until the constructor's login
	 * line runs, so the password check made inside the constructor passes null.
	 */
	private Object sessionID = null;

	/**
	 * Name of the logged-in user, set only after the password check succeeds; searchItem passes it
	 * as the searching user, apart from its own userName filter.
	 */
	private String _userName;

	/**
	 * Order matters: manager and repository must be assigned before checkUserPassword, which calls
	 * into repository. A false result stops construction with code 10605030 before any login is
	 * tried, and an OZRepositoryException from any step is rethrown with its code and message.
	 */
	public OZJSLocalRepositoryImpl(String user, String pwd) throws OZJSRepositoryException {
		try {
			manager = ResourceManager.getInstance().getRepositoryAdapter();
			repository = manager.getOZRepository();
			boolean checkResult = this.checkUserPassword(user, pwd);
			if (!checkResult) {
				throw new OZJSRepositoryException(10605030L,
						"fail to check username or password");
			}
			_userName = user;
			// 获取登录信息对象
			Environment environment = new Environment();
			// The viewer type, version and session values set below are fixed numbers, the same
			// for every login made through this class.
			environment.setViewerType(65280);
			environment.setUser(user);
			environment.setPasswd(pwd);
			environment.setCPYourVersion(20140527);
			environment.setSessionID(-1905);

			// The login result replaces the null sessionID and is reused by every later call that
			// takes a session; the last two arguments are passed as null.
			sessionID = repository.checkRepositoryLogin(environment.getUser(), environment.getPasswd(), new OZLoginInfoImpl(environment), null, null);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public String getAccessibleTopNode() throws OZJSRepositoryException {
		// Returns the root path for every user without asking the repository, so it never throws.
		return "/";

	}

	@Override
	public IOZCategoryInfoList getCategoryListInCategory(String categoryPath) throws OZJSRepositoryException {
		try {

			// The third argument is always false here; only the category path varies between
			// calls.
			return repository.getRepositoryCategory().getCategoryListInCategory(sessionID, categoryPath, false);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public IOZItemInfoList getItemListInCategory(String categoryPath) throws OZJSRepositoryException {
		try {

			return repository.getRepositoryCategory().getItemListInCategory(sessionID, categoryPath);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public boolean hasItemInRepository(String itemPath) throws OZJSRepositoryException {
		try {
			// The lookup is by full item path; uploadFile uses this result to choose between
			// creating the item and checking it in.
			return repository.getRepositoryItem().hasTheItem(sessionID, itemPath);
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public InputStream downloadFile(String itemPath) throws OZJSRepositoryException {
		try {
			// One-element arrays for the batch call, which takes an array of paths; the code and
			// message at index 0 are read back after the call.
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			InputStream stream = repository.getRepositoryItem().getItems(sessionID, new String[] { itemPath }, errorCodes, errorMessages)[0];
			// A null or empty message counts as success; any other text becomes an
			// OZJSRepositoryException with the paired code, and the stream already taken from
			// index 0 is not returned.
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
			return stream;

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public InputStream downloadFile(String itemPath, int versionNum) throws OZJSRepositoryException {
		try {
			// Reads a given past version through the history service, unlike the one-argument
			// overload, which uses the item service.
			return repository.getRepositoryItemHistory().getItemByVersion(sessionID, itemPath, versionNum);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void uploadFile(InputStream inputStream, String localFilePath, String itemPath, boolean addVersion, String versionInfo) throws OZJSRepositoryException {

		try {

			// Split itemPath twice: first into its category path and file name, then that category
			// path into its parent and last segment. For "/a/b/c.ozr" this gives {"/a/b", "c.ozr"}
			// and then {"/a", "b"}.
			String categoryPathAndName[] = getCategoryAndItem(itemPath);
			// If the first split leaves an empty category path, this second call throws code
			// 10606034 from the empty-input check in getCategoryAndItem.
			String itemParentPathAndName[] = getCategoryAndItem(categoryPathAndName[0]);
			// 文件不存在时先创建分类再新增文件，否则检入
			boolean hasItem = this.hasItemInRepository(itemPath);

			// Shared by the calls in both branches below; each error check comes right after the
			// call it covers.
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];

			if (!hasItem) {
				// Starts empty and is replaced by the id returned for the new category, which
				// createItemInCategory then uses to place the file.
				String newCategoryId = "";
				try {
					// Creates one category named by the last segment of the item's folder under
					// that folder's parent, so for "/a/b/c.ozr" it creates "b" under "/a";
					// versionInfo goes in the argument position where addCategory passes its
					// description.
					newCategoryId = repository.getRepositoryCategory().createCategory(
							sessionID,
							new String[] { itemParentPathAndName[1] },
							new String[] { itemParentPathAndName[0] },
							versionInfo, errorCodes, errorMessages)[0];
					if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
						throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
					}
				} catch (OZRepositoryException ex) {
					// Same conversion as the outer handler, applied to the category-creation step
					// on its own.
					throw new OZJSRepositoryException(ex.getErrorCode(), ex.getMessage());
				}

				// Adds the file under the category id just returned, named by the last path
				// segment ("c.ozr" in the example), with an empty string in the second array and
				// versionInfo as the text argument; the returned id is kept for the check-out
				// below.
				String itemId = repository.getRepositoryCategory().createItemInCategory(
						sessionID,
						new String[] { categoryPathAndName[1] },
						new String[] { "" },
						new String[] { newCategoryId },
						new InputStream[] { inputStream }, versionInfo, errorCodes, errorMessages)[0];
				if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
					throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
				}
				// 获得上传新增文件之后自动检出到本地路径
				if (addVersion) {
					// Reuses categoryPathAndName for the split of localFilePath; only its first
					// element, the folder part, is passed to checkOutItem.
					categoryPathAndName = getCategoryAndItem(localFilePath);
					// Checks out the new item by id into the folder part of localFilePath, passing
					// Long.MAX_VALUE as the version value, the same value checkOut passes when
					// isSave is false.
					repository.getRepositoryItem().checkOutItem(sessionID, new String[] { itemId }, new String[] { categoryPathAndName[0] }, new long[] { Long.MAX_VALUE }, new String[] { versionInfo }, errorCodes, errorMessages);
				}
			} else {
				// Existing item: checked in by path with addVersion forwarded for the single item,
				// the same call checkIn makes.
				repository.getRepositoryItem().checkInItem(sessionID, new String[] { itemPath }, new InputStream[] { inputStream }, versionInfo, new boolean[] { addVersion }, errorCodes, errorMessages);
				if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
					throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
				}
			}
		} catch (OZRepositoryException e) {
			// Also covers createItemInCategory, checkOutItem and checkInItem, which have no
			// handler of their own.
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void checkIn(boolean addVersion, String itemPath, InputStream inputStream, String versionInfo) throws OZJSRepositoryException {
		try {
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			// The same call uploadFile makes for an existing item, without the existence check or
			// category creation.
			repository.getRepositoryItem().checkInItem(sessionID, new String[] { itemPath }, new InputStream[] { inputStream }, versionInfo, new boolean[] { addVersion }, errorCodes, errorMessages);
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
		} catch (OZRepositoryException ex) {
			throw new OZJSRepositoryException(ex.getErrorCode(), ex.getMessage());
		}

	}

	@Override
	public InputStream checkOut(String itemPath, String localPath, boolean isSave, String versionInfo) throws OZJSRepositoryException {
		try {
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			InputStream stream = null;

			// isSave picks both the version value and what is returned: true passes 0 and returns
			// the first returned stream; false passes Long.MAX_VALUE, ignores the result and
			// returns null.
			if (isSave) {

				InputStream[] inputStreams = repository.getRepositoryItem().checkOutItem(sessionID, new String[] { itemPath }, new String[] { localPath }, new long[] { 0 }, new String[] { versionInfo }, errorCodes, errorMessages);
				stream = inputStreams[0];
			} else {
				repository.getRepositoryItem().checkOutItem(sessionID, new String[] { itemPath }, new String[] { localPath }, new long[] { Long.MAX_VALUE }, new String[] { versionInfo }, errorCodes, errorMessages);
			}
			// Checked after either branch; on error, the stream obtained in the isSave branch is
			// not returned.
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
			return stream;
		} catch (OZRepositoryException ex) {
			throw new OZJSRepositoryException(ex.getErrorCode(), ex.getMessage());
		}
	}

	@Override
	public InputStream undoCheckOut(String itemPath, boolean keepLocalFile) throws OZJSRepositoryException {
		try {
			InputStream inputstream;

			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			// keepLocalFile is forwarded for the single item; the first returned stream is taken
			// before the error check and returned only when no message is reported.
			InputStream[] inputStreams = repository.getRepositoryItem().undoCheckOutItem(sessionID, new String[] { itemPath }, new boolean[] { keepLocalFile }, errorCodes, errorMessages);

			inputstream = inputStreams[0];
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
			return inputstream;
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		} catch (Exception ex) {
			// Exceptions other than OZRepositoryException are mapped to code -1905, keeping their
			// message.
			throw new OZJSRepositoryException(-1905L, ex.getMessage());
		}

	}

	@Override
	public String getCheckOutFolder(String itemPath) throws OZJSRepositoryException {
		try {
			// Both check-out queries read one field from the item info, calling getItemInfo again
			// on each call.
			return repository.getRepositoryItem().getItemInfo(sessionID, itemPath).getCheckOutLocalPath();

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public String getCheckOutUserName(String itemPath) throws OZJSRepositoryException {
		try {
			return repository.getRepositoryItem().getItemInfo(sessionID, itemPath).getCheckOutUser();

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void addCategory(String categoryName, String parentCategoryPath, String description) throws OZJSRepositoryException {

		try {
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			// Creates a single category from one-element name and parent arrays, the same call
			// uploadFile uses to create a missing folder.
			repository.getRepositoryCategory().createCategory(sessionID, new String[] { categoryName }, new String[] { parentCategoryPath }, description, errorCodes, errorMessages);
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void deleteCategory(String categoryPath, String description) throws OZJSRepositoryException {
		try {
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			// Passes true in the one-element boolean array for the single path; deleteItem passes
			// true the same way.
			repository.getRepositoryCategory().deleteCategory(sessionID, new String[] { categoryPath }, new boolean[] { true }, description, errorCodes, errorMessages);
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void renameCategory(String categoryPath, String newCategoryName, String description) throws OZJSRepositoryException {

		try {
			// The rename calls use no out arrays, so errors reach the caller only as exceptions.
			repository.getRepositoryCategory().modifyCategoryName(sessionID, categoryPath, newCategoryName, description);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void deleteItem(String itemPath, String description) throws OZJSRepositoryException {

		try {
			int[] errorCodes = new int[1];
			String[] errorMessages = new String[1];
			repository.getRepositoryItem().deleteItem(sessionID, new String[] { itemPath }, new boolean[] { true }, description, errorCodes, errorMessages);
			if (errorMessages[0] != null && !"".equals(errorMessages[0])) {
				throw new OZJSRepositoryException(errorCodes[0], errorMessages[0]);
			}
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void renameItem(String itemPath, String newItemName, String description) throws OZJSRepositoryException {
		try {
			repository.getRepositoryItem().modifyItemName(sessionID, itemPath, newItemName, description);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public IOZHistoryInfoList getHistoryItemList(String itemPath) throws OZJSRepositoryException {

		try {
			return repository.getRepositoryItemHistory().getHistoryItemList(sessionID, itemPath);
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		} catch (Throwable t) {
			// Any other Throwable from the history service is reported as code 10611001 with its
			// message; rollbackItem and clearHistoryItem do the same.
			throw new OZJSRepositoryException(10611001L, t.getMessage());
		}
	}

	@Override
	public void rollbackItem(String itemPath, int versionNum, String description) throws OZJSRepositoryException {
		try {
			repository.getRepositoryItemHistory().rollBackItem(sessionID, itemPath, versionNum, description);
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		} catch (Throwable t) {
			throw new OZJSRepositoryException(10611001L, t.getMessage());
		}

	}

	@Override
	public void clearHistoryItem(String itemPath, int versionNum) throws OZJSRepositoryException {
		try {
			repository.getRepositoryItemHistory().removeHistoryItem(sessionID, itemPath, versionNum);
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		} catch (Throwable t) {
			throw new OZJSRepositoryException(10611001L, t.getMessage());
		}

	}

	/* ******************************************user***************************** */

	@Override
	public String getGroupPathOfUser(String userName) throws OZJSRepositoryException {
		try {
			// Returns what the group service reports as the user's group id, unchanged.
			return repository.getRepositoryGroup().getGroupIdOfUser(sessionID, userName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public IOZGroupInfoList getGroupListInGroup(String groupId) throws OZJSRepositoryException {
		try {
			return repository.getRepositoryGroup().getSubGroupInfoList(sessionID, groupId);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public IOZUserInfoList getUserListInGroup(String groupName) throws OZJSRepositoryException {
		try {
			return repository.getRepositoryGroup().getUserInfoListInGroup(sessionID, groupName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void createGroup(String parentGroupPath, String groupName, String description) throws OZJSRepositoryException {

		try {
			// The repository call takes the group name before the parent path, the reverse of this
			// method's parameter order.
			repository.getRepositoryGroup().createGroup(sessionID, groupName, parentGroupPath, description);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void deleteGroup(String groupPath) throws OZJSRepositoryException {
		try {
			repository.getRepositoryGroup().deleteGroup(sessionID, groupPath);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void updateGroupName(String groupPath, String newGroupName) throws OZJSRepositoryException {
		try {
			repository.getRepositoryGroup().modifyGroupName(sessionID, groupPath, newGroupName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void createUser(String parentGroup, String userName, String pwd, String description) throws OZJSRepositoryException {
		try {

			// Argument order differs from the parameters: user name and password come before the
			// parent group.
			repository.getRepositoryGroup().createUserInGroup(sessionID, userName, pwd, parentGroup, description);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void updateUserName(String userName, String newUserName) throws OZJSRepositoryException {
		try {
			// User changes go through the user service, while user creation above goes through the
			// group service.
			repository.getRepositoryUser().modifyUserName(sessionID, userName, newUserName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public boolean checkUserPassword(String userName, String pwd) throws OZJSRepositoryException {
		try {
			// Also called by the constructor, at a point where sessionID is still null.
			return repository.getRepositoryUser().checkUserPwd(sessionID, userName, pwd);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public boolean updateUserPassword(String userName, String oldPwd, String newPwd) throws OZJSRepositoryException {
		try {
			// Returns the repository's boolean as is; a false result is not turned into an
			// exception, unlike the constructor's use of checkUserPassword.
			return repository.getRepositoryUser().modifyUserPwd(sessionID, userName, oldPwd, newPwd);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void updateUserDescription(String userName, String description) throws OZJSRepositoryException {
		try {
			repository.getRepositoryUser().modifyUserDesc(sessionID, userName, description);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void deleteUser(String userName) throws OZJSRepositoryException {
		try {
			repository.getRepositoryUser().deleteUser(sessionID, userName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void addGroupAdmin(String userName, String path) throws OZJSRepositoryException {
		try {
			// The path is passed before userName, reversing this method's parameter order;
			// removeGroupAdmin does the same.
			repository.getRepositoryGroup().addGroupAdmin(sessionID, path, userName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void removeGroupAdmin(String userName, String path) throws OZJSRepositoryException {
		try {
			repository.getRepositoryGroup().removeGroupAdmin(sessionID, path, userName);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public IOZGroupInfoList getGroupListAuthToItem(String itemPath, byte authType) throws OZJSRepositoryException {
		try {
			return repository.getRepositoryAuthGroupItem().getGroupListAuthToItem(sessionID, itemPath, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public IOZUserInfoList getUserListAuthToItem(String itemPath, byte authType) throws OZJSRepositoryException {
		try {

			return repository.getRepositoryAuthUserItem().getUserListAuthToItem(sessionID, itemPath, authType);
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public IOZGroupInfoList getGroupListAuthToCategory(String categoryPath, byte authType) throws OZJSRepositoryException {
		try {
			return repository.getRepositoryAuthGroupCategory().getGroupListAuthToCategory(sessionID, categoryPath, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public IOZUserInfoList getUserListAuthToCategory(String categoryPath, byte authType) throws OZJSRepositoryException {
		try {
			return repository.getRepositoryAuthUserCategory().getUserListAuthToCategory(sessionID, categoryPath, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public byte getUserAuthToCategory(String categoryPath, String user) throws OZJSRepositoryException {
		try {
			// The cast narrows the repository's result to byte, keeping only its low 8 bits; this
			// call takes the user before the category path.
			return (byte) repository.getRepositoryAuthUserCategory().getUserAuthToCategory(sessionID, user, categoryPath);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public byte getGroupAuthToCategory(String categoryPath, String group) throws OZJSRepositoryException {
		try {
			// Here the path comes before the group, unlike getUserAuthToCategory and
			// getGroupAuthToItem.
			return (byte) repository.getRepositoryAuthGroupCategory().getGroupAuthToCategory(sessionID, categoryPath, group);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public byte getUserAuthToItem(String itemPath, String user) throws OZJSRepositoryException {
		try {
			return (byte) repository.getRepositoryAuthUserItem().getUserAuthToItem(sessionID, user, itemPath);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public byte getGroupAuthToItem(String itemPath, String group) throws OZJSRepositoryException {
		try {
			// The group is passed before the item path.
			return (byte) repository.getRepositoryAuthGroupItem().getGroupAuthToItem(sessionID, group, itemPath);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	@Override
	public void updateItemUserAuth(String user, String itemPath, byte authType) throws OZJSRepositoryException {
		try {
			// authType is forwarded unchanged, with the user before the item path.
			repository.getRepositoryAuthUserItem().modifyItemUserAuth(sessionID, user, itemPath, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void updateItemGroupAuth(String group, String itemPath, byte authType) throws OZJSRepositoryException {
		try {
			repository.getRepositoryAuthGroupItem().modifyItemGroupAuth(sessionID, group, itemPath, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void updateCategoryUserAuth(String user, String categoryPath, byte authType) throws OZJSRepositoryException {
		try {
			repository.getRepositoryAuthUserCategory().modifyCategoryUserAuth(sessionID, user, categoryPath, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	@Override
	public void updateCategoryGroupAuth(String group, String categoryPath, byte authType) throws OZJSRepositoryException {
		try {
			// categoryPath comes before group here, while updateItemGroupAuth passes the group
			// first.
			repository.getRepositoryAuthGroupCategory().modifyCategoryGroupAuth(sessionID, categoryPath, group, authType);

		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	/**
	 * 分隔路径获得分类路径与文件名称
	 */
	private String[] getCategoryAndItem(String pPath) throws OZJSRepositoryException {

		// Null or empty input is rejected before normalization with code 10606034; uploadFile
		// reaches this when its first split yields an empty folder.
		if (pPath == null || pPath.length() == 0) {
			throw new OZJSRepositoryException(10606034L, "itemFullPath is null.");
		}

		String categoryAndItem[] = new String[2];
		// The split works on the normalized form, so its result follows what
		// FilePathUtil.normalizePath returns rather than the raw argument.
		pPath = FilePathUtil.normalizePath(pPath);

		try {
			// 切出分类全路径与文档名称
			int index = pPath.lastIndexOf("/");
			// 没有分隔符时补上根路径
			if (index == -1) {
				// After normalization, a bare name x becomes /x and splits into {"", "x"}, so a
				// path without a slash is treated as sitting at the root.
				pPath = "/" + pPath;
				index = pPath.lastIndexOf("/");
			}
			// Everything before the last slash becomes the category path and everything after it
			// the name; "/a/b" gives {"/a", "b"}.
			categoryAndItem[0] = pPath.substring(0, index);
			categoryAndItem[1] = pPath.substring(index + 1);
		} catch (Exception ex) {
			// Any failure during the split is reported as code 10606000 with its message.
			throw new OZJSRepositoryException(10606000L, ex.getMessage());
		}
		return categoryAndItem;
	}

	@Override
	public ISearchResult[] searchItem(String searchKey, int condition, String categoryPath, String userName, String startTime, String endTime, String itemType) throws OZJSRepositoryException {
		try {
			// Goes through the adapter manager rather than the repository and passes the logged-in
			// user as well as the userName filter; condition and categoryPath sit later in this
			// argument list than in the method's parameters.
			return manager.searchItem(sessionID, _userName, searchKey, userName, startTime, endTime, condition, itemType, categoryPath);
		} catch (OZRepositoryException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

}
