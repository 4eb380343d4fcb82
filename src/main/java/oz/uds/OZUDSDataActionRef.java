/*
 * Data store with String-returning row actions. Insert and delete take column names and values,
 * and update also takes condition names and values. Each action receives a parameter Hashtable as
 * well. commit returns a String and rollback returns nothing.
 */
package oz.uds;

import java.util.Hashtable;

public interface OZUDSDataActionRef extends OZUserDataStore
{
	
	public String insertRow(String name, String[] columnNames, Object[] values, String dataFormat, Hashtable parameters) throws OZUserDataStoreException;
	
	public String deleteRow(String name, String[] columnNames, Object[] values, String dataFormat, Hashtable parameters) throws OZUserDataStoreException;
	
	public String updateRow(String name, String[] columnNames, Object[] values, String[] conditionNames, Object[] conditionValues, String dataFormat, Hashtable parameters) throws OZUserDataStoreException;
	
	
	public String commit() throws OZUserDataStoreException;
	public void rollback() throws OZUserDataStoreException;
}
