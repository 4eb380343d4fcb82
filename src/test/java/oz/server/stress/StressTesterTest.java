/*
 * Starts one bare daemon for the whole class through BareDaemon in a temporary home, with a form
 * and a data module under repository_oztmp/stress. It then writes stress.properties for two
 * threads. The first test runs StressTester in its own JVM with that file and reads the result.txt
 * it writes. The second test serves src/main/webapp in Jetty and calls OZStressServlet with no
 * url, with a missing file and with the real settings. Both tests expect that none.ozr has no
 * file, so one form fetch in two fails.
 */
package oz.server.stress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oz.server.BareDaemon;

/**
 * A stress test of two threads against the daemon as the README starts it: one reads a report form
 * and its data module, the other asks for a form that is not there; from the command line, and
 * through OZStressServlet as web.xml hosts it in Jetty.
 */
public class StressTesterTest {

	/**
	 * Set once in startDaemon and shared by both tests; the daemon is stopped after the class.
	 */
	static File home;
	static BareDaemon daemon;
	static String config;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = Files.createTempDirectory("ozstress").toFile();
		// Placed under repository_oztmp/stress to match repository.category=/stress in the
		// settings.
		write("repository_oztmp/stress/sales.ozr", "a form");
		write("repository_oztmp/stress/fruit.odi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"fruit\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"><PARAMFIELD NAME=\"FRUIT\" TYPE=\"12\"/>"
				+ "</OZPARAMETERSET></OZPARAMETERSTORE></OZDATAMODULE></OZDATAINFO>");
		daemon = new BareDaemon(home);
		// Each list holds two entries separated by semicolons, one per thread, with
		// thread.count=2. The result file goes into the temporary home, where read finds it.
		config = write("stress.properties", "server.ip=127.0.0.1\nserver.port=" + daemon.port + "\nuser=admin\npass=admin\n"
				+ "repository.category=/stress\nreport.names=sales.ozr;none.ozr\nodi.names=fruit.odi;fruit.odi\nthread.count=2\n"
				+ "result.filename=" + home + "/result.txt\n");
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.stop();
	}

	/**
	 * Creates any missing parent folders, so a repository path can be written in one call. Returns
	 * the full path, which startDaemon uses as the tester's settings argument.
	 */
	static String write(String path, String text) throws IOException {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(home, path).toPath()), "UTF-8");
	}

	@Test
	public void theTesterReportsEachThreadAndTheSuccessRatios() throws Exception {
		Process tester = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), StressTester.class.getName(), config).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "tester.log")).start();
		// The tester must end before result.txt is read, so the file is complete.
		assertTrue(tester.waitFor(60, TimeUnit.SECONDS));
		String result = read("result.txt");
		assertTrue(result, result.contains("report.names=sales.ozr;none.ozr"));
		// The line for thread 1 and the missing form ends with the null and -1 fields written for
		// a fetch that failed.
		assertTrue(result, result.contains("\n1 / none.ozr / 0 / ") && result.contains(" / null / -1 / null / null / -1\n"));
		assertTrue(result, result.contains("form file fetch success ratio   : 1/2 [50.0%]"));
		assertTrue(result, result.contains("data module fetch success ratio : 1/2 [50.0%]"));
		assertTrue(result, result.contains("cpu usage of the tester       : "));
	}

	@Test
	public void theServletRunsTheSameTestAndAnswersInHtml() throws Exception {
		Server jetty = new Server(0);
		WebAppContext webapp = new WebAppContext("../src/main/webapp", "/");
		// The webapp loads classes from the test's class path first, so it uses the same server
		// classes as the tests.
		webapp.setParentLoaderPriority(true);
		jetty.setHandler(webapp);
		jetty.start();
		try {
			String base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/OZStressServlet";
			assertTrue(get(base).contains("Stress test not started..."));
			assertTrue(get(base + "?url=" + home + "/none.properties").contains("Exception : properties not loaded."));
			// The settings path is URL-encoded so it reaches the servlet intact as one parameter.
			String page = get(base + "?url=" + URLEncoder.encode(config, "UTF-8"));
			assertTrue(page, page.contains("<td width=150 align=right>none.ozr</td>"));
			assertTrue(page, page.contains("form file fetch success ratio   : <font color=blue>1/2 [50.0%]</font>"));
			assertTrue(page, page.contains("data module fetch success ratio : <font color=blue>1/2 [50.0%]</font>"));
			// the settings go to the result file, and the stress test's own file stays as it was
			assertTrue(read("result.txt").contains("thread.count=2"));
			assertEquals("thread.count=2", read("stress.properties").split("\n")[7]);
		} finally {
			jetty.stop();
		}
	}

	/**
	 * Reads the response one byte at a time until end of stream and decodes it as UTF-8.
	 */
	static String get(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			page.write(b);
		in.close();
		return page.toString("UTF-8");
	}
}
