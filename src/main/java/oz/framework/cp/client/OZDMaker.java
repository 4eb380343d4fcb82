/*
 * Builds document archives in memory from reports and data sources that live in a remote
 * repository or are reached through a servlet environment. A caller first sets up state: global,
 * per-ODI and application parameters, registered report entries and ODI path overrides. It then
 * calls one of the getOZD, getOZD2, getOZD3 or getOZU variants. Each variant fetches the item
 * bytes, rewrites their file header, parses the item's dataset list, builds an object stream or
 * data module for each dataset, and packs everything into one byte array returned as a
 * ByteArrayInputStream. The constructor decides the backend: host or URL constructors set
 * repositoryAPI and frameworkAPI, while the servlet constructor sets servletAPI, servlet and
 * servletRequest. The parameter tables and the report list persist between calls, and only the
 * url-taking getOZD overloads clear the report list.
 */
package oz.framework.cp.client;

import com.ralreto.file.OZCommonFileHeader;
import com.ralreto.file.VERSION_INFO;
import com.ralreto.ozz.impl.OzzWriter;
import com.ralreto.sec.simple.OZByteSortWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.OZException;
import oz.client.repository.RepositoryAgent;
import oz.dm.MaxRowsOfSet;
import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.dm.meta.UserParameterLoaderFactory;
import oz.framework.api.IReportInfo;
import oz.framework.api.Module;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.odm.DataInfo;
import oz.framework.odm.DynamicParameter;
import oz.framework.odm.OZODIItem;
import oz.framework.odm.OZParameter;
import oz.framework.odm.OZReportParameter;
import oz.framework.odm.OdiDataset;
import oz.framework.odm.OdiListLoader;
import oz.server.LicenseChecker;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.UrlEncoder;
import oz.util.file.DataArchive;
import oz.util.file.ReportFileBuilder;


public class OZDMaker
{
	/**
	 * Copied into OzzWriter.formEdited by the single-report builders and passed to
	 * categoryInfoBytes by the multi-report builders.
	 */
	private boolean memoAllowed = false;

	/**
	 * Passed to OzzWriter.write and DataArchive.save for every archive this class produces; stays
	 * an empty string unless setPassword is called.
	 */
	private String password = "";

	/**
	 * Passed unchanged as the sdm flag to every getDataModule call in this class.
	 */
	private final boolean sdmEnabled = true;

	private final boolean dataCacheEnabled = true;

	/**
	 * Passed unchanged, together with dataModuleMode, to every getDataModule call; the value is
	 * not interpreted here.
	 */
	private final int dataModuleOptions = 17;

	private final int dataModuleMode = 1;

	/**
	 * Last argument of every getDataModule call; setServerDMType switches it between 32 and 33.
	 */
	private int serverDMType = 32;

	/**
	 * Global name-to-value pairs. They are the fallback for ODI parameter binding when no per-ODI
	 * table exists, and the source of the connection-args section in the single-report archives.
	 */
	private Hashtable parameters = new Hashtable();

	/**
	 * Maps an ODI name to its Hashtable of parameter overrides. An entry here takes precedence
	 * over the global parameters for that ODI. The three-argument addODIParameter stores names
	 * with the .odi suffix removed; the four-argument one stores them as given.
	 */
	private Hashtable odiParameters = new Hashtable();

	/**
	 * Read only by getOZU, which serialises it through fetchUnitBytes into application.param.
	 */
	private Hashtable applicationParameters = new Hashtable();

	/**
	 * OdiDataset entries appended by the four-argument addODIParameter; getOZU processes them in
	 * insertion order.
	 */
	private Vector odiItems = new Vector();

	/**
	 * Maps an ODI name to a Vector of parameter tables. getOZU builds one data module for each
	 * distinct table in the vector.
	 */
	private Hashtable odiParameterVectors = new Hashtable();

	/**
	 * Keyed by the upper-cased ODI name so lookups ignore case; resolveCategory and resolveODIName
	 * consult it before falling back to the dataset's own values.
	 */
	private Hashtable odiPaths = new Hashtable();


	/**
	 * Null when the servlet constructor is used; bindFormParameters relies on that null to choose
	 * the servlet backend.
	 */
	private OZFrameworkRepositoryAPI repositoryAPI;

	private OZFrameworkAPI frameworkAPI;

	/**
	 * Set only by the servlet constructor, together with servlet and servletRequest. The servlet
	 * helpers pass all three on every call.
	 */
	private OZServletAPIImpl servletAPI;

	private HttpServlet servlet;

	private HttpServletRequest servletRequest;

	/**
	 * These three are read only by getOZD(String,String,String[],Hashtable), and only when
	 * frameworkURL is not empty.
	 */
	private String frameworkUserId;
	
	private String frameworkURL;

	private String frameworkPassword;
	
	public OZDMaker(String host, int port, String user, String pass, boolean autoLogin) throws OZCPException {
		// Both APIs receive the same credentials. repositoryAPI serves item and parameter fetches;
		// frameworkAPI serves data modules and the repository agent settings.
		repositoryAPI = new OZFrameworkRepositoryAPI(host, port, user, pass, autoLogin);
		frameworkAPI = new OZFrameworkAPI(host, port, user, pass, autoLogin);
	}

	public OZDMaker(String host, int port, String user, String pass, boolean autoLogin, boolean useUSL) throws OZCPException {
		repositoryAPI = new OZFrameworkRepositoryAPI(host, port, user, pass, autoLogin);
		frameworkAPI = new OZFrameworkAPI(host, port, user, pass, autoLogin);
		if (useUSL) {
			// Calls getUSL with an empty usl, the root category "/" and no parameters, right after
			// the API is created.
			frameworkAPI.getUSL("", "/", null);
		}
	}

	public OZDMaker(String serverURL, String user, String pass, boolean autoLogin) throws OZCPException {
		repositoryAPI = new OZFrameworkRepositoryAPI(serverURL, user, pass, autoLogin);
		frameworkAPI = new OZFrameworkAPI(serverURL, user, pass, autoLogin);
	}

	public OZDMaker(String serverURL, String user, String pass, boolean autoLogin, boolean useUSL) throws OZCPException {
		repositoryAPI = new OZFrameworkRepositoryAPI(serverURL, user, pass, autoLogin);
		frameworkAPI = new OZFrameworkAPI(serverURL, user, pass, autoLogin);
		if (useUSL) {
			frameworkAPI.getUSL("", "/", null);
		}
	}

	public OZDMaker(String userID, String userPass, ResourceManager resourceManager, HttpServlet svt, HttpServletRequest sreq) {
		// repositoryAPI and frameworkAPI stay null here. Methods that use them need one of the
		// other constructors; getOZD2, getOZD3 and the servlet helpers work from the servletAPI,
		// servlet and request fields set here.
		servletAPI = new OZServletAPIImpl(userID, userPass, resourceManager);
		servlet = svt;
		servletRequest = sreq;
	}

	public void getUSL(String usl, String categoryPath, Parameter params[]) throws OZCPException {
		frameworkAPI.getUSL(usl, categoryPath, params);
	}

	public void setMemoAllowed(boolean isMemoAllowed) {
		memoAllowed = isMemoAllowed;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerDMType(String garbage) {
		// Any value equal to "file" ignoring case gives 33 and everything else gives 32, so "FILE"
		// selects 33 and "memory" selects 32. A null argument throws NullPointerException.
		serverDMType = garbage.equalsIgnoreCase("file") ? 33 : 32;
	}

	public void addParameter(String key, String value) {
		// Hashtable rejects null keys and values with NullPointerException; a repeated key
		// replaces the earlier value.
		parameters.put(key, value);
	}

	public void addApplicationParameter(String key, String value) {
		applicationParameters.put(key, value);
	}

	public void addODIParameter(String odiName, String key, String value) {
		// Dropping the suffix lets "sales.ODI" and "sales" share one table.
		String strippedODIName = stripOdiExtension(odiName);
		Hashtable hash = (Hashtable) odiParameters.get(strippedODIName);
		// A table is created and appended to the name's vector only on the first call for a name.
		// Later calls put into that same table, which is already inside the vector, so they do not
		// add new vector entries.
		if (hash == null) {
			hash = new Hashtable();
			odiParameters.put(strippedODIName, hash);
			Vector v = (Vector) odiParameterVectors.get(strippedODIName);
			if (v == null) {
				v = new Vector();
			}
			v.add(hash);
			odiParameterVectors.put(strippedODIName, v);
		}

		hash.put(key, value);
	}

	public void addODIParameter(String odiName, String path, String key, Hashtable hashParam) throws OZCPException {
		// A null table means the caller passes one parameter set; an empty table is created and
		// recorded as that set.
		boolean isSingleParam = false;
		if (hashParam == null) {
			hashParam = new Hashtable();

			isSingleParam = true;
		}

		String strippedPath = path.toLowerCase();
		// The suffix test runs on the lower-cased, trimmed path, so "data/sales " becomes
		// "data/sales.odi" while "data/Sales.ODI" is left unchanged.
		if (!strippedPath.trim().endsWith(".odi") && !strippedPath.trim().endsWith(".ozr")) {
			path = path.trim() + ".odi";
		}

		OdiDataset odiDS = new OdiDataset("", key, path);
		odiDS.setName(odiName);

		// The table may itself hold an entry keyed by the ODI name. Its value decides the branch
		// below: absent, a Vector of parameter tables, or a String.
		Object objectData = hashParam.get(odiName);
		if (objectData == null) {
			if (isSingleParam) {


				Vector v = (Vector) odiParameterVectors.get(odiName);
				if (v == null) {
					v = new Vector();
				}

				v.add(hashParam);

				odiParameterVectors.put(odiName, v);

			} else {
				// every value of the given table must be a String
				Enumeration enmu = hashParam.keys();
				// A value that is not a String makes the cast throw, and the catch turns that into
				// an OZCPException.
				while (enmu.hasMoreElements()) {
					try {
						String tmpParam = (String) hashParam.get((String) enmu.nextElement());
					} catch (Exception e) {
						throw new OZCPException("odiName and HashParam odiName is not equals...");
					}
				}
				Vector v = (Vector) odiParameterVectors.get(odiName);
				if (v == null) {
					v = new Vector();
				}
				v.add(hashParam);
				odiParameterVectors.put(odiName, v);
			}
		} else {
			if (objectData instanceof Vector) {

				// The caller's vector replaces any sets registered earlier for this name, and its
				// first table becomes the stored odiParameters entry. An empty vector makes
				// elementAt(0) throw ArrayIndexOutOfBoundsException.
				odiParameterVectors.put(odiName, (Vector) objectData);
				hashParam = (Hashtable) ((Vector) objectData).elementAt(0);
			} else if (objectData instanceof String) {
				// With a String value the whole table, including that entry, is appended as one
				// more parameter set.
				Vector v = (Vector) odiParameterVectors.get(odiName);
				if (v == null) {
					v = new Vector();
				}
				v.add(hashParam);

				odiParameterVectors.put(odiName, v);
			} else {
				throw new OZCPException("Illegual HashParam type...");
			}

		}
		// A dataset is appended on every call, even for a repeated name. getOZU then walks the
		// same vector once per appended entry, and its hvlist check keeps duplicate data modules
		// out of the archive.
		odiItems.add(odiDS);
		this.odiParameters.put(odiName, hashParam);
	}

	public void registODIPath(String odiName, String path) throws IllegalArgumentException {
		// Normalising backslashes first lets Windows-style paths pass the slash checks. For
		// example "\finance\q1\sales.odi" becomes "/finance/q1/sales.odi", with category
		// "/finance/q1" and file "sales.odi".
		path = path.replace('\\', '/');
		if (path.indexOf("://") >= 0) {
			throw new IllegalArgumentException("not supported path :" + path);
		}

		int pos = path.lastIndexOf("/");
		// A bare file name such as "sales.odi" has no slash and is rejected, so a category is
		// always recorded.
		if (pos < 0) {
			throw new IllegalArgumentException("not supported path :" + path);
		}
		String category = path.substring(0, pos);
		String fileName = path.substring(pos + 1);
		// The extension test ignores case, so "SALES.Odi" and "x.ozr" are accepted.
		if (!(fileName.toUpperCase().endsWith(".ODI") || fileName.toUpperCase().endsWith(".OZR"))) {
			throw new IllegalArgumentException("no odi path :" + path);
		}
		odiPaths.put(odiName.toUpperCase(), new ODIPath(category, fileName));
	}

	public void setFrameworkURL(String url, String userId, String password) {
		frameworkURL = url;
		frameworkUserId = userId;
		frameworkPassword = password;
	}


	public InputStream getOZD(String item, String category) throws OZCPException {
		if (item == null)
		{
			throw new OZCPException("Illegual Argument item is null");
		}

		if (category == null)
		{
			throw new OZCPException("Illegual Argument category is null");
		}

		try {
			// normalizePath adds a leading slash and removes a trailing one, so "reports/" and
			// "/reports" fetch the same item.
			category = normalizePath(category);
			// With this type, fetchItemBytes expects an "OZR" header and writes a new one before
			// the bytes are returned.
			int TYPE = 20001;
			byte[] ozrData = fetchItemBytes(item, category, TYPE);
			OdiDataset[] ozrOdiData = parseOdiList(category, item, ozrData);
			// The data section is built before the report bytes are sorted. Binding there uses
			// odiParameters first and falls back to the global parameters.
			InputStream isHashData = buildDataStreamWithOdi(ozrOdiData, parameters, odiParameters, item, category);
			OZByteSortWriter byw = new OZByteSortWriter();
			ByteArrayOutputStream sortedReport = new ByteArrayOutputStream();
			byw.write(new ByteArrayInputStream(ozrData), sortedReport);
			ByteArrayInputStream is = new ByteArrayInputStream(sortedReport.toByteArray());
			OZByteSortWriter param_byw = new OZByteSortWriter();
			ByteArrayOutputStream sortedParams = new ByteArrayOutputStream();
			// When no global parameters are set, connectionArgsStream yields zero bytes, and the
			// sorted parameter section is built from that empty input.
			param_byw.write(connectionArgsStream(), sortedParams);
			ByteArrayInputStream paramStream = new ByteArrayInputStream(sortedParams.toByteArray());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OZCommonFileHeader fileHeader = new OZCommonFileHeader("OZD");
			fileHeader.SetVersion(new VERSION_INFO(3, 0, 0, 1));
			fileHeader.SetDescriptionText("OZ Document File");
			// The OZD header is written to out first, and the OzzWriter payload follows it in the
			// same stream.
			fileHeader.WriteHeader(out);
			OzzWriter writer = new OzzWriter();
			writer.formEdited = memoAllowed;
			writer.addReport(paramStream);
			writer.addContent(is, isHashData);
			// The list section is always an empty stream in this single-report form.
			writer.addList(new ByteArrayInputStream(new byte[0]));
			writer.write(out, password);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Throwable e) {
			System.out.println(e.toString());
			throw new OZCPException(e.toString());
		}
	}

	public InputStream getOZD2(String item, String category) throws OZCPException {
		if (item == null)
		{
			throw new OZCPException("Illegual Argument item is null");
		}

		if (category == null)
		{
			throw new OZCPException("Illegual Argument category is null");
		}

		try {
			category = normalizePath(category);
			// Same container layout as getOZD(String,String), but the report is fetched through
			// the servlet API. buildDataStream sends every dataset through
			// servletAPI.getDataModule, with no separate handling for URL datasets.
			byte[] ozrData = fetchReportBytes(item, category);
			OdiDataset[] ozrOdiData = parseOdiList(category, item, ozrData);
			InputStream isHashData = buildDataStream(ozrOdiData);
			OZByteSortWriter byw = new OZByteSortWriter();
			ByteArrayOutputStream sortedReport = new ByteArrayOutputStream();
			byw.write(new ByteArrayInputStream(ozrData), sortedReport);
			ByteArrayInputStream is = new ByteArrayInputStream(sortedReport.toByteArray());
			OZByteSortWriter param_byw = new OZByteSortWriter();
			ByteArrayOutputStream sortedParams = new ByteArrayOutputStream();
			param_byw.write(connectionArgsStream(), sortedParams);
			ByteArrayInputStream paramStream = new ByteArrayInputStream(sortedParams.toByteArray());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OZCommonFileHeader fileHeader = new OZCommonFileHeader("OZD");
			fileHeader.SetVersion(new VERSION_INFO(3, 0, 0, 1));
			fileHeader.SetDescriptionText("OZ Document File");
			fileHeader.WriteHeader(out);
			OzzWriter writer = new OzzWriter();
			writer.formEdited = memoAllowed;
			writer.addReport(paramStream);
			writer.addContent(is, isHashData);
			writer.addList(new ByteArrayInputStream(new byte[0]));
			writer.write(out, password);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Throwable e) {
			throw new OZCPException(e.toString());
		}
	}

	public InputStream getOZD3(String item, String category, Hashtable sdms) throws OZCPException {
		if (item == null)
		{
			throw new OZCPException("Illegual Argument item is null");
		}

		if (category == null)
		{
			throw new OZCPException("Illegual Argument category is null");
		}

		// The data section of this variant comes entirely from the caller's sdms table, so no data
		// module is built on the server.
		if (sdms == null) {
			throw new OZCPException("Illegual sdm data is null");
		}

		try {
			category = normalizePath(category);
			byte[] ozrData = fetchReportBytes(item, category);
			OdiDataset[] ozrOdiData = parseOdiList(category, item, ozrData);
			// For each parsed dataset, sdms must hold an InputStream under the dataset's name;
			// each stream is read to the end.
			InputStream isHashData = buildSdmStream(ozrOdiData, sdms);

			OZByteSortWriter byw = new OZByteSortWriter();
			ByteArrayOutputStream sortedReport = new ByteArrayOutputStream();
			byw.write(new ByteArrayInputStream(ozrData), sortedReport);
			ByteArrayInputStream is = new ByteArrayInputStream(sortedReport.toByteArray());
			OZByteSortWriter param_byw = new OZByteSortWriter();
			ByteArrayOutputStream sortedParams = new ByteArrayOutputStream();
			param_byw.write(connectionArgsStream(), sortedParams);
			ByteArrayInputStream paramStream = new ByteArrayInputStream(sortedParams.toByteArray());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OZCommonFileHeader fileHeader = new OZCommonFileHeader("OZD");
			fileHeader.SetVersion(new VERSION_INFO(3, 0, 0, 1));
			fileHeader.SetDescriptionText("OZ Document File");
			fileHeader.WriteHeader(out);
			OzzWriter writer = new OzzWriter();
			writer.formEdited = memoAllowed;
			writer.addReport(paramStream);
			writer.addContent(is, isHashData);
			writer.addList(new ByteArrayInputStream(new byte[0]));
			writer.write(out, password);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Throwable e) {
			throw new OZCPException(e.toString());
		}
	}

	private InputStream buildSdmStream(OdiDataset[] ozrOdiData, Hashtable sdms) throws Exception {
		ByteArrayOutputStream vos = new ByteArrayOutputStream();
		OZDataOutputStream v_osds = new OZDataOutputStream(vos);
		// Layout: an int count, then for each dataset its name via writeUTF2, an int byte length
		// and the raw bytes, in the order parseOdiList returned them.
		v_osds.writeInt(ozrOdiData.length);
		for (int i = 0; i < ozrOdiData.length; i++) {
			v_osds.writeUTF2(ozrOdiData[i].name);
			InputStream is = (InputStream) sdms.get(ozrOdiData[i].name);
			byte[] tmpData = StreamUtils.readAllBytes(is);
			if (tmpData == null) {
				throw new Exception("sdm is wrong");
			}
			v_osds.writeInt(tmpData.length);
			v_osds.write(tmpData);
		}
		return new ByteArrayInputStream(vos.toByteArray());
	}

	/**
	 * Report entries consumed in order by the no-argument getOZD and getOZD2. Each entry's index
	 * is passed to reportPath, so registration order affects directory names.
	 */
	private List reportInfos = new Vector();

	public OZReportInfo addReport(String categoryName, String itemName) throws OZCPException {
		if (itemName == null)
		{
			throw new OZCPException("Illegual Argument itemName is null");
		}

		if (categoryName == null)
		{
			throw new OZCPException("Illegual Argument categoryName is null");
		}

		// Duplicate category and item pairs are allowed; each gets its own entry and its own cache
		// directory.
		OZReportInfo reportInfo = new OZReportInfo(categoryName, itemName);

		reportInfos.add(reportInfo);

		return reportInfo;
	}

	public OZReportInfo addReport(String categoryName, String itemName, String displayName) throws OZCPException {
		// The two-argument overload runs first, so the null checks still apply before the display
		// name is set.
		OZReportInfo reportInfo = addReport(categoryName, itemName);
		reportInfo.setDisplayName(displayName);
		return reportInfo;
	}

	public InputStream getOZD() throws OZCPException {
		// This multi-report builder needs at least one addReport call first. The url-taking getOZD
		// overloads make that call themselves.
		if (reportInfos.isEmpty())
		{
			throw new OZCPException("No report entry is registered. " + "Call addReport(String,String) in advance. ");
		}

		try {
			DataArchive zip = new DataArchive();
			ReportFileBuilder builder = new ReportFileBuilder();
			String reportList = "";
			// For each report, the loop writes the raw item, per-dataset object streams, optional
			// data modules and cached URL bytes, then the configuration entries. After the loop it
			// writes a shared startup entry listing every report directory.
			for (int ii = 0; ii < reportInfos.size(); ii++) {
				OZReportInfo reportInfo = (OZReportInfo) reportInfos.get(ii);
				String cacheDirName = builder.reportPath(ii, reportInfo.getItemName());
				// Directory names are joined with ';', so two reports with directories a and b
				// give "a;b".
				if (0 < reportList.length()) {
					reportList += ';';
				}
				reportList += cacheDirName;
				String[] urls = new String[reportInfo.getURLs().size()];
				urls = (String[]) reportInfo.getURLs().toArray(urls);
				// Type 20001 makes fetchItemBytes check for an "OZR" header and write a new one
				// before the bytes are stored below.
				byte[] ozrData = fetchItemBytes(reportInfo.getItemName(), reportInfo.getCategoryName(), 20001);

				ByteArrayInputStream bais = new ByteArrayInputStream(ozrData);
				zip.addEntry(builder.stripLeadingSlash(reportInfo.getCategoryName()), reportInfo.getItemName(), bais);
				bais.close();

				// The save flag is always true at parse time; reportInfo.isSDMSave() only decides
				// further down whether data modules are written.
				OdiDataset[] ozrOdiData = parseOdiListWithSave(reportInfo.getCategoryName(), reportInfo.getItemName(), ozrData, true);
				byte[][] ozrObjStreams = new byte[ozrOdiData.length][];
				for (int jj = 0; jj < ozrOdiData.length; jj++) {
					if (ozrOdiData[jj].hasUrl) {

						// The framework URL map holds a String pair {url, encoding} keyed by
						// dataset name. When present, it replaces the URL and encoding parsed from
						// the report.
						Object obj = reportInfo.getFrameworkURL().get(ozrOdiData[jj].name);
						if (obj != null) {
							ozrOdiData[jj].url = ((String[]) obj)[0];
							ozrOdiData[jj].encoding = ((String[]) obj)[1];
						}

						// Sets the dataset's parameters from the item's default form parameters,
						// overridden by the dataset's ODI parameters or else the report's form
						// parameters. The save loop below reads the resulting array.
						bindFormParameters(ozrOdiData[jj], reportInfo.getItemName(), reportInfo.getCategoryName(), reportInfo
								.getODIParameters(ozrOdiData[jj].name), reportInfo.getFormParameters());

					} else {
						if (ozrOdiData[jj].hasViewData()) {
							// replace the sub file names with their form parameter bound form
							String[] subfiles = ozrOdiData[jj].getViewData();
							// View-data datasets get no object stream. Their sub-file names are
							// rewritten by evaluating them against the form parameters, and
							// continue skips the object-stream step.
							ozrOdiData[jj].clearViewData();
							for (int kk = 0; kk < subfiles.length; kk++) {
								ozrOdiData[jj].addViewData(formatParameter(reportInfo.getFormParameters(), subfiles[kk]));
							}
							continue;
						}

						// Besides returning bytes, this call stores the bound defaults in
						// ozrOdiData[jj].parameters. The data-module loop below reads those as
						// dmParams, so this loop has to run first.
						ozrObjStreams[jj] = createRepositoryObjStream(ozrOdiData[jj], reportInfo.getFormParameters(), reportInfo
								.getODIParameters());
						bais = new ByteArrayInputStream(ozrObjStreams[jj]);

						// The entry name is "@", then the ODI name, then "_obj_stream", stored
						// under the dataset's category without its leading slash.
						zip.addEntry(builder.stripLeadingSlash(ozrOdiData[jj].getCategory()), "@" + ozrOdiData[jj].odiName + "_obj_stream", bais);
						bais.close();
					}
				}
				// A single counter numbers both the view-data downloads and the report URLs in
				// ra_cache. Two remote sub-files followed by one URL give entries "0", "1" and
				// "2".
				int repositoryAgentId = 0;
				RepositoryAgent agent = createRepositoryAgent();
				// When SDM saving is off, no data modules or view-data downloads are written, but
				// the report URLs below are still cached.
				if (reportInfo.isSDMSave()) {
					for (int jj = 0; jj < ozrOdiData.length; jj++) {
						Parameter[] dmParams = ozrOdiData[jj].parameters;
						String fullOdiName = null;
						String dataModuleBytesName = null;
						// URL datasets are named by their full name and hashed with true. Other
						// datasets are named by their ODI name formatted with the bound parameters
						// and hashed with false, so one ODI bound to different values gets
						// different entry names.
						if (ozrOdiData[jj].hasUrl) {
							fullOdiName = ozrOdiData[jj].name;
							dataModuleBytesName = builder.hashFileName(fullOdiName, true);
						} else {
							fullOdiName = builder.formatParameters(ozrOdiData[jj].odiName, dmParams);
							dataModuleBytesName = builder.hashFileName(fullOdiName, false);
						}

						// Called for every dataset. URL datasets return the POST response,
						// view-data datasets return an empty array, and the rest get a serialised
						// data module.
						byte[] dataModuleBytes = createDataModuleBytes(ozrOdiData[jj], dmParams, fullOdiName);
						bais = new ByteArrayInputStream(dataModuleBytes);
						if (!ozrOdiData[jj].hasUrl) {
							if (!ozrOdiData[jj].hasViewData()) {
								zip.addEntry(builder.stripLeadingSlash(ozrOdiData[jj].getCategory()), dataModuleBytesName, bais);
							} else {
								String[] subfiles = ozrOdiData[jj].getViewData();
								for (int kk = 0; kk < subfiles.length; kk++) {
									// Only sub-files containing "://" are downloaded into
									// ra_cache; the others are skipped.
									if (subfiles[kk].indexOf("://") == -1) {
										continue;
									}

									ByteArrayInputStream baisrahttp = new ByteArrayInputStream(agent.loadBytes(subfiles[kk], true));
									zip.addEntry(cacheDirName + "/ra_cache", repositoryAgentId++ + "", baisrahttp);
									baisrahttp.close();
								}

							}
						} else {
							// URL dataset responses go under the report's usescheduleddata
							// directory, not under the dataset's category.
							zip.addEntry(cacheDirName + "/usescheduleddata", dataModuleBytesName, bais);
						}
						bais.close();
					}
				}

				for (int jj = 0; jj < urls.length; jj++) {
					// Each URL is loaded through the same repository agent and cached under the
					// next counter value.
					bais = new ByteArrayInputStream(agent.loadBytes(urls[jj], true));
					zip.addEntry(cacheDirName + "/ra_cache", repositoryAgentId++ + "", bais);
					bais.close();
				}
				// Written after all cache entries exist, so the mapping covers the datasets and
				// the full URL list.
				byte[] raConf = builder.encodeCacheMapping(reportInfo.getCategoryName(), reportInfo.getItemName(), cacheDirName, ozrOdiData,
						urls);
				bais = new ByteArrayInputStream(raConf);
				zip.addEntry(cacheDirName, "ra.conf", bais);
				bais.close();
				byte[] paramBytes = builder.connectionArgsBytes(reportInfo.getFormParameters());
				bais = new ByteArrayInputStream(paramBytes);
				zip.addEntry(cacheDirName, "report.paramww", bais);
				bais.close();
				byte[] odiNamesBytes = builder.odiNamesBytes(ozrOdiData);
				bais = new ByteArrayInputStream(odiNamesBytes);
				zip.addEntry(cacheDirName, "report.odiparamw", bais);
				bais.close();
				byte[] formKey = builder.formKeyBytes();
				bais = new ByteArrayInputStream(formKey);
				zip.addEntry(cacheDirName, "report.formpass", bais);
				bais.close();

				if (this.repositoryAPI != null) {
					// The report.input entry is two big-endian ints, 2002 and 0, eight bytes in
					// all, and is written only when the repository API reports m_isEform.
					if (repositoryAPI.m_isEform) {
						ByteArrayOutputStream bao = new ByteArrayOutputStream();

						DataOutputStream dos = new DataOutputStream(bao);
						dos.writeInt(2002);
						dos.writeInt(0);
						byte[] key = bao.toByteArray();
						bao.close();
						bais = new ByteArrayInputStream(key);
						zip.addEntry(cacheDirName, "report.input", bais);
						bais.close();
					}
				}
				// The flag is false only when use_ozd_parameter equals "false" ignoring case. An
				// absent property gives null, and "false".equalsIgnoreCase(null) is false, so the
				// flag becomes true.
				byte[] reportInfoBytes = builder.reportInfoBytes(reportInfo.getCategoryName(), reportInfo.getItemName(),
						reportInfo.getDisplayName(), !"false".equalsIgnoreCase(reportInfo.getPropertiesValue("use_ozd_parameter")),
						ozrOdiData);
				bais = new ByteArrayInputStream(reportInfoBytes);
				zip.addEntry(cacheDirName, "startup.confw", bais);
				bais.close();
				// Each key of the result table becomes a file name inside the report's cache
				// directory, and its byte array becomes the content; null values are skipped.
				Hashtable result = reportInfo.getResultXML();
				if (result != null) {
					Enumeration e = result.keys();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						byte[] xml = (byte[]) result.get(key);
						if (xml == null) {
							continue;
						}
						bais = new ByteArrayInputStream(xml);
						zip.addEntry(cacheDirName, key, bais);
						bais.close();
					}
				}
			}
			// A single entry under /@oz_system/ozreport3.0 ties all report directories together
			// with the password and memo flag.
			byte[] categoryInfoBytes = builder.categoryInfoBytes(reportList, password, memoAllowed);
			ByteArrayInputStream bais = new ByteArrayInputStream(categoryInfoBytes);
			zip.addEntry("/@oz_system/ozreport3.0", "startup.confw", bais);
			bais.close();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The archive is saved with the same password used in categoryInfoBytes.
			zip.save(baos, password);
			baos.flush();
			baos.close();
			byte[] buf = baos.toByteArray();
			return new ByteArrayInputStream(buf);
		} catch (Throwable t) {
			// The stack trace is printed before wrapping, because the OZCPException keeps only the
			// toString text.
			t.printStackTrace();
			throw new OZCPException(t.toString());
		}
	}

	public InputStream getOZD2() throws OZCPException {
		if (reportInfos.isEmpty())
		{
			throw new OZCPException("No report entry is registered. " + "Call addReport(String,String) in advance. ");
		}

		try {
			DataArchive zip = new DataArchive();
			ReportFileBuilder builder = new ReportFileBuilder();
			String reportList = "";
			for (int ii = 0; ii < reportInfos.size(); ii++) {
				OZReportInfo reportInfo = (OZReportInfo) reportInfos.get(ii);
				String cacheDirName = builder.reportPath(ii, reportInfo.getItemName());
				if (0 < reportList.length()) {
					reportList += ';';
				}
				reportList += cacheDirName;
				String[] urls = new String[reportInfo.getURLs().size()];
				urls = (String[]) reportInfo.getURLs().toArray(urls);
				// Servlet counterpart of getOZD(). It differs in that data modules are always
				// written, view-data datasets are named like URL ones, the eform check reads
				// LicenseChecker.useEform, and no result XML is added.
				byte[] ozrData = fetchReportBytes(reportInfo.getItemName(), reportInfo.getCategoryName());
				ByteArrayInputStream bais = new ByteArrayInputStream(ozrData);
				zip.addEntry(builder.stripLeadingSlash(reportInfo.getCategoryName()), reportInfo.getItemName(), bais);
				bais.close();

				OdiDataset[] ozrOdiData = parseOdiListWithSave(reportInfo.getCategoryName(), reportInfo.getItemName(), ozrData, true);
				byte[][] ozrObjStreams = new byte[ozrOdiData.length][];
				for (int jj = 0; jj < ozrOdiData.length; jj++) {
					if (ozrOdiData[jj].hasUrl) {
						Object obj = reportInfo.getFrameworkURL().get(ozrOdiData[jj].name);
						if (obj != null) {
							ozrOdiData[jj].url = ((String[]) obj)[0];
							ozrOdiData[jj].encoding = ((String[]) obj)[1];
						}

						bindFormParameters(ozrOdiData[jj], reportInfo.getItemName(), reportInfo.getCategoryName(), reportInfo
								.getODIParameters(ozrOdiData[jj].name), reportInfo.getFormParameters());

					} else {
						if (ozrOdiData[jj].hasViewData()) {
							// replace the sub file names with their form parameter bound form
							String[] subfiles = ozrOdiData[jj].getViewData();
							ozrOdiData[jj].clearViewData();
							for (int kk = 0; kk < subfiles.length; kk++) {
								ozrOdiData[jj].addViewData(formatParameter(reportInfo.getFormParameters(), subfiles[kk]));
							}
							continue;
						}
						// This call also stores the bound parameters in ozrOdiData[jj].parameters,
						// which the next loop reads as dmParams.
						ozrObjStreams[jj] = createServletObjStream(ozrOdiData[jj], reportInfo.getFormParameters(), reportInfo
								.getODIParameters());
						bais = new ByteArrayInputStream(ozrObjStreams[jj]);
						zip.addEntry(builder.stripLeadingSlash(ozrOdiData[jj].getCategory()), "@" + ozrOdiData[jj].odiName + "_obj_stream", bais);
						bais.close();
					}
				}
				int repositoryAgentId = 0;
				// The servlet agent carries only the user and password, so each loadBytes call
				// below also receives servletAPI, servlet and servletRequest.
				RepositoryAgent agent = createServletRepositoryAgent();
				// This loop has no isSDMSave check, so every dataset gets a data module or
				// download in this variant.
				for (int jj = 0; jj < ozrOdiData.length; jj++) {
					Parameter[] dmParams = ozrOdiData[jj].parameters;
					String fullOdiName = null;
					String dataModuleBytesName = null;
					// View-data datasets take the URL naming here, by full name hashed with true,
					// unlike getOZD(), where they use the parameter-formatted name.
					if (ozrOdiData[jj].hasUrl || ozrOdiData[jj].hasViewData()) {
						fullOdiName = ozrOdiData[jj].name;
						dataModuleBytesName = builder.hashFileName(fullOdiName, true);
					} else {
						fullOdiName = builder.formatParameters(ozrOdiData[jj].odiName, dmParams);
						dataModuleBytesName = builder.hashFileName(fullOdiName, false);
					}
					byte[] dataModuleBytes = createServletDataModuleBytes(ozrOdiData[jj], dmParams, fullOdiName);
					bais = new ByteArrayInputStream(dataModuleBytes);
					if (!ozrOdiData[jj].hasUrl) {
						if (!ozrOdiData[jj].hasViewData()) {
							zip.addEntry(builder.stripLeadingSlash(ozrOdiData[jj].getCategory()), dataModuleBytesName, bais);

						} else {
							String[] subfiles = ozrOdiData[jj].getViewData();
							for (int kk = 0; kk < subfiles.length; kk++) {
								if (subfiles[kk].indexOf("://") == -1) {
									continue;
								}

								ByteArrayInputStream baisrahttp = new ByteArrayInputStream(agent.loadBytes(subfiles[kk], true,
										servletAPI, servlet, servletRequest));
								zip.addEntry(cacheDirName + "/ra_cache", repositoryAgentId++ + "", baisrahttp);
								baisrahttp.close();
							}

						}
					} else {
						zip.addEntry(cacheDirName + "/usescheduleddata", dataModuleBytesName, bais);
					}
					bais.close();
				}

				for (int jj = 0; jj < urls.length; jj++) {
					bais = new ByteArrayInputStream(agent.loadBytes(urls[jj], true, servletAPI, servlet, servletRequest));
					zip.addEntry(cacheDirName + "/ra_cache", repositoryAgentId++ + "", bais);
					bais.close();
				}
				byte[] raConf = builder.encodeCacheMapping(reportInfo.getCategoryName(), reportInfo.getItemName(), cacheDirName, ozrOdiData,
						urls);
				bais = new ByteArrayInputStream(raConf);
				zip.addEntry(cacheDirName, "ra.conf", bais);
				bais.close();
				byte[] paramBytes = builder.connectionArgsBytes(reportInfo.getFormParameters());
				bais = new ByteArrayInputStream(paramBytes);
				zip.addEntry(cacheDirName, "report.paramww", bais);
				bais.close();
				byte[] odiNamesBytes = builder.odiNamesBytes(ozrOdiData);
				bais = new ByteArrayInputStream(odiNamesBytes);
				zip.addEntry(cacheDirName, "report.odiparamw", bais);
				bais.close();
				byte[] formKey = builder.formKeyBytes();
				bais = new ByteArrayInputStream(formKey);
				zip.addEntry(cacheDirName, "report.formpass", bais);
				bais.close();

				// Unlike getOZD(), this reads a static flag of LicenseChecker rather than a field
				// of the repository API.
				if (LicenseChecker.useEform) {
					ByteArrayOutputStream bao = new ByteArrayOutputStream();

					DataOutputStream dos = new DataOutputStream(bao);
					dos.writeInt(2002);
					dos.writeInt(0);
					byte[] key = bao.toByteArray();
					bao.close();
					bais = new ByteArrayInputStream(key);
					zip.addEntry(cacheDirName, "report.input", bais);
					bais.close();
				}
				byte[] reportInfoBytes = builder.reportInfoBytes(reportInfo.getCategoryName(), reportInfo.getItemName(),
						reportInfo.getDisplayName(), !"false".equalsIgnoreCase(reportInfo.getPropertiesValue("use_ozd_parameter")),
						ozrOdiData);
				bais = new ByteArrayInputStream(reportInfoBytes);
				zip.addEntry(cacheDirName, "startup.confw", bais);
				bais.close();
			}
			byte[] categoryInfoBytes = builder.categoryInfoBytes(reportList, password, memoAllowed);
			ByteArrayInputStream bais = new ByteArrayInputStream(categoryInfoBytes);
			zip.addEntry("/@oz_system/ozreport3.0", "startup.confw", bais);
			bais.close();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			zip.save(baos, password);
			baos.flush();
			baos.close();
			byte[] buf = baos.toByteArray();
			return new ByteArrayInputStream(buf);
		} catch (Throwable t) {
			t.printStackTrace();
			throw new OZCPException(t.toString());
		}
	}

	public InputStream getOZD(String item, String category, String[] urls) throws OZCPException {
		// Saves data modules and attaches no result XML.
		return getOZD(item, category, urls, true, null);
	}

	public InputStream getOZD(String item, String category, String[] urls, boolean isSDMSave, Hashtable result) throws OZCPException {
		category = normalizePath(category);
		// Earlier addReport registrations are discarded, so the archive holds only this one
		// report.
		reportInfos.clear();
		IReportInfo reportInfo = this.addReport(category, item);
		// The global parameters become the report's form parameters; per-ODI tables follow as ODI
		// parameters.
		Enumeration emum = parameters.keys();
		Object key;
		Object value;
		while (emum.hasMoreElements()) {
			key = emum.nextElement();
			value = parameters.get(key);
			reportInfo.addParameter((String) key, (String) value);
		}
		// Keys are ODI names: stripped ones from the three-argument addODIParameter, raw ones from
		// the four-argument form.
		for (Object entryObj : odiParameters.entrySet()) {
			Map.Entry itemMap = (Map.Entry) entryObj;
			String objectKey = (String) itemMap.getKey();
			for (Object insObj : ((Map) itemMap.getValue()).entrySet()) {
				Map.Entry ins = (Map.Entry) insObj;
				reportInfo.addODIParameter(objectKey, (String) ins.getKey(), (String) ins.getValue());
			}
		}
		// The SDM flag and result table are set on the concrete OZReportInfo, because the
		// IReportInfo type does not expose those setters.
		reportInfo.addURL(urls);
		((OZReportInfo) reportInfo).setSDMSave(isSDMSave);
		((OZReportInfo) reportInfo).setResultXML(result);
		// Delegates to the no-argument getOZD, which needs repositoryAPI and frameworkAPI.
		return this.getOZD();
	}

	public InputStream getOZD(String item, String category, String[] urls, Hashtable props) throws OZCPException {
		category = normalizePath(category);
		// Same preparation as the five-argument overload, but without the SDM flag or result
		// table; it adds a framework URL and report properties instead.
		reportInfos.clear();
		IReportInfo reportInfo = this.addReport(category, item);
		Enumeration emum = parameters.keys();
		Object key;
		Object value;
		while (emum.hasMoreElements()) {
			key = emum.nextElement();
			value = parameters.get(key);
			reportInfo.addParameter((String) key, (String) value);
		}
		for (Object entryObj : odiParameters.entrySet()) {
			Map.Entry itemMap = (Map.Entry) entryObj;
			String objectKey = (String) itemMap.getKey();
			for (Object insObj : ((Map) itemMap.getValue()).entrySet()) {
				Map.Entry ins = (Map.Entry) insObj;
				reportInfo.addODIParameter(objectKey, (String) ins.getKey(), (String) ins.getValue());
			}
		}
		reportInfo.addURL(urls);

		// The framework URL is attached only when setFrameworkURL supplied a non-empty URL.
		if (!StringUtil.isEmpty(frameworkURL)) {
			reportInfo.addFrameworkURL(frameworkURL, this.frameworkUserId, frameworkPassword);
		}

		// Properties become report settings; use_ozd_parameter among them controls the flag
		// written into startup.confw.
		if (props != null && props.size() > 0) {
			Enumeration enmuProps = props.keys();
			while (enmuProps.hasMoreElements()) {
				String proKey = (String) enmuProps.nextElement();
				reportInfo.addProperties(proKey, (String) props.get(proKey));
			}
		}

		return this.getOZD();
	}


	public InputStream getOZU(String item, String category, String[] urls) throws OZCPException
	{
		if (item == null) {
			throw new OZCPException("Illegual Argument item is null");
		}
		if (category == null) {
			throw new OZCPException("Illegual Argument category is null");
		}

		try {
			// Builds an application archive instead of a report archive. Its datasets come from
			// odiItems registered with the four-argument addODIParameter, not from parsing the
			// fetched item.
			category = normalizePath(category);

			DataArchive zip = new DataArchive();
			ReportFileBuilder builder = new ReportFileBuilder();

			String cacheDirName = builder.applicationPath(0, item);

			// Type 20000 makes fetchItemBytes expect an "OZA" header and label the new header as
			// an application file.
			byte[] ozuData = fetchItemBytes(item, category, 20000);
			ByteArrayInputStream bais = new ByteArrayInputStream(ozuData);
			zip.addEntry(builder.stripLeadingSlash(category), item, bais);
			bais.close();

			OdiDataset[] ozuOdiData = new OdiDataset[odiItems.size()];
			// Records the category/file keys already written, so identical parameter sets yield a
			// single data module entry.
			Hashtable hvlist = new Hashtable();

			int rowC = odiItems.size();
			for (int i = 0; i < rowC; i++) {
				OdiDataset odiset = (OdiDataset) odiItems.elementAt(i);
				ozuOdiData[i] = odiset;

				// createObjStream also fills odiset.parameters with the repository defaults, which
				// the empty-table branch below relies on.
				byte[] odiObjData = createObjStream(odiset);
				bais = new ByteArrayInputStream(odiObjData);
				zip.addEntry(builder.stripLeadingSlash(odiset.getCategory()), "@" + odiset.odiName + "_obj_stream", bais);

				bais.close();

				// Every dataset in odiItems was added together with a vector under the same name,
				// so a vector exists for it.
				Vector v = (Vector) odiParameterVectors.get(odiset.name);

				for (int k = 0; k < v.size(); k++) {
					Hashtable pH = (Hashtable) v.elementAt(k);
					Parameter[] dmParams;
					// A non-empty table is turned into parameters in Hashtable enumeration order,
					// and only its own keys are used.
					if (pH != null && pH.size() > 0) {
						dmParams = new Parameter[pH.size()];
						Enumeration e_pH = pH.keys();
						int icnt = 0;
						String tmp_key = null;
						String tmp_val = null;
						while (e_pH.hasMoreElements()) {
							tmp_key = (String) e_pH.nextElement();
							tmp_val = (String) pH.get(tmp_key);
							dmParams[icnt++] = new Parameter(tmp_key, tmp_val);
						}

						// The formatted name encodes the parameter values, so two sets with
						// different values map to different entry names.
						String tmpOdiName = builder.formatParameters(odiset.name, dmParams);
						String tmpDataHashName = builder.objectFileName(tmpOdiName);

						// each data module is stored only once per category and file name
						String tmpODIName = builder.stripLeadingSlash(odiset.getCategory()) + "/" + tmpDataHashName;
						// Skips sets whose category/file key was already written for this archive.
						if (((String) hvlist.get(tmpODIName)) == null) {
							byte[] odiDmData = createDataModuleBytes(odiset, dmParams, tmpOdiName);

							bais = new ByteArrayInputStream(odiDmData);

							zip.addEntry(builder.stripLeadingSlash(odiset.getCategory()), tmpDataHashName, bais);
							bais.close();
							hvlist.put(builder.stripLeadingSlash(odiset.getCategory()) + "/" + tmpDataHashName, builder
									.stripLeadingSlash(odiset.getCategory())
									+ "/" + tmpDataHashName);
						}
					}

					else {
						// An empty table falls back to the defaults that createObjStream stored on
						// the dataset earlier in this iteration.
						Parameter[] pR = odiset.parameters;

						String tmpOdiName = builder.formatParameters(odiset.name, pR);
						String tmpDataHashName = builder.objectFileName(tmpOdiName);

						String tmpODIName = builder.stripLeadingSlash(odiset.getCategory()) + "/" + tmpDataHashName;
						if (((String) hvlist.get(tmpODIName)) == null) {
							byte[] odiDmData = createDataModuleBytes(odiset, pR, tmpOdiName);

							bais = new ByteArrayInputStream(odiDmData);

							zip.addEntry(builder.stripLeadingSlash(odiset.getCategory()), tmpDataHashName, bais);
							bais.close();

							hvlist.put(builder.stripLeadingSlash(odiset.getCategory()) + "/" + tmpDataHashName, builder
									.stripLeadingSlash(odiset.getCategory())
									+ "/" + tmpDataHashName);
						}
					}
				}

			}
			RepositoryAgent agent = createRepositoryAgent();

			// Cache entries are named by the URL's index alone, so "0", "1" and so on, under the
			// application directory.
			for (int jj = 0; jj < urls.length; jj++) {
				bais = new ByteArrayInputStream(agent.loadBytes(urls[jj], true));
				zip.addEntry(cacheDirName + "/ra_cache", jj + "", bais);
				bais.close();
			}

			// The application form uses the UTF-16 mapping encoder, with the registered datasets
			// in odiItems order.
			byte[] raConf = builder.encodeCacheMappingUtf16(category, item, cacheDirName, ozuOdiData, urls);
			bais = new ByteArrayInputStream(raConf);
			zip.addEntry(cacheDirName, "ra.conf", bais);
			bais.close();

			// application.param is built only from parameters added through
			// addApplicationParameter.
			byte[] paramBytes = builder.fetchUnitBytes(applicationParameters);
			bais = new ByteArrayInputStream(paramBytes);
			zip.addEntry(cacheDirName, "application.param", bais);
			bais.close();

			byte[] reportInfoBytes = builder.applicationInfoBytes(category, item);
			bais = new ByteArrayInputStream(reportInfoBytes);
			zip.addEntry(cacheDirName, "startup.conf", bais);
			bais.close();

			byte[] categoryInfoBytes = builder.applicationCategoryBytes(cacheDirName);
			bais = new ByteArrayInputStream(categoryInfoBytes);
			// The system startup entry for applications sits under /@oz_system/ozapplication3.0
			// and names the single application directory.
			zip.addEntry("/@oz_system/ozapplication3.0", "startup.conf", bais);
			bais.close();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			zip.save(baos, password);
			baos.flush();
			baos.close();

			byte[] buf = baos.toByteArray();
			return new ByteArrayInputStream(buf);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new OZCPException(e.toString());
		}
	}

	private void bindFormParameters(OdiDataset odiDataset, String item, String category, Map odiParams, Map formParams)
			throws OZCPException {
		Parameter[] formParamArray = null;
		// A null repositoryAPI means the servlet constructor was used, so the defaults are fetched
		// through servletAPI.
		if (null == repositoryAPI) {
			formParamArray = servletAPI.getDefaultFormParameter(item, category, servlet, servletRequest);
		} else {
			formParamArray = repositoryAPI.getDefaultFormParameter(item, category);
		}
		// keep only the form parameters prefixed with this dataset's name
		Vector defParams = new Vector();
		// Only defaults named "<dataset>." plus a name are kept, with the prefix removed. For
		// dataset "orders", a default "orders.year" becomes parameter "year", and "customers.id"
		// is dropped.
		String prefix = odiDataset.name + ".";
		for (int ii = 0; ii < formParamArray.length; ii++) {
			if (formParamArray[ii].name.startsWith(prefix)) {
				Parameter p = new Parameter(formParamArray[ii].name.substring(prefix.length()), formParamArray[ii].value);
				defParams.add(p);
			}
		}
		Parameter[] paramArray = (Parameter[]) defParams.toArray(new Parameter[] {});
		// ODI-specific values win. The form parameters are consulted only when the ODI map is
		// null, not when it merely lacks a key.
		Map valueMap = odiParams;
		if (null == odiParams) {
			valueMap = formParams;
		}
		if (null != valueMap) {
			for (int ii = 0; ii < paramArray.length; ii++) {
				// Only names already among the defaults are set; extra keys in the value map are
				// ignored.
				String value = (String) valueMap.get(paramArray[ii].name);
				if (value != null) {
					paramArray[ii].value = value;
				}
			}
		}
		// The dataset's previous parameter array is replaced, not merged.
		odiDataset.parameters = paramArray;
	}

	private String formatParameter(Hashtable ht, String s) {
		DynamicParameter p;
		try {
			// The string is evaluated against the given table, so a sub-file name containing
			// form-parameter references is returned with those values filled in.
			p = new DynamicParameter("formparameter");
			p.bind(ht, s);
			return p.evaluate();
		} catch (OZCPException e) {
			// When evaluation fails, the name is returned unchanged, so the caller still gets a
			// usable entry.
			return s;
		}
	}

	public OZReportParameter getOZReportParameter(String category, String item) throws OZCPException {
		if (item == null)
		{
			throw new OZCPException("Illegual Argument item is null");
		}

		if (category == null)
		{
			throw new OZCPException("Illegual Argument category is null");
		}

		try {
			category = normalizePath(category);

			// fetchItemBytes writes a new header, which fetchHeader below strips again before the
			// loader reads the report.
			byte[] ozrData = fetchItemBytes(item, category, 20001);
			if (ozrData == null)
			{
				throw new OZCPException("OZR data is null.");
			}

			InputStream is = null;

			try {
				// loadReport receives the stream already past the "OZR" header, and its result is
				// converted to a report parameter description.
				return new OdiListLoader(category, item).loadReport(fetchHeader(is = new ByteArrayInputStream(ozrData), "OZR"), true).toReportParameter();
			} catch (OZBindException e) {
				throw new OZCPException(e.getMessage());
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Throwable t) {
			System.out.println(t.toString());
			throw new OZCPException(t.toString());
		}
	}

	public OZParameter[] getODIParameter(String category, String odiPath) throws OZCPException {
		if (odiPath == null)
		{
			throw new OZCPException("Illegual Argument odi item is null");
		}

		if (category == null)
		{
			throw new OZCPException("Illegual Argument category is null");
		}

		category = normalizePath(category);
		// Reads the ODI's default parameters from the repository and converts them to OZParameter
		// form; no overrides are applied.
		return OdiDataset.convertParameters(repositoryAPI.getDefaultParameterEx(odiPath, category));
	}

	public OZODIItem[] getOZQReportParameter(String category, String item) throws OZCPException {
		if (item == null)
		{
			throw new OZCPException("Illegual Argument item is null");
		}

		if (category == null)
		{
			throw new OZCPException("Illegual Argument category is null");
		}

		category = normalizePath(category);

		InputStream fetchIS = null;
		byte[] ozrData = null;

		try {
			// Type 40000 is read without the header rewrite that fetchItemBytes performs;
			// fetchHeader strips the "OZR" header directly.
			fetchIS = fetchHeader(repositoryAPI.getDirectItem(item, 40000, category), "OZR");

			ByteArrayOutputStream baoz = new ByteArrayOutputStream();
			StreamUtils.copy(fetchIS, baoz);

			ozrData = baoz.toByteArray();
		} catch (OZCPException e) {
			// An OZCPException is rethrown as is; other failures are wrapped with their toString
			// text.
			throw e;
		} catch (Exception e) {
			throw new OZCPException(e.toString());
		} finally {
			StreamUtils.closeQuietly(fetchIS);
		}

		InputStream is = null;

		try {
			is = new ByteArrayInputStream(ozrData);
			OdiListLoader ld = new OdiListLoader(category, item);
			// Unlike parseOdiList, this uses load and passes this OZDMaker into the loader.
			return ld.load(is, this).toReportParameter().getODIList();
		} catch (OZBindException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}


	public DataInfo[] getOZReportDataSetInfo(String item, String category) throws OZCPException {
		return frameworkAPI.getOZReportDataSetInfo(item, category);
	}

	private byte[] createServletObjStream(OdiDataset odiset, Map params, Map odiParams) throws OZCPException {
		try {
			// Server defaults form the base. The dataset's own map in odiParams overrides them, or
			// the form parameters when the dataset has no map.
			Parameter[] pR = servletAPI.getDefaultParameter(odiset.odiName, odiset.getCategory(), servlet, servletRequest);

			Map m = (Map) odiParams.get(odiset.name);
			if (m == null) {
				m = params;
			}
			for (int i = 0; i < pR.length; i++) {
				String tmpVal = (String) m.get(pR[i].name);
				if (tmpVal != null) {
					pR[i].value = tmpVal;
				}
			}
			// The bound array is stored on the dataset, so later data-module steps reuse exactly
			// these values.
			odiset.parameters = pR;

			// The object stream is read fully into memory, with 0L as the last argument.
			return StreamUtils.readAllBytes(servletAPI.getObjStream(odiset.odiName, odiset.getCategory(), 0L, servlet, servletRequest));
		} catch (Exception e) {
			String strMsg = "Failed to create ODI object stream; " + e.getMessage();
			throw new OZCPException(strMsg);
		}
	}

	private byte[] createRepositoryObjStream(OdiDataset odiset, Map params, Map odiParams) throws OZCPException {
		try {
			// Repository counterpart of createServletObjStream, with the same binding order:
			// defaults, then the dataset's map, else the form parameters.
			Parameter[] pR = repositoryAPI.getDefaultParameter(odiset.odiName, odiset.getCategory());

			Map m = (Map) odiParams.get(odiset.name);
			if (m == null) {
				m = params;
			}

			for (int i = 0; i < pR.length; i++) {
				String tmpVal = (String) m.get(pR[i].name);
				if (tmpVal != null) {
					pR[i].value = tmpVal;
				}
			}
			odiset.parameters = pR;

			return StreamUtils.readAllBytes(repositoryAPI.getObjStream(odiset.odiName, odiset.getCategory(), 0L));
		} catch (Exception e) {
			String strMsg = "Failed to create ODI object stream; " + e.getMessage();
			throw new OZCPException(strMsg);
		}
	}

	private byte[] createObjStream(OdiDataset ser_odi) throws OZCPException {
		try {
			// Registered path overrides take effect here; no value overrides are applied, so the
			// stored parameters are the repository defaults.
			String odiPath = resolveODIName(ser_odi);
			String dbPath = resolveCategory(ser_odi);
			Parameter[] pR = repositoryAPI.getDefaultParameter(odiPath, dbPath);
			ser_odi.parameters = pR;
			return StreamUtils.readAllBytes(repositoryAPI.getObjStream(odiPath, dbPath, 0L));
		} catch (Exception e) {
			String strMsg = "Failed to create ODI object stream; " + e.getMessage();
			throw new OZCPException(strMsg);
		}
	}

	private RepositoryAgent createRepositoryAgent()
	{
		OZAttributeList oalp = new OZAttributeList();
		oalp.put("repository_agent.type", "FROM_OZSERVER");
		oalp.put("repository_agent.user", frameworkAPI.getUserName());
		oalp.put("repository_agent.pass", frameworkAPI.getPasswd());


		// A TCP connection is described by port and address; otherwise the agent receives the
		// server URL.
		if (frameworkAPI.getIsTCP()) {
			oalp.put("repository_agent.ozserver.port", Integer.toString(frameworkAPI.getServerPort()));
			oalp.put("repository_agent.ozserver.server", frameworkAPI.getServerAddress());
		} else
		{
			oalp.put("repository_agent.ozserver.servlet", frameworkAPI.getServerURL());
		}

		RepositoryAgent agent = new RepositoryAgent();
		agent.addAttributes(oalp);
		return agent;
	}

	private RepositoryAgent createServletRepositoryAgent()
	{
		OZAttributeList oalp = new OZAttributeList();
		oalp.put("repository_agent.type", "FROM_OZSERVER");
		// Only the type, user and password are set; the servlet-side loadBytes overload receives
		// the connection context on each call.
		oalp.put("repository_agent.user", servletAPI.environment.getUser());
		oalp.put("repository_agent.pass", servletAPI.environment.getPasswd());
		RepositoryAgent agent = new RepositoryAgent();
		agent.addAttributes(oalp);
		return agent;
	}

	/**
	 * Forwards the incoming request's Cookie header, only to that request's own host.
	 * For HTTP connections it POSTs the parameters
	 * as name=value pairs joined by '&'. Values are encoded with the dataset's encoding when one
	 * is set. With null parameters no body is written.
	 */
	private byte[] postUrlData(OdiDataset odiset, Parameter[] pR) throws Exception {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		URL url = new URL(odiset.url);
		URLConnection con = url.openConnection();
		// The cookie is forwarded only when the request exists and the URL host matches its server
		// name ignoring case.
		if (servletRequest != null && url.getHost().equalsIgnoreCase(servletRequest.getServerName())) {
			String cookie = servletRequest.getHeader("Cookie");
			if (cookie != null && !"".equals(cookie)) {
				con.setRequestProperty("Cookie", cookie);
			}

		}
		if (con instanceof HttpURLConnection) {
			// Output is enabled before getOutputStream is used; for non-HTTP connections no body
			// is sent and the response is read directly.
			con.setDoOutput(true);
			con.setDoInput(true);
			HttpURLConnection hcon = (HttpURLConnection) con;
			hcon.setRequestMethod("POST");
			if (null != pR) {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < pR.length; j++) {
					if (j > 0) {
						sb.append('&');
					}
					// Names go through java.net.URLEncoder's one-argument form, which uses the
					// platform default encoding; only values follow odiset.encoding. Two
					// parameters give a body like "a=1&b=2".
					sb.append(URLEncoder.encode(pR[j].name)).append('=');
					if (StringUtil.isEmpty(odiset.encoding)) {
						sb.append(UrlEncoder.encode(pR[j].value));
					} else {
						sb.append(UrlEncoder.encode(pR[j].value, odiset.encoding));
					}
				}

				OutputStream os = hcon.getOutputStream();
				// The writer uses the platform default charset and is flushed but not closed
				// before the response is read.
				OutputStreamWriter osw = new OutputStreamWriter(os);
				osw.write(sb.toString());
				osw.flush();
			}
		}
		// Reading the input stream sends the request and collects the whole response body into
		// memory.
		StreamUtils.copy(con.getInputStream(), bao);

		bao.flush();

		return bao.toByteArray();
	}

	private byte[] createDataModuleBytes(OdiDataset odiset, Parameter[] pR, String fullOdiName) throws Exception {
		byte[] dmBytes = null;

		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		// URL datasets skip the data-module framing and return the raw POST response.
		if (odiset.hasUrl) {
			return postUrlData(odiset, pR);
		}
		// View-data datasets produce an empty byte array, so callers add an empty entry or skip
		// it.
		if (odiset.hasViewData()) {
			ByteArrayOutputStream byteIS = new ByteArrayOutputStream();
			return byteIS.toByteArray();
		}
		OZDataOutputStream daos = new OZDataOutputStream(byteOS);
		// The framing is the full ODI name, then a true flag, then the serialised module. The name
		// identifies the entry the module belongs to.
		daos.writeString(fullOdiName);
		daos.writeBoolean(true);
		// The name and category pass through the path overrides, so registODIPath can redirect
		// where the module is loaded from.
		HCDataModule dm = frameworkAPI.getDataModule(resolveODIName(odiset), resolveCategory(odiset), pR, true, sdmEnabled, dataModuleMode,
				dataModuleOptions, new String[] {}, new MaxRowsOfSet[] {}, serverDMType);
		dm.write(daos);
		daos.flush();
		daos.close();
		dmBytes = byteOS.toByteArray();
		byteOS.close();
		return dmBytes;
	}

	private byte[] createServletDataModuleBytes(OdiDataset odiset, Parameter[] pR, String fullODIName) throws Exception {
		byte[] dmBytes = null;
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		if (odiset.hasUrl) {
			return postUrlData(odiset, pR);
		}
		if (odiset.hasViewData()) {
			ByteArrayOutputStream byteIS = new ByteArrayOutputStream();
			return byteIS.toByteArray();
		}

		OZDataOutputStream daos = new OZDataOutputStream(byteOS);
		daos.writeString(fullODIName);
		daos.writeBoolean(true);


		// Servlet counterpart: same framing, with the module written straight into the framed
		// stream.
		servletAPI.getDataModule(resolveODIName(odiset), resolveCategory(odiset), pR, true, sdmEnabled, dataModuleMode, dataModuleOptions,
				new String[] {}, new MaxRowsOfSet[] {}, serverDMType, servlet, servletRequest).write(daos);

		daos.flush();
		daos.close();
		dmBytes = byteOS.toByteArray();
		byteOS.close();
		return dmBytes;
	}

	private byte[] fetchItemBytes(String item, String category, int TYPE) throws OZCPException {
		// Type 20001 expects an "OZR" header; every other type, 20000 among them, expects "OZA".
		String headerMagic = (20001 == TYPE) ? "OZR" : "OZA";
		InputStream is = null;
		byte[] ozuData = null;
		try {
			is = repositoryAPI.getDirectItem(item, TYPE, category);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The item is read fully into memory first, so the header can be parsed from a
			// replayable byte stream.
			StreamUtils.copy(is, baos);

			ozuData = baos.toByteArray();
			is.close();
			baos.close();

			is = new ByteArrayInputStream(ozuData);
			OZCommonFileHeader fileHeader = new OZCommonFileHeader(headerMagic);
			is = fileHeader.FetchHeader(is, true);
			baos = new ByteArrayOutputStream();
			StreamUtils.copy(is, baos);

			ozuData = baos.toByteArray();
			is.close();
			baos.close();
			is = null;

			// XML content is returned without a file header
			if (ozuData.length > 5 && ozuData[0] == '<' && ozuData[1] == '?' && ozuData[2] == 'x' && ozuData[3] == 'm' && ozuData[4] == 'l') {
				// Content starting with "<?xml" (and at least six bytes long) comes back without a
				// new header.
				return ozuData;
			}

			// The new header keeps the fetched file type and version and changes only the
			// description text.
			OZCommonFileHeader fileNewHeader = new OZCommonFileHeader(fileHeader.GetFileType());
			fileNewHeader.SetVersion(fileHeader.GetVersion());

			if (20001 == TYPE) {
				fileNewHeader.SetDescriptionText("OZ Report File");
			} else {
				fileNewHeader.SetDescriptionText("OZ Application File");
			}

			baos = new ByteArrayOutputStream();
			// WriteHeader reports failure through its return value, which is turned into an
			// exception here.
			if (!fileNewHeader.WriteHeader(baos)) {
				throw new OZException("Error In FileHeader Writer");
			}

			baos.write(ozuData);
			ozuData = baos.toByteArray();
		} catch (OZCPException ex) {
			// An OZCPException is rethrown as is; any other exception is wrapped with its toString
			// text.
			throw ex;
		} catch (Exception ex) {
			throw new OZCPException(ex.toString());
		} finally {
			StreamUtils.closeQuietly(is);
		}
		return ozuData;
	}

	private byte[] fetchReportBytes(String item, String category) throws OZCPException {
		InputStream is = null;
		byte[] ozrData = null;
		try {
			is = servletAPI.getDirectItem(item, 20001, category, servlet, servletRequest);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The servlet fetch always uses type 20001 and an "OZR" header, and adds the same XML
			// shortcut and header rewrite as fetchItemBytes.
			StreamUtils.copy(is, baos);

			ozrData = baos.toByteArray();
			is.close();

			is = new ByteArrayInputStream(ozrData);
			OZCommonFileHeader fileHeader = new OZCommonFileHeader("OZR");

			is = fileHeader.FetchHeader(is, true);
			baos = new ByteArrayOutputStream();
			StreamUtils.copy(is, baos);
			ozrData = baos.toByteArray();
			is.close();
			is = null;
			// XML content is returned without a file header
			if (ozrData.length > 5 && ozrData[0] == '<' && ozrData[1] == '?' && ozrData[2] == 'x' && ozrData[3] == 'm' && ozrData[4] == 'l') {
				return ozrData;
			}

			OZCommonFileHeader fileNewHeader = new OZCommonFileHeader(fileHeader.GetFileType());
			fileNewHeader.SetVersion(fileHeader.GetVersion());
			fileNewHeader.SetDescriptionText("OZ Report File");

			baos = new ByteArrayOutputStream();
			if (!fileNewHeader.WriteHeader(baos)) {
				throw new OZException("Error In FileHeader Writer");
			}
			baos.write(ozrData);
			ozrData = baos.toByteArray();
		} catch (Exception ex) {
			throw new OZCPException(ex.toString());
		} finally {
			StreamUtils.closeQuietly(is);
		}
		return ozrData;
	}

	private OdiDataset[] parseOdiList(String category, String item, byte[] ozrData) throws OZCPException {
		InputStream is = null;
		// The fetched bytes carry a rewritten header, which fetchHeader strips before the loader
		// parses the dataset list.
		if (ozrData == null) {
			throw new OZCPException("no ozr");
		}

		try {
			is = new ByteArrayInputStream(ozrData);
			OdiListLoader ld = new OdiListLoader(category, item);
			return ld.loadReport(fetchHeader(is, "OZR"), true).getItems();
		} catch (OZBindException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private OdiDataset[] parseOdiListWithSave(String category, String item, byte[] ozrData, boolean isSDMSave) throws OZCPException {
		InputStream is = null;
		if (ozrData == null) {
			throw new OZCPException("no ozr");
		}

		try {
			is = new ByteArrayInputStream(ozrData);
			OdiListLoader ld = new OdiListLoader(category, item);
			// Same as parseOdiList, except the save flag is passed to loadReport.
			return ld.loadReport(fetchHeader(is, "OZR"), true, isSDMSave).getItems();
		} catch (OZBindException e) {
			throw new OZCPException(e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private InputStream buildDataStreamWithOdi(OdiDataset[] odiDatasets, Map params, Map odiParams, String item, String category)
			throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OZDataOutputStream dos = new OZDataOutputStream(baos);

		// Same layout as buildSdmStream: an int count, then name, int length and bytes for each
		// dataset.
		dos.writeInt(odiDatasets.length);

		for (int ii = 0; ii < odiDatasets.length; ii++) {
			if (odiDatasets[ii].hasUrl) {
				// URL datasets are bound from default form parameters. Their ODI map is looked up
				// by the name with .odi removed, to match the keys of the three-argument
				// addODIParameter.
				this.bindFormParameters(odiDatasets[ii], item, category, (Map) odiParams.get(stripOdiExtension(odiDatasets[ii].name)), params);
				// The data bytes of a URL dataset are the POST response to its URL, posted with
				// the parameters bound just above.
				byte[] objectBytes = createDataModuleBytes(odiDatasets[ii], odiDatasets[ii].parameters, odiDatasets[ii].name);

				dos.writeUTF2(odiDatasets[ii].name);
				dos.writeInt(objectBytes.length);
				dos.write(objectBytes);

			} else {
				// Other datasets get their parameter definitions from the ODI item itself, with
				// values from odiParameters or else the global parameters.
				Parameter[] pR = loadParameters(odiDatasets[ii].name, resolveODIName(odiDatasets[ii]), resolveCategory(odiDatasets[ii]),
						params, odiParams);
				HCDataModule dm = frameworkAPI.getDataModule(resolveODIName(odiDatasets[ii]), resolveCategory(odiDatasets[ii]), pR, true,
						sdmEnabled, dataModuleMode, dataModuleOptions, new String[] {}, new MaxRowsOfSet[] {}, serverDMType);

				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				OZDataOutputStream dos2 = new OZDataOutputStream(baos2);
				dm.write(dos2);

				dos.writeUTF2(odiDatasets[ii].name);
				// The length is taken from the buffered module, so each entry's byte count is
				// known before its bytes are written.
				dos.writeInt(baos2.size());
				dos.write(baos2.toByteArray());

				baos2.close();
				dos2.close();
			}
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private InputStream buildDataStream(OdiDataset[] odiDatasets) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OZDataOutputStream dos = new OZDataOutputStream(baos);
		dos.writeInt(odiDatasets.length);
		for (int ii = 0; ii < odiDatasets.length; ii++) {
			// Values come from the instance tables odiParameters and parameters; URL datasets take
			// the same path.
			Parameter[] pR = loadServletParameters(odiDatasets[ii].name, resolveODIName(odiDatasets[ii]), resolveCategory(odiDatasets[ii]));
			HCDataModule dm = servletAPI.getDataModule(resolveODIName(odiDatasets[ii]), resolveCategory(odiDatasets[ii]), pR, true,
					sdmEnabled, dataModuleMode, dataModuleOptions, new String[] {}, new MaxRowsOfSet[] {}, serverDMType, servlet,
					servletRequest);

			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			OZDataOutputStream dos2 = new OZDataOutputStream(baos2);
			dm.write(dos2);

			dos.writeUTF2(odiDatasets[ii].name);
			dos.writeInt(baos2.size());
			dos.write(baos2.toByteArray());
			baos2.close();
			dos2.close();
		}

		return new ByteArrayInputStream(baos.toByteArray());
	}

	private ByteArrayInputStream connectionArgsStream() throws OZCPException {
		try {
			// Without global parameters, the section is empty rather than carrying a zero count.
			if (parameters.size() == 0) {
				return new ByteArrayInputStream(new byte[0]);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Enumeration emum = parameters.keys();
			String key;
			StringBuffer buf = new StringBuffer();
			// With one parameter year=2020 the text is
			// "connection.pcount=1\nconnection.args1=year=2020\n", encoded as UTF-16LE. The args
			// numbering follows Hashtable enumeration order, which is unspecified.
			buf.append("connection." + "pcount" + "=" + parameters.size() + "\n");
			int i = 1;
			while (emum.hasMoreElements()) {
				key = (String) emum.nextElement();
				buf.append("connection." + "args" + i + "=");
				buf.append(key + "=" + parameters.get(key) + "\n");
				i++;
			}

			baos.write(buf.toString().getBytes("utf-16le"));
			return new ByteArrayInputStream(baos.toByteArray());
		} catch (Exception e) {
			throw new OZCPException(e.getMessage());
		}
	}

	private Parameter[] loadParameters(String key, String item, String category, Map params, Map odiParams) throws OZCPException {
		try {
			// Type 10000 fetches the ODI item itself; its "ODI" header is stripped before the
			// parameter definitions are loaded.
			InputStream is = repositoryAPI.getDirectItem(item, 10000, category);
			is = fetchHeader(is, "ODI");

			Parameter[] arr = UserParameterLoaderFactory.getLoader().load(is);
			// The per-ODI map is found by the name with .odi removed; when there is none, the
			// caller's global map applies to every definition.
			Map valueMap = (Map) odiParams.get(stripOdiExtension(key));
			if (valueMap == null) {
				valueMap = params;
			}
			for (int ii = 0; ii < arr.length; ii++) {
				String value = (String) valueMap.get(arr[ii].name);
				if (value != null) {
					arr[ii].value = value;
				}
			}
			return arr;
		} catch (OZBindException e) {
			throw new OZCPException(e.getMessages());
		}
	}

	private Parameter[] loadServletParameters(String key, String item, String category) throws OZCPException, Exception {
		try {
			InputStream is = servletAPI.getDirectItem(item, 10000, category, servlet, servletRequest);
			is = fetchHeader(is, "ODI");
			Parameter[] arr = UserParameterLoaderFactory.getLoader().load(is);
			// Reads the instance tables directly rather than taking them as arguments; otherwise
			// it matches loadParameters.
			Hashtable custom = (Hashtable) odiParameters.get(stripOdiExtension(key));

			if (custom == null) {
				custom = parameters;
			}

			for (int ii = 0; ii < arr.length; ii++) {
				String value = (String) custom.get(arr[ii].name);
				if (value != null) {
					arr[ii].value = value;
				}
			}

			return arr;
		} catch (OZBindException e) {
			throw new OZCPException(e.getMessages());
		}
	}

	private InputStream fetchHeader(InputStream is, String format) throws OZCPException {
		try {
			// Reads past the header and returns the stream positioned at the content; the format
			// is included in the error message.
			return new OZCommonFileHeader(format).FetchHeader(is);
		} catch (Exception e) {
			throw new OZCPException("Error occured during file header fatching " + format + " :: " + e.getMessage());
		}
	}

	private String stripOdiExtension(String key) {
		// The test ignores case, so "Sales.OdI" gives "Sales", while "sales.ozr" comes back
		// unchanged.
		if (key.toUpperCase().endsWith(".ODI")) {
			return key.substring(0, key.length() - ".ODI".length());
		} else {
			return key;
		}
	}

	private String resolveCategory(OdiDataset ds) {
		// A path registered under the dataset name, in any case, overrides the category parsed
		// from the report.
		ODIPath map = (ODIPath) odiPaths.get(ds.name.toUpperCase());
		return map == null ? ds.getCategory() : map.getCategory();
	}

	private String resolveODIName(OdiDataset ds) {
		ODIPath map = (ODIPath) odiPaths.get(ds.name.toUpperCase());
		return map == null ? ds.odiName : map.getODIName();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and returns the byte count; neither stream
	 * is closed. The count is an int, so totals above Integer.MAX_VALUE wrap.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		byte[] b = new byte[1024];
		int count = 0;
		int rn = 0;
		while ((rn = input.read(b)) >= 0) {
			output.write(b, 0, rn);
			count += rn;
		}
		return count;
	}

	private String normalizePath(String category) {
		if (category == null) {
			return null;
		}
		// An empty category means the root.
		if (category.equals("")) {
			return "/";
		}
		// A single character is left unchanged, since both checks need a length above 1: "a" stays
		// "a", "x/" becomes "/x", and "/" stays "/".
		if (category.length() > 1 && !category.startsWith("/")) {
			category = "/" + category;
		}
		if (category.length() > 1 && category.endsWith("/")) {
			return category.substring(0, category.length() - 1);
		}
		return category;
	}


	public static void main(String[] argv) {
		try {
			// Runs the multi-report flow through Module: it registers one report with one ODI
			// parameter, builds the archive and copies it into a local file.
			Module ozdMaker = new Module("127.0.0.1", 8005, "admin", "admin");
			ozdMaker.addReport("Sample.ozr", "/REQ/709").addODIParameter("test", "addRowCount", "10");
			InputStream in = ozdMaker.getOZD();
			FileOutputStream fos = new FileOutputStream("D:/TEST_OZD.ozd");
			StreamUtils.copy(in, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
