/*
 * Runs a separate server JVM against a temporary home folder and checks data-module and
 * query-designer requests end to end. startDaemon builds that folder once for the class: it copies
 * the shipped configuration, adds a file database vendor and pool, turns on TraceFile as the
 * user-defined logger and starts the server on a free port. Each module test goes through run,
 * which stores an ODI in the repository through store, retrying until the server answers, and then
 * fetches the module. rows flattens a set's values into one string for comparison. The procedure
 * tests skip the module API: Designer sends a hand-built ProcedureRequest and the test reads the
 * body of the answer field by field.
 */
package oz.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralreto.log4oz.OZLog;

import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZAPIChannel;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.db.OZConnection;
import oz.udl.OZUDSLogTarget;
import oz.udl.OZUserDefinedLogException;
import oz.udl.OZUserDefinedLogTarget;
import oz.udl.OZUserDefinedLogger;
import oz.uds.OZUserDataStore;
import oz.uds.OZUserDataStoreException;
import oz.uds.rs.CSVResultSet;
import oz.util.OZAttributeList;

/**
 * The data-module request against the daemon as the README starts it (OZServer -DoBareStandAlone
 * PORT, in its own folder): the ODI in the daemon's repository, its user data store run by the
 * server, the rows streamed to the client and read from its module.
 */
public class DataModuleRequestTest {

	/** A user data store over CSV files: the set's command names the file. */
	public static class CsvStore implements OZUserDataStore {
		/**
		 * Nothing to prepare, since each getResultSet call opens its own file.
		 */
		public void init() {
		}

		/**
		 * The command text, trimmed, is the file path; with field types on, the second CSV line
		 * gives the types (VARCHAR,INTEGER in the test), and "-" marks a null, so the row "pear,-"
		 * gives a null QTY.
		 */
		public ResultSet getResultSet(String file) throws OZUserDataStoreException {
			try {
				Properties props = new Properties();
				props.setProperty(CSVResultSet.KEY_HAS_FIELDTYPE, "true");
				props.setProperty(CSVResultSet.KEY_NULLMARK, "-");
				return new CSVResultSet(new FileInputStream(file.trim()), props);
			} catch (Exception e) {
				// Any failure, such as a missing file, surfaces as the store exception with only
				// its message kept.
				throw new OZUserDataStoreException(e.getMessage());
			}
		}

		public void freeResultSet(ResultSet rs) {
		}

		public void close() {
		}
	}

	/** A user-defined logger, as ozudl.properties names it: each user data store command, with its state, a line of udl.txt. */
	public static class TraceFile implements OZUserDefinedLogger {
		public void init(OZConnection connection, OZLog log) {
		}

		public void traceLog(OZUserDefinedLogTarget target, OZConnection connection, OZLog log) throws OZUserDefinedLogException {
			// Only user data store targets are written; any other target is ignored without error.
			if (target instanceof OZUDSLogTarget)
				try {
					OZUDSLogTarget uds = (OZUDSLogTarget) target;
					// A relative path, so the file lands in the daemon's working folder, home;
					// appending keeps one line per command across the run, for example "select
					// /tmp/.../fruit.csv true".
					Files.write(new File("udl.txt").toPath(), (uds.getCRUDFlagName() + " " + uds.getExecuteCommand() + " " + uds.getCommandState() + "\n")
							.getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				} catch (IOException e) {
					// A write failure is handed back to the server as the logger's own exception.
					throw new OZUserDefinedLogException(e.getMessage());
				}
		}

		public String getOZDBAlias() {
			return "";
		}
	}

	/**
	 * The daemon's working folder and config root, shared by every test, which writes data files
	 * there and reads udl.txt from it.
	 */
	static File home;
	static Process daemon;
	static int port;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = Files.createTempDirectory("dmrequest").toFile();
		// the shipped conf/ as the daemon's config/, and its pools (alias oztest) in its working folder
		new File(home, "config").mkdir();
		// The ../conf path is resolved against the test's working directory.
		for (File shipped : new File("../conf").listFiles())
			Files.copy(shipped.toPath(), new File(home, "config/" + shipped.getName()).toPath());
		Files.copy(new File("../conf/db.properties").toPath(), new File(home, "db.properties").toPath());
		// a vendor that names no handler, served by the general one: HSQLDB files, pool "hs"
		File vendors = new File(home, "config/dbconfig.xml");
		// Splices a vendor in just before the closing DRIVERS tag; {dbname} in the URL is filled
		// from the dbname item, and user and password go in as connection properties.
		Files.write(vendors.toPath(), new String(Files.readAllBytes(vendors.toPath()), "UTF-8").replace("</DRIVERS>", "<VENDOR NAME=\"HSQL\">"
				+ "<DRIVER><JAVA>org.hsqldb.jdbc.JDBCDriver</JAVA></DRIVER><URL><JAVA>jdbc:hsqldb:file:{dbname}</JAVA></URL><ITEMS><ITEM KEY=\"dbname\"/>"
				+ "<ITEM KEY=\"user\" USE_PROPERTY=\"true\"/><ITEM KEY=\"password\" USE_PROPERTY=\"true\"/></ITEMS></VENDOR></DRIVERS>").getBytes("UTF-8"));
		// The leading newline keeps the first key off the copied file's last line; hs.dbname is
		// the same file that the in-out procedure test opens directly.
		Files.write(new File(home, "db.properties").toPath(), ("\nhs.vendor=HSQL\nhs.dbname=" + home + "/hs/db\nhs.user=SA\nhs.password=\nhs.maxconns=1\nhs.initconns=0\nhs.timeout=5\n")
				.getBytes("UTF-8"), StandardOpenOption.APPEND);
		// The daemon can load TraceFile because it runs with the test's class path.
		Files.write(new File(home, "config/ozudl.properties").toPath(),
				("OZ_USER_DEFINED_LOG.Active=true\nOZ_USER_DEFINED_LOG.Class=" + TraceFile.class.getName() + "\n").getBytes());
		// Port 0 lets the OS pick a free port; the socket is closed so the daemon can bind it.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// Same Java home, class path and library path as the test; the working directory is home,
		// so relative names such as udl.txt and parts.txt resolve there, and stdout and stderr
		// both go to daemon.log.
		daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=" + home, "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"),
				"oz.server.OZServer", "-DoBareStandAlone", String.valueOf(port)).directory(home)
				.redirectErrorStream(true).redirectOutput(new File(home, "daemon.log")).start();
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.destroy();
	}

	/**
	 * The first call may come before the daemon listens, so any exception, from connecting or from
	 * createItem, leads to another try after 200 ms, up to 300 tries (about a minute). After that
	 * it returns without error and the later request fails instead.
	 */
	static void store(String name, String odi) throws Exception {
		OZFrameworkRepositoryExAPI repository = null;
		for (int i = 0; i < 300 && repository == null; i++) {
			try {
				repository = new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false);
				repository.createItem(new String[] { name }, new String[] { name }, new String[] { "/" }, new boolean[] { false },
						new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
			} catch (Exception notYet) {
				// Clearing the client keeps the loop going even when the connection worked but the
				// item could not be created.
				repository = null;
				Thread.sleep(200);
			}
		}
	}

	/** Stores a module of the given stores and runs it through the data-module request. */
	static HCDataModule run(String name, String stores) throws Exception {
		// A module holds the parameter store with its OZParam set, followed by the caller's
		// stores.
		store(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"" + name + "\">"
				+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
				+ stores + "</OZDATAMODULE></OZDATAINFO>");
		return new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDataModule(name, "/", null, false, false, 1, 17);
	}

	/**
	 * Reads the first data set of the named set. Fields of a row are joined by commas and each row
	 * ends with ';', so two rows of one field give "bolt;nut;".
	 */
	static String rows(HCDataModule dm, String set, String... fields) throws Exception {
		HCAbstractDataSet rows = dm.getSetList(set).GetDataSet(0);
		String values = "";
		while (rows.next())
			for (int i = 0; i < fields.length; i++)
				values += rows.getField(fields[i]).getString() + (i < fields.length - 1 ? "," : ";");
		return values;
	}

	@Test
	public void aUserDataStoreSetIsStreamedToTheClient() throws Exception {
		File csv = new File(home, "fruit.csv");
		// Header line, then type line, then two rows; "-" is the null mark set in CsvStore.
		Files.write(csv.toPath(), "NAME,QTY\nVARCHAR,INTEGER\napple,5\npear,-\n".getBytes("UTF-8"));
		File parts = new File(home, "parts.txt");
		// CRLF lines: "A;B" and "1;2" make the first part, "PART", "bolt" and "nut" the second, so
		// only bolt and nut come back.
		Files.write(parts.toPath(), "A;B\r\n1;2\r\nPART\r\nbolt\r\nnut\r\n".getBytes("UTF-8"));
		HCDataModule dm = run("fruit.odi", "<OZUDSTORE NAME=\"CSV\" CLASSNAME=\"" + CsvStore.class.getName() + "\">"
				+ "<OZUDSET NAME=\"Fruit\">" + csv.getPath()
				+ "<DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><DATAFIELD NAME=\"QTY\" TYPE=\"4\"/>"
				+ "</OZUDSET></OZUDSTORE>"
				// a store class that ships with the server: the second part of a file of two parts, in its root folder
				+ "<OZUDSTORE NAME=\"MULTI\" CLASSNAME=\"oz.uds.impl.MultiFile\"><OZUDSET NAME=\"Parts\">" + parts.getName() + "@2"
				+ "<DATAFIELD NAME=\"PART\" TYPE=\"12\"/></OZUDSET></OZUDSTORE>");
		HCAbstractDataSet set = dm.getSetList("Fruit").GetDataSet(0);
		assertTrue(set.next());
		assertEquals("apple", set.getField("NAME").getString());
		assertEquals(5, set.getField("QTY").getInt());
		assertTrue(set.next());
		assertTrue(set.getField("QTY").isNull());
		assertFalse(set.next());
		assertEquals("bolt;nut;", rows(dm, "Parts", "PART"));
		// One line per executed command, in the order of the sets: the CSV set by its full path,
		// then the part file by name and part number.
		assertEquals("select " + csv.getPath() + " true\nselect parts.txt@2 true\n",
				new String(Files.readAllBytes(new File(home, "udl.txt").toPath()), "UTF-8"));
	}

	@Test
	public void aStoreWhoseClassIsMissingGivesTheClientTheBindError() throws Exception {
		try {
			// The class name is unknown to the server, so binding the module fails and the request
			// raises OZCPException on the client.
			run("missing.odi", "<OZUDSTORE NAME=\"UDS\" CLASSNAME=\"no.such.Store\"><OZUDSET NAME=\"S\">x"
					+ "<DATAFIELD NAME=\"A\" TYPE=\"12\"/></OZUDSET></OZUDSTORE>");
			fail("a module whose store class is missing was bound");
		} catch (OZCPException expected) {
			// The server's text follows the class name with no space between them.
			assertTrue(expected.getMessage(), expected.getMessage().contains("no.such.StoreCan't find this class"));
		}
	}

	@Test
	public void aSapSetCallsItsFunctionWithItsParameters() throws Exception {
		// The store's data is read from this file under the daemon's home: a tab-separated header,
		// then three rows, two of them in plant P1.
		File sap = new File(home, "conf/sap");
		sap.mkdirs();
		Files.write(new File(sap, "Z_STOCK.txt").toPath(), "PLANT\tMATERIAL\tQTY\nP1\tbolt\t40\nP2\tnut\t7\nP1\tgear\t3\n".getBytes("UTF-8"));
		HCDataModule dm = run("stock.odi", "<OZSAPSTORE NAME=\"SAP\" CLIENTNAME=\"100\" HOSTNAME=\"sap\" USERNAME=\"u\" PASSWORD=\"p\""
				+ " LANGUAGE=\"EN\" SYSTEMNUMBER=\"00\" SID=\"S01\" FLIST=\"Z_STOCK\" USEALIAS=\"false\">"
				+ "<OZSAPSET NAME=\"Stock\" FUNCTIONNAME=\"Z_STOCK\" FTYPENAME=\"TABLE\" MAPPING_KEY=\"STOCK\""
				+ " INPUTPARAMETERNAME=\"PLANT\" INPUTPARAMETERVALUE=\"P1\">"
				+ "<DATAFIELD NAME=\"MATERIAL\" TYPE=\"12\"/><DATAFIELD NAME=\"QTY\" TYPE=\"12\"/></OZSAPSET></OZSAPSTORE>");
		// With PLANT=P1 as input, the row "P2 nut 7" is left out, leaving bolt and gear in file
		// order.
		assertEquals("bolt,40;gear,3;", rows(dm, "Stock", "MATERIAL", "QTY"));
	}

	@Test
	public void aClearQuestSetBuildsItsQueryFromItsFieldsFilterAndSort() throws Exception {
		// The database is a test resource on the class path, passed to the store by its file path.
		File db = new File(getClass().getResource("/com/bravoria/clearquest/cqjni/defects.txt").toURI());
		HCDataModule dm = run("defects.odi", "<OZCQSTORE NAME=\"CQ\" SCHEMA=\"SAMPL\" DATABASE=\"" + db.getPath()
				+ "\" USERNAME=\"admin\" PASSWORD=\"\"><OZCQSET NAME=\"Defects\" TYPE=\"Dynamic\">Defect"
				+ "<DATAFIELD NAME=\"id\" TYPE=\"4\"/><DATAFIELD NAME=\"headline\" TYPE=\"12\"/>"
				+ "<CQFILTER NAME=\"1\" TYPE=\"CONDITION\"><CQFILTER NAME=\"state\" TYPE=\"FIELD\" OPERATOR=\"1\" VALUE=\"Open\"/></CQFILTER>"
				+ "<ORDERBY NAME=\"submitted\" SORT=\"DESC\"/></OZCQSET></OZCQSTORE>");
		// Only Open defects are kept, ordered by submitted from newest, which gives ids 4, 3 and
		// 2.
		assertEquals("4,No icon;3,Crash on start;2,Slow query;", rows(dm, "Defects", "id", "headline"));
	}

	/**
	 * A module with one database store through the oztest pool; the HSQL test swaps the alias for
	 * hs.
	 */
	static final String DESIGNER_ODI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"qd\">"
			+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
			+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\"/></OZDATAMODULE></OZDATAINFO>";

	/** The query designer's request for the procedures of a store (GET_PROCEDURE_INFO, or by its type GET_PROCEDURE_OUTPUT), as the designer writes it. */
	static class ProcedureRequest extends OZCPRequestAbstract {
		final byte[] odi;
		final String store, pattern;
		/**
		 * The default type is the procedure-info request; the tests set 2037 for the output
		 * request.
		 */
		int type = 2022;
		String owner = "";
		OZAttributeList values = new OZAttributeList();

		ProcedureRequest(String odi, String store, String pattern) throws Exception {
			// The class name is the first string that write sends.
			setClassName("oz.framework.cp.message.qd.OZQDRequest");
			this.odi = odi.getBytes("UTF-8");
			this.store = store;
			this.pattern = pattern;
		}

		/**
		 * Fields go out in a fixed order: class name, environment, type, ODI length and bytes,
		 * store, pattern, and for 2037 also the owner and the parameter values.
		 */
		public void write(OZDataOutputStream out) throws IOException {
			out.writeString(getClassName());
			env.write(out);
			out.writeInt(type);
			out.writeInt(odi.length);
			out.write(odi);
			out.writeString(store);
			out.writeString(pattern);
			if (type == 2037) {
				// GET_PROCEDURE_OUTPUT: an owner, then the parameter values
				out.writeString(owner);
				values.write(out);
			}
		}

		/**
		 * Nothing is read here; Designer.ask hands the caller the raw stream instead.
		 */
		public void read(OZDataInputStream in) {
		}
	}

	/** A client that keeps the socket open to read what follows the response's head. */
	static class Designer extends OZAPIChannel {
		Designer() throws OZCPException {
			super("127.0.0.1", port, "admin", "admin", false);
		}

		/**
		 * connect, then the user, then send; receiveMessageWithoutCloseSocket reads only the head
		 * of the response and leaves the socket open, so the returned stream sits at the start of
		 * the body.
		 */
		OZDataInputStream ask(OZCPRequestAbstract request) throws Exception {
			connect();
			setUserInMessage(request);
			sendMessage(request);
			OZDataInputStream in = new OZDataInputStream(sock.getInputStream());
			receiveMessageWithoutCloseSocket(in);
			return in;
		}
	}

	@Test
	public void theMariadbHandlerGivesTheDesignerAProceduresParameters() throws Exception {
		// Needs a MariaDB server on local port 3306 with database oztest and user oz.
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			// The drop lets the plain CREATE below succeed on a rerun; the other two use CREATE OR
			// REPLACE instead.
			st.execute("DROP PROCEDURE IF EXISTS dmbase_stock");
			st.execute("CREATE PROCEDURE dmbase_stock(IN plant VARCHAR(10), OUT total INT, INOUT unit INT) SELECT COUNT(*) INTO total FROM DUAL");
			// the mysql database has a procedure of this name too
			st.execute("CREATE OR REPLACE PROCEDURE AddGeometryColumn() SELECT 1 AS n");
			st.execute("CREATE OR REPLACE PROCEDURE dmbase_price(IN price DECIMAL(6,2)) SELECT price AS p");
		}
		// The pattern is a prefix that matches dmbase_stock but not dmbase_price, so one procedure
		// comes back.
		OZDataInputStream in = new Designer().ask(new ProcedureRequest(DESIGNER_ODI, "db", "dmbase_sto"));
		assertEquals(1, in.readInt());
		// the procedure: its name, type, return type, then each parameter's name, type, type name, direction
		assertEquals("oztest.dmbase_stock", in.readString());
		assertEquals(1, in.readInt());
		// The return type is read past without a check.
		in.readInt();
		assertEquals(3, in.readInt());
		// the query orders the procedures, not their parameters
		java.util.Set params = new java.util.TreeSet();
		for (int i = 0; i < 3; i++)
			params.add(in.readString() + "|" + in.readInt() + "|" + in.readString() + "|" + in.readInt());
		// 12 and 4 are the java.sql.Types codes of VARCHAR and INTEGER; directions 1, 2 and 3
		// follow IN, OUT and INOUT.
		assertEquals("[plant|12|varchar|1, total|4|int|2, unit|4|int|3]", params.toString());

		// the output of a procedure named with its database (GET_PROCEDURE_OUTPUT): the call runs and gives a result set
		ProcedureRequest output = new ProcedureRequest(DESIGNER_ODI, "db", "oztest.AddGeometryColumn");
		output.type = 2037;
		in = new Designer().ask(output);
		assertEquals(1, in.readInt());
		assertEquals("oztest.AddGeometryColumn", in.readString());
		assertEquals(1, in.readInt());
		in.readInt();
		// AddGeometryColumn has no parameters, so the one entry is RETURN_VALUE.
		assertEquals(1, in.readInt());
		assertEquals("RETURN_VALUE", in.readString());

		// a decimal parameter given a fraction: the call runs and gives a result set
		output = new ProcedureRequest(DESIGNER_ODI, "db", "oztest.dmbase_price");
		output.type = 2037;
		output.values.put("price", "1.5");
		in = new Designer().ask(output);
		assertEquals(1, in.readInt());
		assertEquals("oztest.dmbase_price", in.readString());
		assertEquals(1, in.readInt());
		in.readInt();
		// Two entries: the price parameter, then RETURN_VALUE.
		assertEquals(2, in.readInt());
		// 3 is java.sql.Types.DECIMAL, with direction 1 for IN.
		assertEquals("price|3|decimal|1", in.readString() + "|" + in.readInt() + "|" + in.readString() + "|" + in.readInt());
		assertEquals("RETURN_VALUE", in.readString());
	}

	@Test
	public void theGeneralHandlerCallsAProcedureWithItsInOutParameter() throws Exception {
		// Opens the same file database that pool hs points at.
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + home + "/hs/db", "SA", "");
				Statement st = c.createStatement()) {
			st.execute("CREATE PROCEDURE TWICE(INOUT N DECIMAL(6,2)) READS SQL DATA DYNAMIC RESULT SETS 1"
					+ " BEGIN ATOMIC DECLARE R CURSOR WITH RETURN FOR SELECT N * 2 AS M FROM (VALUES(0)); OPEN R; END");
			// SHUTDOWN closes the database and releases its file, so the daemon's pool can open it
			// afterwards.
			st.execute("SHUTDOWN");
		}
		// GET_PROCEDURE_OUTPUT as the factory hands it on: the schema, then the qualified name
		ProcedureRequest output = new ProcedureRequest(DESIGNER_ODI.replace("oztest", "hs"), "db", "PUBLIC");
		output.type = 2037;
		output.owner = "PUBLIC.TWICE";
		output.values.put("N", "1.5");
		OZDataInputStream in = new Designer().ask(output);
		assertEquals(1, in.readInt());
		assertEquals("PUBLIC.TWICE", in.readString());
		assertEquals(1, in.readInt());
		in.readInt();
		assertEquals(2, in.readInt());
		// Direction 3 is the INOUT parameter; the type name is spelled as the driver gives it.
		assertEquals("N|3|DECIMAL|3", in.readString() + "|" + in.readInt() + "|" + in.readString() + "|" + in.readInt());
		assertEquals("RETURN_VALUE", in.readString());
	}
}
