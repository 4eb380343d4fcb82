/*
 * Extends IOZRepositoryGroup with one listing of groups under a parent id, which takes an extra
 * boolean flag.
 */
package oz.framework.repositoryex.adapter;

import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZGroupInfoList;

public interface GroupAdapter extends IOZRepositoryGroup {

	IOZGroupInfoList	getGroupList(Object repositoryObject, String parentId, boolean hasChildren) throws OZRepositoryException;

}
