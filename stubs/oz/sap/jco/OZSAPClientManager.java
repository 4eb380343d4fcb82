/*
 * A plain stand-in for the SAP connector's client manager (oz.sap.jco.OZSAPClientManager, which
 * SAPClientManager loads by name); SAP can't be had here, and this is not SAP. It keeps the
 * client pools it is given (alias name, destination, settings) and names a destination by its
 * settings; it connects to nothing.
 */
package oz.sap.jco;

import java.util.Enumeration;
import java.util.Hashtable;

import oz.framework.sap.SAPClientManager;
import oz.util.OZAttributeList;
import oz.util.SortProperties;

public class OZSAPClientManager extends SAPClientManager {

	private final Hashtable aliases = new Hashtable();
	private final Hashtable properties = new Hashtable();

	public void loadProperties(SortProperties props, String connectionPool) throws Exception {
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			properties.put(key, props.getProperty(key));
		}
		aliases.put(connectionPool, props.getProperty(connectionPool + ".destination", connectionPool));
	}

	public void addClientPool(String connectionPool, String destination, OZAttributeList aliasMap) {
		aliases.put(connectionPool, destination);
	}

	public void modifyClientPool(String connectionPool, String oldDestination, String newDestination,
			OZAttributeList newInfoMap) {
		aliases.put(connectionPool, newDestination);
	}

	public void removeClientPool(String connectionPool) {
		aliases.remove(connectionPool);
	}

	public String getSID(String connectionPool, String user, String password, String client, String language,
			String sysnr, String hostname, String destination) {
		return connectionPool + "|" + user + "|" + client + "|" + language + "|" + sysnr + "|" + hostname + "|" + destination;
	}

	public Hashtable getAliasList() {
		return aliases;
	}

	public void release() {
		aliases.clear();
	}

	public Hashtable getPropertyList() {
		return properties;
	}
}
