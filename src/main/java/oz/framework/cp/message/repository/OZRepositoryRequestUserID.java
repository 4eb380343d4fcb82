/*
 * Serves user and group id requests on the server: after the inherited read fills the fields,
 * fetchMessage builds a response of the same type, copies the environment into it, runs one
 * repository action chosen by the type code and writes the response to the output stream. Type 109
 * looks up the group of the session's user, 110 registers a numeric id for the requested user
 * name, and 111 moves a user to another group. Failures are logged and rethrown as OZCPException.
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

public class OZRepositoryRequestUserID
    extends OZRepositoryRequestUserIDCM {

  public OZRepositoryRequestUserID() {
    super();
  }


  public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest req)
      throws OZCPException {

    try {

      cat.debug("Reading Message is successfully completed");

      OZRepositoryResponseUserID res = new OZRepositoryResponseUserID();

      cat.debug("Function Type [" + OZRepositoryRequestUser.
          getRepositoryTypeName(
          getType()) + "]");

      OZRepositoryAdapterManager ozRepository = OZRepositoryAdapterFactory.getInstance();
      
      res.setType(getType());
      translateEnv(res.getEnvironment());
      
      switch (getType()) {

        case 109 : {
        	try {
        		// The group path returned by the repository is turned into a numeric id through
        		// OZCompatiblizer; any other error code in the catch below is rethrown to the
        		// outer handler.
        		res.setGroupId(OZCompatiblizer.registerGroupID(
          		ozRepository.getOZRepositoryGroup().getGroupIdOfUser(sID, env.getUser())));
        	}
        	catch (OZRepositoryException e)
        	{
        	    // unknown user falls back to the root group
        	    if (e.getErrorCode() == 10611001)
        	    {
        			res.setGroupId(OZCompatiblizer.registerGroupID("/"));
        	    }
        	    else throw e;
        	}
          
          break;
        }

        case 110 : {
        	res.setUserId(OZCompatiblizer.registerUserID(getUserName()));
          break;
        }

        case 111 : {
        	// The numeric ids from the request are mapped back to the repository's user and group
        	// identifiers before the transfer.
        	ozRepository.getOZRepositoryGroup().transferUser(sID, OZCompatiblizer.getUserID(getUserId()), OZCompatiblizer.getGroupID(getGroupId()));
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
