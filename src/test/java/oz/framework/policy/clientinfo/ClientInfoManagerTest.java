package oz.framework.policy.clientinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The client-info check of clientlist.xml: a listed client passes only with every item of a group
 * marked checkAll, and an unlisted client is refused.
 */
public class ClientInfoManagerTest {

	@Test
	public void aClientPassesOnlyWithTheItemsItsListAsks() throws Exception {
		ClientInfoManager clients = ClientInfoManager.getInstance(
				new File(getClass().getResource("clientlist.xml").toURI()).getPath());
		assertTrue(clients.checkClient("00-11-22-33-44-55%OZ%66-77-88-99-AA-BB", "127.0.0.5", ""));
		assertFalse(clients.checkClient("00-11-22-33-44-55", "127.0.0.5", ""));
		assertFalse(clients.checkClient("CC-CC-CC-CC-CC-CC", "127.0.0.9", ""));
	}

	@Test
	public void aListedHddSerialWithTheLettersOAndZPasses() throws Exception {
		ClientInfoManager clients = ClientInfoManager.getInstance(
				new File(getClass().getResource("clientlist.xml").toURI()).getPath());
		assertTrue(clients.checkClient("", "", "S3Z0NO12345"));
	}
}
