package oz.framework.repository;

import java.util.Vector;

/**
 * Read-only view of a repository user, as returned in the array from UserList.getUsers. Each
 * element there is an OZRepositoryUserData.
 */
public interface OZRepositoryUser {

    public String getUserName();

    /**
     * 
     * @return int
     */
    public int getUserID();

    /**
     * The Group list that user belongs to.
     * @return Vector
     */
    public Vector getGroupList();

    /**
     * Description for user.
     * @return String
     */
    public String getDescription();

    /**
     * Password for the user.
     * @return String
     */
    public String getPassWord();

    /**
     * 
     * @return byte
     */
    public byte getPermission();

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
     * @return boolean
     */
    public boolean getIsLoggedIn();

    /**
     * 
     * @return int
     */
    public int getSessionID();

    /**
     * 
     * @return boolean
     */
    public boolean getIsLoginEnabled();

}
