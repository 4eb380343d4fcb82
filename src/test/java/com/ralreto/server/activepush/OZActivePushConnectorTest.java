package com.ralreto.server.activepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

/**
 * The active push connector hosted in Jetty at /activepush, as web.xml maps it: a client adds a
 * service that names its worker class, opens the service loop and receives what the worker pushes.
 * Both cases are the one client of 127.0.0.1: the case that closes its loop runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OZActivePushConnectorTest {

	/** Pushes one greeting, with what it was given and whether it has the client's session. */
	public static class GreetingWorker implements OZActivePushWorker {
		private String key;
		private Hashtable param;
		private boolean pushed;

		public void setServiceKey(String key) { this.key = key; }
		public String getServiceKey() { return key; }
		public void setServiceParam(Hashtable h) { param = h; }
		public boolean acceptsServiceKey(String s) { return s.equals(key); }
		public boolean newDataAvailable() { return !pushed; }
		public void destroy() { }

		public String doOneTimeService(OZActivePushConnector connector, HttpSession session) {
			pushed = true;
			return "hello " + param.get("who") + (session != null ? " in session" : "");
		}
	}

	/** A class that is not a worker: a service must not make one. */
	public static class NotAWorker {
		static boolean made;

		public NotAWorker() { made = true; }
	}

	private static Server jetty;
	private static String url;

	@BeforeClass
	public static void startJetty() throws Exception {
		jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(OZActivePushConnector.class, "/activepush");
		jetty.setHandler(context);
		jetty.start();
		url = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/activepush";
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		jetty.stop();
	}

	private static HttpURLConnection post(byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setReadTimeout(10000);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		return c;
	}

	/** Adds a service of the worker class under the key, with the parameter who when it is given. */
	static void addService(Class worker, String key, String who) throws Exception {
		ByteArrayOutputStream add = new ByteArrayOutputStream();
		OZDataOutputStream out = new OZDataOutputStream(add);
		out.writeByte(OZActivePushConsts.OZAP_ADD_NEW_SERVICE);
		OZAttributeList attrs = new OZAttributeList();
		attrs.put(OZActivePushConsts.OZAP_CLASS_NAME, worker.getName());
		attrs.put(OZActivePushConsts.OZAP_SERVICE_KEY, key);
		if (who != null) attrs.put("who", who);
		attrs.write(out);
		out.flush();
		assertEquals(200, post(add.toByteArray()).getResponseCode());
	}

	@Test
	public void theWorkerNamedByTheServiceParametersPushesItsData() throws Exception {
		addService(GreetingWorker.class, "greeting", "tester");

		HttpURLConnection loop = post(new byte[] { OZActivePushConsts.OZAP_OPEN_SERVICE_LOOP });
		OZDataInputStream in = new OZDataInputStream(loop.getInputStream());
		assertEquals(OZActivePushConsts.OZAP_DATA_START, in.readByte());
		assertEquals("greeting", in.readString());
		assertEquals("hello tester in session", in.readString());
		loop.disconnect();
	}

	@Test
	public void aClosedServiceLoopEndsItsRequest() throws Exception {
		addService(GreetingWorker.class, "closing", null);

		HttpURLConnection loop = post(new byte[] { OZActivePushConsts.OZAP_OPEN_SERVICE_LOOP });
		OZDataInputStream in = new OZDataInputStream(loop.getInputStream());
		assertEquals(OZActivePushConsts.OZAP_DATA_START, in.readByte());
		assertEquals("closing", in.readString());
		in.readString();
		assertEquals(200, post(new byte[] { OZActivePushConsts.OZAP_CLOSE_SERVICE_LOOP }).getResponseCode());
		assertEquals(-1, in.read()); // the loop's request ends
	}

	@Test
	public void aServiceNamingAClassThatIsNotAWorkerIsRefused() throws Exception {
		addService(NotAWorker.class, "other", null);

		HttpURLConnection loop = post(new byte[] { OZActivePushConsts.OZAP_OPEN_SERVICE_LOOP });
		OZDataInputStream in = new OZDataInputStream(loop.getInputStream());
		assertEquals(OZActivePushConsts.OZAP_SERVER_ERROR, in.readByte());
		assertFalse(NotAWorker.made);
		loop.disconnect();
	}
}
