package oz.script.js;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;

/**
 * A data module whose script throws, asked for through the data-module request of the daemon as
 * the README starts it (OZServer -DoBareStandAlone PORT, in its own folder, whose built-in
 * repository keeps items as files): the client gets the script's own error, with its line.
 */
public class ScriptErrorDaemonTest {

	@Test
	public void aThrowingScriptReachesTheClientAsItsScriptError() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		File home = Files.createTempDirectory("ozjsd").toFile();
		File odi = new File(home, "repository_oztmp/js/throws.odi");
		odi.getParentFile().mkdirs();
		Files.write(odi.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"throws\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<SCRIPT NAME=\"ModulePreBind\" EVENTID=\"1002\">var n = 1;\nthrow new Error('no rows today');</SCRIPT>"
				+ "</OZDATAMODULE></OZDATAINFO>").getBytes("UTF-8"));
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process daemon = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.io.tmpdir=" + home,
				"-cp", cp, "oz.server.OZServer", "-DoBareStandAlone", String.valueOf(port)).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "daemon.log")).start();
		try {
			for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(200)) {
				try {
					new Socket("127.0.0.1", port).close();
					break;
				} catch (IOException notYet) {
					assertTrue("the daemon did not listen on " + port, System.currentTimeMillis() < end);
				}
			}
			try {
				new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDataModule("throws.odi", "/js", null, false, false, 1, 17);
				fail("the module was bound although its script threw");
			} catch (OZCPException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("no rows today"));
				assertTrue(e.getMessage(), e.getMessage().startsWith("[L3,"));
			}
		} finally {
			daemon.destroy();
			daemon.waitFor();
		}
	}
}
