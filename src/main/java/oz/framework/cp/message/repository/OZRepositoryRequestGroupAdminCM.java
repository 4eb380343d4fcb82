/*
 * Carries a group-administration request between client and server as a binary message. write
 * emits the class name, the environment and the type code, and for types 115, 116, 305 and 306 it
 * then emits a user id followed by a group id. read parses the same sequence, starting from the
 * environment, and for those four types it also records both ids in serviceParameter. Any other
 * type carries no payload, so the ids keep their -1 defaults.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * <p>Facility to communicate instructions related to management / search of the group</p>
 * <p>Detailed Description: Defines the binding of the instruction for the transmission to and from the server </p>
 */
public class OZRepositoryRequestGroupAdminCM extends OZCPRequestAbstract implements OZRepositoryConst {

	/**
	 * One logger is shared by every instance, and its name ends in the request name without the CM
	 * suffix.
	 */
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestGroupAdmin");

    /**
     * The value -1 marks an id that was never set or read, as happens for any type outside the
     * four handled ones.
     */
    protected int userId = -1;
    protected int groupId = -1;

    //////////////////////////////////////////////////
    // Method
    public OZRepositoryRequestGroupAdminCM() {
    	super();
        // write sends this registered name ahead of the environment, and the name carries no CM
        // suffix.
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestGroupAdmin");
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {
            env.read(in);
            setType(in.readInt());

            switch (type) {
                case 115:
                case 116:
                case 305:
                case 306:
                     // The user id must be read before the group id to match the order write uses;
                     // for user 5 and group 7, serviceParameter gains "user id;5,group id;7".
                     setUserId(in.readInt());
                     setGroupId(in.readInt());
                     serviceParameter.append("user id;");
                     serviceParameter.append(userId);
                     serviceParameter.append(",group id;");
                     serviceParameter.append(groupId);
                	break;

                default:
                	break;
            }
        } catch (IOException ex) {
            // The error is logged and then rethrown unchanged, so the caller still receives the
            // IOException.
            cat.error("Error occured during reading Message via network",ex);
            throw ex;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        try {
        	out.writeString(getClassName());
        	
            env.write(out);
            out.writeInt(getType());

            switch (type) {
	            case 115:
	            case 116:
	            case 305:
	            case 306:
	                out.writeInt(getUserId());
	                out.writeInt(getGroupId());
	                break;

	            default:
	            	break;
            }
            out.flush();
        } catch (IOException ex) {
        	cat.error("Error occured in writing Message on network",ex);
            throw ex;
        }
    }
}
