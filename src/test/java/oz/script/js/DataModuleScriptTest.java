/*
 * Builds a temporary server home from a copy of ../conf, starts the server's path, log and
 * resource managers over it, and keeps their pool manager for binding. Each test writes a data
 * module definition as text and loads it into an OZDataModule. bind then fills the module, writes
 * it to a byte stream, reads it back as a new module, converts that to the client-side HC form,
 * and returns one set's rows as a ResultSet. Scripts in the definition are tied to event ids and
 * change queries or parameters, or call the database, repository and mail built-ins; the
 * assertions read their effects from the returned rows. The MariaDB oztest database must be
 * reachable.
 */
package oz.script.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dumbster.smtp.SimpleSmtpServer;
import com.dumbster.smtp.SmtpMessage;

import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataModuleFactory;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataModuleFactory;
import oz.dm.meta.DataModuleLoaderFactory;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZTransaction;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.PoolManager;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.PathProperties;
import oz.server.ResourceManager;

/**
 * A data module's JavaScript as the data-module request runs it in the server: the module is loaded
 * from its definition, bound on the shipped MariaDB pool (conf/db.properties, alias oztest), and its
 * rows are read back the way the client reads them.
 */
public class DataModuleScriptTest {

	/**
	 * Set once in the class setup and passed to every bind.
	 */
	private static PoolManager pools;

	/** The server's resources as it builds them behind its licence check, over a copy of the shipped conf/. */
	@BeforeClass
	public static void initializeTheServerResources() throws Exception {
		File home = Files.createTempDirectory("ozjs").toFile();
		File conf = new File(home, "conf");
		conf.mkdir();
		// listFiles returns null when ../conf is not a folder, so this loop then throws; the tests
		// must run from a working directory that has a sibling conf folder.
		for (File shipped : new File("../conf").listFiles()) {
			Files.copy(shipped.toPath(), new File(conf, shipped.getName()).toPath());
		}
		// Replaces the copied ozserver.properties with a single line that points the server home
		// at the temporary folder.
		Files.write(new File(conf, "ozserver.properties").toPath(), ("path.oz.server.home=" + home + "\n").getBytes());
		// Order matters: the config property must be set before PathProperties is built, and the
		// log manager takes its file name from that PathProperties instance.
		System.setProperty(PathProperties.KEY_CONFIG_FILE, new File(conf, "ozserver.properties").getPath());
		new PathProperties(null, null);
		new OZLogManager(PathProperties.getInstance().getLogConfigureFileName());
		new ResourceManager().initialize();
		pools = ResourceManager.getInstance().getPoolManager();
	}

	@AfterClass
	public static void release() {
		OZRepositoryAdapterFactory.release();
		ResourceManager.getInstance().release();
		// Cleared so that later test classes do not pick up this temporary configuration.
		System.clearProperty(PathProperties.KEY_CONFIG_FILE);
	}

	static String script(String name, int eventId, String text) {
		// The name goes raw into the attribute, so a caller can add more attributes by closing the
		// quote inside the name, as the procedure test does with ISMULTI.
		return "<SCRIPT NAME=\"" + name + "\" EVENTID=\"" + eventId + "\">" + text + "</SCRIPT>";
	}

	/** A set "emp" (N integer, NAME text) on the pool "oztest", with its own query and scripts. */
	static String emp(String sql, String scripts) {
		// Field types 4 and 12 are the java.sql.Types codes for INTEGER and VARCHAR; the scripts
		// go before the SQL text inside OZQUERY.
		return "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\"><OZQUERY NAME=\"emp\">"
				+ "<DATAFIELD NAME=\"N\" TYPE=\"4\"/><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>" + scripts + sql
				+ "</OZQUERY></OZDBSTORE>";
	}

	static OZDataModule load(String attributes, String body) throws Exception {
		// Every module is named jsdm and has the empty OZParam parameter set; attributes such as
		// IGNORESCRIPTERROR go on the OZDATAMODULE element.
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"jsdm\" " + attributes + ">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>" + body
				+ "</OZDATAMODULE></OZDATAINFO>";
		return DataModuleLoaderFactory.getLoader(null).getDataModule(new ByteArrayInputStream(odi.getBytes("UTF-8")), false);
	}

	static ResultSet bindEmp(OZDataModule dm) throws Exception {
		return bind(dm, "emp");
	}

	/** Binds the module as the data-module request does and returns the rows of a set as the client reads them. */
	static ResultSet bind(OZDataModule dm, String set) throws Exception {
		IDataModule bound = dm.getBCDataModule(pools, new Hashtable());
		bound.FillUp();
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// The Write and Read round trip means the assertions see the rows as they come off the
		// byte stream, not the server-side objects.
		bound.Write(new OZDataOutputStream(wire));
		IDataModule received = IDataModuleFactory.GetInstance(1);
		received.Read(new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray())));
		HCDataModule hc = HCDataModuleFactory.GetInstance(1);
		new ConvertI2HC(received, hc).Transe();
		// The received module is handed to the HC module after conversion, before any set is read.
		hc.InitBatchReportStream(received);
		// Only GetDataSet(0) is read, so a set list with more than one data set reports only its
		// first.
		return hc.getSetList(set).GetDataSet(0).getResultSet();
	}

	@Test
	public void eventsChangeTheRunningModuleThroughItsWrappers() throws Exception {
		// Expecting (2, two) shows that ModulePreBind ran before EmpInitialize: pre-bind replaces
		// the query with 1 and two, then initialize rewrites 1 as N into 2 as N. The reverse order
		// would give (1, two). The throws check the wrapper objects along the way.
		OZDataModule dm = load("", emp("select 1 as N, 'one' as NAME",
				script("EmpInitialize", 3001, "if (This.GetField('NAME').IsCalculatedField()) throw 'field';\n"
						+ "This.QueryString = This.QueryString.replace('1 as N', '2 as N');"))
				+ script("ModulePreBind", 1002, "if (!This.GetDataStore('db').UseConnectionPoolAlias) throw 'store';\n"
						+ "var sets = This.GetDataSetNames();\n" + "if (sets.length != 1 || sets[0] != 'emp') throw 'sets';\n"
						+ "This.GetDataSet('emp').QueryString = 'select 1 as N, \\'two\\' as NAME';"));
		ResultSet rows = bindEmp(dm);
		assertTrue(rows.next());
		assertEquals(2, rows.getInt("N"));
		assertEquals("two", rows.getString("NAME"));
		assertFalse(rows.next());
	}

	@Test
	public void aPreBindScriptFeedsItsSetFromTheDbBuiltIn() throws Exception {
		// The rows come from the result set that the script returns, not from the set's own query.
		// Parameters bound as strings come back as the integer 7, and the second row's NAME is a
		// SQL null.
		OZDataModule dm = load("", emp("select 1 as N, 'one' as NAME", script("EmpPreBind", 3003,
				"var db = OZCreator.GetBuiltInObject(OZBuiltInObject.DBCONNECTION);\n" + "db.SetAlias('oztest');\n" + "db.Connect(false);\n"
						+ "var st = db.PrepareStatement('select ? as N, ? as NAME union all select 8, null');\n"
						+ "st.SetParameter(1, '7');\n" + "st.SetParameter(2, 'kim');\n" + "return st.ExecuteQuery();")));
		ResultSet rows = bindEmp(dm);
		assertTrue(rows.next());
		assertEquals(7, rows.getInt("N"));
		assertEquals("kim", rows.getString("NAME"));
		assertTrue(rows.next());
		assertEquals(8, rows.getInt("N"));
		rows.getString("NAME");
		assertTrue(rows.wasNull());
		assertFalse(rows.next());
	}

	@Test
	public void theDbBuiltInPreparesAStatementAgainAfterItsReleaseAndReconnect() throws Exception {
		// Release followed by Connect on the same object must allow PrepareStatement again, and
		// the rows returned are those of the second statement.
		OZDataModule dm = load("", emp("select 1 as N, 'one' as NAME", script("EmpPreBind", 3003,
				"var db = OZCreator.GetBuiltInObject(OZBuiltInObject.DBCONNECTION);\n" + "db.SetAlias('oztest');\n" + "db.Connect(false);\n"
						+ "var sql = 'select 3 as N, \\'lee\\' as NAME';\n" + "db.PrepareStatement(sql).ExecuteQuery();\n"
						+ "db.Release();\n" + "db.Connect(false);\n" + "return db.PrepareStatement(sql).ExecuteQuery();")));
		ResultSet rows = bindEmp(dm);
		assertTrue(rows.next());
		assertEquals(3, rows.getInt("N"));
		assertEquals("lee", rows.getString("NAME"));
	}

	@Test
	public void aProcedureSetTakesTheParameterItsScriptSets() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz")) {
			// CREATE OR REPLACE lets a rerun succeed when the procedure already exists.
			db.createStatement().execute("CREATE OR REPLACE PROCEDURE js_double(IN n INT, OUT r INT) SET r = n * 2");
		}
		// The definition gives n the value 2, and the initialize script sets it to 21 and writes
		// it back at index 0. An r of 42 therefore shows that the script's value reached the call,
		// where the definition's value would have given 4.
		OZDataModule dm = load("", "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\">"
				+ "<OZPROCEDURESET NAME=\"twice\" MULTISETNAME=\"calls\" MULTIINDEX=\"0\" PROCEDURENAME=\"js_double\" PROCEDURETYPE=\"1\">"
				+ "<DATAFIELD NAME=\"r\" TYPE=\"4\"/>"
				+ "<PROCEDUREPARAMETER NAME=\"n\" TYPE=\"4\" TYPENAME=\"INT\" DIRECTION=\"1\" VALUE=\"2\"/>"
				+ "<PROCEDUREPARAMETER NAME=\"r\" TYPE=\"4\" TYPENAME=\"INT\" DIRECTION=\"2\" VALUE=\"\" ISSELECTED=\"true\"/>"
				+ script("TwiceInitialize\" ISMULTI=\"true", 3001, "var n = This.GetProcedureParameter('n');\n"
						+ "if (n.Direction != ProcedureDirectionConst.Input) throw 'direction';\n"
						+ "n.Value = '21';\n" + "This.SetProcedureParameter(0, n);")
				+ "</OZPROCEDURESET></OZDBSTORE>");
		ResultSet rows = bind(dm, "twice");
		assertTrue(rows.next());
		assertEquals(42, rows.getInt("r"));
	}

	@Test
	public void scriptsMakeObjectsWithTheCreatorAndLogThroughTheGlobalFunctions() throws Exception {
		// Checks the creator: an unknown built-in name gives null, SetGlobal rejects a plain Java
		// object but accepts a built-in, and a binary survives a Base64 decode and encode
		// unchanged. The final query takes N from the global binary's text and NAME from the
		// StringBuilder.
		OZDataModule dm = load("", emp("select 1 as N, 'one' as NAME", script("EmpInitialize", 3001,
				"_INFO('building the query');\n" + "var text = OZCreator.GetInstance('java.lang.StringBuilder');\n"
						+ "text.append('from').append(' script');\n"
						+ "if (OZCreator.GetBuiltInObject('OZNothing') != null) throw 'unknown built-in';\n"
						+ "var plain = true;\n" + "try { OZCreator.SetGlobal(text, 'TEXT'); } catch (e) { plain = false; }\n"
						+ "if (plain) throw 'a plain object became a global';\n"
						+ "OZCreator.SetGlobal(OZCreator.GetBuiltInObject(OZBuiltInObject.BINARY), 'BIN');\n"
						+ "BIN.Base64decode('NQ==');\n"
						+ "var raw = OZCreator.GetBuiltInObject(OZBuiltInObject.BINARY);\n" + "raw.Base64decode('/wDo');\n"
						+ "if (String(raw.Base64encode()) != '/wDo') throw 'binary encoded as ' + raw.Base64encode();\n"
						+ "This.QueryString = 'select ' + BIN.ToString() + ' as N, \\'' + text + '\\' as NAME';")));
		ResultSet rows = bindEmp(dm);
		assertTrue(rows.next());
		assertEquals(5, rows.getInt("N"));
		assertEquals("from script", rows.getString("NAME"));
		assertFalse(rows.next());
	}

	@Test
	public void theRepositoryBuiltInFilesAndListsItemsAndNamesItsErrors() throws Exception {
		// Uses two repository objects. One logs in, adds a category, uploads an item under a path
		// below it, then downloads the item and lists that path. The other fails to log in, so its
		// last error code can be turned into text. The query packs the item count, the joined
		// names, the downloaded text and the error text into one row.
		OZDataModule dm = load("", emp("select 1 as N, 'one' as NAME", script("EmpInitialize", 3001,
				"var repo = OZCreator.GetBuiltInObject(OZBuiltInObject.REPOSITORY);\n"
						+ "if (!repo.Login('admin', 'admin')) throw repo.GetLastDetailErrorMessage();\n"
						+ "if (!repo.AddCategory('jsreports', '/', 'from a script')) throw repo.GetLastDetailErrorMessage();\n"
						+ "var bin = OZCreator.GetBuiltInObject(OZBuiltInObject.BINARY);\n" + "bin.Base64decode('c2F2ZWQ=');\n"
						+ "if (!repo.UploadFile(bin, '/jsreports/new/a.txt', 'first')) throw repo.GetLastDetailErrorMessage();\n"
						+ "var back = OZCreator.GetBuiltInObject(OZBuiltInObject.BINARY);\n"
						+ "repo.DownloadFile('/jsreports/new/a.txt', back);\n" + "var names = [];\n"
						+ "repo.GetItemListInCategory('/jsreports/new', names);\n"
						+ "var stranger = OZCreator.GetBuiltInObject(OZBuiltInObject.REPOSITORY);\n"
						+ "if (stranger.Login('admin', 'wrong')) throw 'a wrong password logged in';\n"
						+ "var refused = stranger.GetErrorMessageByCode(stranger.GetLastErrorCode());\n"
						+ "This.QueryString = 'select ' + names.length + ' as N, \\'' + names.join() + ' ' + back.ToString() + ' / ' + refused + '\\' as NAME';")));
		ResultSet rows = bindEmp(dm);
		assertTrue(rows.next());
		assertEquals(1, rows.getInt("N"));
		assertEquals("a.txt saved / Wrong user name or password.", rows.getString("NAME"));
	}

	@Test
	public void theMailBuiltInSendsThroughTheSmtpServer() throws Exception {
		// The port actually in use is read back with getPort and written into the script text.
		SimpleSmtpServer smtp = SimpleSmtpServer.start(SimpleSmtpServer.AUTO_SMTP_PORT);
		try {
			// The mail is sent from ModulePostBind during bindEmp, so the inbox is checked only
			// after the bind returns. A false from SendSync throws, which fails the bind.
			OZDataModule dm = load("", emp("select 1 as N, 'one' as NAME", "") + script("ModulePostBind", 1003,
					"var mail = OZCreator.GetBuiltInObject(OZBuiltInObject.MAIL);\n" + "mail.SetSmtpServer('127.0.0.1');\n"
							+ "mail.SetSmtpPort(" + smtp.getPort() + ");\n" + "mail.SetFrom('oz@localhost', 'OZ');\n"
							+ "mail.SetRecipients(RecipientTypeConst.TO, 'admin@localhost');\n"
							+ "mail.PrefixSubjectMessage('[OZ] ');\n" + "mail.SetSubject('bound');\n"
							+ "mail.SetContext('the module ' + This.GetFileName() + 'is bound');\n"
							+ "if (!mail.SendSync()) throw 'not sent';"));
			bindEmp(dm);
			List mails = smtp.getReceivedEmails();
			assertEquals(1, mails.size());
			SmtpMessage mail = (SmtpMessage) mails.get(0);
			// The prefix set before SetSubject still appears at the front of the subject.
			assertEquals("[OZ] bound", mail.getHeaderValue("Subject"));
			assertTrue(mail.getBody().contains("is bound"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void aTransactionScriptReadsItsJsonInput() throws Exception {
		// The transaction is never bound: the test fires event 6005 for it directly and reads the
		// script's return value from the script module. The input is the parsed JSON, so
		// rows.length gives the 2 in the expected text.
		OZDataModule dm = load("", "<OZTRANSACTION NAME=\"tx\">" + script("TxExecute", 6005,
				"var input = This.GetInputData();\n" + "return This.GetName() + ':' + input.rows.length + ':' + input.rows[1].name;")
				+ "</OZTRANSACTION>");
		OZTransaction tx = dm.getTransaction("tx");
		tx.setInputData("{\"rows\":[{\"name\":\"kim\"},{\"name\":\"lee\"}]}");
		try {
			dm.getScriptModule().executeScriptEvent(6005, tx.getName(), tx);
			assertEquals("tx:2:lee", dm.getScriptModule().getEventResult());
		} finally {
			// Releasing in finally frees the script module even when the assertion fails.
			dm.getScriptModule().release();
		}
	}

	@Test
	public void aThrowingScriptFailsTheBindWithItsScriptErrorUnlessTheModuleIgnoresIt() throws Exception {
		// The same body is loaded twice. Without the attribute, the throw stops the bind with
		// error code 25001000. With IGNORESCRIPTERROR the bind continues, and the set's own query
		// returns its row with N of 1.
		String body = emp("select 1 as N, 'one' as NAME", "")
				+ script("ModulePreBind", 1002, "var n = 1;\nthrow new Error('no rows today');");
		try {
			bindEmp(load("", body));
			fail("the bind went on after its script failed");
		} catch (OZBindException e) {
			assertEquals(25001000, e.getErrorCode());
		}
		ResultSet rows = bindEmp(load("IGNORESCRIPTERROR=\"true\"", body));
		assertTrue(rows.next());
		assertEquals(1, rows.getInt("N"));
	}
}
