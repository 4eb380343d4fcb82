/*
 * Answers group and user authorization queries against categories and items for the local
 * repository, and keeps no permission data of its own. Apart from getOZRepository, the four
 * access-type getters and the four in-category listing calls, every method throws
 * OZRepositoryException with code 10611001. The listing calls forward to the adapter's category
 * repository. So a caller gets the category's full item or subcategory list, whatever group, user
 * or permission it named.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

public class LocalAuthRepository 
	implements 
		IOZRepositoryAuthGroupCategory, 
		IOZRepositoryAuthGroupItem, 
		IOZRepositoryAuthUserCategory,
		IOZRepositoryAuthUserItem {

	/**
	 * The local adapter this instance answers for; getOZRepository returns it, and the in-category
	 * listing calls reach its category repository through it.
	 */
	private OZLocalRepositoryAdapter adapter = null;
	
	/**
	 * Looked up once in the constructor and read nowhere else in this class.
	 */
	private OZRepositoryAdapterManager adapterManager = null;
	
	public OZLog log = null;
	
	public LocalAuthRepository(OZLocalRepositoryAdapter adapter, OZLog log) {
		this.adapter = adapter;
		this.log = log;
		
		// Any exception from the factory lookup is discarded, so construction continues and
		// adapterManager stays null.
		try {
			adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception e) {}
	}
	
	@Override
	public IOZRepository getOZRepository() throws OZRepositoryException {
		// Returns the same adapter object given to the constructor, not a copy or a wrapper.
		return adapter;
	}
	
	@Override
	public int getAccessTypeAuthGroupCategory() {
		// Fixed access-type value for group-to-category authorization; the user-to-category getter
		// further down reports a different fixed value.
		return 65544;
	}
	
	@Override
	public boolean modifyCategoryGroupAuth(Object sid, String categoryID, String groupID, int permission)
			throws OZRepositoryException {
		// Group permissions on a category cannot be changed here; callers get code 10611001 rather
		// than a false return.
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public int getGroupAuthToCategory(Object sid, String categoryID, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZGroupInfoList getGroupListAuthToCategory(Object sid, String categoryID, int permission)
			throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZItemInfoList getItemListAuthToGroupInCategory(Object sid, String groupID, String categoryID, int permission)
			throws OZRepositoryException {
		// groupID and permission are not consulted: the result is whatever getItemListInCategory
		// gives for this sid and category, so every group sees the same items.
		return adapter.getRepositoryCategory().getItemListInCategory(sid, categoryID);
	}
	
	@Override
	public IOZCategoryInfoList getCategoryListAuthToGroupInCategory(Object sid, String groupID, 
			String categoryID, int permission) throws OZRepositoryException {
		// Only sid and categoryID reach the category repository, with a fixed false as the third
		// argument, so all groups get the same subcategory list.
		return adapter.getRepositoryCategory().getCategoryListInCategory(sid, categoryID, false);
	}
	
	@Override
	public int getAccessTypeAuthGroupItem() {
		// Returns 0 for group-to-item authorization, unlike the nonzero value reported for
		// group-to-category access.
		return 0;
	}
	
	@Override
	public boolean modifyItemGroupAuth(Object sid, String groupID, String itemID, int permission) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public int getGroupAuthToItem(Object sid, String groupID, String itemID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZGroupInfoList getGroupListAuthToItem(Object sid, String itemID, int permission) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZItemInfoList getItemListAuthToGroup(Object sid, String groupID, int permission) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public int getAccessTypeAuthUserCategory() {
		// Fixed access-type value for user-to-category authorization, distinct from the
		// group-category value.
		return 133120;
	}
	
	@Override
	public boolean modifyCategoryUserAuth(Object sid, String userID, String categoryID, int permission) 
			throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public int getUserAuthToCategory(Object sid, String userID, String categoryID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZUserInfoList getUserListAuthToCategory(Object sid, String categoryID, int permission)
			throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZItemInfoList getItemListAuthToUserInCategory(Object sid, String userID, 
			String categoryID, int permission) throws OZRepositoryException {
		// Mirrors the group variant: userID and permission are ignored and the category's full
		// item list is returned.
		return adapter.getRepositoryCategory().getItemListInCategory(sid, categoryID);
	}
	
	@Override
	public IOZCategoryInfoList getCategoryListAuthToUserInCategory(Object sid, String userID, 
			String categoryID, int permission) throws OZRepositoryException {
		// Same forwarding as the group subcategory call, so user and group queries yield identical
		// lists for a given sid and category.
		return adapter.getRepositoryCategory().getCategoryListInCategory(sid, categoryID, false);
	}
	
	@Override
	public int getAccessTypeAuthUserItem() {
		// Returns 0, matching the group-to-item getter.
		return 0;
	}	
	
	/**
	 * All four user-to-item calls from here on throw code 10611001, just as the four group-to-item
	 * calls do.
	 */
	@Override
	public boolean modifyItemUserAuth(Object sid, String userID, String itemID, int permission) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public int getUserAuthToItem(Object sid, String userID, String itemID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZUserInfoList getUserListAuthToItem(Object sid, String itemID, int permission) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public IOZItemInfoList getItemListAuthToUser(Object sid, String userID, int permission) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
}
