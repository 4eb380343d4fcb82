package oz.framework.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import oz.framework.cp.client.OZFrameworkMainServiceAPI;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;

/**
 * OZServlet's own request handling behind its licence check (see WebServiceHost): a framework
 * request, and a data module of the repository served by the web services (SOAPHandler's ODI
 * service) as SOAP, XML, CSV and JSON, on the shared MariaDB.
 */
public class WebServicesTest {

	private static Process host;
	private static int httpPort;
	private static int daemonPort;

	private static int freePort() throws IOException {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		return port;
	}

	@BeforeClass
	public static void startHost() throws Exception {
		File home = Files.createTempDirectory("ozws").toFile();
		new File(home, "config").mkdir();
		for (File conf : new File("../conf").listFiles())
			Files.copy(conf.toPath(), new File(home, "config/" + conf.getName()).toPath());
		Files.copy(new File("../conf/db.properties").toPath(), new File(home, "db.properties").toPath());
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/oztest", "oz", "oz");
				Statement st = c.createStatement()) {
			st.execute("create or replace table fw_ws (id int, name varchar(20))");
			st.execute("insert into fw_ws values (1, 'kim'), (2, 'lee')");
		}
		daemonPort = freePort();
		httpPort = freePort();
		host = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), WebServiceHost.class.getName(), String.valueOf(daemonPort),
				String.valueOf(httpPort)).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "host.log")).start();
		for (int i = 0; i < 600; i++) {
			try {
				new Socket("127.0.0.1", httpPort).close();
				String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"ws.odi\">"
						+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
						+ "<OZDBSTORE NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"oztest\" ENCODECHARSET=\"\" DECODECHARSET=\"\">"
						+ "<OZQUERY NAME=\"names\">"
						+ "<DATAFIELD NAME=\"ID\" TYPE=\"4\"/><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/>"
						+ "select id as ID, name as NAME from fw_ws order by id</OZQUERY></OZDBSTORE></OZDATAMODULE></OZDATAINFO>";
				new OZFrameworkRepositoryExAPI("127.0.0.1", daemonPort, "admin", "admin", false).createItem(
						new String[] { "ws.odi" }, new String[] { "ws.odi" }, new String[] { "/" }, new boolean[] { false },
						new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		fail("the web services did not listen on " + httpPort);
	}

	@AfterClass
	public static void stopHost() {
		host.destroy();
	}

	private static String post(String query, String contentType, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/server/ODIService?user_id=tester" + query)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", contentType);
		c.setRequestProperty("Cookie", "visit=1");
		if (contentType.startsWith("text/xml"))
			c.setRequestProperty("SOAPAction", "requestDataModule");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static String dataService(String format) throws Exception {
		return dataService(format, "/ws.odi");
	}

	private static String dataService(String format, String odi) throws Exception {
		return post("&ozds.enable=true&ozds.format=" + format + "&ozds.odifullpath=" + odi, "application/x-www-form-urlencoded",
				"submit=1");
	}

	@Test
	public void theServletAnswersAFrameworkRequest() throws Exception {
		assertTrue(new OZFrameworkMainServiceAPI("http://127.0.0.1:" + httpPort + "/server", "admin", "admin", false)
				.getHandlerCount() >= 0);
	}

	@Test
	public void aDataModuleIsServedAsSoapXmlCsvAndJson() throws Exception {
		String soap = post("", "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
				+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><requestDataModule><OZDATA>"
				+ "<ODINAME>ws.odi</ODINAME><CATEGORY>/</CATEGORY><FETCHUNIT>PER_DATAMODULE</FETCHUNIT><OZPARAMS/></OZDATA>"
				+ "</requestDataModule></soapenv:Body></soapenv:Envelope>");
		assertTrue(soap, soap.indexOf("responseDataModule>") > 0 && soap.replaceAll("\\s", "").indexOf("<COL>2</COL><COL>lee</COL>") > 0);
		String xml = dataService("XML");
		assertTrue(xml, xml.indexOf("<NAME TYPE=\"VARCHAR\">lee</NAME>") > 0);
		assertTrue(dataService("CSV").trim().replace("\r", "").equals("1,kim\n2,lee"));
		String json = dataService("JSON");
		assertTrue(json, json.indexOf("{\"ID\":2,\"NAME\":\"lee\"}") > 0);
		String got = new String(new URL("http://127.0.0.1:" + httpPort
				+ "/server/ODIService?user_id=tester&ozds.enable=true&ozds.format=CSV&ozds.odifullpath=/ws.odi").openStream().readAllBytes(), "UTF-8");
		assertEquals("1,kim\n2,lee", got.trim().replace("\r", ""));
	}

	@Test
	public void anHttpStoreSendsTheCallersCookieOnlyToThisServersOwnHost() throws Exception {
		final Map<String, String> cookies = new HashMap<String, String>();
		HttpServer source = HttpServer.create(new InetSocketAddress(0), 0);
		source.createContext("/names.csv", exchange -> {
			cookies.put(exchange.getRequestURI().getQuery(), exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body = "NAME\nkim\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		source.start();
		try {
			StringBuffer sets = new StringBuffer();
			for (String host : new String[] { "127.0.0.1", "localhost" })
				sets.append("<OZCSVSET NAME=\"" + host.charAt(0) + "\"><DATAFIELD NAME=\"NAME\" TYPE=\"12\"/><OZHTTPSTATEMENT URL=\"http://"
						+ host + ":" + source.getAddress().getPort() + "/names.csv?" + host + "\" FIELDDELIMETER=\",\"/></OZCSVSET>");
			String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"http.odi\">"
					+ "<OZPARAMETERSTORE NAME=\"PARAMSTORE\"><OZPARAMETERSET NAME=\"OZParam\"/></OZPARAMETERSTORE>"
					+ "<OZHTTPSTORE NAME=\"web\">" + sets + "</OZHTTPSTORE></OZDATAMODULE></OZDATAINFO>";
			new OZFrameworkRepositoryExAPI("127.0.0.1", daemonPort, "admin", "admin", false).createItem(
					new String[] { "http.odi" }, new String[] { "http.odi" }, new String[] { "/" }, new boolean[] { false },
					new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")) }, "", new int[1], new String[1]);
			String xml = dataService("XML", "/http.odi");
			assertTrue(xml, xml.indexOf(">kim<") > 0);
			assertEquals("visit=1", cookies.get("127.0.0.1"));
			assertTrue(cookies.containsKey("localhost"));
			assertEquals(null, cookies.get("localhost"));
		} finally {
			source.stop(0);
		}
	}
}
