/*
 * Adapts the script-facing repository interface onto one remote client object, created by either
 * constructor. Most methods make a single client call and rewrap any OZCPException as
 * OZJSRepositoryException with the same code and message. Many client calls take one-element
 * arrays and report failure through the out-parameters resultCode and messageArr. A non-null,
 * non-empty messageArr[0] becomes an exception carrying resultCode[0]. uploadFile chains several
 * steps. It splits the target path and checks whether the item exists. It then either creates a
 * category and an item, optionally checking the item out, or checks the stream in.
 */
package oz.script.js.builtin.repository;

import java.io.InputStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.ISearchResult;
import oz.util.file.FilePathUtil;

public class OZJSRemoteRepositoryImpl implements OZJSRepository {
	/**
	 * The client every operation delegates to; it is assigned only in the constructors, so an
	 * instance keeps the host and credentials it was built with.
	 */
	private OZFrameworkRepositoryExAPI repositoryApi;

	/**
	 * Builds the client from an explicit host and port; an OZCPException raised here reaches the
	 * caller unwrapped, unlike in the operations below, which convert it to
	 * OZJSRepositoryException.
	 */
	public OZJSRemoteRepositoryImpl(String host, int port, String id, String pwd, boolean bEncrypt) throws OZCPException {
		repositoryApi = new OZFrameworkRepositoryExAPI(host, port, id, pwd, bEncrypt);
	}

	/**
	 * Same as the other constructor but uses the client's constructor that takes no port.
	 */
	public OZJSRemoteRepositoryImpl(String host, String id, String pwd, boolean bEncrypt) throws OZCPException {
		repositoryApi = new OZFrameworkRepositoryExAPI(host, id, pwd, bEncrypt);
	}

	public String getAccessibleTopNode() throws OZJSRepositoryException {
		// Returns the root path as a constant; the server is not consulted.
		return "/";
	}

	public IOZCategoryInfoList getCategoryListInCategory(String categoryFullPath) throws OZJSRepositoryException {
		try {
			// false is handed through as the client's second flag; no other value is sent from
			// here.
			return repositoryApi.getCategoryListInCategory(categoryFullPath, false);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZItemInfoList getItemListInCategory(String categoryFullPath) throws OZJSRepositoryException {
		try {
			return repositoryApi.getItemListInCategory(categoryFullPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public boolean hasItemInRepository(String itemFullPath) throws OZJSRepositoryException {
		try {
			return repositoryApi.hasTheItem(itemFullPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public InputStream downloadFile(String itemFullPath) throws OZJSRepositoryException {
		try {
			// resultCode and messageArr are one-element out-parameters, one slot per requested
			// item; failure is judged only from the message, so an empty or null message counts as
			// success whatever the code.
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			InputStream is;
			is = repositoryApi.getItemsUnCondition(new String[] { itemFullPath }, new boolean[] { false }, new boolean[] { false }, resultCode, messageArr)[0];
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
			return is;
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public InputStream downloadFile(String itemFullPath, int version) throws OZJSRepositoryException {
		try {
			// Fetches the given version directly; errors arrive only as OZCPException, with no
			// out-parameters to check.
			return repositoryApi.getItemByVersion(itemFullPath, version, false);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void uploadFile(InputStream file, String localFilePath, String uploadItemPath, boolean bCheckOut, String description) throws OZJSRepositoryException {
		try {
			// Example: "/a/b/c.ozr" gives categoryNamePath {"/a/b", "c.ozr"} and parentCategory
			// {"/a", "b"}, assuming normalisation leaves it unchanged; a single-segment path such
			// as "/c.ozr" makes the second split throw because its parent part is empty.
			String categoryNamePath[] = getCategoryAndItem(uploadItemPath);
			String parentCategory[] = getCategoryAndItem(categoryNamePath[0]);
			// The existence check on the full item path picks the branch: absent items are
			// created, present ones checked in.
			boolean bExistCategory = hasItemInRepository(uploadItemPath);
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			// Missing item: create a category named by the last segment of the parent path under
			// that path's own parent, then the item in the path returned for it; in the example
			// above that is category "b" under "/a" holding "c.ozr".
			if (!bExistCategory) {
				String categoryPath = "";
				try {
					// Index 0 of the result is the created category's path; messageArr is read
					// right after, so a failed create stops before createItem runs.
					categoryPath = repositoryApi.createCategory(new String[] { parentCategory[1] }, new String[] { parentCategory[0] }, description, resultCode, messageArr)[0];
					if (messageArr[0] != null && !("".equals(messageArr[0])))
						throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
				} catch (OZCPException e) {
					throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
				}
				// The item goes into the returned categoryPath, and the name at index 0 of the
				// result is what the optional checkout below uses.
				String resultName = repositoryApi.createItem(new String[] { categoryNamePath[1] }, new String[] { "" }, new String[] { categoryPath }, new boolean[] { false }, new InputStream[] { file },
						description, resultCode, messageArr)[0];
				if (messageArr[0] != null && !("".equals(messageArr[0])))
					throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
				if (bCheckOut) {
					// Only the parent part of localFilePath is used as the local path; its
					// last segment is dropped.
					String localPath = getCategoryAndItem(localFilePath)[0];
					// Long.MAX_VALUE is the same per-item value checkOut sends when it does not
					// download; the per-item string slot gets an empty string.
					repositoryApi.checkOutItem(new String[] { resultName }, new String[] { localPath }, new long[] { Long.MAX_VALUE }, new boolean[] { false }, new String[] { "" },
							resultCode, messageArr);
				}
			} else {
				// Existing item: the stream is checked in, with bCheckOut placed in the boolean
				// slot that checkIn fills from bLocalDelete.
				repositoryApi.checkInItem(new String[] { uploadItemPath }, new boolean[] { false }, new InputStream[] { file }, description, new boolean[] { bCheckOut }, resultCode, messageArr);
				if (messageArr[0] != null && !("".equals(messageArr[0])))
					throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
			}
		} catch (OZCPException e) {
			// Client errors from any step, including createItem and checkOutItem, surface here
			// with their code and message.
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void checkIn(boolean bLocalDelete, String contentItemPath, InputStream contentInputStream, String description) throws OZJSRepositoryException {
		try {
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			// bLocalDelete fills the second per-item boolean array; the first carries false, as in
			// uploadFile.
			repositoryApi.checkInItem(new String[] { contentItemPath }, new boolean[] { false }, new InputStream[] { contentInputStream }, description, new boolean[] { bLocalDelete }, resultCode,
					messageArr);
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public InputStream checkOut(String contentItemPath, String localPath, boolean bDownLoad, String description) throws OZJSRepositoryException {
		try {
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			InputStream result = null;
			// With bDownLoad the per-item long is 0 and the first returned stream is handed back;
			// otherwise Long.MAX_VALUE is sent, the returned array is ignored and the method
			// returns null.
			if (bDownLoad)
				result = repositoryApi.checkOutItem(new String[] { contentItemPath }, new String[] { localPath }, new long[] { 0l }, new boolean[] { false }, new String[] { description }, resultCode,
						messageArr)[0];
			else
				repositoryApi.checkOutItem(new String[] { contentItemPath }, new String[] { localPath }, new long[] { Long.MAX_VALUE }, new boolean[] { false }, new String[] { description }, resultCode,
						messageArr);
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
			return result;
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public InputStream undoCheckOut(String contentItemPath, boolean bDownLoad) throws OZJSRepositoryException {
		try {
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			// bDownLoad is forwarded per item, and the element at index 0 is returned as the
			// client gives it.
			InputStream result = repositoryApi.undoCheckOutItem(new String[] { contentItemPath }, new boolean[] { bDownLoad }, new boolean[] { false }, resultCode, messageArr)[0];
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
			return result;
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public String getCheckOutFolder(String contentItemPath) throws OZJSRepositoryException {
		try {
			// Each call fetches the item information anew; getCheckOutUserName does the same, so
			// asking for both costs two server calls.
			return repositoryApi.getItemInfo(contentItemPath).getCheckOutLocalPath();
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public String getCheckOutUserName(String contentItemPath) throws OZJSRepositoryException {
		try {
			return repositoryApi.getItemInfo(contentItemPath).getCheckOutUser();
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void addCategory(String categoryName, String parentCategoryPath, String description) throws OZJSRepositoryException {
		try {
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			// The client takes the name array before the parent array; the description applies to
			// the whole request.
			repositoryApi.createCategory(new String[] { categoryName }, new String[] { parentCategoryPath }, description, resultCode, messageArr);
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}

	}

	public void deleteCategory(String categoryFullPath, String description) throws OZJSRepositoryException {
		try {
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			// The single category travels with a true flag in the boolean array; failure is read
			// from messageArr as elsewhere.
			repositoryApi.deleteCategory(new String[] { categoryFullPath }, new boolean[] { true }, description, resultCode, messageArr);
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void renameCategory(String oldFullPath, String newName, String description) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyCategoryName(oldFullPath, newName, description);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void deleteItem(String contentItemPath, String description) throws OZJSRepositoryException {
		try {
			int resultCode[] = { 0 };
			String messageArr[] = { null };
			// Same pattern as deleteCategory: one path, a true flag, and the message slot checked
			// afterwards.
			repositoryApi.deleteItem(new String[] { contentItemPath }, new boolean[] { true }, description, resultCode, messageArr);
			if (messageArr[0] != null && !("".equals(messageArr[0])))
				throw new OZJSRepositoryException(resultCode[0], messageArr[0]);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void renameItem(String oldItemPath, String newItemName, String description) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyItemName(oldItemPath, newItemName, description);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZHistoryInfoList getHistoryItemList(String itemPath) throws OZJSRepositoryException {
		try {
			return repositoryApi.getHistoryItemList(itemPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void rollbackItem(String itemPath, int version, String description) throws OZJSRepositoryException {
		try {
			repositoryApi.rollBackItem(itemPath, version, description);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void clearHistoryItem(String itemPath, int version) throws OZJSRepositoryException {
		try {
			repositoryApi.removeHistoryItem(itemPath, version);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public String getGroupPathOfUser(String userId) throws OZJSRepositoryException {
		try {
			return repositoryApi.getGroupIdOfUser(userId);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZGroupInfoList getGroupListInGroup(String groupPath) throws OZJSRepositoryException {
		try {
			return repositoryApi.getSubGroupInfoList(groupPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZUserInfoList getUserListInGroup(String groupPath) throws OZJSRepositoryException {
		try {
			return repositoryApi.getUserInfoListInGroup(groupPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void createGroup(String groupName, String parentGroupPath, String description) throws OZJSRepositoryException {
		try {
			// The client takes the parent path first, so the name and parent swap order here.
			repositoryApi.createGroup(parentGroupPath, groupName, description);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void deleteGroup(String groupPath) throws OZJSRepositoryException {
		try {
			repositoryApi.deleteGroup(groupPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateGroupName(String oldGroupPath, String newName) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyGroupName(oldGroupPath, newName);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void createUser(String groupPath, String userId, String password, String description) throws OZJSRepositoryException {
		try {
			// The client expects userId, password, groupPath, description, so groupPath moves from
			// first to third.
			repositoryApi.createUserInGroup(userId, password, groupPath, description);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateUserName(String userId, String newNickName) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyUserName(userId, newNickName);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public boolean checkUserPassword(String userId, String password) throws OZJSRepositoryException {
		try {
			return repositoryApi.checkUserPwd(userId, password);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public boolean updateUserPassword(String userId, String oldPassword, String newPassword) throws OZJSRepositoryException {
		try {
			return repositoryApi.modifyUserPwd(userId, oldPassword, newPassword);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateUserDescription(String userId, String description) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyUserDesc(userId, description);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void deleteUser(String userId) throws OZJSRepositoryException {
		try {
			repositoryApi.deleteUser(userId);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void addGroupAdmin(String userId, String groupPath) throws OZJSRepositoryException {
		try {
			// Both admin methods hand the client the group path before the user id, the reverse of
			// their own parameters.
			repositoryApi.addGroupAdmin(groupPath, userId);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void removeGroupAdmin(String userId, String groupPath) throws OZJSRepositoryException {
		try {
			repositoryApi.removeGroupAdmin(groupPath, userId);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZGroupInfoList getGroupListAuthToItem(String itemPath, byte auth) throws OZJSRepositoryException {
		try {
			return repositoryApi.getGroupListAuthToItem(itemPath, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZUserInfoList getUserListAuthToItem(String itemPath, byte auth) throws OZJSRepositoryException {
		try {
			return repositoryApi.getUserListAuthToItem(itemPath, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZGroupInfoList getGroupListAuthToCategory(String categoryPath, byte auth) throws OZJSRepositoryException {
		try {
			return repositoryApi.getGroupListAuthToCategory(categoryPath, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public IOZUserInfoList getUserListAuthToCategory(String categoryPath, byte auth) throws OZJSRepositoryException {
		try {
			return repositoryApi.getUserListAuthToCategory(categoryPath, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public byte getUserAuthToCategory(String categoryPath, String userId) throws OZJSRepositoryException {
		try {
			// The client takes the user id first, and its result is cast to byte; if that result
			// is a wider integer only its low eight bits remain, so 300 would become 44.
			return (byte) repositoryApi.getUserAuthToCategory(userId, categoryPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public byte getGroupAuthToCategory(String categoryFullPath, String groupFullPath) throws OZJSRepositoryException {
		try {
			// Unlike the user variant, the arguments keep their order; the same byte cast applies.
			return (byte) repositoryApi.getGroupAuthToCategory(categoryFullPath, groupFullPath);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public byte getUserAuthToItem(String itemName, String userId) throws OZJSRepositoryException {
		try {
			// Both item variants pass the principal before the item name, swapping this method's
			// parameters.
			return (byte) repositoryApi.getUserAuthToItem(userId, itemName);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public byte getGroupAuthToItem(String itemName, String groupFullPath) throws OZJSRepositoryException {
		try {
			return (byte) repositoryApi.getGroupAuthToItem(groupFullPath, itemName);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateItemUserAuth(String userId, String itemName, byte auth) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyItemUserAuth(userId, itemName, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateItemGroupAuth(String groupFullPath, String itemName, byte auth) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyItemGroupAuth(groupFullPath, itemName, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateCategoryUserAuth(String userId, String categoryPath, byte auth) throws OZJSRepositoryException {
		try {
			repositoryApi.modifyCategoryUserAuth(userId, categoryPath, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	public void updateCategoryGroupAuth(String groupFullPath, String categoryPath, byte auth) throws OZJSRepositoryException {
		try {
			// The category path goes first here, while the item updates and the category user
			// update keep the principal first.
			repositoryApi.modifyCategoryGroupAuth(categoryPath, groupFullPath, auth);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
	}

	// Splits a full path into { parent path, last name }; a path without "/" is treated as under the root.
	private String[] getCategoryAndItem(String itemFullPath) throws OZJSRepositoryException {
		// Null or empty input is rejected before normalising, with error code 10606034.
		if (itemFullPath == null || itemFullPath.length() == 0)
			throw new OZJSRepositoryException(10606034L, "itemFullPath is null.");

		String result[] = new String[2];
		itemFullPath = FilePathUtil.normalizePath(itemFullPath);
		try {
			// Example: "report.ozr" has no slash, so it becomes "/report.ozr" with lastIdx 0,
			// giving {"", "report.ozr"}; the parent is the empty string rather than "/".
			int lastIdx = itemFullPath.lastIndexOf("/");
			if (lastIdx == -1) {
				itemFullPath = "/" + itemFullPath;
				lastIdx = itemFullPath.lastIndexOf("/");
			}
			// With "/a/b/c.ozr", lastIdx is 4, so the parts are "/a/b" and "c.ozr".
			result[0] = itemFullPath.substring(0, lastIdx);
			result[1] = itemFullPath.substring(lastIdx + 1);
			return result;
		} catch (Exception ex) {
			// Any runtime failure during the split is reported as code 10606000 with the
			// underlying message.
			throw new OZJSRepositoryException(10606000L, ex.getMessage());
		}
	}

	public ISearchResult[] searchItem(String categoryFullPath, int searchtype, String searchCondition, String includeCategory, String creator, String startDate, String endDate)
			throws OZJSRepositoryException {
		ISearchResult[] result;
		try {
			// The client's parameter order differs: category, includeCategory, creator, startDate,
			// searchtype, endDate, then searchCondition.
			result = repositoryApi.getSearchItemListInCategory(categoryFullPath, includeCategory, creator, startDate, searchtype, endDate, searchCondition);
		} catch (OZCPException e) {
			throw new OZJSRepositoryException(e.getErrorCode(), e.getMessage());
		}
		return result;
	}
}
