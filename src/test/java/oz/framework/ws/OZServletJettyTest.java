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
		// a home of its own, with the shipped conf/, so that its logs stay there
		File home = java.nio.file.Files.createTempDirectory("ozservlet").toFile();
		new File(home, "conf").mkdir();
		for (File conf : new File("../conf").listFiles())
			java.nio.file.Files.copy(conf.toPath(), new File(home, "conf/" + conf.getName()).toPath());
		java.nio.file.Files.write(new File(home, "conf/ozserver.properties").toPath(),
				("path.oz.server.home=" + home.getPath()).getBytes());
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
