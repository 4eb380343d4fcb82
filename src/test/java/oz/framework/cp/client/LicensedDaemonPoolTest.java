package oz.framework.cp.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolStatus;
import oz.framework.log.OZLogManager;
import oz.server.BareDaemon;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.TcpServer;
import oz.system2.LicenseChecker;
import oz.xml.ConfigurationLoader;
import oz.xml.ParserFactory;

/**
 * The connection-pool requests through their client API against the licensed daemon, which keeps
 * the pools of conf/db.properties (the bare one keeps none). The test begins behind the licence
 * check: it brings the daemon's resources up as OZServer.initializeResources does once the check
 * has passed, with the licence state that a passed check sets, and serves them as startServer does.
 */
public class LicensedDaemonPoolTest {

	@Test
	public void poolsOnMariaDBAreListedAddedAndRemovedThroughTheDaemon() throws Exception {
		File home = Files.createTempDirectory("ozlicensed").toFile();
		File conf = new File(home, "conf");
		conf.mkdir();
		for (File shipped : new File("../conf").listFiles())
			Files.copy(shipped.toPath(), new File(conf, shipped.getName()).toPath());
		int port = BareDaemon.freePort();
		try (FileWriter main = new FileWriter(new File(conf, "ozserver.properties"), true)) {
			main.write("\npath.oz.server.home=" + home.getPath() + "\nserver.portnumber=" + port + "\n");
		}
		System.setProperty("path.main.configuration.file", new File(conf, "ozserver.properties").getPath());
		PathProperties paths = new PathProperties(null, null);
		new OZLogManager(paths.getLogConfigureFileName());
		ParserFactory.setProperties(ConfigurationLoader.loadFile(paths.getXMLConfigureFileName()));
		// what a passed check of the licence sets
		LicenseChecker.licenseValid = true;
		ResourceManager.setLicenseType(0, "");
		ResourceManager resources = new ResourceManager();
		resources.initialize();
		resources.loadingFramework();
		final TcpServer server = new TcpServer(resources);
		Thread serving = new Thread(new Runnable() {
			public void run() {
				server.start2();
			}
		});
		serving.setDaemon(true);
		serving.start();
		Thread.sleep(1000);

		OZFrameworkConnectionPoolAPI pools = new OZFrameworkConnectionPoolAPI("127.0.0.1", port, "admin", "admin", false);
		assertEquals("oztest", pools.getPoolInfoList()[0].getAlias());

		ConnectionPoolInfo copy = pools.getPoolInfo("oztest");
		copy.setAlias("oztest2");
		pools.addPool(copy);
		ConnectionPoolStatus[] status = pools.getPoolStatusList();
		assertEquals(2, status.length);
		// each pool connected to MariaDB once as it was made
		for (ConnectionPoolStatus pool : status)
			assertEquals(pool.getErrorMessage(), ConnectionPoolStatus.OK, pool.getStatus());
		assertEquals("oztest2", pools.getPoolInfo("oztest2").getAlias());

		pools.removePool("oztest2");
		assertEquals(1, pools.getPoolInfoList().length);
	}
}
