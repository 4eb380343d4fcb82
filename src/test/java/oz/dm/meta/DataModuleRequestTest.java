package oz.dm.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;

/**
 * Data modules (ODI) run by the data-module request against the daemon as the README starts it
 * (OZServer -DoBareStandAlone PORT, in its own folder, with the shipped conf/ as its config/), on
 * the shared MariaDB (pool alias oztest) and on the data files of the test resources.
 */
public class DataModuleRequestTest {

	private static Process daemon;
	private static int port;
	private static File home;
	private static int items;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = Files.createTempDirectory("ozdm").toFile();
		File config = new File(home, "config");
		config.mkdir();
		for (File shipped : new File("../conf").listFiles())
			Files.copy(shipped.toPath(), new File(config, shipped.getName()).toPath());
		// the bare daemon's connections by alias read db.properties in its working folder
		Files.copy(new File("../conf/db.properties").toPath(), new File(home, "db.properties").toPath());
		for (File data : new File("../src/test/resources/oz/dm/meta").listFiles())
			Files.copy(data.toPath(), new File(home, data.getName()).toPath());
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			st.execute("create or replace table dm_meta_emp (id int, name varchar(20), dept varchar(10))");
			st.execute("insert into dm_meta_emp values (1, 'kim', 'sales'), (2, 'lee', 'dev'), (3, 'park', 'sales')");
		}
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		daemon = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.io.tmpdir=" + home, "-cp", System.getProperty("java.class.path"), "oz.server.OZServer",
				"-DoBareStandAlone", String.valueOf(port)).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "daemon.log")).start();
		for (int i = 0; i < 600; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		fail("the daemon did not listen on " + port);
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.destroy();
	}

	static OZFrameworkRepositoryExAPI repository() throws Exception {
		return new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false);
	}

	/** Stores the module in the daemon's repository and runs it through the data-module request. */
	static HCDataModule run(String body, Parameter... params) throws Exception {
		String name = "m" + (++items) + ".odi";
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"" + name + "\">" + body + "</OZDATAMODULE></OZDATAINFO>";
		repository().createItem(new String[] { name }, new String[] { name }, new String[] { "/" }, new boolean[] { false },
				new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
		return new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false).getDataModule(name, "/", params, true, false, 1, 17);
	}

	static String params(String names) {
		StringBuffer fields = new StringBuffer();
		for (String n : names.split(","))
			if (n.length() > 0) fields.append("<PARAMFIELD NAME=\"" + n + "\" TYPE=\"12\"/>");
		return "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\">" + fields + "</OZPARAMETERSET></OZPARAMETERSTORE>";
	}

	static String db(String sets) {
		return "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\">" + sets + "</OZDBSTORE>";
	}

	static String rows(HCDataModule dm, String set, String field) throws Exception {
		ResultSet rs = dm.getSetList(set).GetDataSet(0).getResultSet();
		StringBuffer values = new StringBuffer();
		while (rs.next())
			values.append(values.length() == 0 ? "" : ",").append(rs.getString(field));
		return values.toString();
	}

	@Test
	public void aDbQueryBindsTheModulesParameters() throws Exception {
		HCDataModule dm = run(params("DEPT") + db("<OZQUERY NAME=\"emp\" PREPARED=\"true\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
				+ "select name as NAME from dm_meta_emp where dept = #OZParam.DEPT# order by id</OZQUERY>"),
				new Parameter("DEPT", "sales"));
		assertEquals("kim,park", rows(dm, "emp", "NAME"));
	}
}
