package oz.framework.repositoryex;

import java.io.InputStream;

import oz.framework.repositoryex.info.IOZHistoryInfoList;

/*
 * 文档历史操作的远程业务主要接口.
 * */
public interface IOZRepositoryItemHistory {
    /*
     * 不提供文档history操作
     * */
    public final static int ACCESS_ITEM_HISTORY_NOT = 0;
    /*
     * 回退指定文档的到最新或指定版本操作.
     * */
    public final static int ACCESS_ROLLBACK_ITEM = 1;
    /*
     * 指定需要下载副本的版本号的操作.
     * */
    public final static int ACCESS_GET_ITEM_BY_VERSION = 1 << 1;
    /*
     * 指定可获得可恢复清单模块的操作.
     * */
    public final static int ACCESS_GET_HISTORY_ITEMLIST = 1 << 2;
    /*
     * 指定可操作恢复清单模块目录的操作.
     * */
    public final static int ACCESS_GET_DELETE_HISTORY_ITEMLIST = 1 << 3;
    /*
     * 可以删除本文档的所有历史文档信息.
     * */
    public final static int ACCESS_REMOVE_HISTORY_ITEM = 1 << 4;
    /*
     * 可以下载指定时间点的文档.
     * */
    public final static int ACCESS_GET_HISTORY_ITEM_BY_TIME = 1 << 5;
    /*
     * 修改指定时间的档次标识.
     * */
    public final static int ACCESS_MODIFY_HISOTRY_ITEM_TIME = 1 << 6;
    /*
     * 可以更改某一文档的历史档注释.
     * */
    public final static int ACCESS_MODIFY_HISOTRY_ITEM_COMMENT = 1 << 7;
    /*
     * 可以获得指定时间点的文档列表.
     * */
    public final static int ACCESS_GET_HISTORY_ITEMLIST_BY_TIME = 1 << 8;

    /*
     * 获得文档history的业务权限.
     * 采取按位分布方式.
     * */
    public int getAccessTypeItemHistory();

    /*
     * 获得Item文档history业务的根业务.
     * */
    public IOZRepository getOZRepository() throws OZRepositoryException;

    /*
     * 回退指定文档的到最新或指定版本.
     * @param session 访问会话ID.
     * @param id 指定需要回退的文档的ID.
     * @param version 指定需要回退的文档副本的版本号.
     * @param comment 注释.
     * @return 回退的结果,失败/成功.
     * */
    public boolean rollBackItem(Object session, String id, int version, String comment) throws OZRepositoryException;

    /*
     * 指定需要下载副本的版本号.
     * @param session 访问会话ID.
     * @param id 指定需要下载副本的文档的ID.
     * @param version 指定需要下载副本的文档的版本号.
     * @return 指定需要下载副本的文档的对应InputStream.
     * */
    public InputStream getItemByVersion(Object session, String id, int version) throws OZRepositoryException;

    /*
     * 获得指定文档可恢复清单模块数组.
     * @param session 访问会话ID.
     * @param id 需要恢复的历史档文档ID.
     * @return 指定文档可恢复清单模块数组.
     * */
    public IOZHistoryInfoList getHistoryItemList(Object session, String id) throws OZRepositoryException;

    /*
     * 获得指定文档可恢复清单模块目录数组.
     * @param session 访问会话ID.
     * @param id 需要恢复的历史档文档ID.
     * @return 指定文档可恢复清单模块目录数组.
     * */
    public IOZHistoryInfoList getDeleteHistoryItemInfo(Object session, String id) throws OZRepositoryException;

    /*
     * 删除本文档的历史文档信息.
     * @param session 访问会话ID.
     * @param id 历史档文档ID.
     * @param version 文档的版本号.
     * @return 删除结果,成功/失败.
     * */
    public boolean removeHistoryItem(Object session, String id, int version) throws OZRepositoryException;
}
