package oz.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dumbster.smtp.SimpleSmtpServer;
import com.dumbster.smtp.SmtpMessage;
import com.ralreto.log4oz.LogWriterManager;

import oz.server.PathProperties;

public class LogManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SimpleSmtpServer smtp;

	@After
	public void stop() {
		if (OZLogManager.getInstance() != null) {
			OZLogManager.getInstance().release();
		}
		LogWriterManager.getInstance().clearWriters();
		OZLogManager.setBuiltinLoggin(false);
		System.clearProperty(PathProperties.KEY_CONFIG_FILE);
		if (smtp != null) {
			smtp.stop();
		}
	}

	@Test
	public void logConfigSetsUpTheWritersTheRecentLogsAndTheLogMail() throws Exception {
		smtp = SimpleSmtpServer.start(SimpleSmtpServer.AUTO_SMTP_PORT);
		File cfg = tmp.newFile("ozserver.properties");
		Files.write(cfg.toPath(), ("path.oz.server.home=" + tmp.getRoot() + "\n").getBytes());
		System.setProperty(PathProperties.KEY_CONFIG_FILE, cfg.getPath());
		new PathProperties(null, null);
		File props = tmp.newFile("log.properties");
		Files.write(props.toPath(), ("USE_BUILTIN_LOGGING_ENGINE=TRUE\nPriority=INFO\n"
				+ "BUILTIN_LOGGING_FILE=TRUE\nBUILTIN_LOGGING_FILE.LOCATION=%OZ_HOME%/logs/server_oz.log\n"
				+ "BUILTIN_LOGGING_FILE.TYPE=DailyRollingFile\nBUILTIN_LOGGING_FILE.ImmediateFlush=TRUE\n"
				+ "Mail.active=true\nMail.SMTPServer=127.0.0.1\nMail.SMTPServerPort=" + smtp.getPort() + "\n"
				+ "Mail.fromSend=oz@localhost\nMail.toSend=admin@localhost\nMail.PrefixSubjectMessage=[OZ]\n").getBytes());
		OZLogManager manager = new OZLogManager(props.getPath());
		assertTrue(OZLogManager.isBuiltinLogging());
		assertEquals("DailyRollingFile", OZLogManager.getRollingType());

		OZLogManager.getLogger("oz.server.Server").info("first line");
		OZLogManager.getLogger("oz.server.Server").debug("below the priority");
		RecentLogData start = manager.getRecentLogs(-1, -1, false);
		OZLogManager.getLogger("oz.server.Server").error("second line");
		RecentLogData recent = manager.getRecentLogs(start.timestamp, start.size, false);
		String text = new String(recent.data);
		assertTrue(text.contains("ERROR Server - second line"));
		assertFalse(text.contains("first line"));
		assertFalse(new String(Files.readAllBytes(new File(tmp.getRoot(), "logs/server_oz.log").toPath())).contains("below"));

		new LogMailSender(recent.data, "server error", "the trace", false).run();
		List mails = smtp.getReceivedEmails();
		assertEquals(1, mails.size());
		SmtpMessage mail = (SmtpMessage) mails.get(0);
		assertEquals("[OZ]server error", mail.getHeaderValue("Subject"));
		assertTrue(mail.getBody().contains("the trace"));
		assertTrue(mail.getBody().contains("recent_logs.txt"));
	}
}
