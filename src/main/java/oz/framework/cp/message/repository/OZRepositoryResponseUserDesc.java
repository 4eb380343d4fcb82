/*
 * Carries a repository reply holding a user description, serialized as the class name, the
 * envelope, an int type code and, only for type 108, the description string. read starts at the
 * envelope and expects the same type-driven layout that write produces. Any other type moves just
 * the envelope and the code and leaves description untouched.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryResponseUserDesc extends OZCPResponseAbstract implements
		OZRepositoryConst {

	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
					+ ".OZRepositoryResponseUserDesc");

	private int type;
	private String description;

	public OZRepositoryResponseUserDesc() {
		super();
		setClassName("oz.framework.cp.message.repository.OZRepositoryResponseUserDesc");
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void read(OZDataInputStream din) throws IOException {
		try {
			env.read(din);
			setType(din.readInt());
			// For any type but 108 the description is neither read nor written, so on a new
			// instance it stays null.
			switch (type) {
			case 108:
				setDescription(din.readString());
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
			case 108:
				dos.writeString(getDescription());
				break;
			}
			dos.flush();
		} catch (IOException ex) {
			logger.error("Error occured in writing Message on network", ex);
			throw ex;
		}
	}
}
