/*
 * Runs OZServer as separate JVM processes and checks what each prints, logs or answers over a
 * socket. The start helper launches the process with the temporary folder as its working folder
 * and java.io.tmpdir, and sends its merged output to a file that output later reads. For the bare
 * daemon, a test picks a free port, starts it with -DoBareStandAlone and polls the port until it
 * accepts. It then talks to the daemon through a client API or through raw OZ data streams.
 * Licensed starts get an ozserver.properties written by config instead. Every process that start
 * launches is kept in started and destroyed after each test, whatever the test's outcome.
 */
package oz.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oz.framework.cp.client.OZFrameworkMainServiceAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestProperties;
import oz.framework.cp.message.FrameworkRequestServerInfo;
import oz.framework.cp.message.OZCPExceptionMessage;

/**
 * The daemon's starts, each in its own JVM as a user runs them: OZServer ends the JVM when it
 * stops.
 */
public class OZServerTest {

	/**
	 * A fresh folder per test. It is the daemon's working folder, its java.io.tmpdir and the place
	 * for output files, so tests cannot see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds Process objects; stopWhatStarted casts each one back.
	 */
	private final List started = new ArrayList();

	@After
	public void stopWhatStarted() {
		// Runs after every test, so a daemon is destroyed even when an assertion failed before its
		// stop request. Short commands such as -v are in the list too.
		for (int i = 0; i < started.size(); i++) {
			((Process) started.get(i)).destroy();
		}
	}

	/**
	 * Builds the command from the running JVM's own java binary and class path, then OZServer and
	 * the given arguments. Stdout and stderr both go into the file named out under the temporary
	 * root.
	 */
	private Process start(File dir, String out, String... args) throws Exception {
		List cmd = new ArrayList(Arrays.asList(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), "oz.server.OZServer" }));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), out)).start();
		started.add(p);
		return p;
	}

	/**
	 * Reads the whole output file as UTF-8. Callers read it only after waitFor has returned true
	 * or while polling, because the process writes it as it runs.
	 */
	private String output(String out) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), out).toPath()), "UTF-8");
	}

	/** The bare server's console, in the folder that it names after its working folder. */
	private String console() throws Exception {
		// The console sits under the temporary root, which is the daemon's java.io.tmpdir. The
		// subfolder is pathHexa of the lower-cased working-folder path, which here is also the
		// temporary root.
		File console = new File(tmp.getRoot(), "oz/" + OZServer.pathHexa(tmp.getRoot().getPath().toLowerCase()) + "/Console.txt");
		return new String(Files.readAllBytes(console.toPath()), "UTF-8");
	}

	/**
	 * Binding port 0 lets the system pick an unused port. Closing the socket releases the port for
	 * the daemon.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private static void awaitListening(int port) throws Exception {
		// 600 tries 100 ms apart give the daemon about 60 seconds. The first connect that succeeds
		// ends the wait.
		for (int i = 0; i < 600; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("nothing listens on " + port);
	}

	/**
	 * Writes the server home, the port, the licence path and the log settings path. It also writes
	 * a log.properties that sends INFO and above to the console through the built-in logging
	 * engine.
	 */
	private File config(int port, String licenseFile) throws Exception {
		File cfg = tmp.newFile("ozserver.properties");
		Files.write(cfg.toPath(), ("path.oz.server.home=" + tmp.getRoot() + "\nserver.portnumber=" + port
				+ "\npath.license.file=" + licenseFile + "\npath.log.properties.file=" + new File(tmp.getRoot(), "log.properties") + "\n").getBytes());
		Files.write(new File(tmp.getRoot(), "log.properties").toPath(), ("USE_BUILTIN_LOGGING_ENGINE=TRUE\nPriority=INFO\nBUILTIN_LOGGING_CONSOLE=TRUE\n").getBytes());
		return cfg;
	}

	@Test
	public void bareServerServesItsInfoAndStops() throws Exception {
		int port = freePort();
		Process server = start(tmp.getRoot(), "server.txt", "-DoBareStandAlone", "" + port);
		awaitListening(port);
		OZFrameworkMainServiceAPI api = new OZFrameworkMainServiceAPI("127.0.0.1", port, "admin", "admin", false);
		// An answer of 0 or more shows that the daemon accepted the admin login and answered a
		// request.
		assertTrue(api.getHandlerCount() >= 0);
		api.stop(true);
		// waitFor with a timeout returns false if the JVM is still running after 60 seconds. True
		// here shows that the stop request ended the process.
		assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		assertTrue(console().contains("OZ Server                : " + OZServer.VERSION));
	}

	@Test
	public void bareServerWithFalseLogsItsConsoleOnceIntoTheServerLog() throws Exception {
		new File(tmp.getRoot(), "config").mkdir();
		// The shipped log settings, read from ../conf relative to the test's working folder, are
		// what make the daemon write logs/server_oz.log.
		Files.copy(new File("../conf/log.properties").toPath(), new File(tmp.getRoot(), "config/log.properties").toPath());
		int port = freePort();
		Process server = start(tmp.getRoot(), "server.txt", "-DoBareStandAlone", "" + port, "false");
		awaitListening(port);
		new OZFrameworkMainServiceAPI("127.0.0.1", port, "admin", "admin", false).stop(true);
		assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "logs/server_oz.log").toPath()), "UTF-8");
		// the log's own lines once, not again as what the console writer printed; the program's prints as stdout
		assertEquals(log, 1, log.split("OZ Server                : ", -1).length - 1);
		assertTrue(log, log.contains("INFO  server -    OZ Server                : " + OZServer.VERSION));
		assertTrue(log, log.contains("INFO  stdout - OZ TCP Server is ready up."));
		assertTrue(log, log.contains("INFO  stdout - <<< OZSERVER PRE-LAUNCH INFO >>>"));
	}

	@Test
	public void versionPrintsTheBanner() throws Exception {
		// -v only prints the banner, so the process must end by itself.
		Process p = start(tmp.getRoot(), "out.txt", "-v");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(output("out.txt").contains(" Main Version                    : " + OZServer.VERSION));
	}

	@Test
	public void licensedStartWithoutLicenceDoesNotServe() throws Exception {
		// nolicence.xml is never created, so the path points at nothing.
		assertRefused(new File(tmp.getRoot(), "nolicence.xml"), "Can't find license file.");
		// a licence for this machine whose key is not the hash of its entries
		File forged = tmp.newFile("ozlicense.xml");
		Files.write(forged.toPath(), ("<?xml version=\"1.0\"?><OZ-LICENSE><OZ-SERVER-FRAMEWORK-DAEMON PRODUCT-VERSION=\""
				+ OZServer.MAJOR_VERSION + "\" OS-NAME=\"any\" HOSTNAME=\"any\" IP=\"any\" EXPIRE-DATE=\"any\" KEY=\"0123456789\"/></OZ-LICENSE>").getBytes());
		assertRefused(forged, "The license key is invalid");
	}

	/**
	 * The config file is the only argument. The process must exit within 60 seconds and print the
	 * reason, and afterwards nothing may accept connections on the configured port.
	 */
	private void assertRefused(File licence, String reason) throws Exception {
		int port = freePort();
		// TemporaryFolder.newFile throws if the file already exists, so the second call from
		// licensedStartWithoutLicenceDoesNotServe would fail without this delete.
		new File(tmp.getRoot(), "ozserver.properties").delete();
		Process p = start(tmp.getRoot(), "out.txt", config(port, licence.getPath()).getPath());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertTrue(output("out.txt"), output("out.txt").contains(reason));
		try {
			// Only ConnectException is caught, so the AssertionError thrown after a successful
			// connect reaches JUnit.
			new Socket("127.0.0.1", port).close();
			throw new AssertionError("the server listens without a licence");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void stopCommandSendsTheStopRequestToTheConfiguredPort() throws Exception {
		int port = freePort();
		Process server = start(tmp.getRoot(), "server.txt", "-DoBareStandAlone", "" + port);
		awaitListening(port);
		// -k reads the port from the config file, which is the running daemon's port.
		Process stop = start(tmp.getRoot(), "out.txt", "-k", config(port, "none").getPath());
		assertTrue(stop.waitFor(60, TimeUnit.SECONDS));
		assertTrue(output("out.txt"), output("out.txt").contains("OZServer is Stoped"));
		// the command sends the stop request with an empty user, whom the built-in repository's login
		// refuses: only an administrator may stop the server
		for (int i = 0; i < 300 && !console().contains("Fail to check password or user does not exist"); i++) {
			// The stop command can exit before the daemon writes its refusal to the console, so
			// the console is polled for up to about 30 seconds.
			Thread.sleep(100);
		}
		assertTrue(console().contains("[className:oz.framework.cp.message.FrameworkRequestStop]"));
		assertTrue(console().contains("Fail to check password or user does not exist"));
	}

	/** The older USL's server side as a 2.5 client names it: plain streams both ways. */
	public static class PlainUsl25 extends oz.cp.OZUSLServer {
		public InputStream getSecureInputStream(DataInputStream input) {
			return null;
		}

		public OutputStream getSecureOutputStream(DataOutputStream output) {
			return null;
		}
	}

	/**
	 * The USL settings file is written before the daemon starts, and any mappings follow the
	 * switch line. Returns the port once it accepts connections.
	 */
	private int startUsl30Daemon(String mappings) throws Exception {
		new File(tmp.getRoot(), "config").mkdir();
		Files.write(new File(tmp.getRoot(), "config/uslmngr.properties").toPath(), ("UseUserSecurityLogicVer30=true\n" + mappings).getBytes());
		int port = freePort();
		start(tmp.getRoot(), "server.txt", "-DoBareStandAlone", "" + port);
		awaitListening(port);
		return port;
	}

	@Test
	public void usl30ServerAnswersAUsl25ClientWithItsErrorAlone() throws Exception {
		int port = startUsl30Daemon("");
		FrameworkRequestServerInfo info = new FrameworkRequestServerInfo();
		info.getEnvironment().setUser("admin");
		info.getEnvironment().setPasswd("admin");
		info.getEnvironment().setViewerType(65280);
		info.setType(411);
		Socket socket = new Socket("127.0.0.1", port);
		// A read that gets no data fails after a minute instead of hanging the build.
		socket.setSoTimeout(60000);
		OZDataOutputStream out = new OZDataOutputStream(socket.getOutputStream());
		out.writeInt(10002);
		// Only the class name goes over the wire; the daemon is told this is the server-side USL
		// class a 2.5 client names.
		out.writeString(PlainUsl25.class.getName());
		info.write(out);
		out.flush();
		OZDataInputStream in = new OZDataInputStream(socket.getInputStream());
		assertEquals("oz.framework.cp.message.OZCPExceptionMessage", in.readString());
		OZCPExceptionMessage error = new OZCPExceptionMessage();
		error.read(in);
		assertEquals(11101002, error.getCode());
		// -1 means the daemon closed the connection after the error message, with nothing after
		// it.
		assertEquals(-1, in.read());
		socket.close();
	}

	@Test
	public void savedUslSettingsKeepTheirCategoryMappings() throws Exception {
		int port = startUsl30Daemon("category.[/sales/]_SERVER=my.SalesServer\n");
		FrameworkRequestProperties set = new FrameworkRequestProperties();
		set.getEnvironment().setUser("admin");
		set.getEnvironment().setPasswd("admin");
		set.getEnvironment().setViewerType(65280);
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(60000);
		OZDataOutputStream out = new OZDataOutputStream(socket.getOutputStream());
		// request 1522 with the settings as they stand: no client API sends it
		out.writeInt(10001);
		out.writeString(set.getClassName());
		set.getEnvironment().write(out);
		out.writeInt(1522);
		// The number of key/value pairs that follow, each written as two strings.
		out.writeInt(2);
		out.writeString("UseUserSecurityLogicVer30");
		out.writeString("true");
		out.writeString("category.[/sales/]_SERVER");
		out.writeString("my.SalesServer");
		out.flush();
		OZDataInputStream in = new OZDataInputStream(socket.getInputStream());
		// Reading the answer's header makes the test wait until the daemon has handled the
		// request, and only then does it read the saved file.
		assertEquals(10001, in.readInt());
		assertEquals("oz.framework.cp.message.FrameworkResponseProperties", in.readString());
		socket.close();
		Properties saved = new Properties();
		try (InputStream file = Files.newInputStream(new File(tmp.getRoot(), "config/uslmngr.properties").toPath())) {
			saved.load(file);
		}
		// The key with brackets and slashes must still be in the file after the daemon saved the
		// settings.
		assertEquals("my.SalesServer", saved.getProperty("category.[/sales/]_SERVER"));
	}
}
