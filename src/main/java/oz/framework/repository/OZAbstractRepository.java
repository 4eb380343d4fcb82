/*
 * Provides a base implementation of the Repository interface for concrete repositories to extend.
 * Most user, group, category and item operations throw RepositoryException with code 10611001 and
 * the message "unsupported", so a subclass overrides those it supports. Many alternately named
 * methods only forward to another member, so overriding the target also changes the alias. The
 * permission helpers convert between five-slot int arrays and a three-bit byte through
 * base_perm_mask, the path helpers validate and split names, and createObjstream loads a data
 * module from a stream and writes it out as a binary ODI object stream. While writing that stream,
 * createObjstream also records the module's include references in includeMap.
 */
package oz.framework.repository;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.MemoryOutputStream;
import oz.dm.meta.DataModuleLoader;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataSet;
import oz.dm.meta.OZDataStore;
import oz.dm.meta.OZField;
import oz.dm.meta.OZIncludeField;
import oz.dm.meta.OZIncludeSet;
import oz.dm.meta.OZParameterStore;
import oz.dm.meta.OZWSDAC;
import oz.dm.meta.OZWSInputField;
import oz.dm.meta.OZWSSet;
import oz.dm.meta.OZWSStore;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public abstract class OZAbstractRepository implements Repository {
    /**
     * One logger shared by every instance and subclass; its name is the framework log version
     * followed by ".Repository".
     */
    protected static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Repository");

    protected SortProperties properties = new SortProperties();

    protected ItemCache itemCache = new ItemCache();

    protected FilePathUtil pathUtil = null;

    /**
     * The four permInherit flags default to true and are replaced together by setPermInheritRule.
     */
    protected boolean permInheritUser = true;

    protected boolean permInheritCategory = true;

    protected boolean permInheritGroup = true;

    protected boolean permInheritItem = true;

    /**
     * Default of 4, replaced as given by setMinimumPasswordLength; no range check is applied
     * there.
     */
    protected int minPasswordLength = 4;

    protected int sessionCapacity = 16;

    protected boolean loginEnabledOnCreate = true;

    /**
     * Maps a target path to the include references found in its data module; filled by
     * writeIncludeFields through putIncludeList during createObjstream.
     */
    private Hashtable includeMap = new Hashtable();

    /**
     * A null include array is ignored and leaves any earlier entry for the path in place.
     * Otherwise the new array replaces the previous one, because Hashtable keeps one value per
     * key. A null path would make Hashtable.put throw NullPointerException.
     */
    protected void putIncludeList(String path, String[] includes) {
        if (null == includes) {
            return;
        }

        includeMap.put(path, includes);
    }

    /**
     * The field initializer for repositoryRoot runs before this constructor body, so the rootPath
     * passed here replaces the "" default.
     */
    public OZAbstractRepository(String rootPath) {
        this.repositoryRoot = rootPath;
    }

    /**
     * Passed to the data module loader in createObjstream as its local root path, so the value
     * given to the constructor decides where that loader looks.
     */
    protected String repositoryRoot = "";

    public String getRepositoryRoot() {
        return repositoryRoot;
    }

    /**
     * Indexed as [table][right][slot]: four tables (0 to 3), three rights in the order read,
     * write, admin, and five slots matching the five-entry perm arrays. Each right uses one bit
     * (1, 2 or 4) in every slot. The array is public, static and mutable, so a change is seen by
     * every instance.
     */
    public static int[][][] base_perm_mask = {
            {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {4, 4, 4, 4, 4}},
            {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {4, 4, 4, 4, 4}},
            {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {4, 4, 4, 4, 4}},
            {{1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {4, 4, 4, 4, 4}},

    };

    public void setPermInheritRule(boolean user, boolean category, boolean group,
                                   boolean item) {
        permInheritUser = user;
        permInheritCategory = category;
        permInheritGroup = group;
        permInheritItem = item;
    }

    public void setLoginEnableWhenCreateUser(boolean loginEnabled) {
        loginEnabledOnCreate = loginEnabled;
    }

    public void setMinimumPasswordLength(int minimumLength) {
        minPasswordLength = minimumLength;
    }

    public void openRepository() throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public void closeRepository() throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public void createTables() throws RepositoryException {
    }

    /**
     * Folds a five-slot perm array into a byte whose bits 0x01, 0x02 and 0x04 are set when any
     * slot shares a bit with that right's row in base_perm_mask[table]. For example, perm
     * {0,3,0,0,0} with table 0 gives read 3&1=1 and write 3&2=2, so the result is 0x03. perm needs
     * at least five entries and table must be 0 to 3, or an ArrayIndexOutOfBoundsException
     * follows.
     */
    public byte makePermByte(int[] perm, int table) {
        int permRead = (perm[0] & base_perm_mask[table][0][0]) + (perm[1] & base_perm_mask[table][0][1])
                + (perm[2] & base_perm_mask[table][0][2]) + (perm[3] & base_perm_mask[table][0][3])
                + (perm[4] & base_perm_mask[table][0][4]);

        int permWrite = (perm[0] & base_perm_mask[table][1][0]) + (perm[1] & base_perm_mask[table][1][1])
                + (perm[2] & base_perm_mask[table][1][2]) + (perm[3] & base_perm_mask[table][1][3])
                + (perm[4] & base_perm_mask[table][1][4]);

        int permAdmin = (perm[0] & base_perm_mask[table][2][0]) + (perm[1] & base_perm_mask[table][2][1])
                + (perm[2] & base_perm_mask[table][2][2]) + (perm[3] & base_perm_mask[table][2][3])
                + (perm[4] & base_perm_mask[table][2][4]);

        // Each right is tested for nonzero rather than for an exact sum, so one matching slot is
        // enough to grant it.
        byte ret = 0x0000;
        if (permRead != 0) {
            ret |= 0x0001;
        }

        if (permWrite != 0) {
            ret |= 0x0002;
        }

        if (permAdmin != 0) {
            ret |= 0x0004;
        }

        return ret;
    }

    /**
     * Decodes packed entries in which value / 256 picks the slot and value % 256 is stored there.
     * For example, 258 writes 2 into slot 1. Entries must lie in 0 to 1279 to land in one of the
     * five slots. When two entries name the same slot, the later one wins, and slots that are
     * never named stay 0.
     */
    public int[] makePermMask(int[] perm) {
        int[] ret = new int[5];

        for (int i = 0; i < perm.length; i++) {
            ret[perm[i] / 256] = perm[i] % 256;
        }

        return ret;
    }

    /**
     * The reverse of makePermByte: each set bit of aPerm copies or ORs the matching base_perm_mask
     * row into all five slots. With the masks as shown, 0x07 gives {7,7,7,7,7} and 0x01 gives
     * {1,1,1,1,1}.
     */
    public int[] makePermMask(byte aPerm, int table) {
        int[] perm = new int[5];

        if ((aPerm & 0x0000) != 0) {
            perm[0] = 0;
            perm[1] = 0;
            perm[2] = 0;
            perm[3] = 0;
            perm[4] = 0;
        }

        // The read row is assigned rather than ORed; the array is still all zeros at this point,
        // so the result is the same.
        if ((aPerm & 0x0001) != 0) {
            perm[0] = base_perm_mask[table][0][0];
            perm[1] = base_perm_mask[table][0][1];
            perm[2] = base_perm_mask[table][0][2];
            perm[3] = base_perm_mask[table][0][3];
            perm[4] = base_perm_mask[table][0][4];
        }

        if ((aPerm & 0x0002) != 0) {
            perm[0] |= base_perm_mask[table][1][0];
            perm[1] |= base_perm_mask[table][1][1];
            perm[2] |= base_perm_mask[table][1][2];
            perm[3] |= base_perm_mask[table][1][3];
            perm[4] |= base_perm_mask[table][1][4];
        }

        if ((aPerm & 0x0004) != 0) {
            perm[0] |= base_perm_mask[table][2][0];
            perm[1] |= base_perm_mask[table][2][1];
            perm[2] |= base_perm_mask[table][2][2];
            perm[3] |= base_perm_mask[table][2][3];
            perm[4] |= base_perm_mask[table][2][4];
        }

        return perm;
    }

    /**
     * Only id 1048576 is reported as administrator here; no lookup is made.
     */
    public boolean getIsUserAdministrator(int userId) throws RepositoryException {
        if (userId == 1048576) {
            return true;
        }

        return false;
    }

    /**
     * Renders the low three bits as a three-character string, with '-' where a bit is clear. For
     * example, 0x05 gives "V-W", 0x07 gives "VRW" and 0x03 gives "VR-".
     */
    public static String makePermString(byte perm) {
        char[] ret = new char[3];

        ret[0] = '-';
        ret[1] = '-';
        ret[2] = '-';

        if ((perm & 0x01) == 0x01)
            ret[0] = 'V';

        if ((perm & 0x02) == 0x02)
            ret[1] = 'R';

        if ((perm & 0x04) == 0x04)
            ret[2] = 'W';

        return new String(ret);
    }

    /**
     * Splits a slash-separated path into {parent, name}. For example, "/a/b/" becomes "/a/b",
     * slash=2, and the result is {"/a","b"}. "/a" gives {"/","a"} because the parent keeps its
     * leading slash. The root alone gives {"/","/"}. A path with no slash at all is rejected. The
     * caller and fsITem arguments are used only to build the error messages.
     */
    public String[] splitPath(String path, String caller, String fsITem) throws RepositoryException {
        if (path == null || path.length() == 0) {
            throw new RepositoryException(caller + ": " + fsITem + " path is null or empty");
        }

        // strip trailing slashes but keep the root
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (path.equals("/")) {
            String[] ret = new String[2];
            ret[0] = "/";
            ret[1] = "/";
            return ret;
        }

        int slash = path.lastIndexOf('/');

        if (slash < 0) {
            throw new RepositoryException(caller + ": invaild " + fsITem + " path '" + path + "'");
        }

        String[] ret = new String[2];

        int name = slash + 1;
        ret[1] = path.substring(name);

        // When the only slash is the leading one, the parent keeps that slash. Otherwise one extra
        // character is cut so that the separator does not end the parent.
        if (name == 1) {
            ret[0] = path.substring(0, path.length() - ret[1].length());
        } else {
            ret[0] = path.substring(0, path.length() - ret[1].length() - 1);
        }

        return ret;
    }

    /**
     * Trims the name, rejects an empty result, and rejects any reserved character with error code
     * 10605001. Since '/' is reserved, this check suits a single path component. The trimmed
     * string is returned, so callers should store that value and not their original argument.
     */
    public String trimAndSanityCheck(String path, String caller, String fsItem) throws RepositoryException {
        String ret = path.trim();

        if (ret == null) {
            throw new RepositoryException(caller + ": " + fsItem + " name is null");
        }

        if (ret.length() == 0) {
            throw new RepositoryException(caller + ": " + fsItem + " name is empty");
        }

        // The scan runs from the end, so when several reserved characters appear, the one reported
        // is the last in the string.
        for (int i = ret.length() - 1; i >= 0; --i) {
            switch (ret.charAt(i)) {
                case '\\':
                case '/':
                case '"':
                case '*':
                case ';':
                case ':':
                case '<':
                case '>':
                case '|':
                case '?':
                case '@':
                case '\t':
                    throw new RepositoryException(
                            10605001,
                            "Reserved character is used: '"
                                    + ret.charAt(i)
                                    + "'\n"
                                    + "following characters are reserved characters: \n"
                                    + "   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * The path variant of trimAndSanityCheck: it also rejects the bare root "/" as already
     * existing. Its errors are thrown without an error code, unlike trimAndSanityCheck.
     */
    public String trimAndSanityCheckPath(String path, String caller, String fsItem)
            throws RepositoryException {
        String ret = path.trim();

        if (ret == null) {
            throw new RepositoryException(caller + ": " + fsItem + " path is null");
        }

        if (ret.length() == 0) {
            throw new RepositoryException(caller + ": " + fsItem + " path is empty");
        }

        if (ret.equals("/")) {
            throw new RepositoryException(caller + ": root '/' " + fsItem + " is already exists");
        }

        // Slashes are mapped to '_' only for the scan, so they are allowed as separators; the
        // returned string still contains them.
        String sanityCheck = ret.replace('/', '_');

        for (int i = sanityCheck.length() - 1; i >= 0; --i) {
            switch (sanityCheck.charAt(i)) {
                case '\\':
                case '/':
                case '"':
                case '*':
                case ';':
                case ':':
                case '<':
                case '>':
                case '|':
                case '?':
                case '@':
                case '\t':
                    throw new RepositoryException("Reserved character is used: '" + sanityCheck.charAt(i) + "'\n"
                            + "following characters are reserved characters: \n"
                            + "   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * Joins the two parts with slashes under a leading "/" before normalizing. For example,
     * where="/a" and path="b" produce "//a/b" before the call, so any doubled slashes depend on
     * normalizePath.
     */
    public String makeFullPath(String where, String path) {
        return FilePathUtil.normalizePath(("/" + where + "/" + path));
    }

    /**
     * Uses table 0. When perm grants the 0x04 right, only id 1048576 passes; otherwise ids
     * 1048576, 1048577 and 1048578 pass. groupId does not affect the answer.
     */
    public boolean checkPermUI(int userId, int[] perm, int groupId) throws RepositoryException {
        if ((makePermByte(perm, 0) & 0x04) != 0) {
            return userId == 1048576;
        } else {
            return userId == 1048576 || userId == 1048577 || userId == 1048578;
        }
    }

    /**
     * Gives the same answer as the groupId overload for the same userId and perm; what, action and
     * recursive do not affect it.
     */
    public boolean checkPermUI(int userId, int[] perm, String what, int action, String recursive)
            throws RepositoryException {
        if ((makePermByte(perm, 0) & 0x04) != 0) {
            return userId == 1048576;
        } else {
            return userId == 1048576 || userId == 1048577 || userId == 1048578;
        }
    }

    /**
     * Same rule as checkPermUI but evaluated against table 1 of base_perm_mask.
     */
    public boolean checkPermUC(int userId, int[] perm, int categoryId) throws RepositoryException {
        if ((makePermByte(perm, 1) & 0x04) != 0) {
            return userId == 1048576;
        } else {
            return userId == 1048576 || userId == 1048577 || userId == 1048578;
        }
    }

    /**
     * checkPermUU, checkPermUG and checkPermUS grant only id 1048576, whatever perm and the flags
     * hold.
     */
    public boolean checkPermUU(int userId, int[] perm, int recursive) throws RepositoryException {
        return userId == 1048576;
    }

    public boolean checkPermUG(int userId, int[] perm, int recursive, boolean user,
                               boolean allAuth) throws RepositoryException {
        return userId == 1048576;
    }

    public boolean checkPermUS(int userId, int[] perm, int recursive, boolean user,
                               boolean allAuth) throws RepositoryException {
        return userId == 1048576;
    }

    /**
     * From here on, a method whose whole body is the "unsupported" throw fails until a subclass
     * overrides it; the one-line forwarding methods call such members and fail the same way.
     */
    public int createUser(String name, String password, int groupId, String desc)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int deleteUser(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int loginUser(int loginUserId, String password, int overWrite) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int logoutUser(String logoutUserName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int logoutUser(int logoutUserId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int logoutUser(int userId, int sessionId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateUserPwd(int userId, String password) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int disableUserLogin(String userName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int enableUserLogin(String userName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateUserDescription(int userId, String desc) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateGroupIdOfUser(int userId, int prevGroupId, int newGroupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateUserName(int userId, String newName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int addUserToGroup(int userId, int groupId, String desc) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Forwards with an empty description, so overriding the three-argument form is enough to
     * support both.
     */
    public int addUserToGroup(int userId, int groupId) throws RepositoryException {
        return addUserToGroup(userId, groupId, "");
    }

    public int removeUserFromGroup(int userId, int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getSessionIdOfUser(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public OZRepositoryUserData getUserInfo(String userName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public OZRepositoryUserData getUserInfo(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public GroupList getGroupListUnderAdminByUser(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public String getUserDescription(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int[] getGroupIdsOfUser(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getUserIdbyName(String userName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public String getUserName(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean getIsUserLoginEnabled(int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public UserList getUserList() throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean checkUserPwd(int loginId, String pwd) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public UserList getUserListInGroup(int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean getIsUserLoggedIn(int loginUserId, int sessionId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int createGroup(String groupName, int underGroupId, String desc) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int deleteGroup(int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int addGroupAdmin(int groupId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int removeGroupAdmin(int groupId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateParentGroupId(int groupId, int newUnderGroupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateGroupName(int groupId, String newName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateUserGroupAdmin(int groupId, int newUserId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public OZRepositoryGroupData getGroupInfo(int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public GroupList getChildGroupInfoList(int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public GroupList getSubGroupInfoList(int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public GroupList getParentGroupInfoList(int groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean getIsUserGroupAdmin(int groupId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getGroupIdByFullPath(String fullName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int createCategory(String categoryName, String desc) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int createCategory(String categoryName, int groupId, String desc) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int deleteCategory(int categoryId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int addCategoryAdmin(int categoryId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int removeCategoryAdmin(int categoryId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateParentCategoryId(int categoryId, int newGroupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateCategoryName(int categoryId, String newName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Lists children as seen by id 1048576 with auth flag 0x01. It depends on
     * getCategoryListAuthToUser, which throws unless overridden.
     */
    public CategoryList getChildCategoryListInCategory(int categoryId) throws RepositoryException {
        return this.getCategoryListAuthToUser(1048576, categoryId,
                (byte) 0x01);

    }

    public CategoryData getCategoryInfo(int categoryId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getCategoryIdByFullPath(String fullPath) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Equivalent to getCategoryIdByFullPath; no conversion from a relative path is done.
     */
    public int getCategoryIdByPath(String path) throws RepositoryException {
        return getCategoryIdByFullPath(path);
    }

    public CategoryList getCategoryListOverView(String path) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public CategoryList getCategoryListAuthToUser(int loginId, int categoryId, byte authFlag)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public CategoryList getCategoryListAuthToGroup(int viewGroupId, byte authFlag) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public CategoryList getCategoryListAuthToGroup(int categoryId, int viewFlag, byte groupId)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean getIsUserCategoryAdmin(int categoryId, int loginId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int createItem(String itemName, int typeId, String desc, int categoryId,
                          String ZipFile, InputStream itemStream, int baseVer) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Both short createItem forms forward with a base version of -1. The path form first resolves
     * the category through getCategoryIdByPath, so a failed lookup stops creation before the item
     * is touched.
     */
    public int createItem(String name, int typeId, String desc, int categoryId,
                          String fsItem, InputStream zippedStream) throws RepositoryException {
        return createItem(name, typeId, desc, categoryId, fsItem, zippedStream, -1);
    }

    public int createItem(String name, int typeId, String desc, String categoryPath,
                          String fsItem, InputStream zippedStream) throws RepositoryException {
        return createItem(name, typeId, desc, getCategoryIdByPath(categoryPath), fsItem, zippedStream,
                -1);
    }

    /**
     * categoryId is not used; the item is deleted outright through deleteItem.
     */
    public int removeItemFromCategory(int categoryId, int itemId) throws RepositoryException {
        return deleteItem(itemId);
    }

    public int deleteItem(int loginId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int addItemAdmin(int itemId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int removeItemAdmin(int itemId, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int copyItem(int itemId, int categoryId, String itemName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateCategoryIdOfItem(int loginId, int prevCategoryId, int newCategoryId)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateItemName(int itemId, String newName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int addItemsToCategory(int categoryId, Vector itemIdList) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int checkOutItem(int lockMode, int category, String ZipFile) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean checkInItem(boolean updateMyLock, int itemId, int stream, int changeInfo,
                               InputStream itemStream, int itemType, String commentStr) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean checkInItem(boolean updateMyLock, int categoryId, int itemStore, int itemId,
                               InputStream itemStream, String commentStr) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateItem(int categoryId, InputStream zipData) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateDirectItem(String path, int stream, String categoryId, InputStream zipData)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int rollBackItem(int categoryId, int loginId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean undoCheckOutItem(int categoryId, int loginId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public void clearItemHistory(int categoryId, int fsITem) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateItemDescription(int lockedItem, String itemName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemList() throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemListInCategory(int deleteCategory) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemListInCategory(String categoryPath) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getItemId(String path, int categoryId, int fsItem) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getItemId(String itemPath, int categoryId, String itemName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getCategoryIdOfItem(int itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public String getItemPath(int itemId, int itemStore) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public synchronized HistoryList getItemHistoryList(int itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public InputStream getDirectItem(String srcPath, int categoryId, String itemName,
                                     boolean[] latestVersion, long[] timeStamp) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public synchronized InputStream getItemByVersion(int itemId, int categoryId)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public synchronized boolean isCheckOutUser(int path, int loginId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public InputStream getItem(int toHome, int itemId, boolean itemStore) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Forwards to the two-argument form with 1048576 as the user id.
     */
    public ItemData getItemInfo(int srcStore) throws RepositoryException {
        return getItemInfo(srcStore, 1048576);
    }

    public boolean getDoesItemExists(String getStream, int itemId, String itemName)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int getItemCountInCategory(int categoryId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public InputStream[] getDirectItems(String[] zipStream, int[] srcStore, String[] categoryId,
                                        boolean[] itemId, long[] itemName) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Builds the stream with createObjstream, then lets throwIfFailed inspect its leading status
     * flag. A RepositoryException is logged and rethrown as it is. Any other exception is logged
     * and wrapped with a "Failed to create ODI object stream" message that keeps the cause's
     * message but not its error code. targetp is passed through as the key for include recording.
     */
    public byte[] getODIObjectStream(final InputStream odiSource, final String targetp)
            throws RepositoryException {
        byte[] data = null;

        try {
            data = createObjstream(odiSource, targetp);
            throwIfFailed(data);
        } catch (RepositoryException ocbe) {
            log.error(ocbe.getMessage(), ocbe);
            throw ocbe;
        } catch (Exception e) {
            String errStr = "Failed to create ODI object stream; " + e.getMessage();

            log.error(errStr, e);
            throw new RepositoryException(errStr);
        }

        return data;
    }

    /**
     * Comma-joins the include references for the debug log. Null gives null, and an empty array
     * gives an empty string.
     */
    private final String joinIncludes(String[] includes) {
        if (null == includes)
            return null;

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < includes.length; ++i) {
            if (0 != i) {
                sb.append(",");
            }

            sb.append(includes[i]);
        }

        return sb.toString();
    }

    public InputStream getCompressedODIObjectStream(String categoryId, int itemId, String itemName,
                                                    long[] srcStore) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public String getODIPath(String odiOZURL) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public InputStream[] getCompressedODIObjectStreams(String[] zipStream, int[] srcStore,
                                                       String[] categoryId, long[] itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public boolean getIsUserItemAdmin(int itemStore, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateItemUserAuth(int itemStore, int userId, byte itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateItemGroupAuth(int itemStore, int groupId, byte itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateCategoryUserAuth(int itemId, int userId, byte categoryId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public int updateCategoryGroupAuth(int itemId, int groupId, byte categoryId)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public byte getUserGroupAuthToItem(int itemStore, int userId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemListAuthToUserInCategory(int vitemStore, int viewId, byte itemStore)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemListAuthToGroupInCategory(int itemStore, int itemId, byte authId)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemListAuthToUserInCategory(int rootItemStore, String categoryPath, byte itemStore)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public ItemList getItemListAuthToGroupInCategory(int itemId, String categoryId, byte authId)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public UserList getUserListAuthToItem(int categoryId, byte itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public UserList getUserListAuthToCategory(int deleteItem, byte groupId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public GroupList getGroupListAuthToItem(int itemStore, byte itemId) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public GroupList getGroupListAuthToCategory(int destroyCategoryStore, byte copyItem)
            throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * 0x07 sets all three bits (shown as "VRW" by makePermString); every other user gets 0x03
     * ("VR-"). itemId is not consulted.
     */
    public byte getUserAuthToItem(int itemId, int userId) throws RepositoryException {
        return userId == 1048576 ? (byte) 0x07 : (byte) 0x03;
    }

    /**
     * Grants 0x07 only when the second argument is -2 and 0x03 otherwise.
     */
    public byte getGroupAuthToItem(int itemId, int itemStore) throws RepositoryException {
        return itemStore == -2 ? (byte) 0x07 : (byte) 0x03;
    }

    public byte getUserAuthToCategory(int itemStore, int userId) throws RepositoryException {
        return userId == 1048576 ? (byte) 0x07 : (byte) 0x03;
    }

    public byte getGroupAuthToCategory(int categoryId, int userId) throws RepositoryException {
        return userId == 1048576 ? (byte) 0x07 : (byte) 0x03;
    }

    public int updateLoginDefault(int loginDefaultSession) throws RepositoryException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Takes the first id of getGroupIdsOfUser; an empty array from an override would throw
     * ArrayIndexOutOfBoundsException.
     */
    public int getGroupIdOfUser(int userId) throws RepositoryException {
        return getGroupIdsOfUser(userId)[0];
    }

    /**
     * Uses session id 0 for the login check.
     */
    public boolean isLoginUser(int userId) throws RepositoryException {
        return getIsUserLoggedIn(userId, 0);
    }

    public boolean isLoginUser(int userId, int sessionId) throws RepositoryException {
        return getIsUserLoggedIn(userId, sessionId);
    }

    public InputStream getItem(int userId, int srcStore) throws RepositoryException {
        return getItem(userId, srcStore, false);
    }

    /**
     * Passes a fresh one-element {false} array as the latest-version output, so whatever the
     * five-argument form writes there is not returned to this caller.
     */
    public InputStream getDirectItem(String categoryPath, int itemId, String categoryId,
                                     long[] timeStamp) throws RepositoryException {
        return getDirectItem(categoryPath, itemId, categoryId, new boolean[] {false}, timeStamp);
    }

    public InputStream getSpecifiedVersionItem(int itemId, int categoryId) throws RepositoryException {
        return getItemByVersion(itemId, categoryId);
    }

    public synchronized HistoryList getHistoryItemList(int itemId) throws RepositoryException {
        return getItemHistoryList(itemId);
    }

    public void clearHistoryItem(int lockedItem, int itemId) throws RepositoryException {
        clearItemHistory(lockedItem, itemId);
    }

    public GroupList getGroupListInGroup(int groupId) throws RepositoryException {
        return getChildGroupInfoList(groupId);
    }

    public GroupList getSubGroupList(int getGroupStore) throws RepositoryException {
        return getSubGroupInfoList(getGroupStore);
    }

    public void updateUpperCategoryId(int categoryId, int newGroupStore) throws RepositoryException {
        updateParentCategoryId(categoryId, newGroupStore);
    }

    public ItemList getItemListAuthToUser(int loginId, String loginStore, byte allItem)
            throws RepositoryException {
        return getItemListAuthToUserInCategory(loginId, loginStore, allItem);
    }

    public ItemList getItemListAuthToGroup(int itemStore, String loginId, byte allItem)
            throws RepositoryException {
        return getItemListAuthToGroupInCategory(itemStore, loginId, allItem);
    }

    public ItemList getItemListAuthToUser(int itemStore, int fetchAll, byte authFlag)
            throws RepositoryException {
        return getItemListAuthToUserInCategory(itemStore, fetchAll, authFlag);
    }

    public ItemList findItemByItemIndex(String[] indexes, int[] values) throws RepositoryException {
        return null;
    }

    /**
     * The one- and two-argument getItemListAuthToUser/ToGroup variants that take no path use "/"
     * as the category path.
     */
    public ItemList getItemListAuthToUser(int itemStore, byte copyItem) throws RepositoryException {
        return getItemListAuthToUserInCategory(itemStore, "/", copyItem);
    }

    public CategoryList getCategoryListInCategory(int categoryId) throws RepositoryException {
        return getChildCategoryListInCategory(categoryId);
    }

    public boolean isUserGroupAdmin(int itemStore, int items) throws RepositoryException {
        return getIsUserGroupAdmin(itemStore, items);
    }

    public ItemList getItemListAuthToGroup(int toHome, byte allItem) throws RepositoryException {
        return getItemListAuthToGroupInCategory(toHome, "/", allItem);
    }

    public ItemList getItemListAuthToGroup(int itemStore, int categoryId, byte allItem)
            throws RepositoryException {
        return getItemListAuthToGroupInCategory(itemStore, categoryId, allItem);
    }

    public int createGroup(String srcPath, int itemId) throws RepositoryException {
        return createGroup(srcPath, itemId, "");
    }

    public void updateUpperGroupId(int itemStore, int categoryId) throws RepositoryException {
        updateParentGroupId(itemStore, categoryId);
    }

    public InputStream getCompressedODI_Stream(String itemName, int categoryId, String itemId,
                                               long[] itemStore) throws RepositoryException {
        return getCompressedODIObjectStream(itemName, categoryId, itemId, itemStore);
    }

    public boolean hasTheItem(String getStream, int itemId, String itemName) throws RepositoryException {
        return getDoesItemExists(getStream, itemId, itemName);
    }

    public ItemData getItemInfo(int itemStore, int userId) throws RepositoryException {
        return getItemInfo(itemStore);
    }

    public int getGroupIdByFullName(String fullName) throws RepositoryException {
        return getGroupIdByFullPath(fullName);
    }

    public CategoryData getCategoryInfo(int categoryId, int userId) throws RepositoryException {
        return getCategoryInfo(categoryId);
    }

    public boolean upLoadZipItem(int itemStore, String userName, InputStream itemId)
            throws RepositoryException, IOException {
        throw new RepositoryException(10611001, "unsupported");
    }

    public void test() throws Exception {
    }

    /**
     * Reads the status format: a leading true means success and nothing more is read. A leading
     * false must be followed by an int error code and a string message, which are logged and
     * rethrown as a RepositoryException carrying that code. An empty array makes readBoolean fail
     * with an IOException, which is passed on to the caller.
     */
    protected final void throwIfFailed(byte[] data) throws RepositoryException, IOException {
        OZDataInputStream dataStream = new OZDataInputStream(new ByteArrayInputStream(data));

        if (dataStream.readBoolean()) {
            return;
        }

        int errCode = dataStream.readInt();
        String errMsg = dataStream.readString();

        log.error(errMsg);

        throw new RepositoryException(errCode, errMsg);
    }

    /**
     * Loads a data module from is and serializes it in this order: status true, the int 400, the
     * parameter set's attributes and fields, the int 208, the include set's attributes and include
     * fields, the count of data stores minus one, each non-parameter store with its data sets and
     * a trailing 0, the module's attributes, and a final false. The read side must follow the same
     * order, since nothing in the stream names the sections.
     */
    public byte[] createObjstream(InputStream is, String targetp) throws RepositoryException {
        try {
            // Configures the loader to read from the local file system under repositoryRoot before
            // the module is parsed; the order matters because getDataModule uses these attributes.
            DataModuleLoader loader = DataModuleLoaderFactory.getLoader(null);
            OZAttributeList properties = new OZAttributeList();
            properties.put("repository_agent.type", "FROM_LOCAL");
            properties.put("repository_agent.local.root_path", repositoryRoot);

            loader.setQDAttributeList(properties);

            // The parameter set is read through dm.getParameterSet() here and below, so the module
            // must provide one or a NullPointerException is wrapped by the generic catch.
            OZDataModule dm = loader.getDataModule(is, true);

            ByteArrayOutputStream baos = new MemoryOutputStream();
            OZDataOutputStream dos = new OZDataOutputStream(baos);

            // Leading status flag that throwIfFailed checks; true means the rest of the stream is
            // the module.
            dos.writeBoolean(true);

            dos.writeInt(400);

            // writing attributes
            AttributeList aBase = dm.getParameterSet().getAttr();

            writeAttributes(dos, aBase);

            // writing parameter set
            OZDataSet ps = dm.getParameterSet();
            writeFields(dos, ps);

            dos.writeInt(208);

            // writing include set
            OZIncludeSet incSet = dm.getIncludeSet();
            if (incSet != null)
                writeAttributes(dos, incSet.getAttr());
            else
                writeAttributes(dos, (AttributeList) null);

            writeIncludeFields(dos, incSet, targetp);

            // writing data stores
            Vector dataStores = dm.getDataStores();
            Vector dataSets = dm.getDataSets();

            // The count is size minus one, while the loop skips every OZParameterStore. The count
            // matches the number of stores written only when exactly one parameter store is
            // present.
            dos.writeInt(dataStores.size() - 1);

            for (int i = 0; i < dataStores.size(); i++) {
                OZDataStore ds = (OZDataStore) dataStores.elementAt(i);

                if (ds instanceof OZParameterStore) {
                    // the parameter set was already written above
                    continue;
                }

                // Groups the module's data sets under this store by comparing store names. Each
                // store scans every set, so with S stores and D sets this is S×D comparisons.
                ArrayList dse = new ArrayList();
                for (int j = 0; j < dataSets.size(); j++) {
                    OZDataSet aDse = (OZDataSet) dataSets.elementAt(j);
                    if (ds.getName().equals(aDse.getDataStore().getName())) {
                        dse.add(aDse);
                    }
                }

                // writing data store
                dos.writeInt(ds.getODI_ClassID());
                writeAttributes(dos, ds.getAttr());

                dos.writeInt(dse.size());

                for (int j = 0; j < dse.size(); j++) {
                    OZDataSet aDse = (OZDataSet) dse.get(j);
                    dos.writeInt(aDse.getODI_ClassID());
                    writeAttributes(dos, aDse.getAttr());

                    // A web-service store writes -1 and the set's fields, then its DAC entries,
                    // each with its class id, attributes and input fields. The cast to OZWSSet
                    // requires every set under such a store to be one; otherwise the
                    // ClassCastException is reported through the generic catch.
                    if (ds instanceof OZWSStore) {
                        dos.writeInt(-1);
                        writeFields(dos, aDse);

                        OZWSDAC[] dacs = ((OZWSSet) aDse).getWSDAC();

                        int dacCount = dacs.length;
                        dos.writeInt(dacCount);

                        for (int k = 0; k < dacCount; ++k) {
                            dos.writeInt(dacs[k].getODI_ClassID());

                            // write wsdac attr here
                            writeAttributes(dos, dacs[k].getAttr());

                            OZWSInputField[] inputFields = dacs[k].getInputField();

                            int fieldCount = inputFields.length;
                            dos.writeInt(fieldCount);

                            for (int l = 0; l < fieldCount; ++l) {
                                dos.writeInt(inputFields[l].getODI_ClassID());

                                writeAttributes(dos, inputFields[l].getAttr());
                            }
                        }
                    } else {
                        // writing data set

                        writeFields(dos, aDse);
                    }
                }

                // Ends each store's block with 0, after all of its data sets.
                dos.writeInt(0);
            }

            // writing attributes
            writeAttributes(dos, dm.getAttr());

            // Trailing false closes the stream after the module-level attributes.
            dos.writeBoolean(false);

            // Flushes before reading the buffer so nothing held by the data stream is left out of
            // the returned bytes.
            dos.flush();

            return baos.toByteArray();
        } catch (OZCPException ocpe) {
            // Keeps the OZCPException's error code. Any other failure is logged and wrapped with
            // only its text, so its code and stack trace are not carried on.
            throw new RepositoryException(ocpe.getErrorCode(), ocpe.getMessage());
        } catch (Exception e) {
            String errStr = "create odi object stream error : " + e;

            log.error(errStr);
            throw new RepositoryException(errStr);
        }
    }

    public InputStream distributeRepository(String repositoryName) throws RepositoryException, IOException {
        throw new RepositoryException(10611001, "unsupported");
    }

    /**
     * Writes the combined count of data and calc fields, then each data field as 301 plus
     * attributes, then each calc field as 303 plus attributes. For example, two data fields and
     * one calc field write 3, 301, attrs, 301, attrs, 303, attrs. A null set writes just 0.
     */
    private void writeFields(OZDataOutputStream dos, OZDataSet ozds) throws Exception {
        if (ozds == null) {
            dos.writeInt(0);
            return;
        }

        OZField[] dfs = ozds.getDataFields();
        OZField[] cfs = ozds.getCalcFields();

        int idx = 0;

        // A null array counts, and is written, as empty.
        dos.writeInt((null == dfs ? 0 : dfs.length) + (null == cfs ? 0 : cfs.length));

        if (null == dfs) dfs = new OZField[0];
        if (null == cfs) cfs = new OZField[0];

        for (int i = 0; i < dfs.length; i++) {
            dos.writeInt(301); // for DataField
            writeAttributes(dos, dfs[i].getAttr());
        }
        for (int i = 0; i < cfs.length; i++) {
            dos.writeInt(303); // for CalcField
            writeAttributes(dos, cfs[i].getAttr());
        }
    }

    /**
     * Writes the include field count and each field as 301 plus attributes, collecting each
     * field's OZURL with its first six characters dropped. An OZURL shorter than six characters
     * throws, and that error is wrapped by createObjstream. The set must be an OZIncludeSet for
     * the cast.
     */
    private void writeIncludeFields(OZDataOutputStream dos, OZDataSet ds, String targetp)
            throws Exception {
        if (ds == null) {
            dos.writeInt(0);
            return;
        }

        OZIncludeField[] iDataFields = ((OZIncludeSet) ds).getIncludeFields();

        int idx = 0;

        dos.writeInt((null == iDataFields ? 0 : iDataFields.length));

        if (null == iDataFields) iDataFields = new OZIncludeField[0];

        String[] includes = new String[iDataFields.length];

        for (int i = 0; i < iDataFields.length; i++) {
            includes[i] = iDataFields[i].getOZURL();
            includes[i] = includes[i].substring(6);
            dos.writeInt(301); // for DataField
            writeAttributes(dos, iDataFields[i].getAttr());
        }

        // The collected references are stored under targetp only when one is given; a null targetp
        // still writes the fields but records nothing. Because putIncludeList replaces by key,
        // building the same target again overwrites its earlier list.
        if (targetp != null) {
            putIncludeList(targetp, includes);
            log.debug("Include ODI information has inserted [" + targetp + "="
                    + joinIncludes(includes) + "]");
        }
    }

    /**
     * Writes the attribute count followed by name and value pairs in list order. For example, two
     * attributes give 2, n1, v1, n2, v2, and a null list gives just 0, so a reader always reads a
     * count first.
     */
    private void writeAttributes(OZDataOutputStream dos, AttributeList aList) throws Exception {
        if (aList == null) {
            dos.writeInt(0);
            return;
        }

        int len = aList.getLength();
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
            dos.writeString(aList.getName(i));
            dos.writeString(aList.getValue(i));
        }
    }
}
