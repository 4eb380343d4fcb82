/*
 * Carries a repository reply holding one identifier, either a group id or a user id, chosen by an
 * int type code. write sends the class name, the envelope, the type and then one int, and read
 * consumes the same sequence from the envelope on. Both sides must therefore agree on the type to
 * stay in step. Type 109 moves the group id, type 110 the user id, and other types move no
 * payload.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUserID extends OZCPResponseAbstract implements
		OZRepositoryConst {

	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryResponseUserID");

	private int type;
	private int groupId;
	private int orgGroupId;
	private int userId;

	public OZRepositoryResponseUserID() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserID");
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getOrgGroupId() {
		return orgGroupId;
	}

	public void setOrgGroupId(int orgGroupId) {
		this.orgGroupId = orgGroupId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void read(OZDataInputStream din) throws IOException {
		try {
			env.read(din);
			setType(din.readInt());
			// Exactly one int follows the type for 109 or 110. Reading a 109 reply leaves userId
			// at its prior value, and reading a 110 reply leaves groupId at its prior value.
			switch (type) {
			case 109:
				setGroupId(din.readInt());
				break;
			case 110:
				setUserId(din.readInt());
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
			case 109:
				dos.writeInt(getGroupId());
				break;
			case 110:
				dos.writeInt(getUserId());
				break;
			}
			dos.flush();
		} catch (IOException ex) {
			logger.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
