/*
 * Implements the user adapter for a local repository that knows only an administrator and a guest,
 * whose IDs and encrypted administrator password are static fields of OZLocalRepositoryAdapter.
 * The guest always passes password checks. The administrator is checked by encrypting the given
 * password and comparing it with the stored value. Renaming and password changes are allowed only
 * when the session value's string form equals the administrator ID. Creating, deleting, describing
 * and filtering users all throw "Not supported.".
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.UserAdapter;
import oz.framework.repositoryex.adapter.impl.OZUserInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZUserInfoListImpl;
import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;

public class LocalUserRepository implements UserAdapter {

	private IOZRepository repository = null;

	public OZLog log = null;

	public LocalUserRepository(IOZRepository r, OZLog l) {
		repository = r;
		log = l;
	}

	public IOZRepository getOZRepository() {
		return repository;
	}

	public int getAccessTypeUser() {
		return 998;
	}

	public String createUser(Object sid, String userName, String passWord, String description) throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public String modifyUserName(Object sid, String userID, String newName) throws OZRepositoryException {

		if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID))
			throw new OZRepositoryException(10611001, "Not supported.");

		if (OZLocalRepositoryAdapter.ADMIN_ID.equals(userID)) {

			// String.valueOf turns a null sid into "null", which fails this check unless the
			// administrator ID is that string.
			if (!isCheckAdmin(sid, String.valueOf(sid)))
				throw new OZRepositoryException("User name modification is not allowed except administrator. ");
			// Saving under the new name comes before ADMIN_ID changes, so a failed save leaves the
			// old ID in place.
			if (!OZLocalRepositoryAdapter.savePassword(newName, OZLocalRepositoryAdapter.ADMIN_PW))
				throw new OZRepositoryException("Fail to save the administrator ID : " + newName);
			OZLocalRepositoryAdapter.ADMIN_ID = newName;

			// The rename is passed on only after the local ID has been updated.
			OZCompatiblizer.updateUserID(userID, newName);
			return OZLocalRepositoryAdapter.ADMIN_ID;
		}

		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public boolean modifyUserPwd(Object sid, String userID, String password, String newPwd) throws OZRepositoryException {

		// The guest has no stored password, so the change is reported as successful without doing
		// anything.
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(userID))
			return true;

		if (isCheckAdmin(sid, userID) && isCheckAdmin(sid, String.valueOf(sid))) {
			// The encrypted form is stored because checkUserPwd compares encrypted input against
			// ADMIN_PW.
			newPwd = OZLocalRepositoryAdapter.crypto.encrypt(newPwd);
			boolean ret = OZLocalRepositoryAdapter.savePassword(OZLocalRepositoryAdapter.ADMIN_ID, newPwd);
			// ADMIN_PW is updated only after a successful save, so memory and storage stay in
			// step.
			if (ret)
				OZLocalRepositoryAdapter.ADMIN_PW = newPwd;
			return ret;
		}

		throw new OZRepositoryException("Password modification is not allowed except administrator. ");
	}

	public boolean modifyUserDesc(Object sid, String userID, String desc) throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public boolean deleteUser(Object sid, String userID) throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

	public IOZUserInfo getUserInfo(Object sid, String userID) throws OZRepositoryException {

		// Builds a fixed record for any userID without looking it up, placing every user in the
		// root group "/".
		OZUserInfoImpl userInfo = new OZUserInfoImpl();

		userInfo.setGroupID("/");
		userInfo.setGroupName("/");
		userInfo.setDesc("");
		userInfo.setLastLoginTime(0);
		userInfo.setUpdateUserTime(0);
		userInfo.setUserID(userID);
		userInfo.setUserName(userID);
		userInfo.setSessionID("-1905");

		return userInfo;

	}

	public boolean checkUserPwd(Object sid, String userID, String userPwd) throws OZRepositoryException {

		String id = userID;

		if (OZLocalRepositoryAdapter.GUEST_ID.equals(id))
			return true;

		if (OZLocalRepositoryAdapter.ADMIN_ID.equals(id)) {

			// An entered "abc" matches only if encrypt("abc") equals the stored ADMIN_PW.
			String pw = OZLocalRepositoryAdapter.crypto.encrypt(userPwd);

			if (!OZLocalRepositoryAdapter.ADMIN_PW.equals(pw)) {
				log.debug("Fail to check password : " + id);
				return false;
			}

			return true;
		}

		// Any ID that is neither guest nor administrator reaches this point.
		throw new OZRepositoryException(10605012,
			"Fail to check password. User does not exist :" + id);
	}

	public IOZUserInfoList getUserInfoList(Object sid) throws OZRepositoryException {

		OZUserInfoListImpl list = new OZUserInfoListImpl();
		// Only these two entries are ever listed.
		list.addUserInfo(getUserInfo(sid, OZLocalRepositoryAdapter.ADMIN_ID));
		list.addUserInfo(getUserInfo(sid, OZLocalRepositoryAdapter.GUEST_ID));

		return list;
	}

	public boolean isCheckAdmin(Object sid, String userID) throws OZRepositoryException {
		// The guest test runs first, so if both IDs were equal the result would be false. A null
		// userID also gives false.
		return OZLocalRepositoryAdapter.GUEST_ID.equals(userID) ? false : (OZLocalRepositoryAdapter.ADMIN_ID.equals(userID) ? true
			: false);
	}

	@Override
	public IOZUserInfoList getUserList(Object sid, String filter, boolean exactMatch)
		throws OZRepositoryException {
		throw new OZRepositoryException(10611001, "Not supported.");
	}

}
