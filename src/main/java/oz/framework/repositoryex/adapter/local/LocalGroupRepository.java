/*
 * Presents the local repository as a single root group "/" whose members are the admin and guest
 * users. Read calls return that fixed picture: every user maps to "/", getGroupInfo describes "/"
 * with permission 7, and the member list is fetched from the adapter's user repository. Admin
 * checks go to that user repository. Every create, modify, delete, transfer, admin
 * add/remove/list, sub-group, parent-group and group-list call throws OZRepositoryException with
 * code 10611001, so the group layout cannot change through this class.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.GroupAdapter;
import oz.framework.repositoryex.adapter.impl.OZGroupInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

public class LocalGroupRepository implements GroupAdapter {

	private OZLocalRepositoryAdapter adapter = null;
	
	/**
	 * Set once in the constructor and not read by any method here.
	 */
	private OZRepositoryAdapterManager adapterManager = null;
	
	public OZLog log = null;
	
	public LocalGroupRepository(OZLocalRepositoryAdapter adapter, OZLog log) {
		this.adapter = adapter;
		this.log = log;
		
		// Factory failures are swallowed; adapterManager is left null and construction still
		// completes.
		try {
			adapterManager = OZRepositoryAdapterFactory.getInstance();
		} catch (Exception e) {}
	}

	/**
	 * Constant access-type value reported for group operations.
	 */
	public int getAccessTypeGroup() {
		return 74944;
	}
	
	@Override
	public IOZRepository getOZRepository() throws OZRepositoryException {
		// Returns the owning local adapter, the same object the member and admin lookups go
		// through.
		return adapter;
	}

	/**
	 * The group structure is fixed: this and the following mutation calls throw code 10611001
	 * instead of returning a failure value.
	 */
	@Override
	public String createGroup(Object sid, String name, String group, String desc) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public String modifyGroupName(Object sid, String groupID, String groupName) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public boolean modifyGroupDesc(Object sid, String groupID, String groupDesc) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public boolean deleteGroup(Object sid, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public String createUserInGroup(Object sid, String userName, String passWord, String groupID, String userDesc) 
			throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public boolean transferGroup(Object sid, String srcGourpID, String desGourpID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public boolean transferUser(Object sid, String userID, String desGourpID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public IOZUserInfoList getUserInfoListInGroup(Object sid, String groupID) throws OZRepositoryException {

		// groupID is not checked; any group yields a two-entry list, admin first and then guest,
		// each fetched with the caller's sid, and nothing here catches exceptions from
		// getUserInfo.
		OZUserInfoListImpl list = new OZUserInfoListImpl();
		list.addUserInfo(adapter.getRepositoryUser().getUserInfo(sid, OZLocalRepositoryAdapter.ADMIN_ID));
		list.addUserInfo(adapter.getRepositoryUser().getUserInfo(sid, OZLocalRepositoryAdapter.GUEST_ID));
		return list;
	}

	@Override
	public IOZGroupInfo getGroupInfo(Object sid, String groupID) throws OZRepositoryException {

		// A new object is built on every call, and groupID is ignored, so the same root-group
		// description comes back for any ID.
		OZGroupInfoImpl groupInfo = new OZGroupInfoImpl();

		groupInfo.setGroupID("/");
		groupInfo.setGroupName("");
		groupInfo.setDesc("");
		groupInfo.setParentGroupID("");
		groupInfo.setParentGroupName("");
		groupInfo.setUpdateTime(0);
		groupInfo.setPerm(7);
		
		return groupInfo;
		
	}

	@Override
	public IOZGroupInfoList getSubGroupInfoList(Object sid, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public IOZGroupInfo getParentGroupInfo(Object sid, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public String getGroupIdOfUser(Object sid, String userID) throws OZRepositoryException {
		// Every user belongs to the root group "/", the same ID getGroupInfo reports.
		return "/";
	}
	
	@Override
	public boolean addGroupAdmin(Object sid, String userID, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public boolean removeGroupAdmin(Object sid, String userID, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}
	
	@Override
	public boolean isUserGroupAdmin(Object sid, String userID, String groupID) throws OZRepositoryException {
		// groupID is ignored: a user counts as admin of any group exactly when isCheckAdmin
		// reports them as admin for this sid.
		return adapter.getRepositoryUser().isCheckAdmin(sid, userID);
	}
	
	@Override
	public IOZUserInfoList getUserAdminListInGroup(Object sid, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

	@Override
	public IOZGroupInfoList getGroupList(Object sid, String filter, boolean exactMatch)
		throws OZRepositoryException {
		throw new OZRepositoryException(
			10611001, "Not supported.");
	}

}
