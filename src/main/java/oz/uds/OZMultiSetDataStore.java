/*
 * Container of OZMSIResultSet objects, initialised by name. It lists sets, looks them up by index
 * or set name, adds them, and removes by index returning an OZMSIResultSet.
 */
package oz.uds;

public interface OZMultiSetDataStore
{
	public void init(String name) throws OZUserDataStoreException;
	
	
	public OZMSIResultSet[] getResultSetList();
	public OZMSIResultSet getResultSet(int index);
	public OZMSIResultSet getResultSet(String setName);

	public void addResultSet(OZMSIResultSet aResultSet);
	public OZMSIResultSet removeResultSet(int index);
}
