/*
 * Starts a bare daemon whose uslmngr.properties turns on USL 3.0 and names MaskServer and
 * MaskClient as the default pair. The test then fetches a data module through OZFrameworkAPI and
 * checks that its parameter comes back. Both sides wrap their streams in MaskedIn and MaskedOut,
 * which XOR each byte with MASK. XOR with the same value twice gives back the byte, so what one
 * side masks the other unmasks: 0x41 ^ 0x5A = 0x1B, and 0x1B ^ 0x5A = 0x41. The daemon is
 * destroyed after the class.
 */
package oz.usl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataModule;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

/**
 * The user security logic (USL, version 3.0) as the protocol handler plugs it: the daemon's
 * uslmngr.properties names the server and client classes, the client asks for them, and every
 * request and answer then goes through their secure streams (here a byte mask on both sides).
 */
public class UserSecurityLogicTest {

	/**
	 * Any value works as long as both sides use the same one.
	 */
	static final int MASK = 0x5A;

	static class MaskedIn extends FilterInputStream {
		MaskedIn(InputStream in) {
			super(in);
		}

		public int read() throws IOException {
			int b = super.read();
			// -1 is passed through unchanged so end of stream stays end of stream. Masked, it
			// would become a byte value.
			return b < 0 ? b : b ^ MASK;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			// Only the n bytes just read, starting at off, are unmasked. When n is -1 the loop
			// does not run.
			int n = super.read(b, off, len);
			for (int i = 0; i < n; i++)
				b[off + i] ^= MASK;
			return n;
		}
	}

	static class MaskedOut extends FilterOutputStream {
		MaskedOut(OutputStream out) {
			super(out);
		}

		/**
		 * FilterOutputStream's array writes go through write(int) one byte at a time, so every
		 * byte is masked here.
		 */
		public void write(int b) throws IOException {
			out.write(b ^ MASK);
		}
	}

	public static class MaskServer extends OZUSLServer {
		public void initialize() {
		}

		public InputStream createSecureInputStream(DataInputStream in) {
			return new MaskedIn(in);
		}

		public OutputStream createSecureOutputStream(DataOutputStream out) {
			return new MaskedOut(out);
		}
	}

	public static class MaskClient extends OZUSLClient {
		/**
		 * The client rewraps the masked streams as OZ data streams so the protocol code can keep
		 * using them; params is not read.
		 */
		public OZDataInputStream createSecureInputStream(OZDataInputStream in, OZAttributeList params) {
			return new OZDataInputStream(new MaskedIn(in));
		}

		public OZDataOutputStream createSecureOutputStream(OZDataOutputStream out, OZAttributeList params) {
			return new OZDataOutputStream(new MaskedOut(out));
		}

		public void destory() {
		}
	}

	static File home;
	static Process daemon;
	static int port;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = Files.createTempDirectory("uslhook").toFile();
		new File(home, "config").mkdir();
		Files.write(new File(home, "config/uslmngr.properties").toPath(), ("UseUserSecurityLogicVer30=true\n"
				+ "OZDefault_SERVER=" + MaskServer.class.getName() + "\nOZDefault_CLIENT=" + MaskClient.class.getName() + "\n").getBytes());
		// Takes a free port and releases it for the daemon.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// Unlike BareDaemon, this start does not wait for the port; the test polls it before the
		// first request.
		daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=" + home, "-cp",
				System.getProperty("java.class.path"), "oz.server.OZServer", "-DoBareStandAlone", String.valueOf(port))
				.directory(home).redirectErrorStream(true).redirectOutput(new File(home, "daemon.log")).start();
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.destroy();
	}

	@Test
	public void requestsAndAnswersGoThroughTheSecureStreams() throws Exception {
		String odi = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATAINFO><OZDATAMODULE NAME=\"p\"><OZPARAMETERSTORE NAME=\"PARAMSTORE\">"
				+ "<OZPARAMETERSET NAME=\"OZParam\"><PARAMFIELD NAME=\"CITY\" TYPE=\"12\"/></OZPARAMETERSET></OZPARAMETERSTORE></OZDATAMODULE></OZDATAINFO>";
		// with USL on, the repository takes no plain item requests: the module goes into its folder
		new File(home, "repository_oztmp").mkdir();
		Files.write(new File(home, "repository_oztmp/p.odi").toPath(), odi.getBytes("UTF-8"));
		// Waits up to about 30 seconds. If the port never opens, the loop just ends and the
		// getDataModule call fails.
		for (int i = 0; i < 300; i++) {
			try {
				new java.net.Socket("127.0.0.1", port).close();
				break;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		// The module is asked for with CITY set to Seoul, and the parameter set must return that
		// value through the masked streams.
		HCDataModule dm = new OZFrameworkAPI("127.0.0.1", port, "admin", "admin", false, true).getDataModule("p.odi", "/",
				new oz.dm.Parameter[] { new oz.dm.Parameter("CITY", "Seoul") }, false, false, 1, 17);
		HCAbstractDataSet params = dm.getSetList("OZParam").GetDataSet(0);
		assertTrue(params.next());
		assertEquals("Seoul", params.getField("CITY").getString());
		// The daemon's merged output must not contain that message.
		assertFalse(new String(Files.readAllBytes(new File(home, "daemon.log").toPath())).contains("plugging user security logic"));
	}
}
