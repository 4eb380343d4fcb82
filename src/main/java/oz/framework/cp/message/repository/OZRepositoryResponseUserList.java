/*
 * Carries a repository reply that holds either a list of users or a single user record, selected
 * by an int type code. Types 112, 118, 139 and 154 serialize a UserList, and type 182 serializes
 * one OZRepositoryUserData, each by delegating to that object's own read and write. write puts the
 * class name before the envelope, which read does not consume. read builds a fresh payload object
 * each time rather than filling the current one.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repository.OZRepositoryUserData;
import oz.framework.repository.UserList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUserList extends OZCPResponseAbstract
		implements OZRepositoryConst {

	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryResponseUserList");

	private int type;
	private UserList userInfoList;
	private OZRepositoryUserData userInfo;

	public OZRepositoryResponseUserList() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserList");
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserList getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(UserList userInfoList) {
		this.userInfoList = userInfoList;
	}

	public OZRepositoryUserData getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(OZRepositoryUserData userInfo) {
		this.userInfo = userInfo;
	}

	public void read(OZDataInputStream din) throws IOException {
		try {
			env.read(din);
			setType(din.readInt());
			switch (type) {
			case 112:
				// The four list types share one layout, so each branch creates a new UserList and
				// lets it parse itself from the stream.
				userInfoList = new UserList();
				userInfoList.read(din);
				break;
			case 118:
				userInfoList = new UserList();
				userInfoList.read(din);
				break;
			case 139:
				userInfoList = new UserList();
				userInfoList.read(din);
				break;
			case 154:
				userInfoList = new UserList();
				userInfoList.read(din);
				break;
			case 182:
				userInfo = new OZRepositoryUserData();
				userInfo.read(din);
				break;
			}
		} catch (IOException ex) {
			logger.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}

	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());
			switch (type) {
			// write relies on the payload matching the type having been set beforehand. With a
			// null list or record this throws NullPointerException, which the IOException handler
			// neither logs nor catches.
			case 112:
				userInfoList.write(dos);
				break;
			case 118:
				userInfoList.write(dos);
				break;
			case 139:
				userInfoList.write(dos);
				break;
			case 154:
				userInfoList.write(dos);
				break;
			case 182:
				userInfo.write(dos);
				break;
			}
			dos.flush();
		} catch (IOException ex) {
			logger.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
