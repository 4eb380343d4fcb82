/*
 * Keeps named SMTP mail configurations read from a properties file, holding live Mail objects
 * keyed by name in configs and, in configList, matching attribute lists that are written back to
 * the file. The constructor reads the file, builds a Mail for each key ending in "active" and then
 * publishes itself as the static instance that getInstance returns. addConfig, updateConfig and
 * removeConfig change both collections and then rewrite the whole file through save. Every setting
 * is read through getProperty, which tries the plain key, then an "_encrypted" key decoded by
 * Auth.denc, then a default.
 */
package oz.framework.mail;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.MessagingException;

import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.server.SortProperties;
import oz.util.OZAttributeList;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 **
 ** OZMailManager is main class of OZ mail tranceport or receptor.
 **
 ** OZMailManager is singleton class. so this class can be get instance 
 ** by static method.
 ** 
 ** All of properties in mail.properties are loaded
 ** and Mail instances are created. These instances can be get by simple method.
 ** 
 **/
public class OZMailManager {
	/** OZ Internal Log Appender Instance.	 */
	protected static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".MailManager");

	/** configure file pathe */
	String configPath;
	
	/** a singleton instance of OZMail manager */
	private static OZMailManager instance;
	
	/** a map instane for configuration name and Mail instances. */
	private HashMap configs = null;
	
	/** a list for OZAttribute lists.  use to save configuration to properties.*/
	private Vector configList;

	/** static method for getting instance of mail manager. */
	public static OZMailManager getInstance() {
		// Returns null, with an error logged, until a constructor has finished, and again after
		// reset clears the field.
		if (instance != null) {
			return instance;
		} 
		logger.error("[OZ Internal Error] Not instantiate yet");
		return null;
	}
	
	public void reset() {
		// After reset this object's configs is null: getConfig catches the resulting exception and
		// returns null, while addConfig, updateConfig and removeConfig throw NullPointerException
		// from containsKey.
		configs = null;
		instance = null;		
	}

	/**
	 * create mail manager instance.
	 * 
	 * @param fName configure file path.
	 * @throws ResourceManagerException
	 */
	public OZMailManager(String fName) throws ResourceManagerException {
		this.configPath = fName;
		// configs must exist before load, because createConfigs puts into it; instance is assigned
		// only after load returns, so a ResourceManagerException from reading leaves any earlier
		// instance published.
		configs = new HashMap();
		load();
		instance = this;
	}

	/**
	 * Rebuilds both the live configs and the attribute lists from the file. configList is replaced
	 * first, but configs is not cleared, so names that are no longer in the file keep their old
	 * Mail.
	 */
	public void load() throws ResourceManagerException {
		configList = new Vector();
		SortProperties properties = readConfigFile();
		createConfigs(properties);
		
		// Gathers every key of the file in the order SortProperties keeps them; each list from
		// split carries a namespace, which save later writes as the key prefix.
		OZAttributeList ozals = new OZAttributeList();
		Enumeration enumeration = properties.keys.elements();
		while(enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			ozals.put(key, properties.get(key));
		}
		OZAttributeList[] lsts = ozals.split();
		for (int i = 0; i < lsts.length; i++ ) {
			configList.add(applyDefaults(lsts[i]));
		}
	}

	/**
	 * Builds a new list holding only these thirteen keys, so any other key in lst is dropped
	 * before saving. Missing keys get the same defaults getProperty uses, e.g. port "25", retry
	 * count "0" and retry period "30".
	 */
	public OZAttributeList applyDefaults(OZAttributeList lst) {
		OZAttributeList ozal = new OZAttributeList();
		ozal.setNamespace(lst.getNamespace());
		ozal.put("active", lst.get("active") == null ? "false" : lst.get("active"));
		ozal.put("fromSend", lst.get("fromSend") == null ? "" : lst.get("fromSend"));
		ozal.put("toSend", lst.get("toSend") == null ? "" : lst.get("toSend"));
		ozal.put("SMTPServer", lst.get("SMTPServer") == null ? "" : lst.get("SMTPServer"));
		ozal.put("SMTPServerPort", lst.get("SMTPServerPort") == null ? "25" : lst.get("SMTPServerPort"));
		ozal.put("SMTPUserID", lst.get("SMTPUserID") == null ? "" : lst.get("SMTPUserID"));
		ozal.put("SMTPUserPassword", lst.get("SMTPUserPassword") == null ? "" : lst.get("SMTPUserPassword"));
		ozal.put("SMTPUserID_encrypted", lst.get("SMTPUserID_encrypted") == null ? "" : lst.get("SMTPUserID_encrypted"));
		ozal.put("SMTPUserPassword_encrypted", lst.get("SMTPUserPassword_encrypted") == null ? "" : lst.get("SMTPUserPassword_encrypted"));
		ozal.put("SendRetryCount", lst.get("SendRetryCount") == null ? "0" : lst.get("SendRetryCount"));
		ozal.put("SendRetryPeriodTime", lst.get("SendRetryPeriodTime") == null ? "30" : lst.get("SendRetryPeriodTime"));
		ozal.put("PrefixSubjectMessage", lst.get("PrefixSubjectMessage") == null ? "" : lst.get("PrefixSubjectMessage"));
		ozal.put("EnableSSL", lst.get("EnableSSL") == null ? "false" : lst.get("EnableSSL"));
		return ozal;
	}


	/**
	 * return oz mail config instance from specified config name.
	 * 
	 * @param configName
	 * @return return oz mail config from specified config name. If problem occur
	 * 			 then return null.
	 */
	public Mail getConfig(String configName){
		try {
			// A null configs map or a failed cast is caught, logged and turned into null; an
			// unknown name also gives null, but with nothing logged.
			return (Mail)configs.get(configName);
		} catch (Exception e){
			logger.error(e.getMessage(), e);
		}
		return null;
	}
	
	public OZAttributeList[] getMailConfigs() {
		OZAttributeList[] lists = new  OZAttributeList[configList.size()];
		// The array is new, but its elements are the same OZAttributeList objects held in
		// configList.
		this.configList.copyInto(lists);		
		return lists;
	}
	
	public void addConfig(String name, OZAttributeList lst) throws ResourceManagerException {
		// Duplicates are checked against the live Mail map, not against configList.
		if (this.configs.containsKey(name)) {
			throw new ResourceManagerException("Specified mail configuration already exist; " + name); 
		}
		
		String active = lst.get("active");
		
		SortProperties prop = new SortProperties();
		
		// Prefixes each key with the name so getProperty's namespace+"."+key lookups find it, e.g.
		// name "alert" and key "SMTPServer" become "alert.SMTPServer".
		for (int i = 0, max = lst.length(); i < max; i++) {
			prop.put(name+"."+lst.getKey(i), lst.getValue(i));
		}
		
		Mail config = null;
		try {
			config = createConfig(active, name, prop);
		} catch (UnsupportedEncodingException ue) {
			throw new ResourceManagerException("Not-acceptable encoding found; " + ue.getLocalizedMessage());
		} catch (MessagingException me) {
			throw new ResourceManagerException("Failed to set up mail configuration; " + me.getLocalizedMessage());
		}
		
		// Reached only if createConfig succeeded, so a bad setting leaves configs, configList and
		// the file untouched.
		this.configs.put(name, config);
		
		// This changes the caller's list as well as the copy that applyDefaults makes from it.
		lst.setNamespace(name);
		this.configList.add(applyDefaults(lst));
		// Memory is already updated here, so if save throws, the Mail stays registered while the
		// file lacks it.
		save();
	}
	
	private void save() throws ResourceManagerException {
		File file = new File(this.configPath);
		File parent = file.getParentFile();
		// The return value of mkdirs is not checked; if the folder cannot be made, the FileWriter
		// below throws IOException.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		

		PrintWriter pw = null;

		try {
			// FileWriter truncates the file, which is rebuilt entirely from configList, so
			// hand-written comments and keys outside configList are lost. PrintWriter swallows
			// write errors, so only opening the file can reach the IOException handler.
			pw = new PrintWriter(new FileWriter(file));

			pw.println("###");
			pw.println("###    Mail Transport Environment Properties");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");
			pw.println();
			
			for (int i = 0; i < this.configList.size(); i++) {
				OZAttributeList list = (OZAttributeList)this.configList.get(i);
				String name = list.getNamespace();
				pw.println("###");
				pw.println("### " + name);
				pw.println("###");
			
				for (int j = 0; j < list.length(); j++) {
					pw.println(name + "." + list.getKey(j) + "=" + list.getValue(j));
				}
				pw.println();
			}
			
			pw.println("###    End.");

			pw.flush();
		} catch (IOException ie) {
			String msg = "Failed to save mail transport environments. ";
			logger.error(msg, ie);
			throw new ResourceManagerException(msg);
		} finally {
			if (null != pw) { pw.close(); }
		}
	}

	public void updateConfig(String orgname, String name, OZAttributeList lst) throws ResourceManagerException {
		// orgname must already exist, and a different new name must not yet be taken.
		if (!this.configs.containsKey(orgname)) {
			throw new ResourceManagerException("Specified mail configuration is not exist; " + orgname); 
		}
		
		if (!name.equals(orgname)) {
			if (this.configs.containsKey(name)) {
				throw new ResourceManagerException("New mail configuration name is duplicated; " + name); 
			}
		}
		
		// When the name is unchanged, the existing Mail object is updated in place, so
		// code already holding that reference sees the new values.
		if (name.equals(orgname)) {
			// The old list is removed and the new one appended, so an edited configuration moves
			// to the end of the saved file.
			for (int i = 0; i < this.configList.size(); i++) {
				OZAttributeList list = (OZAttributeList)this.configList.get(i);
				String namespace = list.getNamespace();
				if (orgname.equals(namespace)) {
					this.configList.remove(i);
					break;
				}
			}
			
			lst.setNamespace(orgname);
			this.configList.add(applyDefaults(lst));
			save();
			
			Mail config = (Mail)this.configs.get(orgname);
			// Rereads the file just written, so the Mail gets the defaulted, trimmed values
			// exactly as a later load would see them.
			SortProperties prop = readConfigFile();
			applyProperties(config, prop, orgname);
		} else {
			// A rename adds the new entry and saves, then removes the old one and saves again, so
			// new settings that fail to set up leave the old entry in place.
			this.addConfig(name, lst);
			// Both calls repeat their own existence checks, and each one saves the file.
			this.removeConfig(orgname);
		}
	}
	
	/**
	 * Mirrors createConfig but sets the fields of an existing Mail; address errors are logged
	 * rather than thrown, and an empty fromSend or toSend skips the setter, leaving the Mail's
	 * earlier address set.
	 */
	private void applyProperties(Mail config, SortProperties prop, String name) throws ResourceManagerException {
		String retryCount = null;
		String retryPeriod = null;

		String smtpServer = getProperty(name, prop, "SMTPServer", "");
		String smtpServerPort = getProperty(name, prop, "SMTPServerPort", "25");
		String smtpUserId = getProperty(name, prop, "SMTPUserID", "");
		String smtpUserPasswd = getProperty(name, prop, "SMTPUserPassword", "");
		boolean isEnableSSL = "true".equalsIgnoreCase(getProperty(name, prop, "EnableSSL", "false"));
		
		// Only "true" in any letter case activates the entry; any other text, including "yes",
		// leaves it inactive.
		config.setActive("true".equalsIgnoreCase(getProperty(name, prop, "active", "false")));
		config.host = smtpServer;
		config.port = smtpServerPort;
		config.username = smtpUserId;
		config.password = smtpUserPasswd;
		config.ssl = isEnableSSL;

        /* InternetAddress */
        String from = getProperty(name, prop, "fromSend", "");
        if (!"".equals(from)) {
            try {
                config.setFrom(from);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        String to = getProperty(name, prop, "toSend", "");
        if (!"".equals(to)) {
            try {
                config.setRecipients(1, to);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        /* Retry */
        retryCount = getProperty(name, prop, "SendRetryCount", "0");
        try {
            // A non-numeric value such as "abc" throws NumberFormatException and falls back to 0
            // retries.
            config.retryCount = Integer.parseInt(retryCount);
        } catch (Exception e) {
            logger.error(name + " - Send retry count invalid value." + e.getMessage());
            config.retryCount = 0;

        }

		retryPeriod = getProperty(name, prop, "SendRetryPeriodTime", "30");

        try {
            config.retryInterval = Integer.parseInt(retryPeriod);
        } catch (Exception e) {
            logger.error(name + " - Send retry period time invalid value.");
            // Falls back to an interval of 30, the same value as the property's default.
            config.retryInterval = Integer.parseInt("30");
        }

        String prefix = getProperty(name, prop, "PrefixSubjectMessage", "");
        config.subjectPrefix = prefix;
        
		logger.info("[" + name + "] Loading Mail properties is done.");
	}
	
	public void removeConfig(String name) throws ResourceManagerException {
		// Removes the Mail, then the first list with that namespace, then saves; the break makes
		// removing inside the loop safe.
		if (!this.configs.containsKey(name)) {
			throw new ResourceManagerException("Specified mail configuration is not exist; " + name); 
		}
		
		this.configs.remove(name);
		
		for (int i = 0; i < configList.size(); i++) {
			OZAttributeList list = (OZAttributeList)configList.get(i);
			String namespace = list.getNamespace();
			if (name.equals(namespace)) {
				configList.remove(i);
				break;
			}
		}
		
		save();
	}
	
	private SortProperties readConfigFile() throws ResourceManagerException {
		FileInputStream is = null;
		SortProperties prop = null;
		try {
			prop = new SortProperties();
			// In bare stand-alone mode a missing file quietly gives empty properties; otherwise
			// the path is printed to standard output before opening.
			if (OZServer.isBareStandAlone && !new File(configPath).exists()) {
				BufferedReader buff = new BufferedReader(new StringReader(""));
				prop.load(buff);
			} else {
				System.out.println(" use '" + configPath + "' as mail.properites");
				is = new FileInputStream(configPath);
				prop.load(is);
			}
		} catch (FileNotFoundException e) {
			// A missing file outside stand-alone mode also gives empty properties, so startup
			// finds no configurations instead of failing, and the first save creates the file.
			BufferedReader buff = new BufferedReader(new StringReader(""));
			try{ prop.load(buff); } catch (Exception e2){}
		} catch (IOException e) {
			// Any other read error aborts the load, and with it the constructor.
			logger.error(e.getMessage(), e);
			throw new ResourceManagerException(10401004, "OZ Mail Manager", e.getMessage(), e);
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				logger.error("Can't close OZMailManager configure file");
			} 
		}
		
		return prop;
	}
	
	/**
	 * creates a mail config for every "<name>.active" key of the given properties.
	 */
	private void createConfigs(SortProperties prop) {
		List enumKey = new ArrayList();
		Enumeration trgProperties = prop.keys.elements();
		while (trgProperties.hasMoreElements()) {
			String key = (String)trgProperties.nextElement();
			enumKey.add(key);
		}
		// Keys are processed in descending order; since the results go into a HashMap, this
		// affects only the order of creation and log lines.
		Collections.sort(enumKey, Collections.reverseOrder());
		Object[] keyArray= enumKey.toArray();
		for (int i=0; i<enumKey.size(); i++) {
			String key = (String)keyArray[i];
			// Any key ending in "active" counts, e.g. "a.inactive"; the name is the text before
			// the first dot, so "a.b.active" gives "a", and a key with no dot makes substring
			// throw, which the catch below logs.
			if (key.endsWith("active")) {
				try{
					String configName = key.substring(0, key.indexOf("."));
					Mail config = 
						createConfig(
							prop.get(key),
							configName, 
							prop);

					// A second matching key with the same name replaces the earlier Mail; a
					// failure for one entry is logged and the loop goes on with the rest.
					configs.put(configName, config);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
		
	/**
	 * Any address error from setFrom or setRecipients propagates as MessagingException. addConfig
	 * turns it into an ResourceManagerException.
	 */
	public Mail createConfig(
		String active, 
		String configName, 
		SortProperties prop) throws MessagingException, UnsupportedEncodingException{
		Properties properties = null;
		String retryCount = null;
		String retryPeriod = null;
		
		/* properties */
		properties = new Properties();
	
		/* mail.properties instance */
		String smtpServer = getProperty(configName, prop, "SMTPServer", "");
		// These defaults match those applyDefaults writes, so a saved file and a sparse file
		// produce the same Mail.
		String smtpServerPort = getProperty(configName, prop, "SMTPServerPort", "25");
		String smtpUserId = getProperty(configName, prop, "SMTPUserID", "");
		String smtpUserPasswd = getProperty(configName, prop, "SMTPUserPassword", "");
		boolean isEnableSSL = "true".equalsIgnoreCase(getProperty(configName, prop, "EnableSSL", "false"));
		
		// Mail instance
		Mail config =
			new Mail(
				active, 
				configName, 
				smtpServer, 
				smtpServerPort, 
				smtpUserId, 
				smtpUserPasswd);
		// SSL is not a constructor argument, so it is set on the instance afterwards.
		config.ssl = isEnableSSL;

		/* InternetAddress */ 
		String from = getProperty(configName, prop, "fromSend", "");		
		// An empty fromSend skips setFrom; a bad address throws MessagingException out of this
		// method.
		if (!"".equals(from)) {
			config.setFrom(from);
                }

		String to = getProperty(configName, prop, "toSend", "");
		if (!"".equals(to)) {
			// The first argument, 1, is passed to Mail.setRecipients unchanged.
			config.setRecipients(1, to);
                }

		/* Retry */
                retryCount = getProperty(configName, prop, "SendRetryCount", "0");
                try {
                        // A value that does not parse, e.g. "abc", leaves retryCount at 0 after
                        // logging.
                        config.retryCount = Integer.parseInt(retryCount);
                } catch (Exception e) {
                         logger.error(configName + " - Send retry count invalid value." + e.getMessage());
                         config.retryCount = 0;

                }
                retryPeriod = getProperty(configName, prop, "SendRetryPeriodTime", "30");
                try {
                        config.retryInterval = Integer.parseInt(retryPeriod);
                } catch (Exception e) {
                         logger.error(configName + " - Send retry period time invalid value.");
                         config.retryInterval = Integer.parseInt("30");
                }

		String prefix = getProperty(configName, prop, "PrefixSubjectMessage", "");		
		config.subjectPrefix = prefix;
		
		logger.info("[" + configName + "] Loading Mail properties is done.");
		return config;
	}

	public String getProperty(String namespace, SortProperties prop, String key, String defaultValue) {
		// Lookup order: "<ns>.<key>", then "<ns>.<key>_encrypted", then the default. A present but
		// empty plain value is returned as "" and the encrypted key is never consulted.
		String value = prop.get(namespace+"."+key);
		if (value == null) {
			value = prop.get(namespace+"."+key+"_encrypted");			
			if (value != null) {
				// The decoded array's first element must equal the namespace; e.g. for
				// "alert.SMTPUserPassword_encrypted" it must be "alert", and only then is the
				// second element used as the value.
				String[] decUserData = Auth.denc(value);
				if (decUserData[0] == null || !decUserData[0].equals(namespace)) {
					logger.error("encryped property '" + namespace + "." + key + "' has illigal value!");
					// A null default yields "", so callers never receive null from this method.
					value = defaultValue != null ? defaultValue.trim() : "";
				} else {
					value = decUserData[1].trim();
				}
			} else {
				value = defaultValue != null ? defaultValue.trim() : "";
			}
		} else {
			value = value.trim();
		}
		
		return value;
	}
}
