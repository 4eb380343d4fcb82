package oz.admin.shell.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.dm.convert.SDMConverter;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.message.FrameworkRequestDataModuleCM;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The commands of CommandFactory, each run as a user runs OZAShell, in the daemon's folder, against
 * the daemon as the README starts it (OZServer -DoBareStandAlone PORT, with the shipped conf/ as
 * its config/ and the transaction monitor on). The last test stops the daemon.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OZAShellTest {

	/**
	 * The daemon's working folder, which is also every shell's, so relative names such as
	 * ozashell.properties, printed.txt and -fn=monitor.log all resolve here.
	 */
	static File home;
	static Process daemon;
	static int port;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = Files.createTempDirectory("ozashell").toFile();
		File config = new File(home, "config");
		config.mkdir();
		// The path is relative to the test's working folder. If ../conf is not a directory,
		// listFiles returns null and the setup fails here.
		for (File shipped : new File("../conf").listFiles())
			Files.copy(shipped.toPath(), new File(config, shipped.getName()).toPath());
		// This is written after the copy, so it replaces the shipped monitor settings. Turning the
		// monitor on gives mntr.dn a log to download.
		write("config/monitor.properties", "MONITOR.Active=true\nMONITOR.File=%OZ_HOME%/logs/monitor.log\n");
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		daemon = java("oz.server.OZServer", "-DoBareStandAlone", "" + port).redirectOutput(new File(home, "daemon.log")).start();
		// This waits up to 600 × 100 ms = 60 s for the daemon to accept connections. There is no
		// assertion, so a daemon that never listens shows up as a failure of regsrv.
		for (int i = 0; i < 600; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// the connection settings that every later command reads from ozashell.properties
		shell("", "regsrv", "-ip=127.0.0.1", "-port=" + port, "-id=admin", "-pwd=admin");
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.destroy();
	}

	static void write(String path, String text) throws IOException {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(home, path).toPath()), "UTF-8");
	}

	static ProcessBuilder java(String... mainAndArgs) {
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + home, "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(mainAndArgs));
		return new ProcessBuilder(command).directory(home).redirectErrorStream(true);
	}

	/** Runs "OZAShell -COMMAND" in the daemon's folder with the typed answers; returns what it printed. */
	static String shell(String answers, String command, String... options) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(OZAShell.class.getName(), "-" + command));
		args.addAll(Arrays.asList(options));
		// Every run writes the same file, and the redirect truncates it, so shell calls must not
		// overlap. The realtime follower writes a file of its own.
		File printed = new File(home, "printed.txt");
		Process p = java(args.toArray(new String[0])).redirectOutput(printed).start();
		// Closing standard input after the answers means a prompt read past them sees end of input
		// instead of waiting for the 60 s limit.
		p.getOutputStream().write(answers.getBytes());
		p.getOutputStream().close();
		assertTrue(command + " ended", p.waitFor(60, TimeUnit.SECONDS));
		return read("printed.txt");
	}

	@Test
	public void commandsThatAskTheServerPrintItsAnswer() throws Exception {
		assertTrue(shell("", "help").contains("-repository.dn        downloads an item of the repository"));
		String versions = shell("", "version");
		assertTrue(versions, versions.contains(" Main Version                    : " + OZSERVERFRAMEWORKVER.VER));
		assertTrue(versions, versions.contains(" JAVA Version                    : " + System.getProperty("java.version")));
		assertTrue(shell("", "local.version").contains("Java Version       : " + System.getProperty("java.version")));
		String all = shell("", "property");
		assertTrue(all, all.contains("user.dir                                 = " + home.getPath()));
		assertTrue(all.contains("java.io.tmpdir                           = " + home.getPath()));
		String one = shell("", "property:user.dir");
		// Exactly one "= " shows that the named form prints only that property.
		assertEquals(1, one.split("= ").length - 1);
		assertTrue(one, one.contains("user.dir                                 = " + home.getPath()));
		assertTrue(shell("", "property:no.such.name").contains("no.such.name                             = null"));
		String dump = shell("", "threaddump");
		assertTrue(dump, dump.contains("--  Thread  Dump ---") && dump.contains("ServerSocket.accept"));
		assertEquals("Invalid cmd : nosuch\n", shell("", "nosuch"));
	}

	@Test
	public void configurationCommandsShowAndSaveTheServersSettings() throws Exception {
		assertTrue(shell("", "log.getcfg").contains("BUILTIN_LOGGING_FILE.LOCATION=%OZ_HOME%/logs/server_oz.log"));
		// The answers say yes to saving, then give the path that is read back next.
		String cache = shell("y\n" + home + "/cache.properties\n", "cache.getcfg");
		assertTrue(cache, cache.contains("-- OZ-Server Cache Manager Configuration --"));
		assertTrue(read("cache.properties").contains("datamodule.active=false"));
		assertTrue(shell("n\n", "databind.getcfg").contains("ConcurrentFetchSize=4096"));
		assertTrue(shell("n\n", "repository.getcfg").contains("REPOSITORY_TYPE=NONE"));
	}

	@Test
	public void downloadCommandsWriteTheServersFiles() throws Exception {
		File realtime = new File(home, "realtime.txt");
		Process follow = java(OZAShell.class.getName(), "-log.realtime").redirectOutput(realtime).start();
		try {
			shell("", "log.dn", "-fn=" + home + "/server.log");
			assertTrue(read("server.log").contains("Receive request to download log"));
			// A relative -fn lands in the shell's folder, which is home.
			shell("", "mntr.dn", "-fn=monitor.log");
			assertTrue(read("monitor.log"), read("monitor.log").contains("\t127.0.0.1\t"));
			// the stream starts at the log's end when its first poll comes, a second after the request
			for (int i = 0; i < 30 && !read("realtime.txt").contains("Receive request to download log"); i++)
				shell("", "log.dn", "-fn=" + home + "/server.log");
			assertTrue(read("realtime.txt"), read("realtime.txt").contains("Receive request to download log"));
		} finally {
			follow.destroy();
		}

		write("repository_oztmp/shell/sales.ozr", "a form");
		// The typed answers pick category shell and item sales.ozr, and the item is saved under
		// its own name in home.
		shell("shell\nr\nsales.ozr\n\n", "repository.dn");
		assertEquals("a form", read("sales.ozr"));
		assertTrue(shell("shell\nr\nnone.ozr\n\n", "repository.dn").contains("<ERROR> Can't get file from repository"));

		write("repository_oztmp/shell/fruit.odi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"fruit\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"><PARAMFIELD NAME=\"FRUIT\" TYPE=\"12\"/>"
				+ "</OZPARAMETERSET></OZPARAMETERSTORE></OZDATAMODULE></OZDATAINFO>");
		// The module is fetched by a raw framework request and written as an SDM file, so testsdm
		// dumps a file the server produced.
		FrameworkRequestDataModuleCM req = new FrameworkRequestDataModuleCM();
		req.setType(380);
		req.setItemName("fruit.odi");
		req.setItemType(10000);
		req.setCategoryName("/shell");
		req.setParameters(new Parameter[] { new Parameter("FRUIT", "apple") });
		req.setDmType(1);
		req.setCachedDMType(32);
		req.setFetchMode(17);
		req.setInvalidDataSetList(new String[0]);
		req.setMaxRows(new MaxRowsOfSet[0]);
		OZFrameworkAPI api = new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false);
		api.connect();
		api.setUserInMessage(req);
		api.sendMessage(req);
		SDMConverter.Write(((FrameworkResponseDataModule) api.receiveMessage()).getDataModule(), home + "/fruit.sdm");
		api.release();
		String dumped = shell("", "testsdm", "-fn=fruit.sdm");
		assertTrue(dumped, dumped.contains("OZParam 0  [Total Row Count : 1]") && dumped.contains("1\tapple"));
	}

	/**
	 * The class runs its methods in name order. This name has to sort last, because it ends the
	 * daemon the other tests use.
	 */
	@Test
	public void stopEndsTheServerAndOnlyThenBuiltinRepairRebuildsItsScript() throws Exception {
		// Points builtin.repair at this folder's repository settings.
		write("ozserver.properties", "path.oz.server.home=" + home + "\npath.repository.properties.file=%OZ_HOME%/config/repository.properties\n");
		write("repository_files/query.log", "third");
		write("repository_files/query.log.1", "second");
		write("repository_files/query.log.2", "first");
		write("repository_files/db_file.script", "old");
		// While the daemon runs, repair only reports it alive and leaves the script alone.
		assertTrue(shell("y\n", "builtin.repair").contains("OZServer is alive...."));

		assertTrue(shell("", "stop").contains("Trying to stop OZ Server..."));
		assertTrue(daemon.waitFor(60, TimeUnit.SECONDS));
		// Answering "n" cancels, so the old script must still be in place.
		assertTrue(shell("n\n", "builtin.repair").contains("User stopped this command.."));
		assertEquals("old", read("repository_files/db_file.script"));
		assertTrue(shell("y\n", "builtin.repair").contains("Please restart OZServer.."));
		assertEquals("first\nsecond\nthird\n", read("repository_files/db_file.script"));
		// The replaced script is kept as .bak.
		assertEquals("old", read("repository_files/db_file.script.bak"));
	}
}
