/*
 * Integration tests that store data-module definitions (ODI XML) in a running daemon and check the
 * rows the client gets back. startDaemon runs once for the class. It copies the data files into
 * the daemon's home, creates the MariaDB tables and procedures, and only then starts the daemon.
 * The shared statics `home` and `port` are used by every test. run builds a module around a body,
 * stores it under a fresh name counted by `items`, and requests it; rows flattens a set into a
 * string for comparison. Other tests skip run: they send a transaction request, or write the
 * designer's requests straight to a socket. Some use the CSV, XML and XML form classes without the
 * daemon.
 */
package oz.dm.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralreto.db.OZTableInfo;
import com.sun.net.httpserver.HttpServer;

import oz.server.BareDaemon;
import oz.server.ResourceManager;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZAPIChannel;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkRequestTransaction;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.qd.OZQDConst;
import oz.util.OZAttributeList;

/**
 * Data modules (ODI) run by the data-module request against the daemon as the README starts it
 * (OZServer -DoBareStandAlone PORT, in its own folder, with the shipped conf/ as its config/), on
 * the shared MariaDB (pool alias oztest) and on the data files of the test resources.
 */
public class DataModuleRequestTest {

	private static BareDaemon daemon;
	private static int port;
	private static File home;
	/**
	 * Counts the modules stored so far. Each run stores a new item m1.odi, m2.odi and so on, and a
	 * test can rebuild the latest name from the current value.
	 */
	private static int items;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = BareDaemon.homeWithConf("ozdm");
		// The path is relative to the working directory and points one folder up, into the test
		// resources. Each data file becomes a sibling of the daemon's conf in `home`, which the
		// tests name by absolute path.
		for (File data : new File("../src/test/resources/oz/dm/meta").listFiles())
			Files.copy(data.toPath(), new File(home, data.getName()).toPath());
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			st.execute("create or replace table dm_meta_emp (id int, name varchar(20), dept varchar(10))");
			// dept "sales" holds kim (id 1) and park (id 3), and dept "dev" holds lee (id 2). Most
			// expected strings below follow from these three rows.
			st.execute("insert into dm_meta_emp values (1, 'kim', 'sales'), (2, 'lee', 'dev'), (3, 'park', 'sales')");
			st.execute("create or replace table dm_meta_log (step varchar(10))");
			// The procedure returns two result sets: the names of one dept in id order, then the
			// total row count N. For "sales" that gives kim,park and then 3.
			st.execute("create or replace procedure dm_meta_emps(in d varchar(10)) begin"
					+ " select name as NAME from dm_meta_emp where dept = d order by id; select count(*) as N from dm_meta_emp; end");
			// q comes back as p doubled, with two decimals; 1.25 gives 2.50.
			st.execute("create or replace procedure dm_meta_twice(in p decimal(10,2), out q decimal(10,2)) begin set q = p * 2; end");
		}
		daemon = new BareDaemon(home);
		port = daemon.port;
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.stop();
	}

	static OZFrameworkRepositoryExAPI repository() throws Exception {
		return new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false);
	}

	/** Stores the module in the daemon's repository and runs it through the data-module request. */
	static HCDataModule run(String body, Parameter... params) throws Exception {
		// The counter is raised before the name is built, so the first module is m1.odi.
		String name = "m" + (++items) + ".odi";
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"" + name + "\">" + body + "</OZDATAMODULE></OZDATAINFO>";
		repository().createItem(new String[] { name }, new String[] { name }, new String[] { "/" }, new boolean[] { false },
				new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		// The module is fetched under its stored name from the root folder, with the given user
		// parameters.
		return new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDataModule(name, "/", params, true, false, 1, 17);
	}

	/**
	 * Builds a parameter store with one VARCHAR field (type 12) for each comma-separated name. For
	 * "" the split yields one empty string, which the length check skips, leaving an empty OZParam
	 * set.
	 */
	static String params(String names) {
		StringBuffer fields = new StringBuffer();
		for (String n : names.split(","))
			if (n.length() > 0) fields.append("<PARAMFIELD NAME=\"" + n + "\" TYPE=\"12\"/>");
		return "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\">" + fields + "</OZPARAMETERSET></OZPARAMETERSTORE>";
	}

	/**
	 * Wraps the given sets in a database store that takes its connections from the pool alias
	 * oztest.
	 */
	static String db(String sets) {
		return "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\">" + sets + "</OZDBSTORE>";
	}

	static String rows(HCDataModule dm, String set, String... fields) throws Exception {
		return rows(dm, set, 0, fields);
	}

	/**
	 * The rows of a set (of its n-th master row, for a detail set) as the client reads them: "a:b,c:d"
	 * for the given fields, null for a null value.
	 */
	static String rows(HCDataModule dm, String set, int n, String... fields) throws Exception {
		ResultSet rs = dm.getSetList(set).GetDataSet(n).getResultSet();
		StringBuffer values = new StringBuffer();
		while (rs.next()) {
			// Rows are joined by commas and fields by colons. Two rows (kim, sales) and (lee,
			// null) give "kim:sales,lee:null".
			values.append(values.length() == 0 ? "" : ",");
			for (int i = 0; i < fields.length; i++) {
				String value = rs.getString(fields[i]);
				// A null value is appended as a null String, which StringBuffer writes as the text
				// "null".
				values.append(i == 0 ? "" : ":").append(rs.wasNull() ? null : value);
			}
		}
		return values.toString();
	}

	@Test
	public void aDbQueryBindsTheModulesParameters() throws Exception {
		HCDataModule dm = run(params("DEPT") + db("<OZQUERY NAME=\"emp\" PREPARED=\"true\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "select name as NAME from dm_meta_emp where dept = #OZParam.DEPT# order by id</OZQUERY>"),
				new Parameter("DEPT", "sales"));
		// The #OZParam.DEPT# placeholder takes the user's "sales", so only kim and park are
		// selected.
		assertEquals("kim,park", rows(dm, "emp", "NAME"));
	}

	@Test
	public void theParameterSetBindsTheUserParametersAndTheirDefaultsAreReadBack() throws Exception {
		String body = "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\">"
				+ "<PARAMFIELD NAME=\"DEPT\" TYPE=\"12\" VALUE=\"dev\"/><PARAMFIELD NAME=\"YEAR\" TYPE=\"4\" VALUE=\"2024\"/>"
				+ "</OZPARAMETERSET></OZPARAMETERSTORE>";
		// The user values sales and 2025 replace the VALUE defaults dev and 2024 in the OZParam
		// set.
		HCDataModule dm = run(body, new Parameter("DEPT", "sales"), new Parameter("YEAR", "2025"));
		assertEquals("sales:2025", rows(dm, "OZParam", "DEPT", "YEAR"));
		// getDefaultParameter reads the VALUE attributes of the module that run has just stored;
		// `items` still holds its number.
		Parameter[] defaults = new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDefaultParameter("m" + items + ".odi", "/");
		assertEquals(" 2{DEPT = dev, YEAR = 2024} ", Parameter.toString(defaults));
		try {
			// YEAR has a default VALUE, yet leaving out its user value must still fail with the
			// module's error.
			run(body, new Parameter("DEPT", "sales"));
			fail("a module was bound without its parameter");
		} catch (OZCPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[Paramter Name : YEAR] Can't find the user parameter value."));
		}
	}

	@Test
	public void theObjectsThatAModulesScriptMakesStayInThatModule() throws Exception {
		String query = db("<OZQUERY NAME=\"emp\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>select 'none' as NAME</OZQUERY>");
		// At ModulePreBind, the script first reads typeof BIN, then sets a global BIN, then writes
		// what it read into the query. The query therefore returns that earlier type.
		String script = "<SCRIPT NAME=\"ModulePreBind\" EVENTID=\"1002\">var bin = typeof BIN;"
				+ " OZCreator.SetGlobal(OZCreator.GetBuiltInObject(OZBuiltInObject.BINARY), 'BIN');"
				+ " This.GetDataSet('emp').QueryString = 'select \\'' + bin + '\\' as NAME';</SCRIPT>";
		assertEquals("undefined", rows(run(params("") + query + script), "emp", "NAME"));
		// The second run must again see "undefined". A global made by one run's script must not be
		// visible to the next run.
		assertEquals("undefined", rows(run(params("") + query + script), "emp", "NAME"));
	}

	@Test
	public void procedureAndMultiSetsReadEachResultOfTheCall() throws Exception {
		// Sets that share a MULTISETNAME read one call's results in MULTIINDEX order. "proc" reads
		// the first result and "count" the second. The two RDB multisets do the same for a literal
		// call text.
		String group = " PROCEDURENAME=\"dm_meta_emps\" PROCEDURETYPE=\"1\" MULTISETNAME=\"procs\"";
		HCDataModule dm = run(params("DEPT") + db("<OZPROCEDURESET NAME=\"proc\" MULTIINDEX=\"0\"" + group + ">"
				+ "<DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><PROCEDUREPARAMETER NAME=\"ret\" TYPE=\"-10\" TYPENAME=\"\" DIRECTION=\"4\" VALUE=\"\""
				+ " ISSELECTED=\"true\"/><PROCEDUREPARAMETER NAME=\"d\" TYPE=\"12\" TYPENAME=\"VARCHAR\" DIRECTION=\"1\""
				+ " VALUE=\"#OZParam.DEPT#\"/></OZPROCEDURESET><OZPROCEDURESET NAME=\"count\" MULTIINDEX=\"1\"" + group + ">"
				+ "<DATAFIELD NAME=\"N\" TYPE=\"4\"/></OZPROCEDURESET>"
				+ "<OZRDBMULTISET NAME=\"call\" MULTIINDEX=\"0\" MULTISETNAME=\"calls\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "call dm_meta_emps('dev')</OZRDBMULTISET><OZRDBMULTISET NAME=\"calls_2\" MULTIINDEX=\"1\" MULTISETNAME=\"calls\">"
				+ "<DATAFIELD NAME=\"N\" TYPE=\"4\"/></OZRDBMULTISET>"), new Parameter("DEPT", "sales"));
		// The procedure call with DEPT "sales" gives kim,park then 3. The literal call for 'dev'
		// gives lee then 3.
		assertEquals("kim,park", rows(dm, "proc", "NAME"));
		assertEquals("3", rows(dm, "count", "N"));
		assertEquals("lee", rows(dm, "call", "NAME"));
		assertEquals("3", rows(dm, "calls_2", "N"));
	}

	@Test
	public void aProcedureSetRunForEachMasterRowClosesTheCallItRanBefore() throws Exception {
		// The counters are global to the database server, so only their differences across this
		// one run are compared.
		long[] before = statements();
		HCDataModule dm = run(params("") + db("<OZQUERY NAME=\"emp\"><DATAFIELD NAME=\"DEPT\" TYPE=\"12\"/>select dept as DEPT from dm_meta_emp"
				+ " order by id</OZQUERY><OZPROCEDURESET NAME=\"proc\" MASTERSET=\"emp\" MULTIINDEX=\"0\" PROCEDURENAME=\"dm_meta_emps\""
				+ " PROCEDURETYPE=\"1\" MULTISETNAME=\"procs\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><PROCEDUREPARAMETER NAME=\"ret\""
				+ " TYPE=\"-10\" TYPENAME=\"\" DIRECTION=\"4\" VALUE=\"\" ISSELECTED=\"true\"/><PROCEDUREPARAMETER NAME=\"d\" TYPE=\"12\""
				+ " TYPENAME=\"VARCHAR\" DIRECTION=\"1\" VALUE=\"#emp.DEPT#\"/></OZPROCEDURESET>"));
		long[] after = statements();
		// The detail set runs once per master row. The depts sales, dev and sales give kim,park,
		// then lee, then kim,park.
		assertEquals("kim,park|lee|kim,park", rows(dm, "proc", 0, "NAME") + "|" + rows(dm, "proc", 1, "NAME") + "|" + rows(dm, "proc", 2, "NAME"));
		// Each statement prepared during the run must also have been closed, so both counters rise
		// by the same amount.
		assertEquals("statements prepared and closed", after[0] - before[0], after[1] - before[1]);
	}

	/** The database server's counts of the statements prepared and closed, in that order. */
	static long[] statements() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz"); ResultSet rs = c.createStatement()
				.executeQuery("show global status where variable_name in ('Com_stmt_prepare', 'Com_stmt_close')")) {
			long[] counts = new long[2];
			while (rs.next())
				counts[rs.getString(1).endsWith("prepare") ? 0 : 1] = rs.getLong(2);
			return counts;
		}
	}

	@Test
	public void aProcedureBindsADecimalAndEachSetOfItsGroupReadsTheOutputParameters() throws Exception {
		// Both sets of the "twice" group share this field list, and only "host" declares the
		// procedure's parameters.
		String group = " PROCEDURENAME=\"dm_meta_twice\" PROCEDURETYPE=\"1\" MULTISETNAME=\"twice\"><DATAFIELD NAME=\"q\" TYPE=\"12\"/>";
		HCDataModule dm = run(params("") + db("<OZPROCEDURESET NAME=\"host\" MULTIINDEX=\"0\"" + group + "<PROCEDUREPARAMETER NAME=\"p\""
				+ " TYPE=\"3\" TYPENAME=\"DECIMAL\" DIRECTION=\"1\" VALUE=\"1.25\"/><PROCEDUREPARAMETER NAME=\"q\" TYPE=\"3\" TYPENAME=\"DECIMAL\""
				+ " DIRECTION=\"2\" VALUE=\"\" ISSELECTED=\"true\"/></OZPROCEDURESET><OZPROCEDURESET NAME=\"next\" MULTIINDEX=\"1\"" + group
				+ "</OZPROCEDURESET>"));
		// The DECIMAL 1.25 is bound and doubled into q. "next" reads the same 2.50 from the output
		// parameter, although it has no parameters of its own.
		assertEquals("2.50", rows(dm, "host", "q"));
		assertEquals("2.50", rows(dm, "next", "q"));
	}

	@Test
	public void aProcedureWithARecordParameterBindsOnlyThePlaceholdersOfItsCall() throws Exception {
		// The RECORD parameter (type 1111) is declared but not bound; the call still runs with d =
		// 'dev' and returns lee.
		HCDataModule dm = run(params("") + db("<OZPROCEDURESET NAME=\"proc\" MULTIINDEX=\"0\" PROCEDURENAME=\"dm_meta_emps\""
				+ " PROCEDURETYPE=\"1\" MULTISETNAME=\"procs\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><PROCEDUREPARAMETER NAME=\"ret\""
				+ " TYPE=\"-10\" TYPENAME=\"\" DIRECTION=\"4\" VALUE=\"\" ISSELECTED=\"true\"/><PROCEDUREPARAMETER NAME=\"d\" TYPE=\"12\""
				+ " TYPENAME=\"VARCHAR\" DIRECTION=\"1\" VALUE=\"dev\"/><PROCEDUREPARAMETER NAME=\"r\" TYPE=\"1111\" TYPENAME=\"RECORD\""
				+ " DIRECTION=\"2\" VALUE=\"\"/></OZPROCEDURESET>"));
		assertEquals("lee", rows(dm, "proc", "NAME"));
	}

	@Test
	public void aShadowSetFiltersItsSubjectAndTheStoreRunsItsPreAndPostQueries() throws Exception {
		// The pre-query inserts one log row before the query runs. Each employee joins that single
		// row, so count(step) is 1 and DEPT becomes "sales1" or "dev1". The end query then turns
		// that row's step into "post".
		HCDataModule dm = run(params("") + db("<STARTSQLSTRING>insert into dm_meta_log values ('pre')</STARTSQLSTRING>"
				+ "<ENDSQLSTRING>update dm_meta_log set step = 'post'</ENDSQLSTRING>"
				+ "<OZQUERY NAME=\"emp\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><DATAFIELD NAME=\"DEPT\" TYPE=\"12\"/>"
				+ "select name as NAME, concat(dept, count(step)) as DEPT from dm_meta_emp, dm_meta_log group by id order by dept, id</OZQUERY>")
				+ "<OZSHADOWDATAGROUP NAME=\"shadow\" SUBJECTSET=\"emp\"><OZSHADOWDATASET NAME=\"dev\" CONSUMESUBJECTSETROW=\"true\">"
				+ "<DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>#DEPT# == \"dev1\"</OZSHADOWDATASET><OZSHADOWDATASET NAME=\"sales\""
				+ " CONSUMESUBJECTSETROW=\"true\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>#DEPT# == \"sales1\"</OZSHADOWDATASET></OZSHADOWDATAGROUP>");
		// With CONSUMESUBJECTSETROW, each subject row goes to the shadow set whose condition it
		// meets.
		assertEquals("lee", rows(dm, "dev", "NAME"));
		assertEquals("kim,park", rows(dm, "sales", "NAME"));
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				ResultSet rs = c.createStatement().executeQuery("select group_concat(step) from dm_meta_log")) {
			rs.next();
			// A single "post" shows that the pre-query inserted exactly one row and that the end
			// query ran afterwards.
			assertEquals("post", rs.getString(1));
		}
	}

	@Test
	public void aPreQueryTakesTheStoresCharacterSetAsItsQueriesDo() throws Exception {
		// The store encodes with ISO-8859-1 and decodes with UTF-8. N is 1 only if the pre-query's
		// literal and the query's literal reach the server encoded the same way.
		HCDataModule dm = run(params("") + "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"ISO-8859-1\""
				+ " DECODECHARSET=\"UTF-8\"><STARTSQLSTRING>set @dm_meta_pre = 'caf\u00e9'</STARTSQLSTRING><OZQUERY NAME=\"pre\">"
				+ "<DATAFIELD NAME=\"N\" TYPE=\"4\"/>select @dm_meta_pre = 'caf\u00e9' as N</OZQUERY></OZDBSTORE>");
		assertEquals("1", rows(dm, "pre", "N"));
	}

	/**
	 * The timeout ends the test if binding the shadow set does not return.
	 */
	@Test(timeout = 60000)
	public void aShadowSetThatKeepsItsSubjectRowTakesThatRowOnce() throws Exception {
		HCDataModule dm = run(params("") + db("<OZQUERY NAME=\"emp\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><DATAFIELD NAME=\"DEPT\" TYPE=\"12\"/>"
				+ "select name as NAME, dept as DEPT from dm_meta_emp order by id</OZQUERY>")
				+ "<OZSHADOWDATAGROUP NAME=\"shadow\" SUBJECTSET=\"emp\"><OZSHADOWDATASET NAME=\"first\">"
				+ "<DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>#DEPT# == \"sales\"</OZSHADOWDATASET></OZSHADOWDATAGROUP>");
		// The shadow set does not consume subject rows. Both kim and park match "sales", yet the
		// expected result is "kim" alone.
		assertEquals("kim", rows(dm, "first", "NAME"));
	}

	@Test
	public void aTransactionScriptGoesOnAfterItCommits() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			st.execute("create or replace table dm_meta_tr (name varchar(20))");
		}
		// The module is stored as run stores it, but its transaction script is started by a raw
		// request rather than fetched with getDataModule.
		String name = "m" + (++items) + ".odi";
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"" + name + "\">" + params("")
				+ db("<OZTRANSACTIONSET NAME=\"add\" TYPE=\"0\"><OZTRANSACTIONPARAMETER NAME=\"name\" TYPE=\"12\"/>"
				+ "insert into dm_meta_tr (name) values (#OZARG.name#)</OZTRANSACTIONSET>")
				+ "<OZTRANSACTION NAME=\"tr\"><SCRIPT NAME=\"Execute\" EVENTID=\"6005\">This.ExecuteTransaction('add', {name: 'kim'});"
				+ " This.CommitTransaction(); This.ExecuteTransaction('add', {name: 'lee'}); This.CommitTransaction();</SCRIPT>"
				+ "</OZTRANSACTION></OZDATAMODULE></OZDATAINFO>";
		repository().createItem(new String[] { name }, new String[] { name }, new String[] { "/" }, new boolean[] { false },
				new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		FrameworkRequestTransaction req = new FrameworkRequestTransaction();
		req.setType(1801);
		req.setOdiName("/" + name);
		req.setInputData("");
		req.setParameters(new Parameter[0]);
		OZAPIChannel channel = new OZAPIChannel("127.0.0.1", port, "admin", "admin", false);
		// The channel connects, sends the request as the admin user, waits for the answer and
		// releases the connection, in that order.
		channel.connect();
		channel.setUserInMessage(req);
		channel.sendMessage(req);
		channel.receiveMessage();
		channel.release();
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				ResultSet rs = c.createStatement().executeQuery("select group_concat(name order by name) from dm_meta_tr")) {
			rs.next();
			// Both inserts are present, so the script went on to the second ExecuteTransaction
			// after the first commit.
			assertEquals("kim,lee", rs.getString(1));
		}
	}

	@Test
	public void aSoapStoreSendsItsRequestAndItsSetsReadTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port; the store's ENDPOINT is built from it below.
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/emps", exchange -> {
			String call = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String dept = call.replaceAll("(?s).*<dept>(.*)</dept>.*", "$1");
			StringBuffer answer = new StringBuffer("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><emps>");
			for (String[] emp : new String[][] { { "kim", "sales" }, { "lee", "dev" }, { "park", "sales" } })
				if (emp[1].equals(dept) && "\"getEmps\"".equals(exchange.getRequestHeaders().getFirst("SOAPAction")))
					answer.append("<emp><name>").append(emp[0]).append("</name></emp>");
			byte[] body = answer.append("</emps></soap:Body></soap:Envelope>").toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		try {
			String request = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getEmps>"
					+ "<dept>#OZParam.DEPT#</dept></getEmps></soap:Body></soap:Envelope>";
			// REQUEST holds the Base64 form of the envelope. kim,park can only come back if the
			// store decoded it, put "sales" in place of #OZParam.DEPT# and sent it to the
			// endpoint.
			HCDataModule dm = run(params("DEPT") + "<OZSOAPSTORE NAME=\"soap\" SOAPACTION=\"getEmps\" ENDPOINT=\"http://127.0.0.1:"
					+ service.getAddress().getPort() + "/emps\" REQUEST=\"" + Base64.getEncoder().encodeToString(request.getBytes("UTF-8"))
					+ "\"><OZXMLEXSET NAME=\"emps\" BASEXPATH=\"//emp\"><OZXMLEXFIELD NAME=\"NAME\" TYPE=\"12\" XPATH=\"name\"/>"
					+ "</OZXMLEXSET></OZSOAPSTORE>", new Parameter("DEPT", "sales"));
			assertEquals("kim,park", rows(dm, "emps", "NAME"));
		} finally {
			// Stops the service at once, even if the assertion failed.
			service.stop(0);
		}
	}

	static String dtdField(String name, String path, int nodeType) {
		// DEPTH is the number of path segments. "/company/depts/dept/@code" splits into five
		// parts, counting the empty one before the first slash, which gives 4. The tests pass 0 as
		// the node type for the attribute path and 1 for element paths.
		return "<OZDTDFIELD NAME=\"" + name + "\" TYPE=\"12\" TYPENAME=\"string\" FIELDUNIQUENAME=\"" + path + "\" NODETYPE=\""
				+ nodeType + "\" DEPTH=\"" + (path.split("/").length - 1) + "\"/>";
	}

	@Test
	public void anXmlFormStoreRunsItsMasterAndDetailSetsThroughTheMsiSets() throws Exception {
		// "member" has "dept" as its master set, so its rows are kept per dept row.
		HCDataModule dm = run(params("") + "<OZDTDSTORE NAME=\"form\" XMLURL=\"" + home + "/emp.xml\" DTDPATH=\"\" DESIGNTIMEXMLURL=\"\" DESIGNTIMEDTDPATH=\"\">"
				+ "<OZDTDSET NAME=\"dept\" MASTERSET=\"\">" + dtdField("CODE", "/company/depts/dept/@code", 0)
				+ dtdField("TITLE", "/company/depts/dept/title", 1) + "</OZDTDSET><OZDTDSET NAME=\"member\" MASTERSET=\"dept\">"
				+ dtdField("MEMBER", "/company/depts/dept/member", 1) + "</OZDTDSET></OZDTDSTORE>");
		assertEquals("s:sales,d:dev", rows(dm, "dept", "CODE", "TITLE"));
		// Detail rows are read per master row: index 0 is the first dept, with kim and park, and
		// index 1 is the second, with lee.
		assertEquals("kim,park", rows(dm, "member", 0, "MEMBER"));
		assertEquals("lee", rows(dm, "member", 1, "MEMBER"));
	}

	static oz.dm.meta.xmldtd.XMLDataSet extractForm(String path) throws Exception {
		// A single element entry (nodeType 1) for the given path, extracted from the home's
		// emp.xml.
		oz.dm.meta.xmldtd.NodeEntry entry = new oz.dm.meta.xmldtd.NodeEntry();
		entry.uniqueName = path;
		entry.nodeType = 1;
		oz.dm.util.OZLinkedList entries = new oz.dm.util.OZLinkedList();
		entries.addLast(entry);
		oz.dm.meta.xmldtd.XMLDataSet form = new oz.dm.meta.xmldtd.XMLDataSet();
		form.GetXMLDocument(home + "/emp.xml");
		form.ExtractXMLData(entries);
		return form;
	}

	@Test
	public void anXmlFormSetKeepsItsFieldOrderWhenAnotherRequestExtractsOne() throws Exception {
		// GetFieldOrder is read through the class, not through an instance. The extraction in the
		// other thread must not replace the order that this thread's extraction left.
		extractForm("/company/depts/dept/title");
		Thread other = new Thread(() -> {
			try {
				extractForm("/company/depts/dept/member");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		other.start();
		other.join();
		assertEquals("/company/depts/dept/title", oz.dm.meta.xmldtd.XMLDataSet.GetFieldOrder().get(0));
	}

	@Test
	public void csvXmlAndXmlExSetsReadTheirFiles() throws Exception {
		HCDataModule dm = run(params("") + "<OZFILESTORE NAME=\"files\">"
				+ "<OZCSVSET NAME=\"csv\"><DATAFIELD NAME=\"ID\" TYPE=\"4\"/><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "<OZFILESTATEMENT FILENAME=\"" + home + "/emp.csv\" FIELDDELIMETER=\",\" NULLMARK=\"NULL\" HASDOUBLEQUOTES=\"true\"/></OZCSVSET>"
				+ "<OZXMLSET NAME=\"xml\"><DATAFIELD NAME=\"ID\" TYPE=\"4\"/><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "<OZFILESTATEMENT FILENAME=\"" + home + "/emp.xml\" DATASETNODENAME=\"staff\" RECORDNODENAME=\"emp\"/></OZXMLSET>"
				+ "</OZFILESTORE><OZXMLEXSTORE NAME=\"xpath\" XMLURL=\"" + home + "/emp.xml\" XMLPARSER=\"DOM4J\">"
				+ "<OZXMLEXSET NAME=\"dept\" BASEXPATH=\"/company/depts/dept\"><OZXMLEXFIELD NAME=\"CODE\" TYPE=\"12\" XPATH=\"@code\"/>"
				+ "<OZXMLEXFIELD NAME=\"TITLE\" TYPE=\"12\" XPATH=\"title\"/></OZXMLEXSET></OZXMLEXSTORE>");
		// The NULL mark reads back as null, shown as "null". HASDOUBLEQUOTES keeps a quoted value
		// containing a comma as one name.
		assertEquals("kim,null,park, jr", rows(dm, "csv", "NAME"));
		// The XML set reads the "emp" records under the "staff" node.
		assertEquals("kim,lee", rows(dm, "xml", "NAME"));
		// The XPath store selects each dept and reads its code attribute and its title element.
		assertEquals("s:sales,d:dev", rows(dm, "dept", "CODE", "TITLE"));
	}

	@Test
	public void csvAndXmlResultSetsGoBackToTheirFirstRow() throws Exception {
		CSVResultSet csv = new CSVResultSet("csv");
		csv.setFieldDelimeter(",");
		csv.setHasQuoter(true);
		csv.parse(new BufferedInputStream(new FileInputStream(new File(home, "emp.csv"))));
		new ResourceManager(); // the server's, as it stands before any XML set is read
		XMLResultSet xml = new XMLResultSet("xml");
		xml.setDatasetNodeName("staff");
		xml.setRecordNodeName("emp");
		xml.parse(new BufferedInputStream(new FileInputStream(new File(home, "emp.xml"))));
		xml.setDataFields(new OZField[0]);
		for (ResultSet rs : new ResultSet[] { csv, xml }) {
			// Two rows are read first, so the rewind below has something to undo.
			assertTrue(rs.next() && rs.next());
			// After first(), the next() call must land on "kim" again, the name that the fresh set
			// also starts with.
			assertTrue(rs.first());
			assertTrue(rs.next());
			assertEquals("kim", rs.getString("NAME"));
		}
	}

	/** The designer's request for the node entries of a module's XML form store, as the designer writes it. */
	static class NodeEntriesRequest extends OZCPRequestAbstract {
		/**
		 * Holds the module definition as UTF-8 bytes. It is written with its length in front, so
		 * the daemon knows where it ends.
		 */
		byte[] odi;

		/**
		 * Reads nothing. The answer is read from the socket by ask and then tree.
		 */
		public void read(OZDataInputStream in) {
		}

		public void write(OZDataOutputStream out) throws IOException {
			// Written in this order: the request class name, the environment, the command, the
			// module's length and bytes, the store name "form", and an empty attribute list.
			out.writeString("oz.framework.cp.message.qd.OZQDRequest");
			env.write(out);
			out.writeInt(OZQDConst.GET_XML_NODE_ENTRIES);
			out.writeInt(odi.length);
			out.write(odi);
			out.writeString("form");
			new OZAttributeList().write(out);
		}
	}

	/** The tree that the daemon answers: "path(child,child)", a movable node marked with "*". */
	static String nodeEntries(String store, String file) throws Exception {
		NodeEntriesRequest req = new NodeEntriesRequest();
		// The store has no XML file, only the given DTD or schema path, so the daemon builds the
		// tree from that file alone.
		req.odi = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"form.odi\">" + params("") + "<" + store
				+ " NAME=\"form\" XMLURL=\"\" DTDPATH=\"" + home + "/" + file + "\" DESIGNTIMEXMLURL=\"\" DESIGNTIMEDTDPATH=\"\"/>"
				+ "</OZDATAMODULE></OZDATAINFO>").getBytes("UTF-8");
		// The socket is closed only after tree has read the whole answer from it.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return tree(ask(socket, req));
		}
	}

	/** Sends a designer's request as the admin and reads the head of the answer. */
	static OZDataInputStream ask(Socket socket, OZCPRequestAbstract req) throws Exception {
		OZAPIChannel channel = new OZAPIChannel("127.0.0.1", port, "admin", "admin", false);
		channel.setUserInMessage(req);
		// The request goes out on the test's own socket. The answer is received without closing
		// it, so its body stays readable from `in`.
		channel.sendCommon(req, new OZDataOutputStream(socket.getOutputStream()));
		OZDataInputStream in = new OZDataInputStream(new BufferedInputStream(socket.getInputStream()));
		channel.receiveMessageWithoutCloseSocket(in);
		return in;
	}

	/**
	 * Reads one node record, then its children depth first. Only the second string (the path) and
	 * the boolean after the two ints (the movable mark) are kept; the other values are read to
	 * move past them.
	 */
	static String tree(OZDataInputStream in) throws IOException {
		in.readString();
		String node = in.readString();
		in.readString();
		in.readInt();
		in.readInt();
		node += in.readBoolean() ? "*" : "";
		in.readShort();
		in.readBoolean();
		in.readBoolean();
		int children = in.readInt();
		for (int i = 0; i < children; i++)
			node += (i == 0 ? "(" : ",") + tree(in) + (i == children - 1 ? ")" : "");
		return node;
	}

	@Test
	public void theDesignersRequestReadsTheTreeOfAFormsDtdAndSchemaFromItsRootElement() throws Exception {
		String dept = "/company/depts/dept(/company/depts/dept/@code*,/company/depts/dept/title*,/company/depts/dept/member*)";
		assertEquals("/company(/company/depts(" + dept + "))", nodeEntries("OZDTDSTORE", "form.dtd"));
		// The schema gives the same tree, except that depts and dept are also marked as movable.
		assertEquals("/company(/company/depts*(" + dept.replace("dept(", "dept*(") + "))", nodeEntries("OZXSDSTORE", "form.xsd"));
	}

	/** The designer's column list of a table (GET_TABLE_INFO) of the module's pool store, as the designer writes it. */
	static class ColumnsRequest extends NodeEntriesRequest {
		String table;

		public void write(OZDataOutputStream out) throws IOException {
			// Written in this order: the same head with the table-info command, the module, the
			// store "db", the attribute list, the pool alias, the table asked for, and a final
			// false.
			out.writeString("oz.framework.cp.message.qd.OZQDRequest");
			env.write(out);
			out.writeInt(OZQDConst.GET_TABLE_INFO);
			out.writeInt(odi.length);
			out.write(odi);
			out.writeString("db");
			new OZAttributeList().write(out);
			out.writeString("oztest");
			new OZTableInfo(table, OZTableInfo.TABLE_TYPE).write(out);
			out.writeBoolean(false);
		}
	}

	@Test
	public void theDesignersColumnListHoldsOnlyThePoolDatabasesColumns() throws Exception {
		// information_schema, which every user sees, holds a table of the same name
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			// ENGINES in information_schema has more columns than this table. A column count of 2,
			// named id and name, shows that only the pool database was read.
			st.execute("create or replace table ENGINES (id int, name varchar(20))");
		}
		ColumnsRequest req = new ColumnsRequest();
		req.table = "ENGINES";
		req.odi = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"qd.odi\">" + params("") + db("")
				+ "</OZDATAMODULE></OZDATAINFO>").getBytes("UTF-8");
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// the table's validity, name, type, then its column names
			OZDataInputStream in = ask(socket, req);
			assertTrue(in.readBoolean());
			assertEquals("ENGINES", in.readString());
			// The table type is read to move past it.
			in.readInt();
			assertEquals(2, in.readInt());
			assertEquals("id,name", in.readString() + "," + in.readString());
		}
	}

	@Test
	public void aWrongQueryAMissingFileOrAMissingStoreClassReturnsTheModulesError() throws Exception {
		try {
			run(params("") + db("<OZQUERY NAME=\"bad\"><DATAFIELD NAME=\"N\" TYPE=\"4\"/>select n from dm_meta_nowhere</OZQUERY>"));
			fail("a wrong query was bound");
		} catch (OZCPException e) {
			// A failing query must give the module's error, including the database's message that
			// names the missing table.
			assertTrue(e.getMessage(), e.getMessage().contains("Fail to execute the query.") && e.getMessage().contains("dm_meta_nowhere"));
		}
		try {
			run(params("") + "<OZFILESTORE NAME=\"files\"><OZCSVSET NAME=\"csv\"><DATAFIELD NAME=\"ID\" TYPE=\"4\"/>"
					+ "<OZFILESTATEMENT FILENAME=\"" + home + "/none.csv\" FIELDDELIMETER=\",\"/></OZCSVSET></OZFILESTORE>");
			fail("a missing file was bound");
		} catch (OZCPException e) {
			// A CSV file that does not exist must give the file error, not a generic failure.
			assertTrue(e.getMessage(), e.getMessage().contains("Can't find this file."));
		}
		try {
			run(params("") + "<OZMSISTORE NAME=\"msi\" CLASSNAME=\"oz.dm.meta.NoSuchStore\" ARGUMENT=\"\"><OZMSISET NAME=\"set\">"
					+ "<DATAFIELD NAME=\"ID\" TYPE=\"4\"/></OZMSISET></OZMSISTORE>");
			fail("a store of a missing class was bound");
		} catch (OZCPException e) {
			// The expected text is the class name directly followed by the message, with no space
			// between them.
			assertTrue(e.getMessage(), e.getMessage().contains("oz.dm.meta.NoSuchStoreCan't find this class."));
		}
	}
}
