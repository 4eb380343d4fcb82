/*
 * Keeps one process-wide map of vendor definitions loaded from an XML config file. getInstance
 * builds it on first call, and release clears the map and drops the instance so the next
 * getInstance reloads.
 */
package oz.framework.db;

import java.util.HashMap;

import oz.server.OZServer;
import oz.server.ResourceManagerException;

public class OZDBConfigManager {

	private static OZDBConfigManager self = null;
	private String DBCONF = null;
	
	private HashMap vendors = new HashMap();

	private OZDBConfigManager(String _DBCONF) throws ResourceManagerException {
		DBCONF = _DBCONF;
		// In bare standalone mode a failed load retries "dbconfig.xml"; if that fails too, vendors
		// stays the empty map from its declaration.
		if (OZServer.isBareStandAlone) {
			try {
				vendors = new VendorUtil().loadXML(DBCONF);
			} catch (ResourceManagerException e) {
				try {
					vendors = new VendorUtil().loadXML("dbconfig.xml");
				} catch (ResourceManagerException e1) {

				}
			}
		} else {
			vendors = new VendorUtil().loadXML(DBCONF);
		}
	}

	/**
	 * The config path matters only on the first call; later arguments are ignored until release.
	 */
	public static OZDBConfigManager getInstance(String config) throws ResourceManagerException {
		if (self == null)
			self = new OZDBConfigManager(config);
		return self;
	}	
	
	public HashMap getVendors() {
		return vendors;
	}
	
	public void addVendor(String key, Vendor v) {
		vendors.put(key, v);
	}
	
	public Vendor getVendor(String key) throws ResourceManagerException{
		if(null == key || "".equals(key)){
			ResourceManagerException e = new ResourceManagerException(10201000, null, "Vendor Name is null.");
			throw e;			
		}else{
			// Lookup uses the uppercased name while addVendor stores keys as given, so only
			// uppercase keys added there can be found.
			Vendor v = (Vendor) vendors.get(key.toUpperCase());
			if(v == null){
				ResourceManagerException e = new ResourceManagerException(10201000, null, "Vendor is null :["+key+"]");
				throw e;			
			}else{
				return v;
			}
		}


	}

	public void release() {
		vendors.clear();
		self = null;
	}

}
