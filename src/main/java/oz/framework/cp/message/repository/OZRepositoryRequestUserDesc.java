/*
 * Handles requests that read or change a user's description. Type 108 fetches the user's info and
 * returns its description, and type 107 stores the request's description. Both map the integer
 * user id through OZCompatiblizer.getUserID. The response type and environment are set first, and
 * failures become OZCPException.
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

public class OZRepositoryRequestUserDesc extends OZRepositoryRequestUserDescCM {
  /* OZRepositoryRequestUserDesc specific methods */
  /* message handling (response generation */
  public void fetchMessage(final OZDataOutputStream aDataOutputStream, final HttpServlet aHttpServlet, final HttpServletRequest aHttpServletRequest) throws OZCPException {
    try {
      cat.debug("Reading Message is successfully completed");

      OZRepositoryResponseUserDesc teResponseUserDesc = new OZRepositoryResponseUserDesc();
      OZRepositoryAdapterManager amAdapterManager = OZRepositoryAdapterFactory.getInstance();

      teResponseUserDesc.setType(getType());
      translateEnv(teResponseUserDesc.getEnvironment());

      switch (getType()) {
        case 108:
          // The description is taken from the object returned by getUserInfo.
          teResponseUserDesc.setDescription(amAdapterManager.getOZRepositoryUser().getUserInfo(sID, OZCompatiblizer.getUserID(getUserId())).getDesc());

          break;

        case 107:
          // Type 107 only updates, so its response carries no description.
          amAdapterManager.getOZRepositoryUser().modifyUserDesc(sID, OZCompatiblizer.getUserID(getUserId()), getDescription());

          break;
      }

      // Written once, including for types that match no case.
      teResponseUserDesc.write(aDataOutputStream);

    } catch (OZRepositoryException fae) {
      // Repository errors keep their code, resource-manager errors pass only their message, and
      // I/O errors use code 10901000.
      cat.error("Exception occured during fetching", fae);
      throw new OZCPException(fae.getErrorCode(), fae.getMessage());
    } catch (ResourceManagerException eea) {
      cat.error("Exception occured during fetching", eea);
      throw new OZCPException(eea.getMessage());
    } catch (IOException ioe) {
      cat.error("Exception occured during fetching", ioe);
      throw new OZCPException(10901000, ioe.getMessage());
    }
  } // end of fetchMessage(OZDataOutputStream, HttpServlet, HttpServletRequest)
}
