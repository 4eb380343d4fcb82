/*
 * Serves user-list requests on the server: after the inherited read fills the fields, fetchMessage
 * creates a response of the same type, copies the environment into it, fetches users from the
 * repository adapter according to the type code and writes the response out. Types 118, 112, 139
 * and 154 return a converted user list, by group, for all users, for an item with a permission, or
 * for a category with a permission, while 182 returns one user's info. Failures are logged and
 * rethrown as OZCPException.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManagerException;

public class OZRepositoryRequestUserList
    extends OZRepositoryRequestUserListCM {

  public OZRepositoryRequestUserList() {
    super();
  }


  public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest req)
      throws OZCPException {

    try {

      cat.debug("Reading Message is successfully completed");

      OZRepositoryResponseUserList res = new OZRepositoryResponseUserList();

      cat.debug("Function Type [" + OZRepositoryRequestUser.
          getRepositoryTypeName(
          getType()) + "]");

      OZRepositoryAdapterManager ozRepository = OZRepositoryAdapterFactory.getInstance();
      
      res.setType(getType());
      translateEnv(res.getEnvironment());
      
      switch (getType()) {

        case 118: {
          // The numeric group id is turned into the group's path, which the fallback below
          // compares with "/".
          String groupIdFullPathName = OZCompatiblizer.getGroupID(getGroupId());
          
          try
          {
        	  res.setUserInfoList(OZCompatiblizer.convert(ozRepository.getOZRepositoryGroup().getUserInfoListInGroup(sID, groupIdFullPathName)));
          }
        	catch (OZRepositoryException e)
        	{
        	    // an unregistered root group lists all users
        	    if (e.getErrorCode() == 10611001)
        	    {
        	        // Only the root path takes the fallback; for any other group, or any other
        	        // error code, the exception reaches the outer handler.
        	        if ("/".equals(groupIdFullPathName))
        	        {
      		        res.setUserInfoList(OZCompatiblizer.convert(ozRepository.getOZRepositoryUser().getUserInfoList(sID)));
        	        }
        	        else throw e;
        	    }
        	    else throw e;
        	}
            
          break;
        }

        case 112 : {
        	res.setUserInfoList(OZCompatiblizer.convert(ozRepository.getOZRepositoryUser().getUserInfoList(sID)));
          break;
        }
        
        case 139: {
        	// The permission byte read with the item id is passed unchanged alongside the mapped
        	// item identifier.
        	res.setUserInfoList(OZCompatiblizer.convert(ozRepository.getOZRepositoryAuthUserItem().getUserListAuthToItem(sID, OZCompatiblizer.getItemID(getItemId()), getPermission())));
          break;
        }
        
        case 154: {
        	res.setUserInfoList(OZCompatiblizer.convert(ozRepository.getOZRepositoryAuthUserCategory().getUserListAuthToCategory(sID, OZCompatiblizer.getCategoryID(getCategoryId()), getPermission())));
        	break;
        }
        
        case 182 :
        {
        	// Unlike the other cases, this one fills a single user's info rather than a list.
        	res.setUserInfo(OZCompatiblizer.convert(ozRepository.getOZRepositoryUser().getUserInfo(sID, OZCompatiblizer.getUserID(getUserId()))));
        	break;
        }
        
      }

      res.write(out);

    } catch (OZRepositoryException ex) {

      cat.error("Exception occured during fetching", ex);
      // Repository errors keep their own code, resource-manager errors carry only their message,
      // and I/O errors get the fixed code 10901000.
      throw new OZCPException(ex.getErrorCode(), ex.getMessage());

    } catch (ResourceManagerException serverException) {

      cat.error("Exception occured during fetching", serverException);

      throw new OZCPException(serverException.getMessage());

    } catch (IOException e) {

      cat.error("Exception occured during fetching", e);
      throw new OZCPException(10901000,
                              e.getMessage());
    }

  }

}
