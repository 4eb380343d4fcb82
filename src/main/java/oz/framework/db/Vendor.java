/*
 * Holds one vendor's settings: name, driver, URL and key formats, named items, field type
 * conversions, extra info and function expressions. Setters and adders fill it, and PoolManager
 * looks it up by upper-cased vendor name when building each pool's info.
 */
package oz.framework.db;

import java.util.HashMap;

/**
 * Holds one database vendor definition. The handler class defaults to
 * "com.ralreto.db.OZGeneralHandler" and the parameter flag defaults to "?" when they are not set.
 */
public class Vendor {
	private String name,driverFormat,urlFormat,keyFormat;
	/**
	 * Keyed by VendorItem.key; adding an item with an existing key replaces the old one.
	 */
	private HashMap items = new HashMap();
	public Vendor(){
		fieldTypeConv = new HashMap();
		addInfo = new HashMap();
		// Two parallel maps that share keys: index 0 holds expression names, index 1 their values.
		expression = new HashMap[2];
		expression[0]= new HashMap();
		expression[1]= new HashMap();
	}
	public String getName(){return name;}
	public void setName(String name){this.name=name;}
	public String getDriverFormat(){return driverFormat;}
	public void setDriverFormat(String driverFormat){this.driverFormat=driverFormat;}
	public String getURLFormat(){return urlFormat;}
	public void setURLFormat(String urlFormat){this.urlFormat=urlFormat;}
	public String getKeyFormat(){return keyFormat;}
	public void setKeyFormat(String keyFormat){this.keyFormat=keyFormat;}
	public HashMap getItems(){ return items;}
	/**
	 * Returns null when no item has that key.
	 */
	public VendorItem getItem(String key){ return (VendorItem)items.get(key);}
	public void addItem(VendorItem vi){items.put(vi.key,vi);}
	
	private String handlerClass = "com.ralreto.db.OZGeneralHandler";
	public String getHandlerClass(){ return handlerClass;}
	public void setHandlerClass(String handlerClass){ this.handlerClass= handlerClass;}
	
	private String paramFlag = "?";
	private HashMap fieldTypeConv;
	private HashMap addInfo;
	public String getParamFlag(){ return paramFlag; }
	public void setParamFlag(String pa){ this.paramFlag = pa; }
	public HashMap getFieldTypeConv(){ return fieldTypeConv; }
	public void addFieldTypeConv(String type, String value){ fieldTypeConv.put(type,value); }
	/**
	 * Returns an empty string rather than null for an unknown field type.
	 */
	public String getFieldTypeConv(String field){ 
		Object obj = fieldTypeConv.get(field);
		return (obj == null? "":obj.toString());
	}
	public HashMap getAddInfo(){ return addInfo;}
	public void addAddInfo(String key, String value){ addInfo.put(key,value); }
	public String getAddInfo(String key){ Object obj = addInfo.get(key); return (obj == null? "" : obj.toString()); }
	
	private boolean supportFunction=false;
	private HashMap[] expression;
	public void setSupportFunction(boolean support){ this.supportFunction = support; }
	public boolean getSupportfunction(){ return supportFunction;}
	public HashMap[] getExpression(){ return expression; }
	public void addExpression(String name, String value){ 
		// The key comes from the current count, so the first call stores "Key0", the next "Key1".
		// Both maps get the same key and stay the same size. Adding the same name twice gives two
		// entries.
		String key = "Key" + expression[0].size();
		expression[0].put(key, name);
		expression[1].put(key, value); 
	}
	/**
	 * Leaves out the URL format and expressions; any exception is swallowed and the text built so
	 * far is returned.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		try{
		final String ls = System.getProperty("line.separator");
		sb.append(ls);
		sb.append("          Vendor Name          : "+name+ls);
		sb.append("                 Driver Format : "+driverFormat+ls);
		sb.append("                 Key Format    : "+keyFormat+ls);
		sb.append("                 HandlerClass  : "+handlerClass+ls);
		sb.append("                 ParamFlag     : "+paramFlag+ls);
		sb.append("                 ITEMS         : "+items.toString()+ls);
		sb.append("                 FieldTypeConv : "+fieldTypeConv.toString()+ls);
		sb.append("                 Support Fun.  : "+supportFunction+ls);
		sb.append("                 AddInfo       : "+addInfo.toString()+ls);
		}catch(Exception e){}
		return sb.toString();
	}
}
