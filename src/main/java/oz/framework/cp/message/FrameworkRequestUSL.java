/*
 * Answers USL requests on the server by asking the shared USLManager and writing a
 * FrameworkResponseUSL. Type 900 returns the client and server USL names for the report and
 * category read by the parent, or empty strings when USL is off; type 901 returns only whether USL
 * is in use. Other types throw error 10903000, and an IOException while writing becomes error
 * 10901000.
 */
package oz.framework.cp.message;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.server.ResourceManager;
import oz.server.user.USLManager;

public class FrameworkRequestUSL extends FrameworkRequestUSLCM {

	@Override
	public void fetchMessage(OZDataOutputStream out, HttpServlet servlet,
			HttpServletRequest req) throws OZCPException {

		try {
			cat.debug("Reading Message is successfully completed");

			USLManager uslMgr = ResourceManager.getInstance().getUSLManager();

			FrameworkResponseUSL response = new FrameworkResponseUSL();

			cat.debug("Function Type ["+ OZCPMessageAbstract.getTypeName(getType()) +"]");

			response.setType(getType());
			translateEnv(response.getEnvironment());

			// Every response carries the manager's USL version, whatever the type.
			response.setUSLVersion(uslMgr.getUSLVersion());

			switch(getType()){
				case 900:

					if(uslMgr.isUseUSL()){
						response.setClientUSLName(uslMgr.getClientUSL(getReportName(), getCategoryName()));
						response.setServerUSLName(uslMgr.getServerUSL(getReportName(), getCategoryName()));
					}else{
						response.setClientUSLName("");
						response.setServerUSLName("");
					}
					break;

				case 901:

					response.setUseUSL(uslMgr.isUseUSL());

					break;

				default :

					throw new OZCPException(10903000, "Requested service is not supported in this version");
			}

			response.write(out);

		} catch(IOException ie) {
			cat.error("Exception occured during fetching", ie);
			throw new OZCPException(10901000, ie.getMessage());
		}
	}
}
