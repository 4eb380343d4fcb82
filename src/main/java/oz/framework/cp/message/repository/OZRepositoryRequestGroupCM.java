/*
 * Encodes and decodes group requests whose payload depends on the type code: names, group ids, an
 * upper group id and a description in type-specific combinations. write emits the class name, the
 * environment and the type, and then the fields for that type. read mirrors this from the
 * environment onward, so both switches must keep the same fields in the same order. read also
 * fills serviceParameter with a readable summary for most types. Unknown types carry nothing
 * beyond the type.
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
public class OZRepositoryRequestGroupCM extends OZCPRequestAbstract implements OZRepositoryConst
{
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestGroup");
	public String getGroupName() {return groupName;}
	public void setGroupName(String groupName) {this.groupName = groupName;}
	public int getUpperGroupId() {return upperGroupId;}
	public void setUpperGroupId(int upperGroupId) {this.upperGroupId = upperGroupId;}
	/** <p>  Name Group of   </p> */
	protected String groupName;
	/** <p>group ID Upper  </p> */
	protected int upperGroupId = -1;
	
    //////////////////////////////////////////////////
    // Field

    protected int		groupId  = -1;
    /**
     * Only type 304 carries a description, so the field stays null for every other type unless it
     * is set.
     */
    protected String	description;

    //////////////////////////////////////////////////
    // Method
    public OZRepositoryRequestGroupCM() {
    	super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestGroup");
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int g) {
        groupId = g;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {
            env.read(in);
            setType(in.readInt());

            switch (type) {
                case 113 :
                	// Type 113 sends the name and then the upper id, the same order write uses for
                	// 113.
                	setGroupName(in.readString());
                	setUpperGroupId(in.readInt());
                	// For 113 the group id is copied from the upper group id, so upper id 12 gives
                	// group id 12 after read; write of 113 sends only the upper id.
                	setGroupId(getUpperGroupId());
                	serviceParameter.append("group name;");
                	serviceParameter.append(groupName);
                	serviceParameter.append(",upper Group id;");
                	serviceParameter.append(upperGroupId);
                    break;

                case 114 :
                	// Type 117 carries the group id and then the upper id; for ids 3 and 1 the
                	// summary reads "group id;3,upper Group id;1".
                	setGroupId(in.readInt());
                	serviceParameter.append("group id;");
                	serviceParameter.append(groupId);
                    break;

                case 117 :
                	setGroupId(in.readInt());
                	setUpperGroupId(in.readInt());
                	serviceParameter.append("group id;");
                	serviceParameter.append(groupId);
                	serviceParameter.append(",upper Group id;");
                	serviceParameter.append(upperGroupId);
                    break;

                case 304 :
                	// Type 304 has the same layout as 113 plus a trailing description, but it
                	// appends nothing to serviceParameter.
                	setGroupName(in.readString());
                	setUpperGroupId(in.readInt());
                	setGroupId(getUpperGroupId());
                	setDescription(in.readString());
                    break;

                case 144 :
                	// Type 144 sends the id before the name, which is the reverse of the field
                	// order used by 113.
                	setGroupId(in.readInt());
                	setGroupName(in.readString());
                	serviceParameter.append("group id;");
                	serviceParameter.append(groupId);
                	serviceParameter.append(",group name;");
                	serviceParameter.append(groupName);
                    break;

                case 406 :
                	// Type 406 carries only the name and adds no summary.
                	setGroupName(in.readString());
                    break;

                default:
                	break;
            }
        } catch (IOException ex) {
            // Read errors are logged and rethrown as the same IOException, so the caller decides
            // how to recover.
            cat.error("Error occured during reading Message via network",ex);
            throw ex;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        try {
        	// write starts with the class name, which read does not consume, because read begins
        	// at the environment.
        	out.writeString(getClassName());
        	
            env.write(out);
            out.writeInt(getType());

            switch (type) {
	            case 113 :
	                out.writeString(getGroupName());
	                out.writeInt(getUpperGroupId());
	                break;

	            case 114 :
	                out.writeInt(getGroupId());
	                break;

	            case 117 :
	                out.writeInt(getGroupId());
	                out.writeInt(getUpperGroupId());
	                break;

	            case 304 :
	                out.writeString(getGroupName());
	                out.writeInt(getUpperGroupId());
	                out.writeString(getDescription());
	                break;

	            case 144 :
	                out.writeInt(getGroupId());
	                out.writeString(getGroupName());
	                break;

	            case 406 :
	                out.writeString(getGroupName());
	                break;

	            default:
	            	break;
            }
            // The flush sits inside the try, so a failed flush is logged and rethrown like any
            // other write error.
            out.flush();
        } catch (IOException ex) {
        	cat.error("Error occured in writing Message on network",ex);
            throw ex;
        }
    }
}
