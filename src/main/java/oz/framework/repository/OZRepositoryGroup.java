/*
 * Read-only view of a repository group with the same shape as the category view: name, ids, admin
 * list, permission bytes, description and full path. GroupList returns arrays of it.
 */
package oz.framework.repository;

import java.util.Vector;

public interface OZRepositoryGroup {

    public String getGroupName();

    public int getGroupID();

    public int getParentGroupID();

    public Vector getGroupAdminList();

    /**
     * @return byte
     */
    public byte getDirectPermission();

    /**
     * @return byte
     */
    public byte getInDirectPermission();

    /**
     * @return byte
     */
    public byte getPermission();

    /**
     * @return String
     */
    public String getDescription();

    /**
     * @return String
     */
    public String getFullPath();
}
