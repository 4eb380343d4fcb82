package oz.script.js;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.server.BareDaemon;

/**
 * A data module whose script throws, asked for through the data-module request of the daemon as
 * the README starts it (OZServer -DoBareStandAlone PORT, in its own folder, whose built-in
 * repository keeps items as files): the client gets the script's own error, with its line.
 */
public class ScriptErrorDaemonTest {

	@Test
	public void aThrowingScriptReachesTheClientAsItsScriptError() throws Exception {
		// The daemon's working folder is home, and its built-in repository keeps items as files
		// under repository_oztmp; so category /js and item throws.odi resolve to the file written
		// below.
		File home = Files.createTempDirectory("ozjsd").toFile();
		File odi = new File(home, "repository_oztmp/js/throws.odi");
		odi.getParentFile().mkdirs();
		// The ModulePreBind script's second line throws, so the data module cannot be bound.
		Files.write(odi.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"throws\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<SCRIPT NAME=\"ModulePreBind\" EVENTID=\"1002\">var n = 1;\nthrow new Error('no rows today');</SCRIPT>"
				+ "</OZDATAMODULE></OZDATAINFO>").getBytes("UTF-8"));
		BareDaemon daemon = new BareDaemon(home);
		int port = daemon.port;
		try {
			try {
				new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDataModule("throws.odi", "/js", null, false, false, 1, 17);
				// Reaching this line means the request returned a module instead of an
				// OZCPException.
				fail("the module was bound although its script threw");
			} catch (OZCPException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("no rows today"));
				// The message must begin with the script's line marker, ahead of the script's own
				// text.
				assertTrue(e.getMessage(), e.getMessage().startsWith("[L3,"));
			}
		} finally {
			daemon.stop();
		}
	}
}
