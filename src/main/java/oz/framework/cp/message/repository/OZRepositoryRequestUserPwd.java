/*
 * Handles a user-password request on the server: fetchMessage builds an
 * OZRepositoryResponseUserPwd, gives it the request's type and translated environment, runs a
 * password check or change through the repository user adapter, and writes the response to the
 * output stream. The type, user id and password it uses must already have been filled by read in
 * OZRepositoryRequestUserPwdCM. Repository, resource-manager and I/O failures are logged and
 * rethrown as OZCPException, so callers deal with only one exception type.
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

public class OZRepositoryRequestUserPwd extends OZRepositoryRequestUserPwdCM
{
	public void fetchMessage(OZDataOutputStream stream, HttpServlet servlet, HttpServletRequest req) throws OZCPException
	{
        try
        {
            cat.debug("Reading Message is successfully completed");
            
            OZRepositoryResponseUserPwd res = new OZRepositoryResponseUserPwd();
    
            cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(getType()) + "]");
            
            OZRepositoryAdapterManager adapter = OZRepositoryAdapterFactory.getInstance();
            
            res.setType(getType());
            // The environment is copied into the response before the switch, because case 103
            // compares against and updates the response's copy.
            translateEnv(res.getEnvironment());
            
            switch(getType())
            {
                case 102 :
                {
                	// Type 102 changes nothing; the adapter's check result is stored as the
                	// response's check flag.
                	res.setCheckPwd(adapter.getOZRepositoryUser().checkUserPwd(sID, OZCompatiblizer.getUserID(getUserId()), getPassword()));
                    break;
                }
                    
                case 103 :
                {
                	// Type 103 passes the environment's current password as the old one and the
                	// request password as the new one. When the response environment belongs to
                	// the same user, its password is replaced so it matches the change. Any other
                	// type gets a response carrying only type and environment.
                	adapter.getOZRepositoryUser().modifyUserPwd(sID, OZCompatiblizer.getUserID(getUserId()), env.getPasswd(),  getPassword());
                    if(res.getEnvironment().getUserID() == getUserId())
                        res.getEnvironment().setPasswd(getPassword());
                    break;
                }
            }
                
            res.write(stream);
            
            
		}
		catch(OZRepositoryException e)
		{
            cat.error("Exception occured during fetching",e);
            // The repository error code is kept, a resource-manager failure passes on only its
            // message, and an I/O failure gets a fixed code.
            throw new OZCPException(e.getErrorCode(),e.getMessage());
		}
		catch(ResourceManagerException e)
		{
            cat.error("Exception occured during fetching",e);
            throw new OZCPException(e.getMessage());
		}
        catch(IOException ie)
        {
            cat.error("Exception occured during fetching",ie);
            throw new OZCPException(10901000, ie.getMessage());
        }  
	}
}
