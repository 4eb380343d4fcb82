/*
 * Handles authority request messages by building a response tagged with the request type and
 * environment, running one permission update or query chosen by that type through the repository
 * adapter manager, then writing the response to the output stream. Numeric user, group, item and
 * category ids from the message are turned back into string ids by OZCompatiblizer, so they must
 * have been registered earlier in the same process. A type with no matching case writes a response
 * carrying only its type and environment.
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

public class OZRepositoryRequestAuthority extends OZRepositoryRequestAuthorityCM{

	public void fetchMessage(OZDataOutputStream dos, HttpServlet obj, HttpServletRequest servlet_request ) throws OZCPException {
		try {

			cat.debug("Reading Message is successfully completed");
			OZRepositoryResponseAuthority response = new OZRepositoryResponseAuthority();
			
			cat.debug("Function Type ["+OZRepositoryRequestUser.getRepositoryTypeName(this.getType())+"]");
	     	OZRepositoryAdapterManager ozManager = OZRepositoryAdapterFactory.getInstance();

	     	response.setType(this.getType());
	     	this.translateEnv(response.getEnvironment());
    		switch(this.getType()) {
    			case OZRepositoryConst.UPDATE_ITEM_USER_AUTH:
    				// An unregistered number makes the OZCompatiblizer lookup throw before the
    				// adapter is called, and the catch below turns that into an OZCPException.
    				ozManager.getOZRepositoryAuthUserItem().modifyItemUserAuth(sID, OZCompatiblizer.getUserID(this.getUserId()), 
    																		OZCompatiblizer.getItemID(this.getItemId()), this.getPermission() );
    				break;
    			case OZRepositoryConst.UPDATE_ITEM_GROUP_AUTH:
    				ozManager.getOZRepositoryAuthGroupItem().modifyItemGroupAuth(sID, OZCompatiblizer.getGroupID(this.getGroupId()), 
	    																		OZCompatiblizer.getItemID(this.getItemId()), this.getPermission() );
    				break;
    			case OZRepositoryConst.GET_USER_AUTH_ITEM:
    				// Query results are narrowed to a byte, keeping only their low eight bits,
    				// before being set on the response.
    				response.setPermission((byte)ozManager.getOZRepositoryAuthUserItem().getUserAuthToItem(sID, OZCompatiblizer.getUserID(this.getUserId()), 
																OZCompatiblizer.getItemID(this.getItemId())) );
    				break;
    			case OZRepositoryConst.GET_GROUP_AUTH_ITEM:
    				response.setPermission((byte)ozManager.getOZRepositoryAuthGroupItem().getGroupAuthToItem(sID, OZCompatiblizer.getGroupID(this.getGroupId()), 
	    																		OZCompatiblizer.getItemID(this.getItemId())) );
    				break;
				case OZRepositoryConst.UPDATE_CATEGORY_USERAUTH:
    				ozManager.getOZRepositoryAuthUserCategory().modifyCategoryUserAuth(sID, OZCompatiblizer.getUserID(this.getUserId()), 
																					OZCompatiblizer.getCategoryID(this.getCategoryId()), this.getPermission() );
    				break;
    			case OZRepositoryConst.UPDATE_CATEGORY_GROUPAUTH:
    				// For category group rights the adapter takes the category id before the group
    				// id, the reverse of the item calls above.
    				ozManager.getOZRepositoryAuthGroupCategory().modifyCategoryGroupAuth(sID, OZCompatiblizer.getCategoryID(this.getCategoryId()), 
    																					OZCompatiblizer.getGroupID(this.getGroupId()), this.getPermission() );
    				break;
				case OZRepositoryConst.GET_USERAUTH_CATEGORY:
    				response.setPermission((byte)ozManager.getOZRepositoryAuthUserCategory().getUserAuthToCategory(sID, OZCompatiblizer.getUserID(this.getUserId()), 
										   																	OZCompatiblizer.getCategoryID(this.getCategoryId())) );
    				break;
    			case OZRepositoryConst.GET_GROUPAUTH_CATEGORY:
    				response.setPermission((byte)ozManager.getOZRepositoryAuthGroupCategory().getGroupAuthToCategory(sID, OZCompatiblizer.getCategoryID(this.getCategoryId()), 
	    			       																							OZCompatiblizer.getGroupID(this.getGroupId())) );
    				break;
     	    }
    		// Reached only if the switch completes; an exception in any case skips the write.
    		response.write(dos);
		} catch (OZRepositoryException e) {
			cat.error("Exception occured during fetching", e);
			// The repository error code is kept; resource manager failures carry only a message,
			// and I/O failures use the fixed code 10901000.
			throw new OZCPException(e.getErrorCode(),e.getMessage());
		} catch(ResourceManagerException f) {
            cat.error("Exception occured during fetching", f);
            throw new OZCPException(f.getMessage());
		} catch (IOException e) {
			cat.error("Exception occured during fetching", e);
			throw new OZCPException(10901000,e.getMessage());
     	} 
	}
}
