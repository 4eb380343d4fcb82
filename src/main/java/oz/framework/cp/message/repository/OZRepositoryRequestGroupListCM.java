/*
 * Wire format for group-list requests, where the type code decides which lookup key travels with
 * the message. Types 119, 184 and 409 carry a group id, 311 carries a user id, and 155 and 140
 * carry a category or item id followed by a one-byte permission. write emits the class name, the
 * environment, the type and that payload, and read parses the same fields from the environment
 * onward while recording a summary in serviceParameter. The subclass uses these fields to choose
 * the repository query, so read and write must agree field by field.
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
 * <p>Fetch service is: Instruction for the acquisition of the group list </p>
 * <p>Detailed Description: Defines the binding of the instruction for the transmission to and from the server </p>
 */
public class OZRepositoryRequestGroupListCM extends OZCPRequestAbstract implements OZRepositoryConst
{
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestGroupList");

	/**
	 * Every id starts at -1, so any field a type does not carry stays recognizably unset;
	 * permission defaults to 0.
	 */
	protected int groupId = -1;
	protected int upperGroupId = -1;
	protected int itemId = -1;
	protected int uid = -1;
	protected byte permission;
	
    //////////////////////////////////////////////////
    // Method
    public OZRepositoryRequestGroupListCM() {
    	super();
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestGroupList");
    }
	public int getUpperGroupId() {return upperGroupId;}
	public void setUpperGroupId(int upperGroupId) {this.upperGroupId = upperGroupId;}
    
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return uid;
    }

    public void setUserId(int userId) {
        uid = userId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public byte getPermission() {
        return permission;
    }

    public void setPermission(byte permission) {
        this.permission = permission;
    }

    /**
     * This field is declared among the methods but is initialised like the other ids; only type
     * 155 carries it.
     */
    protected int categoryId = -1;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void read(OZDataInputStream in) throws IOException {
        try {
            env.read(in);
            setType(in.readInt());

            switch (type) {
                case 119 :
                case 184 :
                case 409 :
                	setGroupId(in.readInt());
                	serviceParameter.append("group id;");
                	serviceParameter.append(groupId);
                    break;

                case 311 :
                	setUserId(in.readInt());
                	serviceParameter.append("group id;");
                	serviceParameter.append(groupId);
                    break;

                case 155 :
                	setCategoryId(in.readInt());
                	// The permission is a single byte read right after the id; for category 8 with
                	// permission 2 the summary becomes "category id;8,permission;2".
                	setPermission(in.readByte());
                	serviceParameter.append("category id;");
                	serviceParameter.append(categoryId);
                	serviceParameter.append(",permission;");
                	serviceParameter.append(permission);
                    break;

                case 140 :
                	// Type 140 uses the same id-then-byte layout as 155, but with an item id.
                	setItemId(in.readInt());
                	setPermission(in.readByte());
                	serviceParameter.append("item id;");
                	serviceParameter.append(itemId);
                	serviceParameter.append(",permission;");
                	serviceParameter.append(permission);
                    break;

                default:
                	break;
            }
        } catch (IOException ex) {
            cat.error("Error occured during reading Message via network",ex);
            throw ex;
        }
    }

    public void write(OZDataOutputStream out) throws IOException 
    {
        try 
        {
        	// The class name goes first, ahead of the environment where read starts.
        	out.writeString(getClassName());
        	
            env.write(out);
            out.writeInt(getType());
            
            switch (type) 
            {
	            case 119 :
	            case 184 :
	            case 409 :
		            // These three types share the group-id payload, so adding a type here needs
		            // the same case in read.
		            out.writeInt(getGroupId());
		            break;
	
	            case 311 :
	                out.writeInt(getUserId());
	                break;
	
	            case 155 :
	                out.writeInt(getCategoryId());
	                // This writeByte must match the readByte in read, because a wider write would
	                // shift every later field.
	                out.writeByte(getPermission());
	                break;
	
	            case 140 :
	                out.writeInt(getItemId());
	                out.writeByte(getPermission());
	                break;
	
	            default:
	            	break;
            }
            out.flush();
        } 
        catch (IOException ex) 
        {
        	cat.error("Error occured in writing Message on network",ex);
            throw ex;
        }
    }
}
