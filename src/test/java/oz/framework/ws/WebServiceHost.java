package oz.framework.ws;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import oz.server.OZServer;
import oz.server.OZServlet;
import oz.server.SOAPHandler;

/**
 * Test helper, run in a JVM of its own: the web services behind the servlet's licence check. The
 * server's resources come up as the bare daemon's main starts them (on DAEMON_PORT), and Jetty (on
 * HTTP_PORT) hands each request at /server to SOAPHandler, as OZServlet does for its ODI service.
 */
public class WebServiceHost {

	public static void main(String[] args) throws Throwable {
		OZServer.main(new String[] { "-DoBareStandAlone", args[0], "false" });
		Server jetty = new Server(Integer.parseInt(args[1]));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
				// the web application's login, whose session key (user_id) the security policy asks for
				if (req.getParameter("user_id") != null)
					req.getSession(true).setAttribute("user_id", req.getParameter("user_id"));
				DataOutputStream out = new DataOutputStream(res.getOutputStream());
				new SOAPHandler().handleRequest(out, req, new OZServlet(), req.getRemoteAddr(),
						new String[] { "true", "pathInfo", "/ODIService", "ALL" });
				out.flush();
			}
		}), "/server");
		jetty.setHandler(context);
		jetty.start();
	}
}
