/*
 * Executes repository requests whose fields FrameworkRequestRepositoryCM decodes. fetchMessage
 * copies the type and environment into a FrameworkResponseRepository, calls the repository adapter
 * manager for that type, and writes the response. It turns IOException, OZRepositoryException and
 * ResourceManagerException into OZCPException.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ResourceManagerException;

public class FrameworkRequestRepository extends FrameworkRequestRepositoryCM 
{

	/**
	 * fetch message
	 */
	public void fetchMessage(OZDataOutputStream dataOutputStream, HttpServlet servlet, HttpServletRequest request)
	throws OZCPException 
	{
		try {
			cat.debug("Reading Message is successfully completed");
			FrameworkResponseRepository response = new FrameworkResponseRepository();
			// write out response
			cat.debug("Function Type ["+OZCPMessageAbstract.getTypeName(getType())+"]");
			OZRepositoryAdapterManager oZRepositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();

			response.setType(getType());
			translateEnv(response.getEnvironment());

			switch (getType()) {

			//* read repository property
			case 700 :
				response.setProperty(oZRepositoryAdapterManager.getRepositoryProperties());
				break;

				//* modify repository property
			case 701:
				// The prop decoded by read for type 701 is applied first and then persisted by
				// saveRepositoryProperty, in that order.
				oZRepositoryAdapterManager.setRepositoryProperties(prop);
				oZRepositoryAdapterManager.saveRepositoryProperty();
				break;

				//* reload repository
			case 702 :
				OZRepositoryAdapterFactory.reloadRepository();
				break;
				//* read repository type
			case 703 :
				response.setRepositoryType(oZRepositoryAdapterManager.getRepositoryTypeAsInt());
				break;
				//* get Available Search Options
			case 704 :
				response.setAvailableSearchOptions(oZRepositoryAdapterManager.getOZRepository().getAvailableSearchOptions());
				break;
				//* resources sync
			case 705 :	
				// msg has one slot per item ID. It is passed to setResourcesSync and then set on
				// the response as its error messages. After read for 705 the item IDs are never
				// null, because readItemIDs returns an empty array for count 0.
				String msg[] = new String[getResourcesSyncItemIDs().length];
				response.setResourcesSyncResponseCode(oZRepositoryAdapterManager.setResourcesSync(sID,getResourcesSyncAlias(), getResourcesSyncItemIDs(), getResourcesSyncComments(), msg));
				response.setResourcesSyncErrorMsg(msg);
				break;	

				//* encrypt files
			case 706 :
				// Types 706 and 708 pass the shared itemIDs array. Types 707 and 709 pass the cid
				// with the recursive flag instead.
				response.setCryptLog(oZRepositoryAdapterManager.encryptFile(sID,getItemIDs()));
				break;	

			case 707 :
				response.setCryptLog(oZRepositoryAdapterManager.encryptFile(sID, getCID(), getIsRecursive()));
				break;				

				//* decrypt files
			case 708 :
				response.setCryptLog(oZRepositoryAdapterManager.decryptFile(sID,getItemIDs()));
				break;	

			case 709 :
				response.setCryptLog(oZRepositoryAdapterManager.decryptFile(sID, getCID(), getIsRecursive()));
				break;	


			default :
				throw new OZCPException(10903000,"Requested service is not supported in this version");
			}


			// Reached only when the switch finishes, so any exception leaves this method without
			// writing a response.
			response.write(dataOutputStream);
		}
		catch (IOException e) {
			cat.error("Exception occured during fetching",e);
			throw new OZCPException(10901000,e.getMessage());
		}
		catch (OZRepositoryException e) {
			// Repository and resource-manager errors keep their own error codes. Only IOException
			// is mapped to the fixed code 10901000.
			cat.error("Exception occured during fetching",e);
			throw new OZCPException(e.getErrorCode(),e.getMessage());
		}
		catch (ResourceManagerException e) {
			cat.error("Exception occured during fetching",e);
			throw new OZCPException(e.getErrorCode(),e.getMessage());
		}
	}


}
