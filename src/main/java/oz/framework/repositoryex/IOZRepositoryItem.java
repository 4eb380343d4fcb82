package oz.framework.repositoryex;

import java.io.InputStream;

import oz.framework.repositoryex.info.IOZItemInfo;

/*
 * 文档管理的远程接口.
 * */
public interface IOZRepositoryItem {

    /*
     * 不提供文档管理的相关操作
     * */
    public final static int ACCESS_ITEM_NOT = 0;
    /*
     * 可以上传文档操作.
     * */
    public final static int ACCESS_CREATE_ITEM = 1;
    /*
     * 可以修改文档显示名.
     * 即可以更改某一文档的显示名
     * */
    public final static int ACCESS_MODIFY_ITEMNAME = 1 << 1;
    /*
     * 可以删除文档.
     * */
    public final static int ACCESS_DELETE_ITEM = 1 << 2;
    /*
     * 可以恢复被删文档.
     * 即可以将删除文档恢复至清除删除标识
     * */
    public final static int ACCESS_UN_DELETE_ITEM = 1 << 3;
    /*
     * 可以变更对文档的描述操作.
     * */
    public final static int ACCESS_MODIFY_ITEM_DESC = 1 << 4;
    /*
     * 此管理库中是否存在指定的文档..
     * */
    public final static int ACCESS_HAS_THE_ITEM = 1 << 5;
    /*
     * 获得此项文档的相关信息
     * */
    public final static int ACCESS_GET_ITEM_INFO = 1 << 6;
    /*
     * 获的文档操作,忽略删除/上传/下载标识.
     * */
    public final static int ACCESS_GET_ITEMS_UNCONDITION = 1 << 7;
    /*
     * 获的文档操作.
     * */
    public final static int ACCESS_GET_ITEMS = 1 << 8;
    /*
     * 可获得此项文档Check-out操作.
     * */
    public final static int ACCESS_CHECKOUT_ITEM = 1 << 9;
    /*
     * 可获得此项文档Check-in操作.
     * */
    public final static int ACCESS_CHECKIN_ITEM = 1 << 10;
    /*
     * 可获得此项文档取消Check-out操作.
     * */
    public final static int ACCESS_UNDO_CHECKOUT_ITEM = 1 << 11;
    /*
     * 可获得此项文档是不Check-out用户判断操作.
     * */
    public final static int ACCESS_IS_CHECKOUT_USER = 1 << 12;
    /*
     * 按指定的时间上传文档.
     * */
    public final static int ACCESS_CREATE_ITEM_TIME = 1 << 13;
    /*
     * 按指定的时间修改文档的最终修改时间.
     * */
    public final static int ACCESS_MODIFY_ITEM_TIME = 1 << 14;
    /*
     * 按指定的时间修改文档的最终修改时间的Checkin操作.
     * */
    public final static int ACCESS_CHECKIN_ITEM_TIME = 1 << 15;
    /*
     * 获得指定分类的文档信息列表.
     * */
    public final static int ACCESS_GET_ITEM_INFO_LIST_IN_CATEGORY = 1 << 16;

    /*
     * 本操作业务的Access类型码,按位相加,形成复合的操作权限.
     * @return 操作业务的Access类型码.
     * */
    public int getAccessTypeItem();

    /*
     * 此业务相关联的根对象
     * @return 此业务相关联的根对象.
     * */
    public IOZRepository getOZRepository() throws OZRepositoryException;

    /*
     * 上传文档.
     * @param session 访问会话ID.
     * @param parentids 新上传文档可指定上传到的父分类的ID数组.
     * @param descriptions 指定上传文档的描述数组.
     * @param streams 指定上传文档的InputStream数组.
     * @param comment 注释.
     * @param types 文档上传的错误代码.
     * @param errorMsg 文档上传的错误消息.
     * @return 创建后的新文档的ID,如果返回的也是null,则表示创建动作无效.
     * */
    public String[] createItem(Object session, String[] parentids, String[] descriptions, InputStream streams[], String comment, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 修改指定的文档显示名.
     * @param session 访问会话ID.
     * @param id 需要更改名字的文档的ID.
     * @param newName 修改后的文档显示名.
     * @param comment 注释.
     * @return 修改后的文档显示名,如果返回的也是null,则表示修改动作无效.
     * */
    public String modifyItemName(Object session, String id, String newName, String comment) throws OZRepositoryException;

    /*
     * 删除指定的文档.
     * @param session 访问会话ID.
     * @param ids 需要删除的文档的ID数组,.
     * @param br 是否显示删除的文档,true:显示;false:不显示.
     * @param comment 注释.
     * @param types 文档删除的错误代码.
     * @param errorMsg 文档删除的错误消息.
     * @return 删除结果数组.
     * */
    public boolean[] deleteItem(Object session, String[] ids, boolean[] br, String comment, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 恢复所删除文档.
     * @param session 访问会话ID.
     * @param ids 指定被删除的文档的ID数组.
     * @param comment 注释.
     * @param types 文档恢复的错误代码.
     * @param errorMsg 文档恢复的错误消息.
     * @return 恢复结果.
     * */
    public boolean[] unDeleteItem(Object session, String[] ids, String comment, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 修改所指定文档的描述.
     * @param session 访问会话ID.
     * @param id 指定文档的ID.
     * @param newdesc 指定文档的描述.
     * @return 修改结果,true:修改成功;false:修改无效.
     * */
    /*return is true ,when you do "modifyItemDesc" success */
    public boolean modifyItemDesc(Object session, String id, String newdesc) throws OZRepositoryException;

    /*
     * 获得所指定文档的相关信息.
     * @param session 访问会话ID.
     * @param id 指定文档的ID.
     * @return 所指定文档的当前相关信息.
     * */
    public IOZItemInfo getItemInfo(Object session, String id) throws OZRepositoryException;

    /*
     * 此管理库中是否存在指定的文档.
     * @param session 访问会话ID.
     * @param id 指定文档的ID.
     * @return 存在结果,true:存在;false:不存在.
     * */
    public boolean hasTheItem(Object session, String id) throws OZRepositoryException;

    /*
     * 下载指定的文档对应的InputStream对象.
     * @param session 访问会话ID.
     * @param ids 指定文档的ID数组.
     * @param types 文档下载的错误代码.
     * @param errorMsg 文档下载的错误消息.
     * @return 需要的InputStream对象数组.
     * */
    public InputStream[] getItems(Object session, String[] ids, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 下载指定的文档对应的InputStream对象.
     * @param session 访问会话ID.
     * @param ids 指定文档的ID数组.
     * @param checkouts 指定文档对应的是否已Checkout数组.
     * @param times 下载指定的文档用的时间数组.
     * @param types 文档取得的错误代码.
     * @param errorMsg 文档取得的错误消息.
     * @return 需要的InputStream对象数组.
     * */
    public InputStream[] getItems(Object session, String[] ids, boolean[] checkouts, long times[], int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * Checked-out指定的文档操作.
     * @param session 访问会话ID.
     * @param ids 指定指定的Checked-out文档的ID数组.
     * @param localPaths 下载此指定文档的Check-out本地路径数组.
     * @param times 文档Checked-out的时间.
     * @param comments 文档Checked-out的注释.
     * @param types 文档取得的错误代码.
     * @param errorMsg 文档取得的错误消息.
     * @return  文档的InputStream对象数组.
     * */
    public InputStream[] checkOutItem(Object session, String[] ids, String[] localPaths, long[] times, String comments[], int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * Checkin指定的文档操作.
     * @param session 访问会话ID.
     * @param ids 指定被checkin的文档的ID数组.
     * @param streams 指定被checkin的文档的InputStream对象数组.
     * @param comment 注释.
     * @param boolCheckouts 如果被checkout文档的checkin,是否清除checkout标记,true:清除;false:不清除.
     * @param types 文档checkin的错误代码.
     * @param errorMsg 文档checkin的错误消息.
     * @return  Checkin是否成功判断数组,true:成功;false:失败.
     * */
    public boolean[] checkInItem(Object session, String[] ids, InputStream[] streams, String comment, boolean[] boolCheckouts, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 取消指定Check-out文档的操作.
     * @param session 访问会话ID.
     * @param ids 指定需要取消checkout的文档ID.
     * @param boolRollDown 是否取消checkout的文档递归重置处理.
     * @param types 取消checkout的错误代码.
     * @param errorMsg 取消checkout的错误消息.
     * @return  取消Check-out后的所有文档的的InputStream对象.
     * */
    public InputStream[] undoCheckOutItem(Object session, String[] ids, boolean[] boolRollDown, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * Check-out文档的判断.
     * @param session 访问会话ID.
     * @param ids 是否判Check-out的文档ID.
     * @return  是否Check-out的文档判断真假标记的数组.
     * */
    public boolean[] isCheckOutUser(Object session, String[] ids) throws OZRepositoryException;
}
