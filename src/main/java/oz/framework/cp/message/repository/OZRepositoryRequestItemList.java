/*
 * Answers an item-list request on the server. fetchMessage reads the type code and fields that the
 * parent's read decoded. It picks the category, group-permission, user-permission or item adapter
 * by type, and passes each adapter result through OZCompatiblizer.convert. It then writes one
 * OZRepositoryResponseItemList to the output stream. The types cover root listings, listings by
 * category id or by category name, and the same listings filtered by group or user permission,
 * plus one single-item lookup. Repository, resource-manager and I/O failures are logged and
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

public class OZRepositoryRequestItemList extends OZRepositoryRequestItemListCM {
  /* OZRepositoryRequestItemList specific methods */
  /* message handling (response generation */
  public void fetchMessage(final OZDataOutputStream aDataOutputStream, final HttpServlet aHttpServlet, final HttpServletRequest aHttpServletRequest) throws OZCPException {
    try {
      // By the time fetchMessage runs, the body has already been decoded by read, so this message
      // only marks the start of response generation.
      cat.debug("Reading Message is successfully completed");

      OZRepositoryResponseItemList teResponseItemList = new OZRepositoryResponseItemList();

      // The log shows the numeric type, followed by the matching OZRepositoryConst field name when
      // one exists, for example "131 : NAME".
      cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(getType()) + "]");

      // A single adapter manager from the factory serves every branch below.
      OZRepositoryAdapterManager amAdapterManager = OZRepositoryAdapterFactory.getInstance();
      amAdapterManager.getOZRepository();
      // Type and environment are set before the switch, so a type that matches no case still
      // produces a response carrying only these two values.
      teResponseItemList.setType(getType());
      translateEnv(teResponseItemList.getEnvironment());
      switch (getType()) {
        // Type 127 lists the root by passing the literal path "/" as the category.
        case 127:
          /*
           * list all items in the root
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(amAdapterManager.getOZRepositoryCategory().getItemListInCategory(sID, "/")));

          break;
        // Type 131 maps the integer category id through OZCompatiblizer.getCategoryID. Type 197
        // below passes the category name string directly to the same adapter method.
        case 131:

          /*
           * get item list in category
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryCategory().getItemListInCategory(sID, OZCompatiblizer.getCategoryID(getCategoryId()))));

          break;
        case 197:

          /*
           * get item list in category
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryCategory().getItemListInCategory(sID, getCategoryName())));

          break;
        // Types 138, 193 and 199 use the group-permission adapter. The root variant passes "/",
        // and the other two pass the mapped category id or the raw category name. All three pass
        // the permission byte decoded by read.
        case 138:

          /*
           * query all items in root in which all users of a user group have
           * permissions
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryAuthGroupCategory().getItemListAuthToGroupInCategory(
                sID,
                OZCompatiblizer.getGroupID(getGroupId()),
                "/",
                getPermission())));

          break;
        case 193:

          /*
           * get item list in category in which a user group have permissions
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryAuthGroupCategory().getItemListAuthToGroupInCategory(
                sID,
                OZCompatiblizer.getGroupID(getGroupId()),
                OZCompatiblizer.getCategoryID(getCategoryId()),
                getPermission())));

          break;
        case 199:

          /*
           * get item list in category in which a user group have permissions
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryAuthGroupCategory().getItemListAuthToGroupInCategory(
                sID,
                OZCompatiblizer.getGroupID(getGroupId()),
                getCategoryName(),
                getPermission())));

          break;
        // Types 137, 191 and 198 mirror the group variants but filter by the mapped user id
        // instead of a group id.
        case 137:

          /*
           * get item list in root in which a user have permissions
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(
                sID,
                OZCompatiblizer.getUserID(getUserId()),
                "/",
                getPermission())));

          break;
        case 191:

          /*
           * get item list in category in which a user have permissions
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(
                sID,
                OZCompatiblizer.getUserID(getUserId()),
                OZCompatiblizer.getCategoryID(getCategoryId()),
                getPermission())));

          break;
        case 198:

          /*
           * get item list in category in which a user have permissions
           */
          teResponseItemList.setItemInfoList(
            OZCompatiblizer.convert(
              amAdapterManager.getOZRepositoryAuthUserCategory().getItemListAuthToUserInCategory(
                sID,
                OZCompatiblizer.getUserID(getUserId()),
                getCategoryName(),
                getPermission())));

          break;
        // Type 172 fills a single item info through setItemInfo rather than a list. The integer
        // item id is mapped through OZCompatiblizer.getItemID first.
        case 172:
          teResponseItemList.setItemInfo(OZCompatiblizer.convert(amAdapterManager.getOZRepositoryItem().getItemInfo(sID, OZCompatiblizer.getItemID(getItemId()))));

          break;
      }

      // The response is written once, after whichever branch ran.
      teResponseItemList.write(aDataOutputStream);

    } catch (OZRepositoryException fae) {
      // The repository error keeps its own error code in the OZCPException, while resource-manager
      // errors pass only their message.
      cat.error("Exception occured during fetching", fae);
      throw new OZCPException(fae.getErrorCode(), fae.getMessage());
    } catch (ResourceManagerException eea) {
      cat.error("Exception occured during fetching", eea);
      throw new OZCPException(eea.getMessage());
    } catch (IOException ioe) {
      // Every I/O failure is reported with the fixed code 10901000.
      cat.error("Exception occured during fetching", ioe);
      throw new OZCPException(10901000, ioe.getMessage());
    }
  } // end of fetchMessage(OZDataOutputStream, HttpServlet, HttpServletRequest)
}
