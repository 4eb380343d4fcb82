package oz.framework.repositoryex;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.util.SortProperties;

/*
 * 本接口是针对OZ文档库的管理操作的接口类.
 *   这个接口可服务于文档/分类/用户管理接口的子接口.
 *   这个接口提供的功能只是针对OZ文档库的操作而不是针对操作业务整体情况的.<br>
 *   也就是说，这个接口主要对单据分类/被分类的文档/操作用户的直接管理操作.
 * */
public interface IOZRepository {

    /*
     * 设定文档库的初始化参数.
     * @param props 文档库的初始化参数.
     * */
    public void setProperty(SortProperties props) throws OZRepositoryException;

    /*
     * 获取文档库的版本号.
     * @return 指定文档库的版本号.
     * */
    public int getRepositoryVersion();

    /*
     * 打开文档库.
     * */
    public void openRepository() throws OZRepositoryException;

    /*
     * 关闭文档库.
     * */
    public void closeRepository() throws OZRepositoryException;

    /*
     * 用户登录验证.
     * @param userName 用户名.
     * @param Pwd 用户密码.
     * @param info 请参考IOZLoginInfo接口.
     * @param request Web应用程序的Request对象.
     * @param servlet Web应用程序的Servlet对象.
     * @return 如果登录验证通过的话,则返回非空对象.
     * */
    public Object checkRepositoryLogin(String userName, String Pwd, IOZLoginInfo info,
            HttpServletRequest request, HttpServlet servlet) throws OZRepositoryException;
    /*
     * 更新用户的会话标识.
     * @param session 访问会话.
     * @param sessionID 用户的会话ID.
     * */

    public void updateSesssionState(
            Object session, int sessionID) throws OZRepositoryException;
    /*
     * 用户注销登录验证.
     * @param session 访问会话.
     * @param userID 登录验证用户名.
     * @param info 请参考IOZLoginInfo接口.
     * @param request Web应用程序的Request对象.
     * @param servlet Web应用程序的Servlet对象.
     * @return true 注销成功.
     */

    public boolean repositoryLogout(
            Object session, String userID, IOZLoginInfo info,
            HttpServletRequest request, HttpServlet servlet)
            throws OZRepositoryException;

    /**
     * Like the other getters below, returns the management interface for one business area; an
     * implementation signals it is unavailable by throwing OZRepositoryException.
     */
    IOZRepositoryCategory getRepositoryCategory() throws OZRepositoryException;

    /*
     * 用户发起的文档管理的远程操作的指定.
     * @return 文档业务操作的远程接口IOZRepositoryItem.
     * */
    IOZRepositoryItem getRepositoryItem() throws OZRepositoryException;

    /*
     * 用户发起的文档管理的远程操作的指定.
     * @return 文档历史版本操作业务的远程接口IOZRepositoryItemHistory.
     * */
    IOZRepositoryItemHistory getRepositoryItemHistory() throws OZRepositoryException;

    /*
     * 用户发起的用户组管理的远程操作的指定.
     * @return 用户组业务操作的远程接口IOZRepositoryGroup.
     * */
    IOZRepositoryGroup getRepositoryGroup() throws OZRepositoryException;

    /*
     * 用户发起的用户管理的远程操作的指定.
     * @return 操作用户业务的远程接口IOZRepositoryUser.
     * */
    IOZRepositoryUser getRepositoryUser() throws OZRepositoryException;

    /*
     * 用户发起的用户多次登录管理的远程操作的指定.
     * @return 用户多次登录操作用户业务的远程接口IOZRepositoryMultiLoginUser.
     * */
    IOZRepositoryMultiLoginUser getRepositoryMultiLoginUser() throws OZRepositoryException;

    /*
     * 用户组管理员管理业务到路径.
     * */
    IOZRepositoryAuthGroupCategory getRepositoryAuthGroupCategory() throws OZRepositoryException;

    /*
     * 用户组访问权限分配权限管理业务到路径.
     * */
    IOZRepositoryAuthGroupItem getRepositoryAuthGroupItem() throws OZRepositoryException;

    /*
     * 用户有效访问权限管理业务到路径.
     * */
    IOZRepositoryAuthUserCategory getRepositoryAuthUserCategory() throws OZRepositoryException;

    /*
     * 用户有审访问权限管理业务到路径.
     * */
    IOZRepositoryAuthUserItem getRepositoryAuthUserItem() throws OZRepositoryException;

    /*
     * 获得当前文档库有效的检索方式.
     * @return 检索方式.
     * */
    int getAvailableSearchOptions() throws OZRepositoryException;
}
