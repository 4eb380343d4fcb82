/*
 * Handles user-management requests on the server. fetchMessage uses the type and fields decoded by
 * the parent's read, calls the matching user or group adapter, and writes one
 * OZRepositoryResponseUser. The static getRepositoryTypeName is also used by the other request
 * handlers to label type codes in logs. Failures are logged and converted into OZCPException.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManagerException;

public class OZRepositoryRequestUser extends OZRepositoryRequestUserCM {
  /* OZRepositoryRequestUser specific methods */

  static public String getRepositoryTypeName(final int aConst) {
    // Scans the declared fields of OZRepositoryConst by reflection.
    Field fields[] = OZRepositoryConst.class.getDeclaredFields();
    try {
      // The first int-typed field whose value equals aConst is returned as "value : FIELDNAME".
      for (int loop = 0; loop < fields.length; loop++)
        if (fields[loop].getType().getName().equalsIgnoreCase("int")
            && fields[loop].getInt(OZRepositoryConst.class) == aConst)
          return aConst + " : " + fields[loop].getName();
    } catch (Exception ignore) {}
    return aConst + "";
  }

  /* message handling (response generation */
  public void fetchMessage(final OZDataOutputStream aDataOutputStream, final HttpServlet aHttpServlet, final HttpServletRequest aHttpServletRequest) throws OZCPException {
    try {

      cat.debug("Reading Message is successfully completed");

      OZRepositoryResponseUser teResponseUser = new OZRepositoryResponseUser();

      cat.debug("Function Type [" + getRepositoryTypeName(getType()) + "]");
      OZRepositoryAdapterManager amAdapterManager = OZRepositoryAdapterFactory.getInstance();

      teResponseUser.setType(getType());
      translateEnv(teResponseUser.getEnvironment());

      switch (getType()) {
        case 100:
          // Type 100 first tries to create the user inside the requested group. The new id is
          // passed through OZCompatiblizer.registerUserID before it goes into the response.
          try {
            teResponseUser.setUserId(
              OZCompatiblizer.registerUserID(
                amAdapterManager.getOZRepositoryGroup().createUserInGroup(
                  sID,
                  getUserName(),
                  getPassword(),
                  OZCompatiblizer.getGroupID(getGroupId()),
                  getDescription())));
          } catch (OZRepositoryException ree) {
            // Only error code 10611001 triggers the retry, which creates the user with no group.
            // Any other repository error propagates to the outer catch.
            if (ree.getErrorCode() == 10611001) {
              teResponseUser.setUserId(
                OZCompatiblizer.registerUserID(
                  amAdapterManager.getOZRepositoryUser().createUser(sID, getUserName(), getPassword(), getDescription())));
            } else {
              throw ree;
            }
          }

          break;

        case 173:
          // Type 173 answers with the value from OZCompatiblizer.getUserID and makes no adapter
          // call.
          teResponseUser.setUserName(OZCompatiblizer.getUserID(getUserId()));

          break;

        case 101:
          amAdapterManager.getOZRepositoryUser().deleteUser(sID, OZCompatiblizer.getUserID(getUserId()));

          break;

        case 143:
          // Type 143 renames the user. Both the requested id and the value returned by
          // modifyUserName go to OZCompatiblizer.updateUserID.
          String teRequestedUserID = OZCompatiblizer.getUserID(getUserId());
          OZCompatiblizer.updateUserID(teRequestedUserID, amAdapterManager.getOZRepositoryUser().modifyUserName(sID, teRequestedUserID, getUserName()));

          break;

        case 302:
          // Type 302 always throws, and the outer catch turns this into an OZCPException carrying
          // code 10611001.
          throw new OZRepositoryException(10611001, "Not supported.");

        case 303:
          // Type 303 deletes by user id only, the same way type 101 does.
          amAdapterManager.getOZRepositoryUser().deleteUser(sID, OZCompatiblizer.getUserID(getUserId()));

          break;
      }

      // The response is written after the switch, so types without a case still return their type
      // and environment.
      teResponseUser.write(aDataOutputStream);

    } catch (OZRepositoryException fae) {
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
