/*
 * Carries one permission instruction between client and server, where the type picks a user or a
 * group, an item or a category, and whether the permission is read or changed. write sends the
 * class name, the environment, the type, the two ids that type needs and, for the four update
 * types only, the permission. read takes back the same fields in the same order, starting at the
 * environment, so both switches and isUpdate must change together or the two ends fall out of
 * step.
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
 * <p>Facility to communicate instructions that read and change the permissions of users and
 * groups to items and categories</p>
 * <p>Detailed Description: Defines the binding of the instruction for the transmission to and from the server </p>
 */
public class OZRepositoryRequestAuthorityCM extends OZCPRequestAbstract implements OZRepositoryConst {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZRepositoryRequestAuthority");

    /**
     * Ids that the message's type does not carry keep -1, so a group request leaves userId at -1
     * and an item request leaves categoryId at -1.
     */
    protected int userId = -1;
    protected int groupId = -1;
    protected int itemId = -1;
    protected int categoryId = -1;
    /**
     * Stays 0 unless an update type is read or set, because the get types carry no permission.
     */
    protected int permission = 0;

    public OZRepositoryRequestAuthorityCM() {
    	super();
        // This is the name that write sends first, ahead of the environment.
        setClassName("oz.framework.cp.message.repository.OZRepositoryRequestAuthority");
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * After the type come the user or group id, then the item or category id, then, for the
     * update types, the permission.
     */
    public void read(OZDataInputStream in) throws IOException {
        try {
            env.read(in);
            setType(in.readInt());

            // Each pair of cases shares one layout: UPDATE_ITEM_USER_AUTH with user 5, item 9 and
            // permission 3 reads 5, 9, then 3, while GET_USER_AUTH_ITEM reads only 5 and 9.
            switch (type) {
                case UPDATE_ITEM_USER_AUTH:
                case GET_USER_AUTH_ITEM:
                    setUserId(in.readInt());
                    setItemId(in.readInt());
                    break;
                case UPDATE_ITEM_GROUP_AUTH:
                case GET_GROUP_AUTH_ITEM:
                    setGroupId(in.readInt());
                    setItemId(in.readInt());
                    break;
                case UPDATE_CATEGORY_USERAUTH:
                case GET_USERAUTH_CATEGORY:
                    setUserId(in.readInt());
                    setCategoryId(in.readInt());
                    break;
                case UPDATE_CATEGORY_GROUPAUTH:
                case GET_GROUPAUTH_CATEGORY:
                    setGroupId(in.readInt());
                    setCategoryId(in.readInt());
                    break;
                // An unknown type reads no ids and isUpdate is false for it, so only the
                // environment and the type are consumed.
                default:
                    break;
            }
            if (isUpdate()) {
                setPermission(in.readInt());
            }
        } catch (IOException ex) {
            // The error is logged and the same exception is rethrown, so the caller still sees the
            // stream failure.
            cat.error("Error occured during reading Message via network",ex);
            throw ex;
        }
    }

    public void write(OZDataOutputStream out) throws IOException {
        try {
        	// read begins at the environment and never takes this string back, so whoever reads
        	// the message must remove the class name from the stream before calling read.
        	out.writeString(getClassName());

            env.write(out);
            out.writeInt(getType());

            switch (type) {
                case UPDATE_ITEM_USER_AUTH:
                case GET_USER_AUTH_ITEM:
                    out.writeInt(getUserId());
                    out.writeInt(getItemId());
                    break;
                case UPDATE_ITEM_GROUP_AUTH:
                case GET_GROUP_AUTH_ITEM:
                    out.writeInt(getGroupId());
                    out.writeInt(getItemId());
                    break;
                case UPDATE_CATEGORY_USERAUTH:
                case GET_USERAUTH_CATEGORY:
                    out.writeInt(getUserId());
                    out.writeInt(getCategoryId());
                    break;
                case UPDATE_CATEGORY_GROUPAUTH:
                case GET_GROUPAUTH_CATEGORY:
                    out.writeInt(getGroupId());
                    out.writeInt(getCategoryId());
                    break;
                default:
                    break;
            }
            if (isUpdate()) {
                out.writeInt(getPermission());
            }
            // Flushing sends the whole message now instead of leaving part of it buffered.
            out.flush();
        } catch (IOException ex) {
        	cat.error("Error occured in writing Message on network",ex);
            throw ex;
        }
    }

    /**
     * True for the four update types only, which are the types whose messages end with the
     * permission int.
     */
    private boolean isUpdate() {
        return type == UPDATE_ITEM_USER_AUTH || type == UPDATE_ITEM_GROUP_AUTH
            || type == UPDATE_CATEGORY_USERAUTH || type == UPDATE_CATEGORY_GROUPAUTH;
    }
}
