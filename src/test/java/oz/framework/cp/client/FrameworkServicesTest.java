/*
 * Drives the framework's client APIs against a live BareDaemon and checks what each request
 * returns, stores or refuses. One daemon on a free port is started before all tests and stopped
 * after them, and its port is shared through static fields. The command-line tests, whose tools
 * reach fixed ports (8003, 8005), start and stop a daemon of their own. Many tests first create a
 * table in a MariaDB database over JDBC and store .odi and .ozr documents through the repository
 * API. They then send a request and read the table or the reply to see its effect.
 */
package oz.framework.cp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestServerInfoCM;
import oz.server.BareDaemon;

/**
 * The framework requests through their client APIs against the daemon as the README starts it
 * (OZServer -DoBareStandAlone PORT), on a free port; the data bind command line names its own (8003).
 */
public class FrameworkServicesTest {

	/**
	 * Shared by every test that uses the free port; stopDaemon stops it once, after the last test.
	 */
	private static BareDaemon daemon;
	/**
	 * Copied from the running daemon once it has started, so tests connect to the port it actually
	 * listens on.
	 */
	private static int port;

	@BeforeClass
	public static void startDaemon() throws Exception {
		// freePort is picked before the daemon binds it, so that port could still be taken in
		// between.
		daemon = startDaemon(BareDaemon.freePort());
		port = daemon.port;
	}

	/** In a home of its own, whose config/ (where the bare start reads) holds the shipped conf/. */
	static BareDaemon startDaemon(int port) throws Exception {
		return new BareDaemon(BareDaemon.homeWithConf("ozdaemon"), port);
	}

	@AfterClass
	public static void stopDaemon() {
		// JUnit runs this even when tests fail, so the shared daemon does not outlive the class.
		daemon.stop();
	}

	@Test
	public void cacheAndDataBindSettingsComeFromTheDaemon() throws Exception {
		// The value is compared as the text "false", so a missing key (null) also fails here.
		assertEquals("false", new OZFrameworkCacheAPI("127.0.0.1", port, "admin", "admin", false).getCacheConfiguration()
				.getProperty("datamodule.active"));
		// Only checks that a data bind configuration arrives at all, not any value in it.
		assertNotNull(new OZFrameworkDataBindAPI("127.0.0.1", port, "admin", "admin", false).getDataBindConfigration());
	}

	@Test
	public void theDataBindCommandLinePrintsTheDaemonsSettingsAndSavesThem() throws Exception {
		// Both original streams are kept so the finally block can restore them; otherwise every
		// later test would print into this buffer.
		java.io.PrintStream stdout = System.out, stderr = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// main takes no arguments and reaches port 8003 on its own. The daemon starts before
		// output is redirected, so its startup text stays out of the buffer.
		BareDaemon onItsPort = startDaemon(8003);
		System.setOut(new java.io.PrintStream(printed, true));
		// Error output joins the same buffer, so a printed stack trace trips the "Exception" check
		// at the end.
		System.setErr(System.out);
		try {
			OZFrameworkDataBindAPI.main(new String[0]);
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
			// Stopped in finally so port 8003 is free again even when main throws.
			onItsPort.stop();
		}
		// Each setting is printed as NAME:key, a tab, then "= value". The message argument shows
		// everything printed if the line is missing.
		assertTrue(printed.toString(), printed.toString().indexOf("NAME:ConcurrentFetchSize\t= 4096") >= 0);
		assertTrue(printed.toString(), printed.toString().indexOf("Exception") < 0);
	}

	@Test
	public void theModuleMakersCommandLineWritesTheReportsOzd() throws Exception {
		// OZDMaker talks to port 8005, which is why this daemon and the repository client below
		// use that fixed port.
		BareDaemon onItsPort = startDaemon(8005);
		try {
			// "create or replace" empties the table, so a rerun starts from exactly one row.
			java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
			db.createStatement().execute("create or replace table fw_ozd (name varchar(20))");
			db.createStatement().execute("insert into fw_ozd values ('kim')");
			db.close();
			// A data module whose one query reads the seeded table through the pool alias oztest;
			// its single parameter has a default value.
			String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"test.odi\">"
					+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"><PARAMFIELD NAME=\"addRowCount\""
					+ " TYPE=\"12\" VALUE=\"1\"/></OZPARAMETERSET></OZPARAMETERSTORE><OZDBSTORE NAME=\"db\" USEALIAS=\"true\""
					+ " POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\"><OZQUERY NAME=\"names\"><DATAFIELD NAME=\"NAME\""
					+ " TYPE=\"12\"/>select name as NAME from fw_ozd</OZQUERY></OZDBSTORE></OZDATAMODULE></OZDATAINFO>";
			// The report lists the module under category /REQ/709, which the two calls below
			// create.
			String ozr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZREPORT><OZODILIST>"
					+ "<OZODIITEM NAME=\"test\" ODINAME=\"test\" CATEGORY=\"/REQ/709\"/></OZODILIST></OZREPORT>";
			OZFrameworkRepositoryExAPI repository = new OZFrameworkRepositoryExAPI("127.0.0.1", 8005, "admin", "admin", false);
			// Categories are created parent first, REQ under the root and then 709 under /REQ. The
			// trailing arrays have one slot per name, matching the name arrays.
			repository.createCategory(new String[] { "REQ" }, new String[] { "/" }, "", new int[1], new String[1]);
			repository.createCategory(new String[] { "709" }, new String[] { "/REQ" }, "", new int[1], new String[1]);
			// Both documents go into /REQ/709 in one call; names, paths, flags and streams are
			// matched by index.
			repository.createItem(new String[] { "test.odi", "Sample.ozr" }, new String[] { "", "" },
					new String[] { "/REQ/709", "/REQ/709" }, new boolean[2], new java.io.InputStream[] {
							new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")), new java.io.ByteArrayInputStream(ozr.getBytes("UTF-8")) },
					"", new int[2], new String[2]);
			// the command line writes D:/TEST_OZD.ozd: a folder named D: where it runs
			File folder = java.nio.file.Files.createTempDirectory("ozdmaker").toFile();
			new File(folder, "D:").mkdir();
			// A separate JVM with this test's class path runs in the temp folder, so the relative
			// output path lands inside it. Its combined output goes to maker.log rather than this
			// console.
			Process maker = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), OZDMaker.class.getName()).directory(folder).redirectErrorStream(true)
					.redirectOutput(new File(folder, "maker.log")).start();
			// waitFor has no timeout, so a tool that never exits blocks the test. Any nonzero exit
			// code fails it.
			assertEquals(0, maker.waitFor());
			// The .ozd is read as a zip whose entries keep the category path without its leading
			// slash. The report is stored under its own name and the module as an @name_obj_stream
			// entry.
			java.util.zip.ZipFile ozd = new java.util.zip.ZipFile(new File(folder, "D:/TEST_OZD.ozd"));
			assertNotNull(ozd.getEntry("REQ/709/Sample.ozr"));
			assertNotNull(ozd.getEntry("REQ/709/@test.odi_obj_stream"));
			ozd.close();
		} finally {
			onItsPort.stop();
		}
	}

	@Test
	public void logAndMonitorRequestsAnswer() throws Exception {
		OZFrameworkLogAPI log = new OZFrameworkLogAPI("127.0.0.1", port, "admin", "admin", false);
		// getRecentLog(0, 0) returns text that already holds the version banner the server logs
		// when it starts.
		assertTrue(new String(log.getRecentLog(0, 0).data).indexOf("OZ Version Info.") >= 0);
		assertEquals("[server_oz.log]", java.util.Arrays.toString(log.getLogFileList()));
		// getLogFile returns gzip-compressed bytes, unpacked here before the text is searched.
		java.io.InputStream file = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(log.getLogFile("server_oz.log")));
		assertTrue(new String(file.readAllBytes()).indexOf("OZ Version Info.") >= 0);
		try {
			// A name that climbs out of the log folder must raise OZCPException; any other
			// exception type fails the test.
			log.getLogFile("../config/db.properties");
			fail("a file that is not a log was sent");
		} catch (OZCPException refused) {
		}
		assertNotNull(new OZFrameworkMonitorAPI("127.0.0.1", port, "admin", "admin", false).getMemoryInfo());
	}

	@Test
	public void theRealTimeLogStreamsWhatTheServerLogsNext() throws Exception {
		// StringBuffer is synchronized, so chunks appended from another thread are seen by the
		// polling loop below.
		final StringBuffer received = new StringBuffer();
		OZFrameworkLogAPI log = new OZFrameworkLogAPI("127.0.0.1", port, "admin", "admin", false);
		log.da = new oz.framework.cp.lga.LogBuffer() {
			public void addChunk(byte[] data) {
				received.append(new String(data));
			}
		};
		// Called before the ping, so the lines the server logs while serving it arrive through
		// addChunk.
		log.logAgentTest();
		try {
			// The awaited line is one the server writes while it handles this ping.
			new OZFrameworkMainServiceAPI("127.0.0.1", port, "admin", "admin", false).ping();
			// Polls every 100 ms for up to 10 seconds and stops as soon as the line appears. The
			// assertion below then fails with all received text if it never came.
			for (long end = System.currentTimeMillis() + 10000; received.indexOf("Active handler count is 2") < 0
					&& System.currentTimeMillis() < end;)
				Thread.sleep(100);
			assertTrue(received.toString(), received.indexOf("Active handler count is 2") >= 0);
		} finally {
			// Released in finally so the log stream ends even when the assertion fails.
			log.release();
		}
	}

	@Test
	public void serverInfoAndUslRequestsAnswer() throws Exception {
		OZFrameworkMainServiceAPI service = new OZFrameworkMainServiceAPI("127.0.0.1", port, "admin", "admin", false);
		assertTrue(service.ping());
		// At least the handler serving this very call is counted.
		assertTrue(service.getHandlerCount() >= 1);
		// The shipped configuration leaves USL off.
		assertFalse(service.isUseUSL());
	}

	@Test
	public void aDataActionInsertsThroughTheModulesQueryAndABadOneIsRolledBack() throws Exception {
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
		// The primary key makes a second insert of the same name fail inside the database.
		db.createStatement().execute("create or replace table fw_dac (name varchar(20) primary key)");
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"dac.odi\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\">"
				+ "<OZQUERY NAME=\"names\""
				+ " INSERT_ROW_QUERY=\"insert into fw_dac (name) values ('#@ARG_SV1#')\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "select name as NAME from fw_dac</OZQUERY></OZDBSTORE></OZDATAMODULE></OZDATAINFO>";
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { "dac.odi" },
				new String[] { "dac.odi" }, new String[] { "/" }, new boolean[] { false },
				new java.io.InputStream[] { new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		OZFrameworkDACAPI dac = new OZFrameworkDACAPI("127.0.0.1", port, "admin", "admin", false);
		// One item, stored through the module's INSERT_ROW_QUERY with the value in place of
		// #@ARG_SV1#.
		dac.insertRow(insertOf("kim"));
		try {
			// The second item repeats a stored name, so the whole set fails. Its first, new name
			// must be rolled back, as the final count of names shows.
			dac.insertRow(insertOf("lee", "kim"));
			fail("a duplicate was inserted");
		} catch (OZCPException refused) {
		}
		// A value holding a single quote is placed inside the quoted '#@ARG_SV1#' literal and must
		// still arrive intact.
		dac.insertRow(insertOf("o'neil"));
		java.sql.ResultSet rs = db.createStatement().executeQuery("select group_concat(name order by name) from fw_dac");
		rs.next();
		// The sorted, comma-joined list must hold exactly the two accepted names and nothing from
		// the refused set.
		assertEquals("kim,o'neil", rs.getString(1));
		db.close();
	}

	/**
	 * The 60-second limit turns a hang into a failure instead of blocking the run.
	 */
	@Test(timeout = 60000)
	public void aDataActionOnASetWhoseMasterSetIsGoneStillRuns() throws Exception {
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
		db.createStatement().execute("create or replace table fw_detail (name varchar(20))");
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"detail.odi\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\">"
				+ "<OZQUERY NAME=\"names\" MASTERSET=\"orders\""
				+ " INSERT_ROW_QUERY=\"insert into fw_detail (name) values ('#@ARG_SV1#')\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "select name as NAME from fw_detail</OZQUERY></OZDBSTORE></OZDATAMODULE></OZDATAINFO>";
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { "detail.odi" },
				new String[] { "detail.odi" }, new String[] { "/" }, new boolean[] { false },
				new java.io.InputStream[] { new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		oz.framework.dac.OZDACItemSet insert = insertOf("kim");
		// type picks the stored module the items run against, overriding the default insertOf
		// sets.
		insert.type = "detail.odi";
		new OZFrameworkDACAPI("127.0.0.1", port, "admin", "admin", false).insertRow(insert);
		java.sql.ResultSet rs = db.createStatement().executeQuery("select group_concat(name) from fw_detail");
		rs.next();
		assertEquals("kim", rs.getString(1));
		db.close();
	}

	/** The delegate that DAC_DELEGATE names: it writes each inserted name, upper-cased and behind its init parameter. */
	public static class UpperCaseDelegate implements oz.udd.IRDBDelegate {
		/**
		 * Set through setConnection before any insert; commit and rollback act on this same
		 * connection.
		 */
		private java.sql.Connection connection;
		/**
		 * Set by init from the store's DAC_DELEGATE_INIT_PARAM, here "by-".
		 */
		private String prefix;

		public void setConnection(java.sql.Connection connection) {
			this.connection = connection;
		}

		public void init(String config) {
			prefix = config;
		}

		/**
		 * Writes only the first source value, upper-cased behind the prefix: "abc" with "by-"
		 * becomes "by-ABC". It returns the changed-row count as text.
		 */
		public String insert(oz.framework.dac.OZDACItem item, java.util.Dictionary data) throws Exception {
			java.sql.PreparedStatement insert = connection.prepareStatement("insert into fw_delegate (name) values (?)");
			insert.setString(1, prefix + item.m_source[0].toStringData().toUpperCase());
			return String.valueOf(insert.executeUpdate());
		}

		/**
		 * Changes nothing and reports zero rows.
		 */
		public String update(oz.framework.dac.OZDACItem item, java.util.Dictionary data) {
			return "0";
		}

		/**
		 * Changes nothing and reports zero rows.
		 */
		public String delete(oz.framework.dac.OZDACItem item, java.util.Dictionary data) {
			return "0";
		}

		public String commit() throws Exception {
			// JDBC refuses commit on an auto-commit connection, so commit is called only when
			// auto-commit is off.
			if (!connection.getAutoCommit())
				connection.commit();
			return "";
		}

		public void rollback() throws Exception {
			connection.rollback();
		}

		/**
		 * Leaves the connection open; it is not closed by this delegate.
		 */
		public void close() {
		}
	}

	@Test
	public void aDataActionOfAStoreWithADelegateRunsThroughTheDelegate() throws Exception {
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
		// The primary key makes a repeated name fail, which would show if both the delegate and
		// the store's query inserted.
		db.createStatement().execute("create or replace table fw_delegate (name varchar(20) primary key)");
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"delegate.odi\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\""
				+ " DAC_DELEGATE=\"" + UpperCaseDelegate.class.getName() + "\" DAC_DELEGATE_INIT_PARAM=\"by-\"><OZQUERY NAME=\"names\""
				+ " INSERT_ROW_QUERY=\"insert into fw_delegate (name) values ('#@ARG_SV1#')\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "select name as NAME from fw_delegate</OZQUERY></OZDBSTORE></OZDATAMODULE></OZDATAINFO>";
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { "delegate.odi" },
				new String[] { "delegate.odi" }, new String[] { "/" }, new boolean[] { false },
				new java.io.InputStream[] { new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		oz.framework.dac.OZDACItemSet insert = insertOf("kim");
		insert.type = "delegate.odi";
		new OZFrameworkDACAPI("127.0.0.1", port, "admin", "admin", false).insertRow(insert);
		// the store's own INSERT_ROW_QUERY is not run, for DAC_SETENABLE is not set
		java.sql.ResultSet rs = db.createStatement().executeQuery("select group_concat(name) from fw_delegate");
		rs.next();
		// Both the prefix and the upper case show the row came from the delegate.
		assertEquals("by-KIM", rs.getString(1));
		db.close();
	}

	/** One insert item a name, into the set of dac.odi. */
	private static oz.framework.dac.OZDACItemSet insertOf(String... names) {
		oz.framework.dac.OZDACItemSet set = new oz.framework.dac.OZDACItemSet();
		// The set gets an empty name; only its type selects the module.
		set.name = "";
		set.type = "dac.odi";
		// One INSERT item per name, in argument order.
		set.items = new oz.framework.dac.OZDACItem[names.length];
		for (int i = 0; i < names.length; i++) {
			set.items[i] = new oz.framework.dac.OZDACItem();
			set.items[i].type = oz.framework.dac.OZDACItem.INSERT;
			// The store and set names must match OZDBSTORE and OZQUERY in the stored module.
			set.items[i].dstoreName = "db";
			set.items[i].dsetName = "names";
			set.items[i].extArgument = "";
			// Each item carries a single VARCHAR value named NAME, the field the module's query
			// declares.
			set.items[i].m_source = new oz.framework.dac.OZDACData[] { new oz.framework.dac.OZDACData("NAME", java.sql.Types.VARCHAR, false, names[i]) };
			// An empty destination array, not null.
			set.items[i].m_destination = new oz.framework.dac.OZDACData[0];
		}
		return set;
	}

	/** Stores NAME.odi, whose transaction runs the set "add" (INSERT, with the parameter name) for 'kim' and commits, and sends it request 1801. */
	private Object runTransaction(String name, String insert) throws Exception {
		// The script of transaction "tr" runs set "add" with one argument and then commits. The
		// caller's insert text becomes the body of that set.
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"" + name + ".odi\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\">"
				+ "<OZTRANSACTIONSET NAME=\"add\" TYPE=\"0\"><OZTRANSACTIONPARAMETER NAME=\"name\" TYPE=\"12\"/>"
				+ insert + "</OZTRANSACTIONSET></OZDBSTORE>"
				+ "<OZTRANSACTION NAME=\"tr\"><SCRIPT NAME=\"Execute\" EVENTID=\"6005\">"
				+ "This.ExecuteTransaction('add', {name: 'kim'});\nThis.CommitTransaction();</SCRIPT></OZTRANSACTION>"
				+ "</OZDATAMODULE></OZDATAINFO>";
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { name + ".odi" },
				new String[] { name + ".odi" }, new String[] { "/" }, new boolean[] { false },
				new java.io.InputStream[] { new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		// A raw channel is used because request 1801 is built and sent by hand.
		OZAPIChannel channel = new OZAPIChannel("127.0.0.1", port, "admin", "admin", false);
		oz.framework.cp.message.FrameworkRequestTransaction req = new oz.framework.cp.message.FrameworkRequestTransaction();
		req.setType(1801);
		// The module is addressed by its full path, hence the leading slash before the stored
		// name.
		req.setOdiName("/" + name + ".odi");
		req.setInputData("");
		req.setParameters(new oz.dm.Parameter[0]);
		channel.connect();
		// The channel's user details go into the message before it is sent.
		channel.setUserInMessage(req);
		channel.sendMessage(req);
		// The reply is returned as received; callers check its type or the table.
		Object response = channel.receiveMessage();
		channel.release();
		return response;
	}

	@Test
	public void aTransactionRequestRunsTheTransactionsScriptOnItsSets() throws Exception {
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
		db.createStatement().execute("create or replace table fw_transaction (name varchar(20))");
		// #OZARG.name# is written without quotes, so the value must be substituted as a quoted
		// literal to be stored.
		assertTrue(runTransaction("tr", "insert into fw_transaction (name) values (#OZARG.name#)")
				instanceof oz.framework.cp.message.FrameworkResponseTransaction);
		java.sql.ResultSet rs = db.createStatement().executeQuery("select group_concat(name) from fw_transaction");
		rs.next();
		// Exactly one row, holding the argument the script passed.
		assertEquals("kim", rs.getString(1));
		db.close();
	}

	@Test
	public void aTransactionQueryThatEndsWithALiteralKeepsItsQuote() throws Exception {
		java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
		db.createStatement().execute("create or replace table fw_transaction_kind (name varchar(20), kind varchar(20))");
		// The query ends in a quoted literal right after the argument; both its quotes must
		// survive substitution.
		runTransaction("trk", "insert into fw_transaction_kind (name, kind) select #OZARG.name#, 'plain'");
		java.sql.ResultSet rs = db.createStatement().executeQuery("select group_concat(concat(name, ' ', kind)) from fw_transaction_kind");
		rs.next();
		// Name and kind joined by a space; a lost quote would have failed the statement or changed
		// the text.
		assertEquals("kim plain", rs.getString(1));
		db.close();
	}

	@Test
	public void theMailAliasesOfThePropertiesRequestAreListedAddedAndRemoved() throws Exception {
		OZFrameworkMailAPI mail = new OZFrameworkMailAPI("127.0.0.1", port, "admin", "admin", false);
		// At the start the only alias is local; the test removes its own alias again at the end.
		assertEquals("[local]", java.util.Arrays.toString(mail.getMailAliasNames()));
		oz.util.SortProperties settings = new oz.util.SortProperties();
		settings.setProperty("SMTPServer", "127.0.0.1");
		mail.addAlias("report", settings);
		assertEquals("127.0.0.1", mail.getAliasConfig("report").getProperty("SMTPServer"));
		// a rename whose new settings can't be set up keeps the alias as it was
		settings.setProperty("fromSend", "<from@example.test");
		try {
			// Renaming with those settings must throw, leaving the old alias under its old name.
			mail.modifyAlias("report", "renamed", settings);
			fail();
		} catch (OZCPException e) {
		}
		// The alias still answers under its old name with its first settings.
		assertEquals("127.0.0.1", mail.getAliasConfig("report").getProperty("SMTPServer"));
		mail.removeAlias("report");
		// After removal the list is back to its starting state for later tests.
		assertEquals("[local]", java.util.Arrays.toString(mail.getMailAliasNames()));
	}

	@Test
	public void theMailFacadeSendsItsArgumentsAsTheirNamesSay() throws Exception {
		// AUTO_SMTP_PORT lets the SMTP server pick a free port, read back below.
		com.dumbster.smtp.SimpleSmtpServer smtp = com.dumbster.smtp.SimpleSmtpServer.start(com.dumbster.smtp.SimpleSmtpServer.AUTO_SMTP_PORT);
		OZFrameworkMailAPI mail = new OZFrameworkMailAPI("127.0.0.1", port, "admin", "admin", false);
		oz.util.SortProperties settings = new oz.util.SortProperties();
		settings.setProperty("SMTPServer", "127.0.0.1");
		settings.setProperty("SMTPServerPort", String.valueOf(smtp.getPort()));
		// The alias is marked active and points at the local SMTP server.
		settings.setProperty("active", "true");
		mail.addAlias("facade", settings);
		File attachment = File.createTempFile("facade", ".txt");
		java.nio.file.Files.write(attachment.toPath(), "attached".getBytes());
		try {
			// Alias, sender, recipient, copy, subject, body, its charset, attachment path, a flag,
			// another charset and an empty text. The header checks below show which position
			// reached which header.
			assertTrue(new oz.framework.api.Mail("127.0.0.1", port, "admin", "admin").sendSync("facade", "from@example.test", "to@example.test",
					"cc@example.test", "a subject", "<b>a body</b>", "UTF-8", attachment.getPath(), true, "UTF-8", ""));
			// The first mail the SMTP server received; the facade call has already returned.
			com.dumbster.smtp.SmtpMessage sent = smtp.getReceivedEmails().get(0);
			assertEquals("from@example.test", sent.getHeaderValue("From"));
			assertEquals("to@example.test", sent.getHeaderValue("To"));
			assertEquals("cc@example.test", sent.getHeaderValue("Cc"));
			assertEquals("a subject", sent.getHeaderValue("Subject"));
			// The body must be sent as HTML with its markup intact.
			assertTrue(sent.getBody(), sent.getBody().contains("text/html") && sent.getBody().contains("<b>a body</b>"));
			// The attachment appears through its file name in the raw message.
			assertTrue(sent.getBody(), sent.getBody().contains(attachment.getName()));
		} finally {
			mail.removeAlias("facade");
			smtp.stop();
		}
	}

	@Test
	public void theModuleFacadeGivesTheParametersOfAReportAndItsDataModule() throws Exception {
		// The module's parameter kind defaults to "pear".
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"fruit.odi\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"><PARAMFIELD NAME=\"kind\" TYPE=\"12\""
				+ " VALUE=\"pear\"/></OZPARAMETERSET></OZPARAMETERSTORE></OZDATAMODULE></OZDATAINFO>";
		// The report gives a form parameter and sets the module's kind to "apple".
		String ozr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZREPORT><OZODILIST><OZFORMPARAM FIELDNAME=\"title\" VALUE=\"Fruits\"/>"
				+ "<OZODIITEM NAME=\"fruit\" ODINAME=\"fruit\" CATEGORY=\"/api\"><PARAMFIELD FIELDNAME=\"kind\" VALUE=\"apple\"/>"
				+ "</OZODIITEM></OZODILIST></OZREPORT>";
		OZFrameworkRepositoryExAPI repository = new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false);
		repository.createCategory(new String[] { "api" }, new String[] { "/" }, "", new int[1], new String[1]);
		repository.createItem(new String[] { "fruit.odi", "Fruit.ozr" }, new String[] { "", "" }, new String[] { "/api", "/api" },
				new boolean[2], new java.io.InputStream[] { new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")),
						new java.io.ByteArrayInputStream(ozr.getBytes("UTF-8")) }, "", new int[2], new String[2]);
		oz.framework.api.Module module = new oz.framework.api.Module("127.0.0.1", port, "admin", "admin");
		oz.framework.odm.OZReportParameter report = module.getOZReportParameter("Fruit.ozr", "/api");
		// Form parameters come from OZFORMPARAM.
		assertEquals("Fruits", report.getFormParameters()[0].getValue());
		// The report's own value for the module parameter, not the module's default.
		assertEquals("apple", report.getODIList()[0].getODIParameters()[0].getValue());
		// Asked of the module alone, the default value comes back.
		assertEquals("pear", module.getODIParameter("fruit.odi", "/api")[0].getValue());
		// Read as an OZQ report, the entry names its module.
		assertEquals("fruit", module.getOZQReportParameter("Fruit.ozr", "/api")[0].getODIName());
	}

	@Test
	public void theSecurityPolicyRefusesAGuestAndAWrongPassword() throws Exception {
		try {
			// The guest account is refused by the security policy before any request is served.
			new OZFrameworkMainServiceAPI("127.0.0.1", port, "guest", "guest", false).getHandlerCount();
			fail("a guest was served");
		} catch (OZCPException refused) {
			assertTrue(refused.getMessage(), refused.getMessage().indexOf("Not allowed client") >= 0);
		}
		try {
			// A known user with a wrong password fails the password check instead.
			new OZFrameworkMainServiceAPI("127.0.0.1", port, "admin", "wrong", false).getHandlerCount();
			fail("a wrong password was served");
		} catch (OZCPException refused) {
			assertTrue(refused.getMessage(), refused.getMessage().indexOf("Fail to check password") >= 0);
		}
	}

	@Test
	public void theDataSetsOfAReportAreListed() throws Exception {
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"sets.odi\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\">"
				+ "<OZQUERY NAME=\"names\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>select 'kim' as NAME</OZQUERY></OZDBSTORE>"
				+ "</OZDATAMODULE></OZDATAINFO>";
		String ozr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZREPORT><OZODILIST>"
				+ "<OZODIITEM NAME=\"sets\" ODINAME=\"sets\" CATEGORY=\"/\"/></OZODILIST></OZREPORT>";
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { "sets.odi", "Sets.ozr" },
				new String[] { "", "" }, new String[] { "/", "/" }, new boolean[2], new java.io.InputStream[] {
						new java.io.ByteArrayInputStream(odi.getBytes("UTF-8")), new java.io.ByteArrayInputStream(ozr.getBytes("UTF-8")) },
				"", new int[2], new String[2]);
		OZFrameworkAPI api = new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false);
		// The first data set of the report's module is the query named "names".
		assertEquals("names", api.getOZReportDataSetInfo("Sets.ozr", "/")[0].name);
		// a report that binds no data module has no OZODILIST
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { "Plain.ozr" },
				new String[] { "" }, new String[] { "/" }, new boolean[1], new java.io.InputStream[] {
						new java.io.ByteArrayInputStream("<?xml version=\"1.0\"?><OZREPORT/>".getBytes("UTF-8")) }, "", new int[1], new String[1]);
		// A report with no module list gives an empty array, not null.
		assertEquals(0, api.getOZReportDataSetInfo("Plain.ozr", "/").length);
	}

	@Test
	public void aServiceThatIsNotRegisteredIsRefusedWithItsCode() throws Exception {
		OZAPIChannel channel = new OZAPIChannel("127.0.0.1", port, "admin", "admin", false);
		FrameworkRequestServerInfoCM req = new FrameworkRequestServerInfoCM();
		// A service class name that no registered service has.
		req.setClassName("oz.framework.cp.message.NoSuchService");
		req.setType(411);
		channel.connect();
		channel.setUserInMessage(req);
		channel.sendMessage(req);
		try {
			// The refusal arrives as an OZCPException on receive, not on send.
			channel.receiveMessage();
			fail("an unknown service was served");
		} catch (OZCPException refused) {
			assertTrue(refused.getMessage(), refused.getMessage().indexOf("Not supported service name") >= 0);
		}
	}
}
