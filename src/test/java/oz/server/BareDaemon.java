package oz.server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The daemon as the README starts it (OZServer -DoBareStandAlone PORT), a process of its own in a
 * folder of the test's own; the daemon tests of the requests start it through here.
 */
public final class BareDaemon {

	public final File home;
	public final int port;
	private final Process process;

	/** A new folder for a daemon, with the shipped conf/ as its config/ and db.properties beside it. */
	public static File homeWithConf(String prefix) throws IOException {
		File home = Files.createTempDirectory(prefix).toFile();
		File config = new File(home, "config");
		config.mkdir();
		// The test's working folder must sit one level below conf/; if that folder is missing,
		// listFiles returns null and the loop throws.
		for (File shipped : new File("../conf").listFiles())
			Files.copy(shipped.toPath(), new File(config, shipped.getName()).toPath());
		// the bare daemon's connections by alias read db.properties in its working folder
		Files.copy(new File("../conf/db.properties").toPath(), new File(home, "db.properties").toPath());
		return home;
	}

	public static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/** Starts the daemon in home on a free port and waits until it listens. */
	public BareDaemon(File home) throws Exception {
		this(home, freePort());
	}

	public BareDaemon(File home, int port) throws Exception {
		this.home = home;
		this.port = port;
		// Under Surefire, the test classpath is in this property; otherwise java.class.path is
		// used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// A working folder of home and a tmpdir of home keep the repository, db.properties, logs
		// and temp files inside the test's own folder.
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.io.tmpdir=" + home,
				"-cp", cp, "oz.server.OZServer", "-DoBareStandAlone", String.valueOf(port)).directory(home)
				.redirectErrorStream(true).redirectOutput(new File(home, "daemon.log")).start();
		// Polls every 200 ms for up to 60 s. A connection that succeeds means the daemon listens.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException notYet) {
				Thread.sleep(200);
			}
		}
		// Ends a daemon that never listened, so it does not outlive the failed test.
		process.destroy();
		throw new AssertionError("the daemon did not listen on " + port);
	}

	public void stop() {
		process.destroy();
	}
}
