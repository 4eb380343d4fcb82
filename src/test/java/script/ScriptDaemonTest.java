/*
 * Runs against a live daemon and a MariaDB table: startDaemon seeds script_emp and only then
 * starts a BareDaemon, and stopDaemon stops it once all tests are done. check sends one
 * script-check message over a fresh admin channel and returns the server's answer, which the first
 * test reads for success and for the error's position. run uploads a generated data module to the
 * repository root and fetches it with an ID parameter. The second test then reads the rows that a
 * calculated field and a scripted query selected.
 */
package script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oz.server.BareDaemon;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZAPIChannel;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.cp.message.FrameworkRequestScriptCM;
import oz.framework.cp.message.FrameworkResponseScript;
import script.client.ScriptCodec;

/**
 * Scripts as the daemon runs them (OZServer -DoBareStandAlone PORT, in its own folder, with the
 * shipped conf/ as its config/): the script request's check, and a data module's queries
 * bound through a calculated field and built by a script.
 */
public class ScriptDaemonTest {

	/**
	 * Shared by all tests: started once in startDaemon and stopped once in stopDaemon.
	 */
	private static BareDaemon daemon;
	private static int port;
	private static File home;

	@BeforeClass
	public static void startDaemon() throws Exception {
		// The table is made with create or replace before the daemon starts, so every run begins
		// from the same two rows, ids 1 and 3, which the data-module test selects by id.
		home = BareDaemon.homeWithConf("ozscript");
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			st.execute("create or replace table script_emp (id int, name varchar(20))");
			st.execute("insert into script_emp values (1, 'kim'), (3, 'lee')");
		}
		daemon = new BareDaemon(home);
		// Every channel and API call in the tests connects to this port.
		port = daemon.port;
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.stop();
	}

	/** Sends a script check (1201: a component's script with the others; 1202: a field's script). */
	private static FrameworkResponseScript check(int type, String script) throws Exception {
		// The component named here is the one the server reports back as the error's component.
		// The field list and the other component's script are context, so that #Orders.price# in a
		// field script and ::g, declared global by the Init Script, both resolve.
		FrameworkRequestScriptCM msg = new FrameworkRequestScriptCM();
		msg.setType(type);
		msg.setCompName("label");
		msg.setScriptCode(ScriptCodec.encode(script));
		msg.setDBFieldList(new String[] { "Orders.price" });
		msg.setCompNames(new String[] { "Init Script" });
		msg.setScriptCodes(new String[] { "global int g;" });
		OZAPIChannel api = new OZAPIChannel("127.0.0.1", port, "admin", "admin", false);
		// Each check opens its own connection and releases it even when the send or the receive
		// throws.
		try {
			api.connect();
			api.setUserInMessage(msg);
			api.sendMessage(msg);
			return (FrameworkResponseScript) api.receiveMessage();
		} finally {
			api.release();
		}
	}

	@Test
	public void theScriptRequestChecksScriptsAndReturnsTheErrorsPosition() throws Exception {
		assertTrue(check(1201, "::g = 1; int i = ::g + 1;\nif (i > 1) msgBox(\"big\");").getSuccess());
		assertTrue(check(1202, "setFieldData(#Orders.price# * 2);").getSuccess());
		FrameworkResponseScript res = check(1201, "int i = 1;\ni = ;");
		assertFalse(res.getSuccess());
		assertEquals(2, res.get_error_beginLine());
		// the position of the last good token, the message's that of the bad one
		assertEquals(3, res.get_error_beginColumn());
		assertEquals("label", res.get_error_compname());
		assertTrue(res.get_error_msg(), res.get_error_msg().contains("Encountered \";\" at line 2, column 5."));
		// This script parses, yet as a field script (1202) it is expected to fail because it never
		// calls setFieldData.
		assertFalse(check(1202, "int i = 1;").getSuccess());
	}

	private static HCDataModule run(String name, String calc, String id) throws Exception {
		// The scripted query's '<' is written as &lt; because the script sits inside XML text. The
		// emp query binds the calculated field NEXT, while the scripted query builds its SQL at
		// run time from ID and a loop that leaves id at 3.
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"" + name + "\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"><PARAMFIELD NAME=\"ID\" TYPE=\"4\"/>"
				+ "<CALCULATEFIELD NAME=\"NEXT\" TYPE=\"8\">" + calc + "</CALCULATEFIELD></OZPARAMETERSET></OZPARAMETERSTORE>"
				+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\"><OZQUERY NAME=\"emp\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "select name as NAME from script_emp where id = #OZParam.NEXT#</OZQUERY><OZQUERY NAME=\"scripted\" SCRIPT=\"true\">"
				+ "<DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>int id = 0; while (id &lt; 3) id = id + 1;\nsetQueryString(\"select name as NAME"
				+ " from script_emp where id in (\" + getparam(\"ID\") + \", \" + (string) id + \") order by id desc\");</OZQUERY>"
				+ "</OZDBSTORE></OZDATAMODULE></OZDATAINFO>";
		// Stores the module under its own name in the root folder, so getDataModule below can load
		// it by that name and path.
		new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false).createItem(new String[] { name }, new String[] { name },
				new String[] { "/" }, new boolean[] { false }, new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "",
				new int[1], new String[1]);
		return new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDataModule(name, "/",
				new Parameter[] { new Parameter("ID", id) }, true, false, 1, 17);
	}

	@Test
	public void queriesBindACalculatedFieldAndAScriptsQuery() throws Exception {
		// With ID 1 the formula gives (1 + 1) * 2 - 1 = 3, so emp selects the row with id 3, which
		// is lee.
		HCDataModule dm = run("calc.odi", "(OZParam.ID + 1) * 2 - OZParam.ID", "1");
		ResultSet rs = dm.getSetList("emp").GetDataSet(0).getResultSet();
		assertTrue(rs.next());
		assertEquals("lee", rs.getString("NAME"));
		// The scripted query becomes "select name as NAME from script_emp where id in (1, 3) order
		// by id desc", which gives lee and then kim.
		rs = dm.getSetList("scripted").GetDataSet(0).getResultSet();
		assertTrue(rs.next() && rs.getString("NAME").equals("lee") && rs.next() && rs.getString("NAME").equals("kim"));
		// a field that starts with '!' is a script
		rs = run("script.odi", "!!(#OZParam.ID# + 1) * 2 - #OZParam.ID#", "1").getSetList("emp").GetDataSet(0).getResultSet();
		assertTrue(rs.next());
		assertEquals("lee", rs.getString("NAME"));
		// A formula that ends in an operator must make getDataModule throw an OZCPException that
		// names the script error, instead of binding.
		try {
			run("bad.odi", "OZParam.ID *", "1");
			fail("a calculated field with a syntax error was bound");
		} catch (OZCPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Srcipt Error"));
		}
	}
}
