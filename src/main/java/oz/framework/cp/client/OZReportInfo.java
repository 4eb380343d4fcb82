/*
 * Collects the settings for one report request on the client: category and item names, a display
 * name, form parameters, parameters grouped per ODI, free properties, plain URL strings and named
 * framework URLs. Public add methods check their keys and fill the collections, while protected
 * getters hand the live tables back to code in the same package. The SDM-save flag starts as true
 * and the result XML table stays null until it is set.
 */
package oz.framework.cp.client;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oz.framework.api.IReportInfo;
import oz.util.StringUtil;

public class OZReportInfo implements IReportInfo {
    private String itemName;
    private String categoryName;
    private String displayName;
    private Hashtable formParameters;
    private Hashtable odiParameters;
    private Hashtable properties;
    private Hashtable frameworkURLs;
    private List urls;
    private boolean sdmSave = true;
    private Hashtable resultXML = null;

	/**
	 * Only one trailing slash is removed, so "/sales/" becomes "/sales" and "a//" becomes "a/"; a
	 * null category is kept as null.
	 */
	protected OZReportInfo (String categoryName, String itemName) {
		this.categoryName = categoryName;
		this.itemName = itemName;

		if ((this.categoryName != null) && (this.categoryName.endsWith("/")))
			this.categoryName = this.categoryName.substring(0,this.categoryName.length()-1);

        this.formParameters = new Hashtable();
        this.odiParameters = new Hashtable();
        this.properties = new Hashtable();
        this.urls = new Vector();
        this.frameworkURLs = new Hashtable();
	}
	
	protected boolean isSDMSave() {
		return sdmSave;
	}

	protected void setSDMSave(boolean sdmSave) {
		this.sdmSave = sdmSave;
	}
    
	protected void setResultXML(Hashtable resultXML) {
		this.resultXML = resultXML;
	}
	
	protected Hashtable getResultXML()  {
		return this.resultXML;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}	
	
	/**
	 * A null array adds nothing; otherwise entries are appended in array order after any URLs
	 * already held.
	 */
	public void addURL(String[] url) {
		int count = (null == url) ? 0 : url.length;
		for (int i = 0; i < count; i++) {
			urls.add(url[i]);
		}
	}
	
	public void addURL(String url) {
		urls.add(url);
	}

	/**
	 * Names StringUtil treats as empty are rejected; a later value for the same name replaces the
	 * earlier one, and a null value makes Hashtable throw NullPointerException.
	 */
	public void addParameter(String name, String value) {
		if (StringUtil.isEmpty(name))
			throw new IllegalArgumentException("Parameter name should not be null. ");
		formParameters.put(name, value);
	}
	public void addODIParameter(String odiName,String name, String value) {
		if (StringUtil.isEmpty(odiName))
			throw new IllegalArgumentException("ODI name should not be null. ");
		if (StringUtil.isEmpty(name))
			throw new IllegalArgumentException("Parameter name should not be null. ");
		// The outer key is odiName after StringUtil.removeSuffix with ".odi", and its inner table
		// is created on first use, so later calls add into the same table.
		String sODIName = StringUtil.removeSuffix(odiName, ".odi");
		if (!odiParameters.containsKey(sODIName))
			odiParameters.put(sODIName, new Hashtable());
		((Map)odiParameters.get(sODIName)).put(name, value);
	}

	public void addProperties(String key, String value) {
		if (StringUtil.isEmpty(key))
			throw new IllegalArgumentException("Properties key should not be null. ");
		properties.put(key, value);
	}

    /**
     * These getters return the live collections, so changes made by callers show up in this
     * object.
     */
    protected Hashtable getFormParameters() {
		return formParameters;
	}
    
    protected List getURLs() {
		return urls;
	}
    
    protected Hashtable getODIParameters() {
		return odiParameters;
	}
    
    /**
     * Looks up the name exactly as given, without the suffix handling addODIParameter applies, and
     * returns null for an unknown name.
     */
    protected Hashtable getODIParameters(String odiName) {
		return (Hashtable)odiParameters.get(odiName);
	}

    protected String getPropertiesValue(String key) {
		return (String)properties.get(key);
	}

	/**
	 * Each key holds a two-slot array, connection name in slot 0 and value in slot 1; calling
	 * again with the same key overwrites both slots in place.
	 */
	public void addFrameworkURL(String key, String conName, String value) {
		if (!this.frameworkURLs.containsKey(key)) {
			this.frameworkURLs.put(key, new String[2]);
		}
		((String[])this.frameworkURLs.get(key))[0] = conName;
		((String[])this.frameworkURLs.get(key))[1] = value;
	}

	public Hashtable getFrameworkURL() {
		return this.frameworkURLs;
	}
}
