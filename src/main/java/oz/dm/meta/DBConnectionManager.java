package oz.dm.meta;

import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;

/**
 * Gets and returns pooled database connections by metadata file or by pool alias, with an optional
 * connection type.
 */
public interface DBConnectionManager
{
	OZConnection getConnection(String dsMetaFile, String type) throws Exception;
	OZConnection getConnectionByAlias(String poolName) throws Exception;
	OZConnection getConnectionByAlias(String poolName, String type) throws Exception;
	void freeConnection(String poolName, OZConnection freedCon);
	void freeConnectionByAlias(String poolName, OZConnection freedCon);
	public ConnectionPoolInfo getConnectionPoolInfo();
}
