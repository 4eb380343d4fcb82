/*
 * Starts a bare daemon whose config/ozudr.properties maps the alias upper to the Upper class. The
 * test stores a small report through the repository API, then sends a SET_RESOURCES_SYNC request
 * naming the alias and the item over a raw OZAPIChannel. Finally it fetches the item again and
 * looks for the changes Upper made. The report is an OZR header followed by XML with one resource
 * in language ko whose description carries the kind label.
 */
package oz.udr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.log4oz.OZLog;

import oz.server.BareDaemon;
import oz.framework.cp.client.OZAPIChannel;
import oz.framework.cp.client.OZFrameworkRepositoryExAPI;
import oz.framework.cp.message.FrameworkRequestRepositoryCM;
import oz.framework.cp.message.FrameworkResponseRepository;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.db.OZConnection;

/**
 * A user defined resource as the daemon runs it: the config folder's ozudr.properties names the
 * class, and the repository's resource-sync request hands it the resources of a report item and
 * checks the item in again with what it gives back.
 */
public class UserDefinedResourceTest {

	/** Upper-cases each value, adds the kind that its description names, and adds a language. */
	public static class Upper implements IOZUserDefinedResource {
		/**
		 * Changes the Resource objects of udri in place and returns that same udri. Only the first
		 * value and first language are read. For the test's resource, {"hello"} with kind label
		 * becomes {"HELLO", "label"}, and {"ko"} becomes {"ko", "en"}.
		 */
		public OZUDRResult syncResource(OZConnection ozConnection, OZLog ozLog, OZUDRInfo udri) {
			Resource[] resources = udri.getResource();
			for (int i = 0; i < resources.length; i++) {
				resources[i].setValue(new String[] { resources[i].getValue()[0].toUpperCase(),
						(String) resources[i].getDescHash().get("kind") });
			}
			udri.setLanguage(new String[] { udri.getLanguage()[0], "en" });
			return new OZUDRResult(true, udri);
		}
	}

	private static BareDaemon daemon;
	private static int port;
	private static File home;

	@BeforeClass
	public static void startDaemon() throws Exception {
		home = Files.createTempDirectory("ozudr").toFile();
		new File(home, "config").mkdir();
		Files.write(new File(home, "config/ozudr.properties").toPath(), ("upper.class=" + Upper.class.getName() + "\n").getBytes());
		daemon = new BareDaemon(home);
		port = daemon.port;
	}

	@AfterClass
	public static void stopDaemon() {
		daemon.stop();
	}

	@Test
	public void theResourceSyncRunsTheConfiguredClassAndChecksTheItemInAgain() throws Exception {
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// The header must come before the XML body, as in a report file.
		new OZCommonFileHeader("OZR").WriteHeader(report);
		report.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZREPORT><OZRESOURCES LANG=\"ko\">"
				+ "<OZRESOURCE FIELDNAME=\"title\" VALUE=\"hello\" DESCRIPTION=\"&quot;kind&quot;:&quot;label&quot;\"/>"
				+ "</OZRESOURCES></OZREPORT>").getBytes("UTF-8"));
		OZFrameworkRepositoryExAPI api = new OZFrameworkRepositoryExAPI("127.0.0.1", port, "admin", "admin", false);
		// Single-slot arrays for one item; createItem and getItemsUnCondition fill in its code and
		// message.
		int[] codes = new int[1];
		String[] msgs = new String[1];
		api.createItem(new String[] { "greet.ozr" }, new String[] { "greet" }, new String[] { "/" }, new boolean[] { false },
				new InputStream[] { new ByteArrayInputStream(report.toByteArray()) }, "first", codes, msgs);

		FrameworkRequestRepositoryCM sync = new FrameworkRequestRepositoryCM();
		sync.setType(OZFrameworkConst.SET_RESOURCES_SYNC);
		sync.setResourcesSyncAlias("upper");
		sync.setResourcesSyncItemIDs(new String[] { "/greet.ozr" });
		sync.setResourcesSyncComments("synced");
		OZAPIChannel channel = new OZAPIChannel("127.0.0.1", port, "admin", "admin", false);
		channel.connect();
		// The request carries the admin user of the channel, as the daemon requires for repository
		// requests.
		channel.setUserInMessage(sync);
		channel.sendMessage(sync);
		FrameworkResponseRepository answer = (FrameworkResponseRepository) channel.receiveMessage();
		channel.release();
		// One empty message for the one item, together with response code 1, shows that the sync
		// and the check-in both went through.
		assertArrayEquals(new String[] { "" }, answer.getResourcesSyncErrorMsg());
		assertEquals(1, answer.getResourcesSyncResponseCode());

		InputStream item = api.getItemsUnCondition(new String[] { "/greet.ozr" }, new boolean[] { false },
				new boolean[] { false }, codes, msgs)[0];
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = item.read()) >= 0;)
			got.write(b);
		String text = new String(got.toByteArray(), "UTF-8");
		// Both the language and the value attribute must now hold their second entry after the
		// first, joined the way the saved file joins them.
		assertTrue(text, text.contains("LANG=\"ko#%$oz*&amp;^en\"") && text.contains("VALUE=\"HELLO#%$oz*&amp;^label\""));
	}
}
