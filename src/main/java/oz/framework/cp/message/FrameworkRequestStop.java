/*
 * Stops or restarts the server on request, once the security policy confirms the session is an
 * admin. Type 500 stops and 501 restarts; any other type fails with code 10903000. OZCPException
 * passes through unchanged, other exceptions are wrapped with their message only, and nothing is
 * written to the stream.
 */
package oz.framework.cp.message;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.SecurityPolicy;
import oz.server.ResourceManager;

public class FrameworkRequestStop extends FrameworkRequestStopCM {
  //==========================================================================
  //Public Methods
  //==========================================================================
  
  /**
  * Stops the server (type 500, admin only) or restarts it (type 501).
  */
  public void fetchMessage(OZDataOutputStream stream, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
    try{
      ResourceManager rm = ResourceManager.getInstance();
      SecurityPolicy natp = SecurityPolicy.requireInstance();
      
      switch(type){
        case 500:
          // The admin check runs before the action, so a refused request changes nothing.
          if(!natp.isAdminValid(sID, getEnvironment())) {
            throw new OZCPException("Only Admin can stop Server");
          }
          rm.stop(true);
        break;
        
        case 501:
          if(!natp.isAdminValid(sID, getEnvironment())) {
            throw new OZCPException("Only Admin can restart Server");
          }
          rm.restart();
        break;
        
        default:
          throw new OZCPException(10903000, 
            "Requested service is not supported in this version");
      }
    } catch(OZCPException e){
      // Rethrown as is so the code and message set above are kept, not replaced by the generic
      // wrapper below.
      throw e;
    }catch(Exception e){
      throw new OZCPException(e.getMessage());
    }
  }
}
