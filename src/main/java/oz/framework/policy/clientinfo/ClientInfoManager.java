/*
 * Reads a client list XML into three lookup tables keyed by upper-cased MAC address, IP address
 * and disk serial, and decides whether a client's reported identifiers match a registered entry.
 * getInstance builds one shared instance, and its constructor loads the file. checkClient then
 * splits each "%OZ%"-joined input, findClientInfo picks the first matching record, and checkItems
 * tests each identifier kind, combined with AND or OR according to the record's checkAll flag.
 * When the file is missing, disabled by its use attribute, or the server runs bare stand-alone,
 * useClientCheck stays false and every client is accepted.
 */
package oz.framework.policy.clientinfo;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * 
 * Client 정보 관리 Class 입니다.
 * 
 */
public class ClientInfoManager {

	private OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZClientInfoManager");
	
	/**
	 * The first successful getInstance call decides which file is loaded for the life of the
	 * class.
	 */
	private static ClientInfoManager instance = null;

	/**
	 * Public and mutable; while it is false, checkClient accepts every client.
	 */
	public boolean useClientCheck = false;

	/**
	 * Each table maps an upper-cased identifier to the ClientInfo of the Client element that
	 * listed it, and all identifiers of one element share that single record.
	 */
	private Hashtable macTable = null;
	private Hashtable ipTable = null;
	private Hashtable hddTable = null;
	
	
    /**
     * Instantiates a new Client info manager.
     *
     * @throws ResourceManagerException when clientlist.xml cannot be read
     */
    private ClientInfoManager(String clientListPath)  throws  ResourceManagerException {
		// The tables are created before loading so they exist, empty, even when loading returns
		// early.
		macTable = new Hashtable();
		ipTable = new Hashtable();
		hddTable = new Hashtable();
		
		{
			loadClientList(clientListPath);
		}
	}
	
	/**
	 * Gets instance.
	 *
	 * @return the instance
	 * @throws ResourceManagerException when clientlist.xml cannot be read
	 */
	public static ClientInfoManager getInstance(String clientListPath) throws ResourceManagerException {
		
		// clientListPath only matters on the first call; later calls return the stored instance
		// whatever path they pass.
		if (instance == null) {
			instance = new ClientInfoManager(clientListPath);
		} 
		return instance;
	}		
	
	private void loadClientList(String clientListPath) throws ResourceManagerException {

		// In bare stand-alone mode the file is never opened and checking is disabled.
		if (OZServer.isBareStandAlone == true) {
			useClientCheck = false;
			return;
		}

		FileInputStream fis = null;
		try {
			logger.info("Loading clientlist.xml...");
			
			File file = new File(clientListPath);
			// A missing file is not an error: checking is turned off and construction completes
			// normally.
			if (!file.exists()) {
				logger.warn("clientlist.xml is not found. client info check is not used");
				useClientCheck = false;
				return;
			}
			
			DocumentBuilderFactoryImpl dbf = new DocumentBuilderFactoryImpl();
			dbf.setNamespaceAware(true);
			// do not resolve external entities or external DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			fis = new FileInputStream(file);
			Document doc = db.parse(fis);
			
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			
			// The root element's use attribute decides whether any Client entries are read; when
			// parseBoolean returns false the tables stay empty.
			useClientCheck = StringUtil.parseBoolean((String)xpath.evaluate("/ClientList/@use", doc, XPathConstants.STRING));
			if (!useClientCheck) {
				logger.debug("clientlist.xml has use=false, so this function don't used.");
				return;
			}
			
			NodeList clientList = (NodeList)xpath.evaluate("/ClientList/Client", doc, XPathConstants.NODESET);
			
			ClientInfo info = null;
			Element client = null;
			NodeList macAddress = null;
			NodeList ipAddress = null;
			NodeList hddSerial = null;
			int macLength = 0;
			int ipLength = 0;
			int hddLength = 0;
			boolean isDuplicatedInfo = false;
			// Each Client element is registered whole or skipped whole: if any one of its
			// identifiers is already in a table, none of its identifiers are added.
			for (int i = 0, count = clientList.getLength(); i < count; i++) {
				client = (Element)clientList.item(i);
				
				macAddress = (NodeList)xpath.evaluate("MACAddress/Item/text()", client, XPathConstants.NODESET);
				ipAddress = (NodeList)xpath.evaluate("IPAddress/Item/text()", client, XPathConstants.NODESET);
				hddSerial = (NodeList)xpath.evaluate("HDDSerial/Item/text()", client, XPathConstants.NODESET);

				macLength = macAddress.getLength();
				ipLength = ipAddress.getLength();
				hddLength = hddSerial.getLength();
				
				isDuplicatedInfo = false;
				// The scan stops at the first hit, and once a duplicate is found the IP and disk
				// scans are skipped.
				for (int j=0; j<macLength; j++) {
					Node macNode = macAddress.item(j);
					if (macTable.containsKey(macNode.getNodeValue().toUpperCase())) {
						isDuplicatedInfo = true;
						break;
					}
				}
				if (!isDuplicatedInfo) {
					for (int j=0; j<ipLength; j++) {
						Node ipNode = ipAddress.item(j);
						if (ipTable.containsKey(ipNode.getNodeValue().toUpperCase())) {
							isDuplicatedInfo = true;
							break;
						}
					}
				}
				if (!isDuplicatedInfo) {
					for (int j=0; j<hddLength; j++) {
						Node hddNode = hddSerial.item(j);
						if (hddTable.containsKey(hddNode.getNodeValue().toUpperCase())) {
							isDuplicatedInfo = true;
							break;
						}
					}
				}
				if (!isDuplicatedInfo) {
					// The per-kind counts stored here are what checkItems compares against when a
					// per-kind checkAll flag is set.
					info = new ClientInfo(macLength, ipLength, hddLength, i);
					// The flag on the Client element chooses AND or OR across kinds, while each
					// per-kind flag chooses whether all listed items or just one must be
					// presented.
					info.checkAll = StringUtil.parseBoolean((String)xpath.evaluate("@checkAll", client, XPathConstants.STRING));
					info.macCheckAll = StringUtil.parseBoolean((String)xpath.evaluate("MACAddress/@checkAll", client, XPathConstants.STRING));
					info.ipCheckAll = StringUtil.parseBoolean((String)xpath.evaluate("IPAddress/@checkAll", client, XPathConstants.STRING));
					info.hddCheckAll = StringUtil.parseBoolean((String)xpath.evaluate("HDDSerial/@checkAll", client, XPathConstants.STRING));
					
					String key = null;
					for (int j=0; j<macLength; j++) {
						// Keys are upper-cased just as splitTokens upper-cases input, so "aa-bb"
						// in the file matches "AA-BB" from a client.
						key = macAddress.item(j).getNodeValue().toUpperCase();
						macTable.put(key, info);
					}
					for (int j=0; j<ipLength; j++) {
						key = ipAddress.item(j).getNodeValue().toUpperCase();
						ipTable.put(key, info);
					}
					for (int j=0; j<hddLength; j++) {
						key = hddSerial.item(j).getNodeValue().toUpperCase();
						hddTable.put(key, info);
					}
				} else {
					logDuplicates(macAddress, ipAddress, hddSerial);
				}
			}
		} catch (Exception e) {
			// Any parse or XPath failure disables checking and propagates out of the constructor,
			// so no instance is stored and a later getInstance tries loading again.
			useClientCheck = false;
			throw new ResourceManagerException(19001000, null, "clientlist.xml format is wrong");
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException ioe) {}
			fis = null;
		}
	}
	
	/**
	 * Builds one warning listing every identifier of the skipped Client; a kind with no items gets
	 * no newline, so the next label continues on the same line.
	 */
	private void logDuplicates(NodeList macAddress, NodeList ipAddress, NodeList hddSerial) {
		StringBuffer buf = new StringBuffer();
		buf.append("\nDuplicated Client Information\n");
		buf.append("MACAddress : ");
		for (int i=0; i<macAddress.getLength(); i++) {
			buf.append(macAddress.item(i).getNodeValue().toUpperCase());
			
			if (i != macAddress.getLength()-1) {
				buf.append(", ");
			} else {
				buf.append("\n");
			}
		}
		buf.append("IPAddress : ");
		for (int i=0; i<ipAddress.getLength(); i++) {
			buf.append(ipAddress.item(i).getNodeValue().toUpperCase());
			
			if (i != ipAddress.getLength()-1) {
				buf.append(", ");
			} else {
				buf.append("\n");
			}
		}
		buf.append("HDDSerial : ");
		for (int i=0; i<hddSerial.getLength(); i++) {
			buf.append(hddSerial.item(i).getNodeValue().toUpperCase());
			
			if (i != hddSerial.getLength()-1) {
				buf.append(", ");
			} else {
				buf.append("\n");
			}
		}
		logger.warn(buf.toString());
	}
	
	public boolean checkClient(String mac, String ip, String hdd) {
		if (useClientCheck == false) return true;
		
		String[] machines = splitTokens(mac);
		String[] ips = splitTokens(ip);
		String[] hdds = splitTokens(hdd);
		
		// A client with no identifier in any table is rejected.
		ClientInfo info = findClientInfo(machines, ips, hdds);
		if (info == null) return false;
		
		// For example, a MAC match with no IP match fails when checkAll is true; when it is false
		// the short-circuit OR passes on the first kind that succeeds.
		if (info.checkAll) {
			return checkItems(1, machines, info) && checkItems(2, ips, info) && checkItems(3, hdds, info);
		} else {
			return checkItems(1, machines, info) || checkItems(2, ips, info) || checkItems(3, hdds, info);
		}
	}
	
	/**
	 * Searches the MAC table, then IP, then disk, and returns the record of the first identifier
	 * found, so a MAC match wins when identifiers map to different records.
	 */
	private ClientInfo findClientInfo(String[] machines, String[] ips, String[] hdds) {
		for (int i=0, length=machines.length; i<length; i++) {
			if (macTable.containsKey(machines[i])) {
				return (ClientInfo)macTable.get(machines[i]);
			}
		}
		for (int i=0, length=ips.length; i<length; i++) {
			if (ipTable.containsKey(ips[i])) {
				return (ClientInfo)ipTable.get(ips[i]);
			}
		}
		for (int i=0, length=hdds.length; i<length; i++) {
			if (this.hddTable.containsKey(hdds[i])) {
				return (ClientInfo)hddTable.get(hdds[i]);
			}
		}
		
		return null;
	}
	
	private String[] splitTokens(String target) {
		// Null input, empty input and the literal "ERROR" in any case all yield an empty array.
		if (target != null && !"".equals(target) && !"ERROR".equalsIgnoreCase(target)) {
			// Values are separated by the whole string "%OZ%"; empty tokens are dropped.
			String[] parts = target.split("%OZ%");
			// Two passes: count the non-empty parts to size the array, then copy them upper-cased;
			// "aa%OZ%%OZ%bb" gives ["AA", "BB"].
			int count = 0;
			for (int i=0; i<parts.length; i++) {
				if (parts[i].length() > 0) count++;
			}
			String[] tokens = new String[count];
			int index = 0;
			for (int i=0; i<parts.length; i++) {
				if (parts[i].length() > 0) {
					tokens[index] = parts[i].toUpperCase();
					index++;
				}
			}
			return tokens;
		} else {
			return new String[0];
		}
	}
	
	/**
	 * Type 1, 2 or 3 selects the MAC, IP or disk table, together with the record's count and
	 * per-kind flag; any other type fails.
	 */
	private boolean checkItems(int type, String[] values, ClientInfo info) {
		int itemCount = 0;

		boolean checkAll = false;
		Hashtable table = null;

		switch(type) {
		
		case 1:
			itemCount = info.macCount;
			table = macTable;
			checkAll = info.macCheckAll;
			break;
		case 2:
			itemCount = info.ipCount;
			table = ipTable;
			checkAll = info.ipCheckAll;
			break;
		case 3:
			itemCount = info.hddCount;
			table = hddTable;
			checkAll = info.hddCheckAll;
			break;
		default:
			return false;
		}
		
		// All-items mode: the client must send at least as many values as the record lists, and
		// the number of values mapping to this record must equal that count. With 2 listed MACs,
		// sending 3 of which 2 map here passes, while sending 1 fails at once.
		if (checkAll) {
			if (itemCount > values.length) return false;
			
			int count = 0;
			for (int i=0, length=values.length; i<length; i++) {
				if (info.equals(table.get(values[i]))) {
					count++;
				}
			}
			if (count == itemCount) {
				return true;
			} else {
				return false;
			}
		} else {
			// In any-item mode, a record that lists nothing of this kind passes whatever the
			// client sends.
			if (itemCount == 0) return true;
			
			// This loop passes on the first value that maps back to this record.
			for (int i=0, length=values.length; i<length; i++) {
				if (info.equals(table.get(values[i]))) {
					return true;
				}
			}
		}
		
		// Only reached in any-item mode when no sent value maps to the record.
		return false;
	}
}
