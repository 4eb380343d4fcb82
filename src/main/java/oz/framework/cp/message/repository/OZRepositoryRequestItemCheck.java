/*
 * Server-side handler for item check-out, check-in and version-history requests, run after the CM
 * base class has decoded the fields. It creates a response of the same type, copies the
 * environment into it, converts the int item id to the string form the repository adapter takes,
 * and calls the adapter operation that the type selects. The response is then written to out.
 * Repository, resource and I/O failures are logged and rethrown as OZCPException.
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
import oz.server.ResourceManagerException;

public class OZRepositoryRequestItemCheck extends OZRepositoryRequestItemCheckCM {

    
	private String emptyText = ""; 
    
	public OZRepositoryRequestItemCheck() {
		super();
	}
	
	public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
		
		try {
			
			
			cat.debug("Reading Message is successfully completed");
								
			OZRepositoryResponseItemCheck resp = new oz.framework.cp.message.repository.OZRepositoryResponseItemCheck();

			cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(this.getType()) + "]");
			
			
			OZRepositoryAdapterManager contentsManager = OZRepositoryAdapterFactory.getInstance();
			
			
			
			resp.setType(this.getType());
			
			super.translateEnv(resp.getEnvironment());
			
			// The adapter's check methods work on arrays, so one-element arrays are passed and
			// index 0 carries this item's result code and message.
			int[] resultCodes = new int[1];
			String[] messages = new String[1];
			
			String itemId = OZCompatiblizer.getItemID(this.getItemId());
			String[] itemIds = new String[] {itemId};
			
			
			switch(getType()){
			case 163:
				// A single item is checked out into the requested folder, with 0L and "" passed as
				// fixed per-item values.
				contentsManager.getOZRepositoryItem().checkOutItem(this.sID, itemIds, new String[] {this.getCheckoutFolder()}, new long[] {0L}, new String[] {""},resultCodes, messages);				
				break;
				
			case 166:
				contentsManager.getOZRepositoryItem().undoCheckOutItem(this.sID, itemIds, new boolean[] {false}, resultCodes, messages);
				
				
				// Any message, including a null entry left by the adapter, marks the user as not
				// holding the check-out. Only an empty message leads to querying the actual
				// check-out state.
				if(messages!=null && !"".equals(messages[0]))
				{
					resp.setCheckOutUser(false);
				}
				else
				{
					resp.setCheckOutUser(contentsManager.getOZRepositoryItem().isCheckOutUser(this.sID, itemIds)[0]);	
				}
				
				break;
				
			case 164:				
				// On success, the state is re-queried rather than assumed, because with
				// keepCheckOut set the item can still be checked out after check-in.
				if(contentsManager.getOZRepositoryItem().checkInItem(this.sID, itemIds, new InputStream[] {this.getInputStream()}, "", new boolean[] {this.getKeepCheckOut()}, resultCodes, messages)[0]){
					resp.setCheckOutUser(contentsManager.getOZRepositoryItem().isCheckOutUser(this.sID, itemIds)[0]);
				} else {
					resp.setCheckOutUser(false);
				}
				break;
				
			case 170:
				resp.setCheckOutUser(contentsManager.getOZRepositoryItem().isCheckOutUser(this.sID, itemIds)[0]);
				break;
				
			case 167:	
				resp.setInputStream(contentsManager.getOZRepositoryItemHistory().getItemByVersion(this.sID, itemId, this.getItemVersion()));
				break;
			
			case 168:
				resp.setHistoryInfoList(OZCompatiblizer.convert(contentsManager.getOZRepositoryItemHistory().getHistoryItemList(this.sID, itemId)));
				break;
				
			case 169:
				contentsManager.getOZRepositoryItemHistory().removeHistoryItem(this.sID, itemId, this.getItemVersion());
				break;
				
			case 165:
				contentsManager.getOZRepositoryItemHistory().rollBackItem(this.sID, itemId, this.getItemVersion(), "");				
				break;			
			}
		
			
			// Reached for every type. A type with no case still gets a response carrying just its
			// type and environment.
			resp.write(out);
		} catch(OZRepositoryException ex) {
			cat.error("Exception occured during fetching", ex);
			// Repository errors keep their own code, I/O errors get the fixed code 10901000, and
			// resource errors carry only their message.
			throw new OZCPException(ex.getErrorCode(), ex.getMessage());
		} catch (ResourceManagerException sex) {
			cat.error("Exception occured during fetching", sex);
			throw new OZCPException(sex.getMessage());
		} catch (IOException ex) {
			cat.error("Exception occured during fetching", ex);
			throw new OZCPException(10901000, ex.getMessage());
		}
		
	}

}
