/*
 * Extends IOZRepositoryUser with a user listing for an id that also takes a flag named forServer.
 */
package oz.framework.repositoryex.adapter;

import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZUserInfoList;

public interface UserAdapter extends IOZRepositoryUser {

	IOZUserInfoList		getUserList(Object repositoryObject, String id, boolean forServer) throws OZRepositoryException;

}
