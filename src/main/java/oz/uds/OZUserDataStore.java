/*
 * Base data store contract: init, fetch a JDBC ResultSet by name, free a result set, and close.
 */
package oz.uds;

import java.sql.ResultSet;

public interface OZUserDataStore
{
	public void init() throws OZUserDataStoreException;

	public ResultSet getResultSet(String name) throws OZUserDataStoreException;

	public void freeResultSet(ResultSet rs);

	public void close();
}
