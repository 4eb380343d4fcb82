/*
 * Carries a repository reply about a single user over the network, with an int type code that
 * decides which payload follows the common envelope. write emits the class name, the envelope, the
 * type and then the payload, while read starts from the envelope, so the stream it receives must
 * already be past the class name. Type 100 carries a user id, type 173 a user name, and any other
 * type carries nothing beyond the code.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUser extends OZCPResponseAbstract implements
		OZRepositoryConst {

	protected static final OZLog cat = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryResponseUser");

	private int type;
	private int userId;
	private String userName;
	
	public OZRepositoryResponseUser() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUser");	
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void read(OZDataInputStream din) throws IOException {
		try {
			env.read(din);
			setType(din.readInt());
			// Fields that don't match the type keep their previous values, which are zero or null
			// on a fresh instance.
			switch(type)
			{
				case 100:
					setUserId(din.readInt());
					break;
				case 173:
					setUserName(din.readString());
					break;
			}
		} catch (IOException ex) {
			cat.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}

	public void write(OZDataOutputStream dos) throws IOException {
		try {
			dos.writeString(getClassName());
			env.write(dos);
			dos.writeInt(getType());
			switch(type)
			{
				case 100:
					dos.writeInt(getUserId());
					break;
				case 173:
					dos.writeString(getUserName());
					break;
			}
			dos.flush();
		} catch (IOException ex) {
			cat.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
