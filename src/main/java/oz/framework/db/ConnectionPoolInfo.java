/*
 * Holds the settings of one database connection pool and moves them over an
 * OZDataInputStream/OZDataOutputStream as a single attribute list. read fills the typed fields
 * from known attribute names, trimming values and treating absent ones as "", then collects every
 * remaining attribute into items. It then looks up the pool's vendor through ResourceManager's
 * OZDBConfigManager. Substituting items into that vendor's formats derives driver, URL, connection
 * properties and key. write puts the same attribute names back, plus every item, but not the
 * derived driver, URL or properties.
 */
package oz.framework.db;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;

/**
 * Connection Pool Information
 */
public class ConnectionPoolInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable; changing it makes previously serialized forms
	 * fail to deserialize.
	 */
	static final long serialVersionUID = 4353921262927782502L;

	/**
	 * Pool Name
	 */
	private String alias;
	
	/**
	 * Pool Vendor
	 */
	private String vendor;
	
	/**
	 * JDBC Driver Name
	 */
	private String driver;

	/**
	 * Database URL
	 */
	private String url;

	/**
	 * Unique Pool Key
	 */
	private String key;
	

// ----------------------------------------------------------------- //
// Public Methods
// ----------------------------------------------------------------- //
	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getVendor() {
		return this.vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getDriver() {
		return this.driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getURL() {
		return this.url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Vendor-specific attributes keyed by attribute name with trimmed string values; read adds to
	 * this map and write appends every entry after the fixed attributes.
	 */
	private HashMap items = new HashMap();
	
	public HashMap getItems(){
		return this.items;
	}
	
	public void setItems(HashMap map){
		this.items = map;
	}
	
	/**
	 * Connections created when the pool is initialized
	 * default=0
	 */
	private int initConns = 0;
	
	public int getInitConns(){
		return this.initConns;
	}
	
	public void setInitConns(int initconns){
		this.initConns = initconns;
	}
	
	
	/**
	 * Maximum connection count
	 * default=5 
	 */
	private int maxConns = 5;
	
	public int getMaxConns(){
		return this.maxConns;
	}
	
	public void setMaxConns(int maxConns){
		this.maxConns = maxConns;
	}
	
	
	/**
	 * Wait timeout
	 * default=5
	 */
	private int timeout = 5;
	
	public int getTimeout(){
		return this.timeout;
	}
	
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	/**
	 * do Connection Check 
	 */
	private boolean doConnectionCheck = false;
	public boolean getDoConnectionCheck(){
		return this.doConnectionCheck;
	}
	
	public void setDoConnectionCheck(boolean b){
		this.doConnectionCheck = b;
	}
	
	/**
	 * Test Query String
	 */
	private String testQueryString = "";
	public String getTestQueryString(){
		return this.testQueryString;
	}
	
	public void setTestQueryString(String str){
		this.testQueryString = str;
	}
	
	
	
	/**
	 * Commit Mode
	 */
	private String autoCommit = "";	
	public String getAutoCommit(){
		return this.autoCommit;
	}
	
	public void setAutoCommit(String str){
		this.autoCommit = str;
	}
	
	/**
	 * Init Queries
	 */
	private String initSqls = "";	
	public String getInitSqls(){
		return this.initSqls;
	}
	
	public void setInitSqls(String str){
		this.initSqls = str;
	}
	
	/**
	 * Close Queries
	 */
	private String closeSqls = "";	
	public String getCloseSqls(){
		return this.closeSqls;
	}
	
	public void setCloseSqls(String str){
		this.closeSqls = str;
	}
	/**
	 * Session Query
	 */
	private String sessionQuery = "";	
	public String getSessionQuery(){
		return this.sessionQuery;
	}
	
	public void setSessionQuery(String str){
		this.sessionQuery = str;
	}	
	
	/**
	 * Null until read succeeds in building it from the vendor's items; write does not send it.
	 */
	private Properties properties;
	public Properties getProperties(){
		return this.properties;
	}
	
	public void setProperties(Properties p){
		this.properties = p;
	}
	/**
	 * Encode Char Set
	 */
	private String encodeCharSet = "";	
	public String getEncodeCharSet(){
		return this.encodeCharSet;
	}
	
	public void setEncodeCharSet(String encodeCharSet){
		this.encodeCharSet = encodeCharSet;
	}	

	/**
	 * Decode Char Set
	 */
	private String decodeCharSet = "";	
	public String getDecodeCharSet(){
		return this.decodeCharSet;
	}
	
	public void setDecodeCharSet(String decodeCharSet){
		this.decodeCharSet = decodeCharSet;
	}	
	
	
	/**
	 * Fetch row count
	 */
	private int fetchRow = 0;
	public int getFetchRow(){
		return this.fetchRow;
	}
	
	public void setFetchRow(int fetchRow){
		this.fetchRow = fetchRow;
	}

	/**
	 * Both check times are read with a default of 0 when absent or not a number.
	 */
	private int doConnectionCheckMinTime = 0;
	public int getDoConnectionCheckMinTime() {
		return doConnectionCheckMinTime;
	}
	public void setDoConnectionCheckMinTime(int doConnectionCheckMinTime) {
		this.doConnectionCheckMinTime = doConnectionCheckMinTime;
	}
	private int doConnectionCheckMaxTime = 0;	
	public int getDoConnectionCheckMaxTime() {
		return doConnectionCheckMaxTime;
	}
	public void setDoConnectionCheckMaxTime(int doConnectionCheckMaxTime) {
		this.doConnectionCheckMaxTime = doConnectionCheckMaxTime;
	}
	
	
	private int queryTimeout = 0;
	public int getQueryTimeout(){
		return this.queryTimeout;
	}
	
	public void setQueryTimeout(int queryTimeout){
		this.queryTimeout = queryTimeout;
	}
	
	private boolean ignoreQueryError = false;
	
	public boolean getIgnoreQueryError(){
		return this.ignoreQueryError;
	}
	
	public void setIgnoreQueryError(boolean ignoreQueryError){
		this.ignoreQueryError = ignoreQueryError;
	}
	
	
	/**
	 * Fields are assigned in order, so an exception part way through leaves earlier fields updated
	 * and later ones unchanged.
	 */
	public void read(OZDataInputStream in)
		throws IOException
	{
		OZAttributeList attrs = new OZAttributeList();		
		attrs.read(in);
		alias	= lookupAttribute(attrs, "alias");
		vendor 	= lookupAttribute(attrs, "vendor");
		key 	= lookupAttribute(attrs, "key");

		String s = lookupAttribute(attrs, "doConnectionCheck");		
		// lookupAttribute returns "" for a missing key, so an absent flag reads as false.
		doConnectionCheck = s.equalsIgnoreCase("true");
		testQueryString =  lookupAttribute(attrs, "testQueryString");				
		
		s = lookupAttribute(attrs, "maxconns");
		// maxconns, timeout and initconns have no fallback: a missing value parses "" and the
		// NumberFormatException escapes read as an unchecked exception.
		maxConns = Integer.parseInt(s);
		
		s = lookupAttribute(attrs, "timeout");
		timeout = Integer.parseInt(s);
		
		s = lookupAttribute(attrs, "initconns");
		initConns = Integer.parseInt(s);

		initSqls = lookupAttribute(attrs, "initSqls");
		closeSqls = lookupAttribute(attrs, "closeSqls");
		this.sessionQuery = lookupAttribute(attrs, "sessionQuery");
		autoCommit = lookupAttribute(attrs, "autoCommit");
		
		encodeCharSet = lookupAttribute(attrs, "encodecharset");
		decodeCharSet = lookupAttribute(attrs, "decodecharset");
		
		// "fetchsize" is accepted when "fetchrow" is absent
		try {
			// Example: fetchrow absent and fetchsize "100" gives 100; both absent gives 0; "abc"
			// throws and the catch sets 0.
			s = lookupAttribute(attrs, "fetchrow");
			if (s == null || "".equals(s))
				s = lookupAttribute(attrs, "fetchsize");
			if (s == null || "".equals(s))
				s = "0";
			fetchRow = Integer.parseInt(s);
		}
		catch (Exception e) {
			fetchRow = 0;
		}
		
		try {
			s = lookupAttribute(attrs, "querytimeout");
			if (s == null || "".equals(s))
				s = "0";
			queryTimeout = Integer.parseInt(s);
		}
		catch (Exception e) {
			queryTimeout = 0;
		}
		
		s = lookupAttribute(attrs, "doConnectionCheckMinTime");		
		if (s == null || "".equals(s))
			s = "0";
		try {
			doConnectionCheckMinTime = Integer.parseInt(s);
		}
		catch (Exception e) {
			doConnectionCheckMinTime = 0;
		}
		
		s = lookupAttribute(attrs, "doConnectionCheckMaxTime");		
		if (s == null || "".equals(s))
			s = "0";
		try {
			doConnectionCheckMaxTime = Integer.parseInt(s);
		}
		catch (Exception e) {
			doConnectionCheckMaxTime = 0;
		}
		
		s = lookupAttribute(attrs, "ignoreQueryError");		
		ignoreQueryError = s.equalsIgnoreCase("true");		
		

		// Strips every recognized name so the loop below sees only vendor items; "fetchsize" is
		// not in this list, so it is kept as an item.
		attrs.remove("alias");
		attrs.remove("vendor");
		attrs.remove("key");
		attrs.remove("doConnectionCheck");
		attrs.remove("testQueryString");
		attrs.remove("maxconns");
		attrs.remove("timeout");
		attrs.remove("initconns");
		attrs.remove("initSqls");
		attrs.remove("closeSqls");
		attrs.remove("sessionQuery");
		attrs.remove("autoCommit");
		
		attrs.remove("encodecharset");
		attrs.remove("decodecharset");

		attrs.remove("doConnectionCheckMinTime");
		attrs.remove("doConnectionCheckMaxTime");
		
		attrs.remove("fetchrow");
		attrs.remove("querytimeout");
		
		attrs.remove("ignoreQueryError");


		// remaining attributes are vendor items
		String key;
		// Adds to the existing map without clearing it, so a second read merges with earlier
		// entries, a repeated key replacing the older value.
		int len = attrs.size();
		for (int i = 0; i < len; i++) {
			key = attrs.getKey(i);
			items.put(key, lookupAttribute(attrs, key));
		}
		
		Vendor vd = null;
		try {
			// Any failure in this block, such as an empty or unknown vendor, is caught and
			// ignored. Whatever was assigned before the failing step remains, and key keeps the
			// attribute value.
			vd = ResourceManager.getInstance().getOZDBConfigManager().getVendor(this.vendor.toUpperCase());
			
			this.url = vd.getURLFormat();

			HashMap valueMap = new HashMap();
			Iterator keys = items.keySet().iterator();
			
			String keyString = "";
			while (keys.hasNext()){
				keyString = (String) keys.next();
				valueMap.put(keyString, (items.get(keyString)).toString());
			}
			// The driver format is filled with values from valueMap via VendorUtil.replaceKey, and
			// the URL likewise from the vendor's URL format.
			setDriver(VendorUtil.replaceKey( vd.getDriverFormat(), valueMap));
 			setURL(VendorUtil.replaceKey(this.url, valueMap));
			
			setProperties(VendorUtil.makeProperties(vd.getItems(), valueMap));
			
			// Replaces the key read from the "key" attribute with one built from the vendor's key
			// format.
			setKey(VendorUtil.replaceKey(vd.getKeyFormat(), valueMap));
		} catch (Exception e) {
		}

	}

	/**
	 * Uses the same names read looks up, so a write then read restores the fields; driver, URL and
	 * properties are rebuilt by read rather than transmitted.
	 */
	public void write(OZDataOutputStream out)
		throws IOException
	{
		OZAttributeList attrs = new OZAttributeList();
		
		attrs.put("alias", alias);
		attrs.put("vendor", vendor);
		attrs.put("key", key);
		attrs.put("doConnectionCheck", doConnectionCheck ? "true" : "false");
		attrs.put("testQueryString", testQueryString);
		attrs.put("maxconns", Integer.toString(maxConns));
		attrs.put("timeout", Integer.toString(timeout));
		attrs.put("initconns", Integer.toString(initConns));
		attrs.put("initSqls", initSqls);
		attrs.put("closeSqls", closeSqls);
		attrs.put("sessionQuery", sessionQuery);
		attrs.put("autoCommit", autoCommit);
		
		attrs.put("encodecharset", encodeCharSet);
		attrs.put("decodecharset", decodeCharSet);
		
		// Only "fetchrow" is written, so a value that arrived as "fetchsize" comes back under
		// "fetchrow".
		attrs.put("fetchrow", Integer.toString(fetchRow));


		attrs.put("doConnectionCheckMinTime", Integer.toString(doConnectionCheckMinTime));
		attrs.put("doConnectionCheckMaxTime", Integer.toString(doConnectionCheckMaxTime));
		
		attrs.put("querytimeout", Integer.toString(queryTimeout));
		
		attrs.put("ignoreQueryError", ignoreQueryError ? "true" : "false");

		Iterator it = items.keySet().iterator();
		String key;
		while (it.hasNext()){
			key = (String) it.next();
			attrs.put(key, (String) items.get(key));
		}
		
		attrs.write(out);
	}

	/**
	 * Never returns null: a missing key becomes "" and present values are trimmed, which lets
	 * callers call string methods directly.
	 */
	private String lookupAttribute(OZAttributeList attrs, String key)
	{
		String value = attrs.get(key);
		if (value == null)
			return "";
		return value.trim();
	}
	
}
