/*
 * Holds the fields of a category-list request and moves them over the wire. read decodes the
 * environment, then a type code, then only the fields that type needs; write emits the same layout
 * preceded by the class name. Field order differs by type, so read and write must stay in step
 * case by case: type 152 carries user id then category id, while 192 carries category id then user
 * id. While reading, each case also appends a readable summary of its parameters to
 * serviceParameter. Ids stay at -1 when a type does not carry them.
 */
package oz.framework.cp.message.repository;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZRepositoryRequestCategoryListCM extends OZCPRequestAbstract implements OZRepositoryConst {

    /**
     * Logger shared by this class and its OZRepositoryRequestCategoryList subclass, and named
     * after the subclass.
     */
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".OZRepositoryRequestCategoryList");

    public OZRepositoryRequestCategoryListCM() {
        super();
        // The registered name is the subclass's, and write puts it on the stream first, ahead of
        // the environment.
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestCategoryList");
    }
    
    protected String userName;
    
    /**
     * @return Returns the userName.
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @param userName The userName to set.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    /**
     * -1 marks a user id that the current type code did not carry; only types 152 and 192 read
     * one.
     */
    protected int userId = -1;
    /**
     * Sent as one byte for types 152, 153, 192 and 194, and passed unchanged to the repository
     * permission queries.
     */
    protected byte permission;
    
    /**
     * @return Returns the userId.
     */
    public int getUserId() {
        return userId;
    }
    /**
     * @param userId The userId to set.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }
    /**
     * @return Returns the permission.
     */
    public byte getPermission() {
        return permission;
    }
    /**
     * @param permission The permission to set.
     */
    public void setPermission(byte permission) {
        this.permission = permission;
    }
    
    /**
     * Also -1 when absent; of the handled types, only 195 carries no category id.
     */
    protected int categoryId = -1;
    /**
     * @return Returns the categoryId.
     */
    public int getCategoryId() {
        return categoryId;
    }
    /**
     * @param categoryId The categoryId to set.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
    
    /**
     * Read only for types 153 and 194.
     */
    protected int groupId = -1;
    /**
     * @return Returns the groupId.
     */
    public int getGroupId() {
        return groupId;
    }
    /**
     * @param groupId The groupId to set.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    
    /**
     * Reads the environment first and the type next, matching the order write produces after the
     * class name. An unknown type code reads no further fields and leaves the defaults in place.
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            
            env.read(in);
            setType(in.readInt());

            switch (type) {
                case 132:
                    setCategoryId(in.readInt());
                    // serviceParameter entries take the form "name;value", with later pairs joined
                    // by commas. For example, type 152 with user 7 and permission 3 appends "user
                    // id;7,permission;3"; the category id is read for that type but not appended.
                    serviceParameter.append("category id;");
                    serviceParameter.append(categoryId);
                    break;
                case 152:
                    setUserId(in.readInt());
                    setCategoryId(in.readInt());
                    setPermission(in.readByte());
                    serviceParameter.append("user id;");
                    serviceParameter.append(userId);
                    serviceParameter.append(",permission;");
                    serviceParameter.append(permission);
                    break;
                case 153:
                    setGroupId(in.readInt());
                    setCategoryId(in.readInt());
                    setPermission(in.readByte());
                    serviceParameter.append("group id;");
                    serviceParameter.append(groupId);
                    serviceParameter.append(",permission;");
                    serviceParameter.append(permission);
                    break;
                case 171: 
                    setCategoryId(in.readInt());
                    serviceParameter.append("category id;");
                    serviceParameter.append(categoryId);
                    break;
                case 192:
                    setCategoryId(in.readInt());
                    setUserId(in.readInt());
                    setPermission(in.readByte());
                    serviceParameter.append("category id;");
                    serviceParameter.append(categoryId);
                    serviceParameter.append(",user id;");
                    serviceParameter.append(userId);
                    serviceParameter.append(",permission;");
                    serviceParameter.append(permission);
                    break;
                case 194:
                    setCategoryId(in.readInt());
                    setGroupId(in.readInt());
                    setPermission(in.readByte());
                    serviceParameter.append("category id;");
                    serviceParameter.append(categoryId);
                    serviceParameter.append(",group id;");
                    serviceParameter.append(groupId);
                    serviceParameter.append(",permission;");
                    serviceParameter.append(permission);
                    break;
                case 195:
                    // Type 195 is the only case that reads a string instead of numbers, so its
                    // summary records the user name alone.
                    setUserName(in.readString());
                    serviceParameter.append("user name;");
                    serviceParameter.append(userName);
                    break;
            }
        } catch (IOException e) {
            // The error is logged and then rethrown unchanged, so callers still get the original
            // IOException.
            cat.error("Error occured during reading Message via network", e);
            throw e;
        }
    }

    /**
     * Mirrors read: class name, environment, type code, then the per-type fields in the order read
     * expects. An unmatched type writes just the header.
     */
    public void write(OZDataOutputStream out) throws IOException {
        try {
            out.writeString(getClassName());
            env.write(out);
            out.writeInt(getType());
            switch (type) {
                case 132:
                    out.writeInt(getCategoryId());
                    break;
                case 152:
                    out.writeInt(getUserId());
                    out.writeInt(getCategoryId());
                    out.writeByte(getPermission());
                    break;
                case 153:
                    out.writeInt(getGroupId());
                    out.writeInt(getCategoryId());
                    out.writeByte(getPermission());
                    break;
                case 171: 
                    out.writeInt(getCategoryId());
                    break;
                case 192:
                    out.writeInt(getCategoryId());
                    out.writeInt(getUserId());
                    out.writeByte(getPermission());
                    break;
                case 194:
                    out.writeInt(getCategoryId());
                    out.writeInt(getGroupId());
                    out.writeByte(getPermission());
                    break;
                case 195:
                    out.writeString(getUserName());
                    break;
            }
            // Flushing here pushes the whole message out before write returns.
            out.flush();
        } catch (IOException e) {
            cat.error("Error occured in writing Message on network", e);
            throw e;
        }
    }

}
