package oz.dm.meta;

import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;

/**
 * Gets and returns pooled database connections by connection key or by pool alias, with an optional
 * connection type.
 */
public interface DBConnectionManager
{
	OZConnection getConnection(String key, String password) throws Exception;
	OZConnection getConnectionByAlias(String poolName) throws Exception;
	OZConnection getConnectionByAlias(String poolName, String type) throws Exception;
	void freeConnection(String key, OZConnection freedCon);
	void freeConnectionByAlias(String poolName, OZConnection freedCon);
	public ConnectionPoolInfo getConnectionPoolInfo();
}
