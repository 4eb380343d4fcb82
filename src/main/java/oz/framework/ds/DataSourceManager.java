/*
 * Keeps named data source settings in memory, loaded from a properties file and written back to it
 * whenever an entry is added, modified or removed. The constructor resolves the file path, runs
 * load() and then publishes itself as the static instance returned by getInstance(). load() reads
 * every property into one OZAttributeList, splits it into one list per namespace and keys the map
 * by that namespace, while save() writes each list back as name.key=value lines. resolve() checks
 * the requested vendor against the stored VENDOR attribute and returns a copy with '#' replaced by
 * the caller's delimiter.
 */
package oz.framework.ds;

import com.ralreto.log4oz.OZLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.ResourceManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class DataSourceManager {

	protected static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
			.getLogVer()
			+ ".DataSourceManager");

	private static DataSourceManager instance = null;

	/**
	 * Returns the last constructed manager, or logs an error and returns null if no constructor
	 * has run yet.
	 */
	public static DataSourceManager getInstance() {
		if (null != instance) {
			return instance;
		} else {
			log.error("[OZ Internal Error] Not instantiate yet");
			return null;
		}
	}

	private String filePath;

	/**
	 * Maps data source name to its OZAttributeList; it is replaced by a new empty map at the start
	 * of every load(), so a missing or unreadable file leaves it empty rather than null.
	 */
	private HashMap dataSources;

	/**
	 * @param configFile
	 */
	public DataSourceManager(String configFile) throws ResourceManagerException {
		this.filePath = StringUtil.resolvePath(configFile);
		load();
		// Assigned only after load() returns, so a constructor that throws leaves any earlier
		// instance in place.
		instance = this;
	}

	/**
	 * 설정 파일에서 데이터 소스 정보를 읽는다.
	 */
	public void load() throws ResourceManagerException {

		dataSources = new HashMap();

		FileInputStream fileInputStream = null;

		SortProperties prop = new SortProperties();

		log
				.info("Loading data source properties from " + filePath);

		try {
			fileInputStream = new FileInputStream(filePath);
			prop.load(fileInputStream);
		} catch (FileNotFoundException e) {
			// A missing file is not an error: load() returns with an empty map, and the next
			// save() writes the file anew.
			log
					.info("Data source file is not found. Loading process is excluded. ");
			return;
		} catch (IOException e) {
			log
					.info("Error during reading data source properties. ", e);
			return;
		} finally {
			// Runs on every path, including both early returns above.
			StreamUtils.closeQuietly(fileInputStream);
		}

		OZAttributeList src = new OZAttributeList();
		Enumeration enumeration = prop.propertyNames().elements();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			String value = prop.getProperty(key);

			src.put(key, value);
		}

		// 문서를 분리한다.
		OZAttributeList[] resultDocs = src.split();

		// A null or empty split leaves the map empty.
		if (null == resultDocs || 0 == resultDocs.length)
			return;

		int length = resultDocs.length;

		for (int i = 0; i < length; i++) {
			dataSources.put(resultDocs[i].getNamespace(), resultDocs[i]);
			// Logging of each entry is skipped when the server runs bare stand-alone.
			if (!OZServer.isBareStandAlone) {
				logAttributes(resultDocs[i]);
			}
		}
	}

	private void logAttributes(OZAttributeList oal) {

		StringBuffer buffer = new StringBuffer();

		buffer.append("Name:").append(oal.getNamespace());

		int length = oal.getLength();

		// Builds one line such as Name:ds1[VENDOR=XML][PASSWORD=****]; any key containing PASSWORD
		// in any letter case is masked, so db_password is hidden too.
		for (int i = 0; i < length; i++) {
			String key = oal.getKey(i);
			buffer.append("[").append(key);
			// 비밀번호 값은 로그에 남기지 않는다.
			if (key != null && key.toUpperCase().indexOf("PASSWORD") >= 0) {
				buffer.append("=").append("****").append("]");
			} else {
				buffer.append("=").append(oal.getValue(i)).append("]");
			}
		}

		log.info(buffer.toString());
	}

	/**
	 * Checks, in order, that vendor is non-empty, that name is present and that vendor equals the
	 * stored VENDOR ignoring case; both vendor failures use the same error code. delimeter must
	 * have at least one character, since only its first is used.
	 */
	public OZAttributeList resolve(String name, String vendor, String delimeter)
			throws DataSourceException {

		log.debug("Request data source for " + name
				+ ", vendor : " + vendor);

		if (StringUtil.isEmpty(vendor)) {
			throw new DataSourceException(
					24001001,
					"Invalid vendor name. ");
		}

		if (null == dataSources || !dataSources.containsKey(name)) {
			throw new DataSourceException(
					24001000,
					"There is no data source information for "
							+ name);
		}

		OZAttributeList oal = (OZAttributeList) dataSources.get(name);

		// A stored list without VENDOR never matches, because equalsIgnoreCase(null) returns
		// false.
		if (!vendor.equalsIgnoreCase(oal
				.get("VENDOR"))) {
			throw new DataSourceException(
					24001001,
					("Vendor name does not match. In configuration : " + oal
							.get("VENDOR"))
							+ ", requested vendor : " + vendor);
		}

		// Example: with delimeter ";", a stored value a#b#c resolves to a;b;c; the stored list is
		// not changed, since the new values go into a separate list.
		char c = delimeter.charAt(0);

		OZAttributeList resolvedOAL = new OZAttributeList();
		int length = oal.getLength();

		for (int i = 0; i < length; i++) {
			resolvedOAL.put(oal.getKey(i), oal.getValue(i).replace('#', c));
		}

		log.debug("Success to resolve data source information; "
				+ name);

		// Logged through logAttributes, so passwords stay masked here too.
		logAttributes(resolvedOAL);

		return resolvedOAL;
	}

	/**
	 * Puts VENDOR into the caller's list, overwriting any VENDOR it holds; the map changes before
	 * save(), so a DataSourceException from save() leaves the new entry in memory only.
	 */
	public void add(String name, String vendor, OZAttributeList oal)
			throws DataSourceException {

		log.debug("Trying to add data source property; "
				+ name);

		if (dataSources.containsKey(name)) {
			throw new DataSourceException(
					24001002,
					"Specified data source is already existing; " + name);
		}

		oal.put("VENDOR", vendor);

		dataSources.put(name, oal);

		save();

		log.info("Success to add data source property; " + name);
	}

	public void modify(String oldName, String newName, String vendor, OZAttributeList oal)
			throws DataSourceException {

		log.debug("Trying to modify data source property; "
				+ oldName);

		if (!dataSources.containsKey(oldName)) {
			throw new DataSourceException(
					24001003,
					"Specified data source does not exist; " + oldName);
		}
		
		// Renaming to a name already in use fails, but keeping the same name is allowed; oldName
		// is removed before the put, so that case just replaces the entry.
		if (!oldName.equals(newName) && dataSources.containsKey(newName)) {
			throw new DataSourceException(
					24001002,
					"Specified data source is already existing; " + newName);
		}
		
		dataSources.remove(oldName);
		oal.put("VENDOR", vendor);
		dataSources.put(newName, oal);
		
		save();

		log.info("Success to modify data source property; " + oldName + " -> " + newName);
	}

	/**
	 * Removes the entry and rewrites the file, failing with a code if the name is unknown.
	 */
	public void remove(String name) throws DataSourceException {
		if (!dataSources.containsKey(name)) {
			throw new DataSourceException(
					24001003,
					"Specified data source does not exist; " + name);
		}

		dataSources.remove(name);

		save();

		log.info("Success to remove data source property; " + name);
	}

	/**
	 * Rewrites the whole file from the map, one name.key=value line per attribute in HashMap key
	 * order, which is not fixed; this is the form load() splits back into per-name lists. Only a
	 * FileNotFoundException becomes a DataSourceException, since PrintWriter does not throw on
	 * write errors.
	 */
	private void save() throws DataSourceException {
		FileOutputStream fos = null;
		PrintWriter out = null;

		// false : overwrite, true : append
		try {

			log.info("Start save properties...");

			fos = new FileOutputStream(filePath, false);
			out = new PrintWriter(new OutputStreamWriter(fos));
			String[] names = getNames();
			for (int i = 0; i < names.length; i++) {
				OZAttributeList oal = getAttributes(names[i]);
				for (int k = 0; k < oal.getLength(); k++) {

					out.println(names[i]
							+ '.' + oal.getKey(k) + '='
							+ oal.getValue(k));
				}
			}
			out.flush();

			log.info("End save properties.");

		} catch (FileNotFoundException e) {
			String msg = "Fail to save data source configuration to file. ";
			log.error(Helper.msg(24001004, msg), e);
			throw new DataSourceException(24001004, msg);
		} finally {

			try {
				if (fos != null)
					fos.close();
			} catch (Exception ignore) {
			}

			try {
				if (out != null)
					out.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Names in HashMap iteration order, so callers should not rely on any ordering.
	 */
	public String[] getNames() {
		return (String[]) dataSources.keySet().toArray(new String[0]);
	}

	/**
	 * Returns an empty string, not null, for an unknown name; getAttributes below returns null
	 * instead.
	 */
	public String getVendor(String name) {
		if (dataSources.containsKey(name)) {
			return ((OZAttributeList) dataSources.get(name))
					.get("VENDOR");
		}
		return "";
	}

	public OZAttributeList getAttributes(String name) {
		return (OZAttributeList) dataSources.get(name);
	}

	/**
	 * Static table from vendor name to its attribute key names for four vendors, XML, SOAP, FILE
	 * and HTTP; FILE and HTTP share most of their keys.
	 */
	public static final Dictionary vendorKeys = new Hashtable();
	static {
		vendorKeys.put("XML",
				new String[] {
						"XMLURL",
						"SAMPLEXMLURL",
						"SCHEMAPATH",
						"FILENAMETOLOG",
						"XMLPARSER" });
		vendorKeys.put("SOAP", new String[] {
						"WSDLURL",
						"ENDPOINT",
						"ID",
						"PASSWORD" });
		vendorKeys.put("FILE", new String[] {
						"FILENAME",
						"DESIGNTIMEFILENAME",
						"DATASETNODENAME",
						"RECORDNODENAME",
						"STARTINDEX",
						"CHECKERROR",
						"CHARACTERSET",
						"HASFIELDTYPE",
						"FIELDDELIMETER",
						"LINEDELIMITER",
						"NULLMARK",
						"HASDOUBLEQUOTES", });
		vendorKeys.put("HTTP", new String[] {
						"URL",
						"DOPOST",
						"URLENCODE",
						"FILENAMETOLOG",
						"DESIGNTIMEFILENAME",
						"DATASETNODENAME",
						"RECORDNODENAME",
						"STARTINDEX",
						"CHECKERROR",
						"CHARACTERSET",
						"HASFIELDTYPE",
						"FIELDDELIMETER",
						"LINEDELIMITER",
						"NULLMARK",
						"HASDOUBLEQUOTES" });

	}

}
