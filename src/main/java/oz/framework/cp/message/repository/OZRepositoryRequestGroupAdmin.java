/*
 * Serves group-administrator requests. Types 115 and 305 make a user an admin of a group, 116
 * checks whether a user is one, and 306 removes the role. User and group ids are mapped through
 * OZCompatiblizer before each repository call. The outcome goes into an
 * OZRepositoryResponseGroupAdmin that is written to the output, and failures are logged and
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

public class OZRepositoryRequestGroupAdmin 
	extends OZRepositoryRequestGroupAdminCM {
	
	public void fetchMessage(OZDataOutputStream out,
            				 HttpServlet httpservlet,
            				 HttpServletRequest httpservletrequest) throws OZCPException {
	    
	    try {
            cat.debug("Reading Message is successfully completed");
            
            OZRepositoryResponseGroupAdmin msgRes = new OZRepositoryResponseGroupAdmin();
            cat.debug("Function Type [" + OZRepositoryRequestUser.getRepositoryTypeName(this.getType()) + "]");
            
            OZRepositoryAdapterManager repositoryManager = OZRepositoryAdapterFactory.getInstance();
        
            msgRes.setType(this.getType());
            this.translateEnv(msgRes.getEnvironment());

            String groupID;
            
            switch(this.getType()) {
                case 115:
                case 305:
                    repositoryManager.getOZRepositoryGroup().addGroupAdmin(sID, OZCompatiblizer.getUserID(this.getUserId()), OZCompatiblizer.getGroupID(this.getGroupId()));
                    
                    break;
                    
                case 116 :
                    groupID = OZCompatiblizer.getGroupID(this.getGroupId());
                    
                    try {
                        // Only type 116 puts a result into the response; the add and remove types
                        // write a response with no extra data.
                        msgRes.setCheckAdmin(repositoryManager.getOZRepositoryGroup().isUserGroupAdmin(sID, OZCompatiblizer.getUserID(this.getUserId()), groupID));
                    } catch (OZRepositoryException e) {
                        // Error code 10611001 is absorbed only when the group is the root "/",
                        // which gives false. The same code on any other group, and every other
                        // code, reaches the outer handler and becomes an OZCPException with that
                        // code.
                        if (e.getErrorCode() == 10611001) {
                            if ("/".equals(groupID)) { // 루트인 경우 관리자가 아닌 것으로 처리
                                msgRes.setCheckAdmin(false);
                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
                    
                    break;
                    
                case 306:
                    repositoryManager.getOZRepositoryGroup().removeGroupAdmin(sID, OZCompatiblizer.getUserID(this.getUserId()), OZCompatiblizer.getGroupID(this.getGroupId()));
                    break;
            }
            
            msgRes.write(out);
            
        } catch (OZRepositoryException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getErrorCode(), e.getMessage());

        } catch (ResourceManagerException e) {
            cat.error("Exception occured during fetching", e);
            throw new OZCPException(e.getMessage());
            
        } catch (IOException e) {
            cat.error("Exception occured during fetching", e);
            // I/O errors use the fixed code 10901000, the same as the other request handlers.
            throw new OZCPException(10901000, e
                    .getMessage());
            
        }
	}
}
