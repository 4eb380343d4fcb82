/*
 * Runs four user data stores directly in the test JVM, with no daemon: a file store with a type
 * line, MultiFile, a URL store against the JDK's HttpServer, and the UnionSort and DymQuery JDBC
 * samples. Test subclasses override the protected hooks the stores read: root folder, type line,
 * URL, encoding flag, JDBC driver and JDBC URL. Each store is used the way a data module uses it,
 * through init, getResultSet with the command, reads by column name, then freeResultSet or close.
 * The JDBC tests need the oztest database and the oz user on a local MariaDB. table() resets their
 * rows before each of them.
 */
package oz.uds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import oz.uds.impl.DymQuery;
import oz.uds.impl.MultiFile;
import oz.uds.impl.UnionSort;
import oz.uds.string.FileBasedUDS;
import oz.uds.string.URLBasedUDS;

/**
 * User data stores as a data module runs them: init, getResultSet with the set's command, the
 * rows read by column name, freeResultSet and close.
 */
public class UserDataStoreTest {

	/**
	 * Shared by table() and both JDBC subclasses, so the rows the tests write are the rows the
	 * stores read.
	 */
	static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/oztest?user=oz&password=oz";

	/** The sample stores log to udslog.txt in the working folder. */
	@AfterClass
	public static void dropTheLog() {
		// The sample stores write this log into the working folder, so it is removed once the
		// class ends.
		new File("udslog.txt").delete();
	}

	static File dir(String name) throws Exception {
		// Relative to the working folder. mkdirs leaves an existing folder as it is, and
		// Files.write overwrites the test files on each run.
		File dir = new File("target/uds-test/" + name);
		dir.mkdirs();
		return dir;
	}

	/** A string data store over the files of one folder, with a type line under the names. */
	public static class TypedFileStore extends FileBasedUDS {
		/**
		 * Static, because the store is built with no arguments; it must be set before the store
		 * reads it.
		 */
		static String root;
		protected boolean haveType() { return true; }
		protected String getFileRoot() { return root; }
	}

	@Test
	public void fileStoreReadsTypedRowsAndKeepsEmptyCells() throws Exception {
		File dir = dir("file");
		Files.write(new File(dir, "items.txt").toPath(),
				"ID\tNAME\tPRICE\r\nINTEGER\tVARCHAR\tDOUBLE\r\n1\tapple\t1.5\r\n2\t\t20\r\n".getBytes("UTF8"));
		TypedFileStore.root = dir.getPath() + File.separator;
		OZUserDataStore store = new TypedFileStore();
		store.init();
		ResultSet rs = store.getResultSet("items.txt");
		// The type line's INTEGER and DOUBLE show up as the matching java.sql.Types codes in the
		// metadata.
		assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
		assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(3));
		assertTrue(rs.next());
		assertEquals(1, rs.getInt("ID"));
		assertEquals("apple", rs.getString("NAME"));
		assertEquals(1.5, rs.getDouble("PRICE"), 0);
		assertTrue(rs.next());
		// An empty cell reads as an empty string, not null.
		assertEquals("", rs.getString("NAME"));
		// The text 20 in a DOUBLE column still reads back as the int 20.
		assertEquals(20, rs.getInt("PRICE"));
		assertFalse(rs.next());
		store.freeResultSet(rs);
		store.close();

		try {
			// A path that climbs out of the root must be refused with OZUserDataStoreException.
			store.getResultSet("../outside.txt");
			fail("a file outside the store's folder was read");
		} catch (OZUserDataStoreException expected) {
		}
	}

	@Test
	public void multiFileReadsTheFirstOrTheFollowingPartOfAFile() throws Exception {
		File file = new File(dir("multi"), "two.txt");
		// Encoded as EUC-KR. The test expects two parts: A;B with one row 1;2, then C with the
		// rows x and y.
		Files.write(file.toPath(), "A;B\r\n1;2\r\nC\r\nx\r\ny\r\n".getBytes("EUC-KR"));
		MultiFile store = new MultiFile();
		// The @1 suffix picks the first part and @2 the second; each part has its own header, so B
		// and C are column names.
		ResultSet first = store.getResultSet(file.getPath() + "@1");
		assertTrue(first.next());
		assertEquals("2", first.getString("B"));
		assertFalse(first.next());
		ResultSet second = store.getResultSet(file.getPath() + "@2");
		assertTrue(second.next());
		assertEquals("x", second.getString("C"));
		assertTrue(second.next());
		assertEquals("y", second.getString("C"));
		assertFalse(second.next());
	}

	@Test
	public void urlStoreReadsTheAnswerOfAUrl() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the request's query back in the QUERY column after a CODE of 7, so the test sees
		// what the store sent.
		server.createContext("/data", exchange -> {
			byte[] body = ("CODE\tQUERY\n7\t" + exchange.getRequestURI().getQuery() + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data?";
			URLBasedUDS store = new URLBasedUDS() {
				protected String getURLString() { return url; }
			};
			// The URL ends with a question mark, and the command comes back as the query, so QUERY
			// reads id=7.
			ResultSet rs = store.getResultSet("id=7");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt("CODE"));
			assertEquals("id=7", rs.getString("QUERY"));
			assertFalse(rs.next());

			URLBasedUDS encoding = new URLBasedUDS() {
				protected String getURLString() { return url; }
				protected boolean isUrlEncoding() { return true; }
			};
			// URI.getQuery returns decoded text, so with encoding on, the echo must still equal
			// the original text, equals signs and ampersand included.
			rs = encoding.getResultSet("id=7&expr=a=b");
			assertTrue(rs.next());
			assertEquals("id=7&expr=a=b", rs.getString("QUERY"));
		} finally {
			server.stop(0);
		}
	}

	/** The sample JDBC stores, pointed at this machine's MariaDB by their own JDBC settings. */
	public static class LocalUnionSort extends UnionSort {
		protected String getjdbcName() { return "org.mariadb.jdbc.Driver"; }
		protected String getjdbcURL() { return MARIADB; }
	}

	public static class LocalDymQuery extends DymQuery {
		protected String getjdbcName() { return "org.mariadb.jdbc.Driver"; }
		protected String getjdbcURL() { return MARIADB; }
	}

	static void table() throws Exception {
		try (Connection c = DriverManager.getConnection(MARIADB); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE IF NOT EXISTS uds_fruit (name VARCHAR(20), qty INT)");
			// CREATE IF NOT EXISTS keeps an existing table, so the DELETE makes each run start
			// from exactly the three rows below.
			s.execute("DELETE FROM uds_fruit");
			// The NULL qty of fig checks how a missing value comes out.
			s.execute("INSERT INTO uds_fruit VALUES ('pear', 3), ('apple', 5), ('fig', NULL)");
		}
	}

	@Test
	public void unionSortOrdersTheRowsByTheFirstColumn() throws Exception {
		table();
		OZUserDataStore store = new LocalUnionSort();
		store.init();
		ResultSet rs = store.getResultSet("SELECT name, qty FROM uds_fruit");
		String names = "";
		while (rs.next())
			names += rs.getString("name") + "=" + rs.getString("qty") + " ";
		// Rows are sorted by name, not by insertion order (pear, apple, fig). getString returns
		// null for fig's qty, which string concatenation prints as null.
		assertEquals("apple=5 fig=null pear=3 ", names);

		rs = store.getResultSet("SELECT name, qty FROM uds_fruit UNION ALL SELECT NULL, 7");
		names = "";
		while (rs.next())
			names += rs.getString("name") + "=" + rs.getString("qty") + " ";
		assertEquals("a row without a first column comes last", "apple=5 fig=null pear=3 null=7 ", names);
		store.close();
	}

	@Test
	public void dymQueryTurnsEachColumnIntoARow() throws Exception {
		table();
		OZUserDataStore store = new LocalDymQuery();
		store.init();
		// One source row with two columns gives two output rows, one for each column, each
		// carrying ROWIDX, COLUMN and VALUE.
		ResultSet rs = store.getResultSet("SELECT name, qty FROM uds_fruit WHERE name = 'pear'");
		assertTrue(rs.next());
		assertEquals("1", rs.getString("ROWIDX"));
		assertEquals("name", rs.getString("COLUMN"));
		assertEquals("pear", rs.getString("VALUE"));
		assertTrue(rs.next());
		assertEquals("qty", rs.getString("COLUMN"));
		assertEquals(3, rs.getInt("VALUE"));
		assertFalse(rs.next());
		store.close();

		try {
			// Calls init again after close. The failed query on the missing table must surface as
			// OZUserDataStoreException.
			store.init();
			store.getResultSet("SELECT nothing FROM no_such_table");
			fail("a query on a missing table ran");
		} catch (OZUserDataStoreException expected) {
		}
	}
}
