package oz.framework.ws;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import oz.server.LicenseChecker;
import oz.server.OZServer;
import oz.server.OZServlet;
import oz.server.PathProperties;
import oz.server.ProtocolHandler;
import oz.server.ResourceManager;
import oz.server.SOAPHandler;

/**
 * Test helper, run in a JVM of its own: OZServlet behind its licence check. The server's resources
 * come up as the bare daemon's main starts them (on DAEMON_PORT), with the web-service flags that a
 * passed check of a licence with that option sets; the test then gives an OZServlet the state that
 * its init sets after a passed check, and Jetty (on HTTP_PORT) hands each request at
 * /server to that servlet's own service, doPost and doGet.
 */
public class WebServiceHost {

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	public static void main(String[] args) throws Throwable {
		OZServer.main(new String[] { "-DoBareStandAlone", args[0], "false" });
		// what a passed check of a licence with its web-service option sets
		LicenseChecker.useClearQuest = true;
		ResourceManager.setLicenseType(0, "");
		final OZServlet servlet = new OZServlet();
		ResourceManager resources = ResourceManager.getInstance();
		set(OZServlet.class, null, "pathProperties", PathProperties.getInstance());
		set(OZServlet.class, null, "resourceManager", resources);
		set(OZServlet.class, null, "instanceCount", 1);
		resources.setService(servlet);
		set(OZServlet.class, servlet, "requestProcessor", new ProtocolHandler(resources));
		set(OZServlet.class, servlet, "webServiceHandler", new SOAPHandler());
		Server jetty = new Server(Integer.parseInt(args[1]));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new HttpServlet() {
			public void init() {
				try {
					set(GenericServlet.class, servlet, "config", getServletConfig());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}

			public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
				// the web application's login, whose session key (user_id) the security policy asks for
				if (req.getParameter("user_id") != null)
					((HttpServletRequest) req).getSession(true).setAttribute("user_id", req.getParameter("user_id"));
				servlet.service(req, res);
			}
		}), "/server/*");
		jetty.setHandler(context);
		jetty.start();
	}
}
