package oz.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The connection pool of the shipped configuration (conf/db.properties, conf/dbconfig.xml) on the
 * MariaDB that .ci/run starts: it serves a connection by its alias and reports it checked out
 * until it is freed.
 */
public class PoolManagerTest {

	@Test
	public void thePoolOnMariaDBServesAndTakesBackAConnection() throws Exception {
		PoolManager pools = (PoolManager) PoolManager.getInstance("../conf/db.properties",
				OZDBConfigManager.getInstance("../conf/dbconfig.xml").getVendors());
		assertNotNull(pools.getPoolInfo("oztest"));

		OZConnection connection = pools.getConnectionByAlias("oztest");
		Statement st = connection.getConnection().createStatement();
		ResultSet rs = st.executeQuery("select 1");
		rs.next();
		assertEquals(1, rs.getInt(1));
		st.close();
		assertEquals(1, pools.getPoolStatusList()[0].getCheckedOutConnectionCount());

		pools.freeConnectionByAlias("oztest", connection);
		assertEquals(0, pools.getPoolStatusList()[0].getCheckedOutConnectionCount());
		pools.release();
	}

	@Test
	public void aRequestsConnectionManagerServesAgainAfterItsOnlyConnectionIsFreed() throws Exception {
		PoolManager pools = (PoolManager) PoolManager.getInstance("../conf/db.properties",
				OZDBConfigManager.getInstance("../conf/dbconfig.xml").getVendors());
		PooledConnectionManager manager = new PooledConnectionManager(pools);
		manager.freeConnectionByAlias("oztest", manager.getConnectionByAlias("oztest"));
		assertNotNull(manager.getConnectionByAlias("oztest").getConnection());
		assertEquals(1, pools.getPoolStatusList()[0].getCheckedOutConnectionCount());
		manager.releaseAll();
		assertEquals(0, pools.getPoolStatusList()[0].getCheckedOutConnectionCount());
		pools.release();
	}
}
