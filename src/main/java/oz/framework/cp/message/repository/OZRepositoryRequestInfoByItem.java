/*
 * Handles item requests on the server side. Using the ids parsed by the CM base class,
 * fetchMessage either reports the category that holds an item (type 123) or moves an item to
 * another category by copying and then deleting it (type 125). Types 124, 126 and 201 are rejected
 * with error code 10611001, and any other type produces a response that carries only the type and
 * the environment. Failures are logged and rethrown as OZCPException.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.server.ResourceManagerException;
import oz.util.StringUtil;
import oz.util.PathUtils;

public class OZRepositoryRequestInfoByItem extends OZRepositoryRequestInfoByItemCM
{
    private String		text = "";

    /** Handles the item request (parent category lookup or copy to another category) and writes the response to the stream. */
	public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest request) throws OZCPException
	{
		try {
			cat.debug("Reading Message is successfully completed");

			OZRepositoryResponseInfoByItem response = new OZRepositoryResponseInfoByItem();

			cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(this.getType()) + "]");

			OZRepositoryAdapterManager repositoryAdapterManger = OZRepositoryAdapterFactory.getInstance();
			response.setType(getType());
			this.translateEnv(response.getEnvironment());


			switch (getType()) {
				case 124 :
					throw new OZRepositoryException(10611001,"Not supported.");
					
				case 123 :
					// Type 123 takes the parent path of the item's String id and registers it,
					// which gives the int category id placed in the response.
					String parent_category_id = PathUtils.getParent(OZCompatiblizer.getItemID(this.getItemId()));
					response.setCategoryId(OZCompatiblizer.registerCategoryID(parent_category_id));
					break;
					
				case 125 :
					// The one-element arrays are passed to the adapter calls to hold a per-item
					// error code and message, and these build the exception when the single result
					// fails; the delete reuses the same arrays.
					int [] errorCodes = new int[1];
					String [] errorMessages = new String[1];

					String item_id = OZCompatiblizer.getItemID(this.getItemId());
					IOZItemInfo itemInfo = repositoryAdapterManger.getOZRepositoryItem().getItemInfo(sID, item_id);
					// The content stream is opened after the info lookup and closed right after
					// the create, before the result is checked.
					InputStream is = repositoryAdapterManger.getItem(sID, item_id);
					String[] respItemIDs = repositoryAdapterManger.getOZRepositoryCategory().createItemInCategory(sID, new String[]{itemInfo.getItemName()}, new String[]{itemInfo.getDesc()}, new String[]{OZCompatiblizer.getCategoryID(this.getNewCategoryId())}, new InputStream[]{is}, "", errorCodes, errorMessages);
					is.close();
					String respItemID = respItemIDs[0];
					// An empty new id means the copy failed, and throwing here leaves the original
					// untouched because the delete has not run yet.
					if (StringUtil.isEmpty(respItemID) == true)
					{
						throw new OZRepositoryException(errorCodes[0], errorMessages[0]);
					}
					// The copied item replaces the original, so the original is deleted
					String [] itemIDs = new String [] { item_id };
					boolean [] isRCWorkspaceUses = new boolean [] { true };
					boolean [] results = repositoryAdapterManger.getOZRepositoryItem().deleteItem(sID, itemIDs, isRCWorkspaceUses, "", errorCodes, errorMessages);
					boolean result = results[0];
					if (result == false) {
						throw new OZRepositoryException(errorCodes[0], errorMessages[0]);
					}
					// This mapping update is reached only after both the create and the delete
					// have succeeded.
					OZCompatiblizer.updateItemID(item_id, respItemID);
					break;
					
				case 126 :
					throw new OZRepositoryException(10611001,"Not supported.");
					
				case 201 :
					throw new OZRepositoryException(10611001,"Not supported.");

				default:
					break;
			}
			response.write(out);
		}
		catch (OZRepositoryException ex)
		{
			cat.error("Exception occured during fetching",ex);
			throw new OZCPException(ex.getErrorCode(), ex.getMessage());
		}
		catch (ResourceManagerException ex)
		{
			cat.error("Exception occured during fetching",ex);
			throw new OZCPException(ex.getMessage());
		}
		catch (IOException ex) 
		{
			cat.error("Exception occured during fetching",ex);
			throw new OZCPException(
				10901000,
				ex.getMessage());
		}
	}
}
