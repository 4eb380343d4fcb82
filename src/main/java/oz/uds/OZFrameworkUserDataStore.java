/*
 * Extends the user data store with row writes. insertRow and deleteRow take column names with
 * values. updateRow also takes condition names and values. Each returns an int, and commit and
 * rollback finish the writes.
 */
package oz.uds;

public interface OZFrameworkUserDataStore extends OZUserDataStore {
	
	public int insertRow(String name, String[] columnNames, Object[] values, String dataFormat) throws OZUserDataStoreException;
	
	public int deleteRow(String name, String[] columnNames, Object[] values, String dataFormat) throws OZUserDataStoreException;
	
	public int updateRow(String name, String[] columnNames, Object[] values, String[] conditionNames, Object[] conditionValues, String dataFormat) throws OZUserDataStoreException;
	
	public void commit() throws OZUserDataStoreException;
	public void rollback() throws OZUserDataStoreException;
}
