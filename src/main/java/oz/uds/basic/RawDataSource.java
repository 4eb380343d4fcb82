package oz.uds.basic;

import oz.uds.OZUserDataStoreException;

/**
 * A data store that hands out the raw data of a command, from which a helper builds result sets.
 */
public interface RawDataSource {

	/**
	 * cmd is the data store's command text; the implementation decides the type of the object
	 * returned.
	 */
	public Object getRawData(String cmd) throws OZUserDataStoreException;
}
