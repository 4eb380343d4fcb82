package oz.framework.repositoryex;

import oz.framework.repositoryex.info.IOZUserInfo;
import oz.framework.repositoryex.info.IOZUserInfoList;

/*
 * 文档的记录用户信息的远程业务接口.
 * */
public interface IOZRepositoryUser {
    /*
     * 不提供用户信息的维护操作
     * */
    public final static int ACCESS_USER_NOT = 0;
    /*
     * 可以创建新用户.
     * */
    public final static int ACCESS_CREATE_USER = 1;
    /*
     * 可以修改本用户的显示名.
     * */
    public final static int ACCESS_MODIFY_USER_NAME = 1 << 1;
    /*
     * 可以修改本用户的密码。
     * 密码变更操作和其他个人信息变更操作的权限是分开的.
     * */
    public final static int ACCESS_MODIFY_USER_PWD = 1 << 2;
    /*
     * 可以修改本用户的信息.
     * 此用户的个人信息变更操作的权限是独立的.
     * */
    public final static int ACCESS_MODIFY_USER_DESC = 1 << 3;
    /*
     * 可以删除本用户.
     * */
    public final static int ACCESS_DELETE_USER = 1 << 4;
    /*
     * 可以获得本人的信息.
     * */
    public final static int ACCESS_GET_USERINFO = 1 << 5;
    /*
     * 能否验证密码.
     * */
    public final static int ACCESS_CHECK_USER_PWD = 1 << 6;
    /*
     * 能否获得用户信息列表.
     * */
    public final static int ACCESS_GET_USERINFO_LIST = 1 << 7;
    /*
     * 可以获得此操作用户的管理权限 .
     * */
    public final static int ACCESS_GET_IS_CHECK_ADMIN = 1 << 8;
    /*
     * 可以获得此操作用户的管理用户信息列表.
     * */
    public final static int ACCESS_GET_USERINFO_LIST_IN_GROUP = 1 << 9;

    /*
     * 本业务的Access类型码.
     * 按位分类方式.
     * */
    public int getAccessTypeUser();

    /*
     * 本文档管理的权限对应的管理业务
     * */
    public IOZRepository getOZRepository() throws OZRepositoryException;

    /*
     * 创建新用户操作.
     * @param session 访问会话ID.
     * @param userName 用户名.
     * @param passWord 用户密码.
     * @param description 用户描述信息.
     * @return 返回新创建用户的ID号,如果创建动作无效,则返回null.
     * */
    public String createUser(Object session, String userName, String passWord, String description) throws OZRepositoryException;

    /*
     * 修改用户显示名操作.
     * @param session 访问会话ID.
     * @param userID 需要更改用户显示名的用户的ID.
     * @param newName 修改后的用户显示名.
     * @return 返回修改后用户名,如果修改动作无效,则返回null.
     * */
    public String modifyUserName(Object session, String userID, String newName) throws OZRepositoryException;

    /*
     * 修改用户密码操作.
     * @param session 访问会话ID.
     * @param userID 需要更改用户密码的用户的ID.
     * @param oldPassWord 需要修改的用户原密码.
     * @param newPassWord 需要修改的用户新密码.
     * @return 密码修改是否成功的判断结果.
     * */
    public boolean modifyUserPwd(Object session, String userID, String oldPassWord, String newPassWord) throws OZRepositoryException;

    /*
     * 修改用户信息操作.
     * @param session 访问会话ID.
     * @param userID 需要修改信息的用户的ID.
     * @param description 需要修改的用户信息.
     * @return 用户信息修改是否成功的判断结果.
     * */
    public boolean modifyUserDesc(Object session, String userID, String description) throws OZRepositoryException;

    /*
     * 删除用户操作.
     * @param session 访问会话ID.
     * @param userID 需要删除的用户的ID.
     * @return 用户信息删除是否成功的判断结果.
     * */
    public boolean deleteUser(Object session, String userID) throws OZRepositoryException;

    /*
     * 获得指定用户信息操作.
     * @param session 访问会话ID.
     * @param userID 所需获得信息的用户的ID.
     * @return 用户当前的用户信息.
     * */
    public IOZUserInfo getUserInfo(Object session, String userID) throws OZRepositoryException;

    /*
     * 验证指定用户密码是否正确的操作.
     * @param session 访问会话ID.
     * @param userID 所需验证的用户的ID.
     * @param passWord 指定用户密码.
     * @return 密码正确是否的True和False.
     * */
    public boolean checkUserPwd(Object session, String userID, String passWord) throws OZRepositoryException;

    /*
     * 获得用户信息列表的操作.
     * @param session 访问会话ID.
     * @return 用户信息列表.
     * */
    public IOZUserInfoList getUserInfoList(Object session) throws OZRepositoryException;

    /*
     * 是否有用户管理权限判断操作.
     * @param session 访问会话ID.
     * @param userID 所需验证的用户的ID.
     * @return 判断操作用户是否有用户管理权限的的True和False.
     * */
    public boolean isCheckAdmin(Object session, String userID) throws OZRepositoryException;
}
