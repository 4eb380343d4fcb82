package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.framework.repository.UserInfo;
import oz.framework.repository.UserInfoList;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUserList extends OZCPResponseAbstract
		implements OZRepositoryConst {

	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryResponseUserList");

	private int type;
	private UserInfoList userInfoList;
	private UserInfo userInfo;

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

	public UserInfoList getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(UserInfoList userInfoList) {
		this.userInfoList = userInfoList;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void read(OZDataInputStream din) throws IOException {
		try {
			env.read(din);
			setType(din.readInt());
			switch (type) {
			case 112:
				userInfoList = new UserInfoList();
				userInfoList.read(din);
				break;
			case 118:
				userInfoList = new UserInfoList();
				userInfoList.read(din);
				break;
			case 139:
				userInfoList = new UserInfoList();
				userInfoList.read(din);
				break;
			case 154:
				userInfoList = new UserInfoList();
				userInfoList.read(din);
				break;
			case 182:
				userInfo = new UserInfo();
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
