package oz.framework.repositoryex;

/*
 * 用户多次登录的限制操作业务.
 * */
public interface IOZRepositoryMultiLoginUser {
    /*
     * 不支援多次登录操作
     * */
    public final static int ACCESS_MULTILOGINUSER_NOT = 0;
    /*
     * 可操作用户登录的无效化操作.
     * */
    public final static int ACCESS_DISABLE_USER_LOGIN = 1;
    /*
     * 可操作用户登录的有效化操作.
     * */
    public final static int ACCESS_ENABLE_USER_LOGIN = 1 << 1;
    /*
     * 可获得用户登录的有效判断标识.
     * */
    public final static int ACCESS_IS_LOGIN_ENABLED = 1 << 2;

    /*
     * 多次登录管理操作业务的Access类型码.
     * 按位分类方式.
     * */
    public int getAccessTypeMultiLoginUser();

    /*
     * 本业务的根业务
     * */
    public IOZRepository getOZRepository() throws OZRepositoryException;

    /*
     * 屏蔽本用户登录操作.
     * @param session 访问会话ID.
     * */
    public void disableUserLogin(Object session) throws OZRepositoryException;

    /*
     * 激活本用户登录操作.
     * @param session 访问会话ID.
     * */
    public void enableUserLogin(Object session) throws OZRepositoryException;

    /*
     * 本用户登录是否有效的判断.
     * @param session 访问会话ID.
     * */
    public boolean isLoginEnabled(Object session) throws OZRepositoryException;
}
