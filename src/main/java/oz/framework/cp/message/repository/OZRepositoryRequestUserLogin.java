/*
 * Serves login-related requests on the server: after the inherited read fills the fields,
 * fetchMessage builds a response of the same type with a copy of the environment, performs the
 * action chosen by the type code against the security policy and the repository adapter, and
 * writes the response. Type 176 logs in by checking the client and licences, registering a random
 * session with the policy and then logging into the repository; 189 unregisters and logs out.
 * Other types query or toggle multi-login, or report login status.
 */
package oz.framework.cp.message.repository;

import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.PolicyException;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.server.LicenseChecker;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;

public class OZRepositoryRequestUserLogin
    extends OZRepositoryRequestUserLoginCM {

  /**
   * One shared generator supplies every session number issued for type 176.
   */
  private static final SecureRandom SESSION_RANDOM = new SecureRandom();
  

  // report viewer bit 0x01, application viewer bit 0x10
  private boolean isReportOrApplicationViewer()
  {
    // Bit 0x01 counts only when the server runs in report mode and bit 0x10 only in application
    // mode; viewer type 0x10 on a server with only m_isREPORT set gives false.
    return ResourceManager.m_isREPORT && (env.getViewerType() & 1) == 1
      || ResourceManager.m_isAPPLICATION && (env.getViewerType() & 0x10) == 16;
  }  

  public OZRepositoryRequestUserLogin() {
    super();
  }


  public void fetchMessage(OZDataOutputStream out, HttpServlet servlet, HttpServletRequest req)
      throws OZCPException {

    try {

      cat.debug("Reading Message is successfully completed");

      cat.debug("Function Type [" + OZRepositoryRequestUser.
          getRepositoryTypeName(
          getType()) + "]");
      
      SecurityPolicy policy = SecurityPolicy.requireInstance();
      OZRepositoryAdapterManager ozRepository = OZRepositoryAdapterFactory.getInstance();
      IOZRepository repository = ozRepository.getOZRepository();

      OZRepositoryResponseUserLogin res = new OZRepositoryResponseUserLogin();
      res.setType(getType());
      translateEnv(res.getEnvironment());
      
      OZLoginInfoImpl loginInfo = null;

      switch (getType()) {
        case 106 : {
        	res.setCheckLogin(ozRepository.getOZRepositoryMultiLoginUser().isLoginEnabled(sID));
        	break;
        }
        	
        case 104 : {
        	ozRepository.getOZRepositoryMultiLoginUser().disableUserLogin(sID);
          break;
        }

        case 105 : {
        	ozRepository.getOZRepositoryMultiLoginUser().enableUserLogin(sID);
          break;
        }

        case 176 : {
            // The client registration check applies only to report or application viewers; other
            // viewers go straight to the licence checks.
            if (isReportOrApplicationViewer() && !ResourceManager.getInstance().getClientInfoManager().checkClient(env.getMACAddress(), env.getIPAddress(), env.getHDDSerialNo()))
                throw new PolicyException(19002000, "Not Registered Client");
      
        	LicenseChecker.checkViewerLicense(env);
        	LicenseChecker.getLicenseLimits().checkAllowed(env);
            res.setCheckLogin(true);
            // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 keeps the
            // session between 1 and MAX_VALUE - 1, never zero or negative.
            int session = 1 + SESSION_RANDOM.nextInt(Integer.MAX_VALUE - 1);
            // The session is registered before the repository login so that the finally block
            // below can remove it again.
            policy.registerLogin(session, res.getEnvironment());
            res.getEnvironment().setSessionID(session);
            res.getEnvironment().setUserID(OZCompatiblizer.registerUserID(env.getUser()));
            res.getEnvironment().setClientIP(getClientIP());
            loginInfo = new OZLoginInfoImpl(res.getEnvironment());
        	  // login to repository server
            boolean repositoryLoggedIn = false;
            try {
              repository.checkRepositoryLogin(env.getUser(), env.getPasswd(), loginInfo, req, servlet);
              repositoryLoggedIn = true;
            } finally {
              // If checkRepositoryLogin throws, the registration is removed and the exception
              // still propagates to the catch blocks below.
              if (!repositoryLoggedIn)
                policy.unregisterLogin(res.getEnvironment());
            }
            break;
        }
        	
        case 189 : {
            // Logout removes the policy registration first, then logs out of the repository using
            // the request's own environment.
            policy.unregisterLogin(env);
            loginInfo = new OZLoginInfoImpl(env);
            repository.repositoryLogout(sID, env.getUser(), loginInfo, req, servlet);
            break;
        }
        	
        case 177 : {
        	res.setCheckLogin(true);
        	res.getEnvironment().setUserID(OZCompatiblizer.registerUserID(env.getUser()));
        	break;
        }
        
        case 190:
        {
        	res.setCheckLogin(ozRepository.getOZRepository().getRepositoryUser().getUserInfo(sID, env.getUser()).isLoggedIn());
        	break;
        }
      }

      res.write(out);

    } catch (OZRepositoryException ex) {

      cat.error("Exception occured during fetching", ex);
      throw new OZCPException(ex.getErrorCode(), ex.getMessage());

    } catch (ResourceManagerException serverException) {

      cat.error("Exception occured during fetching", serverException);

      throw new OZCPException(serverException.getMessage());

    } catch (IOException e) {

      cat.error("Exception occured during fetching", e);
      throw new OZCPException(10901000,
                              e.getMessage());
    }
    catch (PolicyException ex2) {
      cat.error("Exception occured during fetching", ex2);
      // Policy failures, such as the unregistered-client check above, are reported with code
      // 19002000.
      throw new OZCPException(19002000,
                              ex2.getMessage());
  }
 
  }

}
