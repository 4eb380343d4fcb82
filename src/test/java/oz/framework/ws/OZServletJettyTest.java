package oz.framework.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * OZServlet as web.xml hosts it in Jetty: without a licence its initialisation refuses, so its
 * requests are refused, while the other servlets of web.xml go on serving.
 */
public class OZServletJettyTest {

	@Test
	public void withoutALicenceTheServletRefusesItsRequests() throws Exception {
		Server jetty = new Server(0);
		WebAppContext webapp = new WebAppContext("../src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		jetty.setHandler(webapp);
		jetty.start();
		// the tests run in app/: a home of their own points the server at the project's conf/
		File home = java.nio.file.Files.createTempDirectory("ozservlet").toFile();
		new File(home, "conf").mkdir();
		java.nio.file.Files.write(new File(home, "conf/ozserver.properties").toPath(),
				("path.oz.server.home=" + new File("..").getCanonicalPath()).getBytes());
		webapp.getServletHandler().getServlet("OZServlet").setInitParameter("OZSERVER_HOME", home.getPath());
		String base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			HttpURLConnection server = (HttpURLConnection) new URL(base + "/server").openConnection();
			server.setDoOutput(true);
			server.getOutputStream().write(new byte[] { 0, 0, 0, 0 });
			assertTrue(server.getResponseCode() >= 500);
			assertTrue(printed.toString(), printed.toString().indexOf("check license") >= 0);
			assertEquals(200, ((HttpURLConnection) new URL(base + "/activepush").openConnection()).getResponseCode());
		} finally {
			System.setOut(stdout);
			jetty.stop();
		}
	}
}
