/*
 * Declares the repository operations scripts can call: browsing categories and items, download,
 * upload, check-in and check-out, category and item maintenance, version history, group and user
 * administration, and permission queries and updates. Every method can throw
 * OZJSRepositoryException, so callers handle one exception type. Permission levels travel as
 * bytes. OZJSRemoteRepositoryImpl implements it by forwarding each call to a remote client.
 */
package oz.script.js.builtin.repository;

import java.io.InputStream;

import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.ISearchResult;

public interface OZJSRepository {



	/**
	 * The remote implementation always answers "/" without a server call.
	 */
	public String getAccessibleTopNode() throws OZJSRepositoryException;



	public IOZCategoryInfoList getCategoryListInCategory(String categoryFullPath) throws OZJSRepositoryException;

	public IOZItemInfoList getItemListInCategory(String categoryFullPath) throws OZJSRepositoryException;

	public boolean hasItemInRepository(String itemFullPath) throws OZJSRepositoryException;

	public InputStream downloadFile(String itemFullPath) throws OZJSRepositoryException;
	/**
	 * In the remote implementation the versioned form calls getItemByVersion, while the
	 * unversioned one makes a one-item request and checks its out-message.
	 */
	public InputStream downloadFile(String itemFullPath, int version) throws OZJSRepositoryException;

	/**
	 * Creates the item and its category when itemFullPath does not exist yet, otherwise checks the
	 * stream in; checkOut either checks the new item out or is forwarded into the check-in call.
	 */
	public void uploadFile(InputStream file, String localFilePath, String itemFullPath, boolean checkOut, String description) throws OZJSRepositoryException;


	public void checkIn(boolean bLocalDelete, String contentItemPath, InputStream contentInputStream, String description) throws OZJSRepositoryException;
	/**
	 * In the remote implementation a stream is returned only when bDownLoad is true; otherwise the
	 * result is null.
	 */
	public InputStream checkOut(String contentItemPath, String localPath, boolean bDownLoad, String description) throws OZJSRepositoryException;
	public InputStream undoCheckOut(String contentItemPath, boolean bDownLoad) throws OZJSRepositoryException;
	public String getCheckOutFolder(String contentItemPath) throws OZJSRepositoryException;
	public String getCheckOutUserName(String contentItemPath) throws OZJSRepositoryException;


	/**
	 * The remote implementation passes the first argument to the client as the new category's name
	 * and the second as its parent path.
	 */
	public void addCategory(String categoryChildPath, String categoryParentPath, String description) throws OZJSRepositoryException;
	public void deleteCategory(String categoryFullPath, String description) throws OZJSRepositoryException;
	public void renameCategory(String oldFullPath, String newName, String description) throws OZJSRepositoryException;
	public void deleteItem(String itemPath, String description) throws OZJSRepositoryException;
	public void renameItem(String oldItemPath, String newItemName, String description) throws OZJSRepositoryException;

	public IOZHistoryInfoList getHistoryItemList(String itemName) throws OZJSRepositoryException;
	public void rollbackItem(String itemName, int version, String description) throws OZJSRepositoryException;
	public void clearHistoryItem(String itemName, int version) throws OZJSRepositoryException;



	public String getGroupPathOfUser(String userId) throws OZJSRepositoryException;
	public IOZGroupInfoList getGroupListInGroup(String groupFullPath) throws OZJSRepositoryException;
	public IOZUserInfoList getUserListInGroup(String groupFullPath) throws OZJSRepositoryException;
	public void createGroup(String groupName, String parentGroupFullPath, String description) throws OZJSRepositoryException;
	public void deleteGroup(String removeGroupFullPath) throws OZJSRepositoryException;
	public void updateGroupName(String oldGroupFullPath, String newName) throws OZJSRepositoryException;

	public void createUser(String groupFullPath, String userId, String password, String description) throws OZJSRepositoryException;
	public void updateUserName(String userId, String newName) throws OZJSRepositoryException;
	public boolean checkUserPassword(String userId, String pwd) throws OZJSRepositoryException;
	public boolean updateUserPassword(String userId, String oldPassword, String newPassword) throws OZJSRepositoryException;
	public void updateUserDescription(String userId, String description) throws OZJSRepositoryException;
	public void deleteUser(String userId) throws OZJSRepositoryException;
	public void addGroupAdmin(String userId, String groupFullPath) throws OZJSRepositoryException;
	public void removeGroupAdmin(String userId, String groupFullPath) throws OZJSRepositoryException;

	/**
	 * auth is a permission level as a byte; the getters below return levels the same way, cast
	 * down from the client's value in the remote implementation.
	 */
	public IOZGroupInfoList getGroupListAuthToItem(String itemName, byte auth) throws OZJSRepositoryException;
	public IOZUserInfoList getUserListAuthToItem(String itemName, byte auth) throws OZJSRepositoryException;
	public IOZGroupInfoList getGroupListAuthToCategory(String categoryFullPath, byte auth) throws OZJSRepositoryException;
	public IOZUserInfoList getUserListAuthToCategory(String categoryFullPath, byte auth) throws OZJSRepositoryException;
	public byte getUserAuthToCategory(String categoryFullPath, String userId) throws OZJSRepositoryException;
	public byte getGroupAuthToCategory(String categoryFullPath, String groupFullPath) throws OZJSRepositoryException;
	public byte getUserAuthToItem(String itemName, String userId) throws OZJSRepositoryException;
	public byte getGroupAuthToItem(String itemName, String groupFullPath) throws OZJSRepositoryException;

	public void updateItemUserAuth(String userId, String itemName, byte auth) throws OZJSRepositoryException;
	public void updateItemGroupAuth(String groupFullPath, String itemName, byte auth) throws OZJSRepositoryException;
	public void updateCategoryUserAuth(String userId, String categoryFullPath, byte auth) throws OZJSRepositoryException;
	public void updateCategoryGroupAuth(String groupFullPath, String categoryFullPath, byte auth) throws OZJSRepositoryException;


	/**
	 * The remote implementation treats folderName as the category path, key as the search
	 * condition, item as the includeCategory value and userName as the creator.
	 */
	public ISearchResult[] searchItem(String folderName, int searchtype, String key, String item, String userName, String startDate, String endDate) throws OZJSRepositoryException;

}
