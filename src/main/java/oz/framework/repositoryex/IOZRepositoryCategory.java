package oz.framework.repositoryex;

import java.io.InputStream;

import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;

/*
 * 文档分类管理的业务接口类.
 * */
public interface IOZRepositoryCategory {
    /*
     * 不提供文档分类管理的业务操作.
     * */

    public final static int ACCESS_CATEGORY_NOT = 0;
    /*
     * 可以上传文档.
     * 即可以在某个分类下建立文档
     * */
    public final static int ACCESS_CREATEITEM_IN_CATEGORY = 1;
    /*
     * 可以创建新分类.
     * 即可以在某个分类下建立子分类
     * */
    public final static int ACCESS_CREATE_CATEGORY = 1 << 1;
    /*
     * 可以修改分类名.
     * 即可以修改某一分类的名称
     * */
    public final static int ACCESS_MODIFY_CATEGORY_NAME = 1 << 2;
    /*
     * 可以删除分类.
     * 即可以删除某一分类
     * */
    public final static int ACCESS_DELETE_CATEGORY = 1 << 3;
    /*
     * 可以恢复被删分类.
     * 即可以将删除分类恢复至本分类
     * */
    public final static int ACCESS_UN_DELETE_CATEGORY = 1 << 4;
    /*
     * 此分类中是否存在文档
     * */
    public final static int ACCESS_HAS_THE_ITEM_IN_CATEGORY = 1 << 5;
    /*
     * 获得此分类下文档数目
     * */
    public final static int ACCESS_GET_ITEMCOUNT_IN_CATEGORY = 1 << 6;
    /*
     * 获得此分类下文档列表
     * */
    public final static int ACCESS_GET_ITEMLIST_IN_CATEGORY = 1 << 7;
    /*
     * 返回对应文档ID所在的文件夹ID.
     * */
    public final static int ACCESS_GET_CATEGORYID_OF_ITEM = 1 << 8;
    /*
     * 获得此项分类的相关信息
     * */
    public final static int ACCESS_GET_CATEGORY_INFO = 1 << 9;
    /*
     * 获得此分类下已删除的文档列表
     * */
    public final static int ACCESS_GET_DELETED_ITEMLIST_IN_CATEGORY = 1 << 10;
    /*
     * 在分类下获得检索文档列表.
     * */
    public final static int ACCESS_GET_SEARCH_ITEMLIST_IN_CATEGORY = 1 << 11;
    /*
     * 获得分类下的子分类列表.
     * */
    public final static int ACCESS_GET_CATEGORYLIST_IN_CATEGORY = 1 << 12;
    /*
     * 移动文档到指定的目录.
     * */
    public final static int ACCESS_TRANSFER_ITEM = 1 << 13;
    /*
     * 移动分类到指定的分类.
     * */
    public final static int ACCESS_TRANSFER_CATEGORY = 1 << 14;
    /*
     * 按指定的时间上传文档.
     * */
    public final static int ACCESS_CREATEITEM_IN_CATEGORY_TIME = 1 << 15;
    /*
     * 修改分类的描述信息.
     * */
    public final static int ACCESS_MODIFY_CATEGORY_DESC = 1 << 16;

    /*
     * 本操作文档的文档管理业务的Access类型码.
     * 按位分类操作.
     * @return 操作文档库的Access类型码.
     * */
    public int getAccessTypeCategory();

    /*
     * 本分类作为基类的管理接口的的相关处理对象的根对象
     * @return 返回分类对象的相关根处理对象.
     * */
    public IOZRepository getOZRepository() throws OZRepositoryException;

    /*
     * 上传文档方法，对应指定的分类中上传文档.
     * @param session 访问会话ID.
     * @param itemName 需要上传文档的显示名数组.
     * @param description 上传文档的描述.
     * @param categoryID 上传到指定的文档分类的ID数组.
     * @param inputs 上传文档的内容流的数组.
     * @param comment 修订说明.
     * @param types 上传文档操作的错误代码数组.
     * @param errorMsg 上传文档操作的错误消息描述数组.
     * @return 上传后的文档的ID数组,如果返回的也是null,则表示上传动作无效.
     * */
    String[] createItemInCategory(Object session, String[] itemName, String[] description, String[] categoryID, InputStream[] inputs, String comment, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 创建分类方法，在指定的分类ID下创建分类数组.
     * @param session 访问会话ID.
     * @param categoryName 所创建的分类名.
     * @param categoryID 指定的父分类的ID数组.
     * @param description 描述创建分类的描述.
     * @param types 创建分类操作的错误代码数组.
     * @param errorMsg 创建分类操作的错误消息描述数组.
     * @return 创建后的分类的ID,如果返回的也是null,则表示创建分类动作无效.
     * */
    String[] createCategory(Object session, String[] categoryName, String[] categoryID, String description, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 修改指定的分类显示名.
     * @param session 访问会话ID.
     * @param categoryID 需要修改的分类的ID.
     * @param newName 新分类名.
     * @param description 描述.
     * @return 修改后的分类名,如果返回的也是null,则表示修改动作被拒绝.
     * */
    String modifyCategoryName(Object session, String categoryID, String newName, String description) throws OZRepositoryException;

    /*
     * 删除指定的分类.
     * @param session 访问会话ID.
     * @param categoryID 需要删除的分类的ID.
     * @param recurse 是否递归删除下级分类,true:递归删除;false:不递归删除.
     * @param description 描述.
     * @return 删除后结果数组.
     * */
    boolean[] deleteCategory(Object session, String[] categoryID, boolean[] recurse, String description, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 恢复所删除分类.
     * @param session 访问会话ID.
     * @param categoryIDs 指定的父分类的ID数组.
     * @param description 描述.
     * @param types 恢复所删除分类的错误代码数组.
     * @param errorMsg 创建恢复所删除分类的错误消息描述数组.
     * @return 恢复结果列表.
     * */
    boolean[] unDeleteCategory(Object session, String[] categoryIDs, String description, int types[], String errorMsg[]) throws OZRepositoryException;

    /*
     * 判断指定的分类中是否存在文档.
     * @param session 访问会话ID.
     * @param categoryID 需要查询父分类的的ID.
     * @return 是否存在文档.
     * */
    boolean hasTheItemInCategory(Object session, String categoryID) throws OZRepositoryException;

    /*
     * 获得指定分类中的被分类文档数.
     * @param session 访问会话ID.
     * @param categoryID 需要查询父分类的的ID.
     * @return 指定分类中的被分类文档数.
     * */
    int getItemCountInCategory(Object session, String categoryID) throws OZRepositoryException;

    /*
     * 获得指定分类中的被分类文档的IOZItemInfoList对象.
     * @param session 访问会话ID.
     * @param categoryID 需要查询父分类的的ID.
     * @return 搜索结果，包括所有被分类文档的IOZItemInfoList对象.
     * @see  IOZItemInfoList
     * */
    IOZItemInfoList getItemListInCategory(Object session, String categoryID) throws OZRepositoryException;

    /*
     * 获得指定分类中的下级分类的IOZCategoryInfoList对象.
     * @param session 访问会话ID.
     * @param categoryID 需要查询父分类的的ID.
     * @param isRecursive 是否递归查询下级分类,true:递归查询;false:不递归查询.
     * @return 搜索结果，包括所有下级分类的IOZCategoryInfoList对象.
     * @see  IOZCategoryInfoList
     * */
    IOZCategoryInfoList getCategoryListInCategory(Object session, String categoryID, boolean isRecursive) throws OZRepositoryException;

    /*
     * 获得指定文档的所在的分类ID.
     * @param session 访问会话ID.
     * @param itemID 指定一个文档ID.
     * @return 指定文档的所在的分类ID.
     * */
    String getCategoryIdOfItem(Object session, String itemID) throws OZRepositoryException;

    /*
     * 获得指定的分类信息.
     * @param session 访问会话ID.
     * @param categoryID 指定的分类的ID.
     * @return 指定的分类信息.
     * */
    IOZCategoryInfo getCategoryInfo(Object session, String categoryID) throws OZRepositoryException;

    /*
     * 获得指定分类中的已删除分类中的被分类文档的IOZItemInfoList对象.
     * @param session 访问会话ID.
     * @param categoryID 需要查询父分类的的ID.
     * @return 搜索结果，包括所有被分类文档的IOZItemInfoList对象.
     * @see  IOZItemInfoList
     * */
    IOZItemInfoList getDeletedItemListInCategory(Object session, String categoryID) throws OZRepositoryException;

    /*
     * 获得指定分类检索中的被分类文档的IOZItemInfoList对象.
     * @param session 访问会话ID.
     * @param categoryID 需要查询父分类的的ID.
     * @param keyword 检索关键字.
     * @param startTime 检索后的文档的时间起始范围.
     * @param endTime 检索后的文档的时间结束范围.
     * @param dateType 检索后的文档的时间类型.
     * @param opUserName 检索后的文档的操作人.
     * @param opType 检索后的文档的操作类型.
     * @return 搜索结果，包括所有被分类文档的IOZItemInfoList对象.
     * @see  IOZItemInfoList
     * */
    IOZItemInfoList getSearchItemListInCategory(Object session, String categoryID,
            String keyword, long startTime, long endTime, int dateType, String opUserName, String opType) throws OZRepositoryException;

    /*
     * 把指定的文档移动到指定的分类中.
     * @param session 访问会话ID.
     * @param itemID 需要移动的文档的ID数组.
     * @param categoryID 文档需要移动到的分类的ID.
     * @return 操作后的结果,true:移动成功;false:移动动作无效.
     * */
    boolean transferItem(Object session, String[] itemID, String categoryID) throws OZRepositoryException;

    /*
     * 把指定的分类移动到指定的分类中.
     * @param session 访问会话ID.
     * @param categoryID 需要移动的分类的ID.
     * @param targetCategoryID 分类需要移动到的目标分类的ID.
     * @return 操作后的结果,true:移动成功;false:移动动作无效.
     * */
    boolean transferCategory(Object session, String categoryID, String targetCategoryID) throws OZRepositoryException;
}
