/*
 * String pieces for composing cache keys: a service prefix, an action name, the key and parameter
 * delimiters, and names for the storage kinds.
 */
package oz.framework.cp.message;

public class OZCacheKeyConst {

	public static final String SERVICE_PROVISION_ODI = "ODI";
	public static final String KEY_DELIM = ".";

	public static final String SERVICE_ACTION_GETDATAMODULEBATCH = "GETDATAMODULE_BATCH";
	public static final String PAMETER_DELIM = ";";

	public static final String CACHE_MEMORY = "MEMORY";
	public static final String CACHE_DISK = "DISK";
	public static final String CACHE_BOTH = "MEMORY-DISK";
}
