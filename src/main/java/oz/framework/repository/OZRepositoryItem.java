package oz.framework.repository;

import java.util.Date;
import java.util.Vector;

/**
 * Repository Item
 */
public interface OZRepositoryItem {

    /**
     * @return String
     */
    public String getItemName();

    /**
     * @return int
     */
    public int getItemId();

    /**
     * @return int
     */
    public int getItemType();

    /**
     * @return String
     */
    public String getDescription();

    /**
     * @return The user's ID who checked out the item.
     */
    public int getCheckOutUserId();

    /**
     * @return The user's Name who checked out the item.
     */
    public String getCheckOutUserName();

    /**
     * @return The folder where the checked out item exists.
     */
    public String getCheckOutFolder();

    /**
     * @return The time when the item was last updated.
     */
    public Date getUpdateTime();

    /**
     * @return true if the item was checked out. Otherwise false.
     */
    public boolean getIsCheckedOut();

    /**
     * @return byte
     */
    public byte getDirectPermission();

    /**
     * @return byte
     */
    public byte getInDirectPermission();

    /**
     * @return Vector containing admin information about this item.
     */
    public Vector getAdminList();

    /**
     * @return Vector containing reference categories about this item.
     */
    public Vector getCategoryList();
}
