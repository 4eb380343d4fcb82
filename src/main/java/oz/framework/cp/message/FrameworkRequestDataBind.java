/*
 * Serves a data binding configuration request on the server. It builds a response with the same
 * type and translated environment, then either returns the current configuration as properties or
 * applies and saves the properties sent by the client. Configuration manager failures keep their
 * own code, and I/O failures become code 10901000.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.bind.DataBindConfigManager;
import oz.framework.bind.DataBindException;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.server.ResourceManager;

/**
 * The request of data binding configuration coming from client to Server.
 */
public class FrameworkRequestDataBind extends FrameworkRequestDataBindCM
{

   @Override
   public void fetchMessage(OZDataOutputStream oz, HttpServlet http_servlet, HttpServletRequest http_request) throws OZCPException
   {
      try
      {
         cat.debug("Reading Message is successfully completed");

         DataBindConfigManager configManager = ResourceManager.getInstance().getDataBindInfoManager();
         FrameworkResponseDataBind response = new FrameworkResponseDataBind();
         cat.debug("Function Type [" + OZCPMessageAbstract.getTypeName(getType()) + "]");
         response.setType(getType());
         translateEnv(response.getEnvironment());

         // Type 385 fetches and 386 updates; any other type throws 10903000, which neither catch
         // below intercepts, so nothing is written.
         switch (getType())
         {
         case 385:
         {
            response.setProperty(configManager.toProperties());
         }
         break;
         case 386:
         {
            configManager.updateConfiguration(getProperty());
            // Saving comes after the update, so what is saved includes the values just applied.
            configManager.saveProperties();
         }
         break;
         default:
         {
            String errString = "Requested service is not supported in this version";
            throw new OZCPException(10903000, errString);
         }
         }
         // Reached only when the switch completes; for an update, no properties are set on the
         // response here.
         response.write(oz);

      }
      catch (DataBindException ex)
      {
         cat.error("Exception occured during fetching", ex);
         throw new OZCPException(ex.code, ex.getMessage());
      }
      catch (IOException ioex)
      {
         cat.error("Exception occured during fetching", ioex);
         throw new OZCPException(10901000, ioex.getMessage());
      }

   }
}
