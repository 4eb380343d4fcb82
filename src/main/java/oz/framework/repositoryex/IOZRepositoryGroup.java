package oz.framework.repositoryex;

import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

/*
 * 用户组管理业务到远程接口.
 *   终端用户权限分=本身用户的直接父用户组权限 | 用户本身的权限
 *   用户组权限=本身用户组的直接父用户组权限 | 用户组本身权限
 * */
public interface IOZRepositoryGroup {
    /*
     * 不提供用户组管理相关操作
     * */
    public final static int ACCESS_GROUP_NOT = 0;
    /*
     * 可以创建其用户组。
     * */
    public final static int ACCESS_CREATE_GROUP = 1;
    /*
     * 可以修改其用户组显示名。
     * */
    public final static int ACCESS_MODIFY_GROUP_NAME = 1 << 1;
    /*
     * 可以修改其用户组描述。
     * */
    public final static int ACCESS_MODIFY_GROUP_DESC = 1 << 2;
    /*
     * 可以删除其用户组。
     * */
    public final static int ACCESS_DELETE_GROUP = 1 << 3;
    /*
     * 可以在其下创建用户。
     * */
    public final static int ACCESS_CREATE_UESR_IN_GROUP = 1 << 4;
    /*
     * 可以将某个用户转移至自己组内。
     * */
    public final static int ACCESS_TRANSFER_USER = 1 << 5;
    /*
     * 可获取此用户组内用户的列表。
     * */
    public final static int ACCESS_GET_USERINFOLIST_IN_GROUP = 1 << 6;
    /*
     * 获得此用户组的相关信息。
     * */
    public final static int ACCESS_GET_GROUPINFO = 1 << 7;
    /*
     * 获得子用户组列表。
     * */
    public final static int ACCESS_GET_SUB_GROUPINFO_LIST = 1 << 8;
    /*
     * 获得父用户组信息。
     * */
    public final static int ACCESS_GET_PARENT_GROUPINFO = 1 << 9;
    /*
     * 获得用户所在用户组ID。
     * */
    public final static int ACCESS_GET_GROUPID_OF_USER = 1 << 10;
    /*
     * 增加用户组能管理该用户操作。
     * */
    public final static int ACCESS_ADD_GROUP_ADMIN = 1 << 11;
    /*
     * 移除用户组能管理该用户操作。
     * */
    public final static int ACCESS_REMOVE_GROUP_ADMIN = 1 << 12;
    /*
     * 此用户是否能管理本用户组操作。
     * */
    public final static int ACCESS_IS_USER_GROUP_ADMIN = 1 << 13;
    /*
     * 获得能管理此用户组的用户列表。
     * */
    public final static int ACCESS_GET_USER_ADMINLIST_IN_GROUP = 1 << 14;
    /*
     * 可将当前用户组移动其他地方
     * */
    public final static int ACCESS_TRANSFER_GROUP = 1 << 15;
    /*
     * 获得指定组中的用户组列表
     * */
    public final static int ACCESS_GET_GROUPINFO_LIST_IN_GROUP = 1 << 16;

    /*
     * 本操作的指定用户组管理业务的Access类型码,位相加操作.
     * @return 指定用户组管理业务的Access类型码.
     */
    public int getAccessTypeGroup();

    /*
     * 用户组管理业务的根接口
     * @return 根接口IOZRepository.
     * */
    IOZRepository getOZRepository() throws OZRepositoryException;

    /*
     * 在指定的用户组下建立子用户组操作.
     * @param session 访问会话ID.
     * @param groupName 新用户组名.
     * @param parentGroupID 所属的父用户个组ID.
     * @param description 用户组描述信息.
     * @return 创建后的用户组的ID.
     * */
    String createGroup(Object session, String groupName, String parentGroupID, String description) throws OZRepositoryException;

    /*
     * 修改用户组显示名操作.
     * @param session 访问会话ID.
     * @param groupID 需要更改名字的用户组的ID.
     * @param newName 修改后的用户组显示名.
     * @return 修改后的用户组显示名.
     * */
    String modifyGroupName(Object session, String groupID, String newName) throws OZRepositoryException;

    /*
     * 修改用户组的描述信息操作.
     * @param session 访问会话ID.
     * @param groupID 用户组的ID.
     * @param description 修改用户组的描述信息.
     * @return 修改指定用户组描述的结果，true成功 false失败.
     * */
    boolean modifyGroupDesc(Object session, String groupID, String description) throws OZRepositoryException;

    /*
     * 删除所指定用户组操作.
     * @param session 访问会话ID.
     * @param groupID 所需要删除用户组的ID.
     * @return 删除指定用户组的结果，true删除成功 false删除失败.
     * */
    boolean deleteGroup(Object session, String groupID) throws OZRepositoryException;

    /*
     * 在指定的用户组下建立子用户操作.
     * @param session 访问会话ID.
     * @param userName 新用户名.
     * @param passWord 新用户密码.
     * @param groupID 新建用户所在的父用户个组ID.
     * @param description 新用户描述信息.
     * @return 创建后的新用户的ID.
     * */
    String createUserInGroup(Object session, String userName, String passWord, String groupID, String description) throws OZRepositoryException;

    /*
     * 移动用户到指定用户组的操作.
     * @param session 访问会话ID.
     * @param userID 所需要移动用户的ID.
     * @param groupID 指定用户组的ID.
     * @return 移动指定用户到指定用户组操作的结果，true成功 false失败.
     * */
    boolean transferUser(Object session, String userID, String groupID) throws OZRepositoryException;

    /*
     * 移动用户组到指定用户组的操作.
     * @param session 访问会话ID.
     * @param groupID 所需要移动用户组的ID.
     * @param targetGroupID 指定用户组的ID.
     * @return 移动指定用户组到指定用户组操作的结果，true成功 false失败.
     * */
    boolean transferGroup(Object session, String groupID, String targetGroupID) throws OZRepositoryException;

    /*
     * 获得指定用户组的用户列表操作.
     * @param session 访问会话ID.
     * @param groupID 需要获得用户信息列表的用户组ID.
     * @return 指定用户组的用户列表.
     * */
    IOZUserInfoList getUserInfoListInGroup(Object session, String groupID) throws OZRepositoryException;

    /*
     * 获得指定用户组的用户组信息操作.
     * @param session 访问会话ID.
     * @param groupID 指定用户组的ID.
     * @return 指定用户组的用户组信息.
     * */
    IOZGroupInfo getGroupInfo(Object session, String groupID) throws OZRepositoryException;

    /*
     * 获得下级用户组信息列表操作.
     * @param session 访问会话ID.
     * @param groupID 需要获得下级用户组信息列表的用户组ID.
     * @return 下级用户组信息列表.
     * */
    IOZGroupInfoList getSubGroupInfoList(Object session, String groupID) throws OZRepositoryException;

    /*
     * 获得上级用户组信息操作.
     * @param session 访问会话ID.
     * @param groupID 指定自己的ID到找它的上级用户组信息.
     * @return 上级用户组信息.
     * */
    IOZGroupInfo getParentGroupInfo(Object session, String groupID) throws OZRepositoryException;

    /*
     * 获得指定用户所在用户组ID操作.
     * @param session 访问会话ID.
     * @param userID 指定用户的ID.
     * @return 指定用户所在用户组ID.
     * */
    String getGroupIdOfUser(Object session, String userID) throws OZRepositoryException;

    /*
     * 增加指定管理员的用户组管理操作.
     * @param session 访问会话ID.
     * @param userID 指管理员的用户ID.
     * @param groupID 指定的用户组ID.
     * @return 增加指定管理员的用户组管理操作的结果，true成功 false失败.
     * */
    boolean addGroupAdmin(Object session, String userID, String groupID) throws OZRepositoryException;

    /*
     * 取消指定管理员的用户组管理操作.
     * @param session 访问会话ID.
     * @param userID 指管理员的用户ID.
     * @param groupID 指定的用户组ID.
     * @return 取消指定管理员的用户组管理操作的结果，true成功 false失败.
     * */
    boolean removeGroupAdmin(Object session, String userID, String groupID) throws OZRepositoryException;

    /*
     * 判断指定用户组能否管理用户的管理操作.
     * @param session 访问会话ID.
     * @param userID 指管理员的用户ID.
     * @param groupID 指定的用户组ID.
     * @return 判断指定用户组能否管理用户操作的结果，true能 false不能.
     * */
    boolean isUserGroupAdmin(Object session, String userID, String groupID) throws OZRepositoryException;

    /*
     * 获得能管理指定用户组的用户列表操作.
     * @param session 访问会话ID.
     * @param groupID 指定的用户组ID.
     * @return 能管理指定用户组的用户列表.
     * */
    IOZUserInfoList getUserAdminListInGroup(Object session, String groupID) throws OZRepositoryException;
}
