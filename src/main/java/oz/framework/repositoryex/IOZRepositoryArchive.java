package oz.framework.repositoryex;

import java.io.IOException;
import java.io.InputStream;

/*
 * 文档/分类的分布检索结果输出/上传结果的输入业务接口.
 * */
public interface IOZRepositoryArchive {
    /*
     * 不提供分布操作.
     * */
    public final static int ACCESS_TYPE_ARCHIVE_NOT = 0;
    /*
     * 可分布分类/被分类文档操作.
     * */
    public final static int ACCESS_TYPE_DISTIBUTE = 1;
    /*
     * 可做上传操作.
     * */
    public final static int ACCESS_TYPE_UPLOAD = 1 << 1;
    /*
     * 可以从指定的历史文档获得内容.
     * */
    public final static int ACCESS_TYPE_DISTRIBUTE_ITEM = 1 << 2;
    /*
     * 可分布用户组/用户操作.
     * */
    public final static int ACCESS_TYPE_DISTRIBUTE_GROUPUSER = 1 << 4;
    /*
     * 可以从指定的时间的历史文档获得内容.
     * */
    public final static int ACCESS_TYPE_DISTRIBUTE_ITEM_BY_TIME = 1 << 5;

    // 与分布相关的函数.

    /*
     * 下载指定的分类中的所有指定条件的文档.
     * @param session 访问会话ID.
     * @param categoryID 需要下载的单据分类的ID.
     * @param isRecursive true (递归查询单据) false (不递归查询单据).
     * @return Zip分布压缩包流对象.
     * */
    public InputStream distributeRepository(Object session, String categoryID, boolean isRecursive) throws OZRepositoryException, IOException;

    /*
     * 下载指定的文档数组的所有文档.
     * @param session 访问会话ID.
     * @param items 需要下载的被分类文档的ID数组.
     * @return Zip分布压缩包流对象.
     * */
    public InputStream distributeRepository(Object session, String[] items) throws OZRepositoryException, IOException;

    /*
     * 下载指定用户组的用户信息.
     * @param session 访问会话ID.
     * @param groupID 下载指定用户组的用户信息分类组的ID.
     * @param isRecursive true (递归查询单据) false (不递归查询单据).
     * @return Zip分布压缩包流对象.
     * */
    public InputStream distributeGroupUser(Object session, String groupID, boolean isRecursive) throws OZRepositoryException, IOException;

    /*
     * 上传Zip压缩包到指定的分类.
     * @param session 访问会话ID.
     * @param categoryID 上传文档到指定分类的ID.
     * @param is zip输入流.
     * @return true 上传成功 / false 上传失败.
     * */
    public boolean uploadZipItem(Object session, String categoryID, InputStream is) throws OZRepositoryException, IOException;

    /*
     * 操作文档/分类的Access类型码.
     * 按位分类操作.
     * @return 分布操作的Access类型码.
     * */
    public int getAccessTypeArchive();
}
