/*
 * Read-only view of a repository category: its name, its own and parent ids, admin list,
 * permission bytes, description and full path. CategoryData implements it, and CategoryList
 * returns arrays of it.
 */
package oz.framework.repository;

import java.util.Vector;

public interface OZRepositoryCategory {

    public String getCategoryName();

    public int getCategoryID();

    public int getParentCategoryID();

    public Vector getCategoryAdminList();

    /**
     * 
     * @return byte
     */
    public byte getDirectPermission();

    /**
     * 
     * @return byte
     */
    public byte getInDirectPermission();

    /**
     *
     * @return byte
     */
    public byte getPermission();

    /**
     * 
     * @return String
     */
    public String getDescription();

    /**
     * 
     * @return String
     */
    public String getFullPath();
}
