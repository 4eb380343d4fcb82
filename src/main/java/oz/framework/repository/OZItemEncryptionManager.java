/*
 * Loads product keys from an XML file named ozproductkey.xml in the license file's directory and
 * registers each valid company code in the static password map of OZCommonFileHeader.
 * loadProductKeys opens and parses the file, then handleProductKeys clears the map and checks
 * every OZ-PRODUCT-KEY element: the values of its attributes other than KEY are concatenated,
 * hashed with SHA and hex-encoded, and the entry counts only when that text equals the KEY
 * attribute. Parse and IO failures in loadProductKeys are logged rather than thrown.
 */
package oz.framework.repository;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oz.framework.log.OZLogManager;
import oz.server.PathProperties;
import oz.server.ResourceManagerException;
import oz.system2.HexEncoder;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.XmlParserException;

/**
 * Loads the product key information used for item encryption.
 */
public class OZItemEncryptionManager {

	/**
	 * The logger name is the server framework log version prefix joined to the simple class name.
	 */
	private static final OZLog log = OZLogManager.getLogger(
				OZSERVERFRAMEWORKVER.getLogVer()+"."+OZItemEncryptionManager.class.getSimpleName());
	
	/**
	 * Reads the product key file located next to the license file and registers the valid keys.
	 */
	public static void loadProductKeys() throws ResourceManagerException {
		String licenseFile = PathProperties.getInstance().getLicenseFileName();
		File license = new File(licenseFile);
		String keyFileName =
			new StringBuffer().append(license.getParent()).append(File.separatorChar)
				.append("ozproductkey.xml").toString();
		
		FileInputStream inputStream = null;
		
		try {
			DocumentBuilder builder = ParserFactory.getDOM10Parser();
			inputStream = new FileInputStream(keyFileName);
			Document doc = builder.parse(inputStream);
			handleProductKeys(doc);
		} catch(XmlParserException xpe){
			log.error("Failed to parse item key file", xpe);
		} catch(FileNotFoundException fnfe){
			// A missing key file is logged at info level, and the password map is left as it was
			// because handleProductKeys never runs.
			log.info("Cannot find product key file");
		} catch(SAXException se) {
			log.error("Parsing error occurred during parsing item key file", se);
		} catch(IOException ioe) {
			log.error("IO error occurred during parsing item key file", ioe);
		} finally{
			// inputStream may still be null here if opening the file failed.
			StreamUtils.closeQuietly(inputStream);
		}
	}

	
	private static void handleProductKeys(Document doc){
		log.debug("Start to handle product key information");
		
		MessageDigest digest = null;
		// The map is cleared before the root check, so a file with the wrong root leaves no
		// company codes registered.
		OZCommonFileHeader.s_PasswordMap.clear();
		
		Node root = doc.getDocumentElement();
		String rootName = root.getNodeName();
		if("OZ-PRODUCT".equals(rootName) == false) {
			log.error("Invalid product key file format. Root element does not matches.");
			return;
		}
		
		StringBuffer textBuffer = new StringBuffer(256);
		
		NodeList keyNodeList = root.getChildNodes();
		int keyCount = keyNodeList.getLength();
		for(int i = 0 ; i < keyCount ; i++) {
			Node keyNode = keyNodeList.item(i);
			// Text nodes and other children between key elements are skipped by name.
			if(false == "OZ-PRODUCT-KEY".equals(keyNode.getNodeName())) {
				continue;
			} 
			
			// The buffer is reused for each key element and must be emptied first.
			textBuffer.setLength(0);
			NamedNodeMap attrNodes = keyNode.getAttributes();
			// The hashed text is every attribute value except KEY, concatenated with no separator,
			// in the order the attribute map returns them.
			for(int j = 0 ; j < attrNodes.getLength() ; j++) {
				Node attrNode = attrNodes.item(j);
				if("KEY".equals(attrNode.getNodeName())){
					continue;
				}
				
				textBuffer.append(attrNode.getNodeValue());
			}
			
			String generatedKey = null;
			try {
				digest = MessageDigest.getInstance("SHA");
				digest.reset();
				// getBytes uses the platform default charset, so non-ASCII attribute values hash
				// according to that charset.
				byte[] data = textBuffer.toString().getBytes();
				digest.update(data);
				generatedKey = HexEncoder.toHex(digest.digest());
			} catch (Exception ignore) {
			}
			
			// If hashing failed, generatedKey stays null and the equals test below is false, so
			// the key is logged as not matching.
			Node nodeFound = attrNodes.getNamedItem("KEY");
			Node nodeFoundCompanyCode = attrNodes.getNamedItem("COMPANY-CODE");
			
			Node nodeFoundCompany = attrNodes.getNamedItem("COMPANY");
			String company = null != nodeFoundCompany?nodeFoundCompany.getNodeValue() : "";
			
			// Elements missing KEY or COMPANY-CODE are dropped without logging; COMPANY only feeds
			// the log messages.
			if(null != nodeFound && null != nodeFoundCompanyCode) {
				if(nodeFound.getNodeValue().equals(generatedKey)) {
					// Only the company code is stored, with an empty string as its value.
					OZCommonFileHeader.s_PasswordMap.put(nodeFoundCompanyCode.getNodeValue(), "");
					log.debug(new StringBuffer()
							.append("Inserted product key information; ")
							.append(company)
							.toString());
				} else {
					
					log.error(new StringBuffer()
							.append("Product key value does not matches; ")
							.append(company)
							.toString());
				}
			}
		}
		
		log.debug("Success to handle product key information");
	}
	
}
