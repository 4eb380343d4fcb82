/*
 * Row actions that pass columns as OZDACData arrays instead of separate name and value arrays.
 * updateRow takes the condition data before the new data. Each action also receives a parameter
 * Hashtable, and commit returns a String.
 */
package oz.uds;

import java.util.Hashtable;

import oz.framework.dac.OZDACData;

public interface OZUDSDataActionRefEx extends OZUserDataStore
{
	
	public String insertRow(String name, OZDACData[] data, String dataFormat, Hashtable parameters) throws OZUserDataStoreException;
	public String deleteRow(String name, OZDACData[] data, String dataFormat, Hashtable parameters) throws OZUserDataStoreException;
	public String updateRow(String name, OZDACData[] condition, OZDACData[] data, String dataFormat, Hashtable parameters) throws OZUserDataStoreException;
	
	
	public String commit() throws OZUserDataStoreException;
	public void rollback() throws OZUserDataStoreException;
}
