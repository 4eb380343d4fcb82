/*
 * Builds the path strings, hashed file names and text sections that go into report and application
 * files. Most sections are key=value lines assembled in a StringBuffer and returned as UTF-16LE
 * bytes, either through getBytes("utf-16le") or through a loop that writes each char's low byte
 * and then its high byte. fetchUnitBytes and formKeyBytes instead join their entries with "$OZ$",
 * and formKeyBytes encodes with the platform default charset. The class has no fields, so its
 * calls share no state and need no particular order.
 */
package oz.util.file;

import com.ralreto.file.OZCommonFileHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import oz.dm.Parameter;
import oz.framework.cp.io.EncryptingOutputStream;
import oz.framework.odm.OdiDataset;
import oz.util.StringUtil;

public class ReportFileBuilder {
	public String reportPath(int stepReport, String folderReportFileName) {
		StringBuffer reportPathBuf = new StringBuffer();
		reportPathBuf.append("/OZREPORT"
				+ stepReport);
		reportPathBuf.append("/@" +
				folderReportFileName);
		return reportPathBuf.toString();
	}

	/**
	 * Removes at most one leading '/', so "//x" becomes "/x"; a null path throws
	 * NullPointerException.
	 */
	public String stripLeadingSlash(String path) {
		String pathtmp = path;
		if (pathtmp.startsWith("/")) {
			pathtmp = pathtmp.substring(1);
		}
		return pathtmp;
	}

	/**
	 * Parameters are written in reverse array order. For example, [a=1, b=2] with class "C" builds
	 * "C||| 2{b = 2, a = 1, " in the loop, and the replace at the end turns the trailing ", " into
	 * "} |".
	 */
	public String formatParameters(String replaceClass, Parameter[] parameters) {
		StringBuffer params = new StringBuffer();
		params.append(replaceClass);
		params.append("||| ");
		params.append(
				parameters.length + "{");
		for (int i = parameters.length - 1; i >= 0; i--) {
			params.append(parameters[i].name + " = ");
			params.append(parameters[i].value
					+ ", ");
		}
		// With no parameters the loop appends nothing, so there is no trailing ", " to cut and the
		// result is "C||| 0{}|".
		if (parameters.length == 0)
			params.append("}|");
		else
			params.replace(params.length() - 2, params.length(), "} |");
		return params.toString();
	}
	
	/**
	 * Grouping keys always map to the ".o~j" form of the hash name.
	 */
	public String objectFileName(String groupingKey) {
		return hashFileName(groupingKey, false);
	}
	
	/**
	 * Runs two multiply-by-33 hashes over the chars: sum1 adds only each char's high byte, sum2
	 * adds the whole char, and both wrap on int overflow.
	 */
	public String hashFileName(String source, boolean forceSdm) {
		int sum1 = 0, sum2 = 0;
		char charArry[] = source.toCharArray();

		for (int i = 0; i < charArry.length; i++) {
			sum1 = (sum1 << 5) + sum1 + (charArry[i] >> 8); // hash * 33 + c
			sum2 = (sum2 << 5) + sum2 + charArry[i]; // hash * 33 + c
		}

		// toHexString does not pad and prints negative sums as eight two's-complement digits. For
		// example, ASCII "ab" leaves sum1 at 0, while sum2 goes 97 and then 97*33+98=3299 (0xce3),
		// giving "0ce3".
		String fixHexString = Integer.toHexString(sum1) + Integer.toHexString(sum2);

		if (forceSdm)
			return fixHexString + ".sdm";
		else
			return fixHexString + ".o~j";

	}

	/**
	 * Each line maps a source URL to a local location as "url@#$=target". The first line is the
	 * report itself; then come the datasets that have no URL of their own.
	 */
	public byte[] encodeCacheMapping(String category, String reportName, String cacheDir, OdiDataset odis[], String odisUrlVariables[]) throws UnsupportedEncodingException {
		StringBuffer cacheMapping = new StringBuffer();
		String checkDB = "/";
		// One counter numbers both the data-service view URLs and the URL variables, so their
		// ra_cache entries get consecutive indexes 0, 1, 2 and so on across both loops.
		int sCount = 0;

		cacheMapping.append(this.ozpUrl(category, reportName) + "@#$="
				+ this.stripLeadingSlash(category) + "/" + reportName + "\n");

		for (int i = 0; i < odis.length; i++) {
			if (!odis[i].hasUrl) {
				if (odis[i].isDataService) {
                    String[] vdList = odis[i].getViewData();
                    for (int k = 0; k < vdList.length; k++) {
                        // Only view data entries that contain "://" get a cache slot; the others
                        // are skipped without consuming a number.
                        if (vdList[k].indexOf("://") != -1) {
                            cacheMapping.append(vdList[k] + "@#$=" + cacheDir + "/ra_cache/" + sCount++ + "\n");
                        }
                    }
				} else {
					String odiPath = this.stripLeadingSlash(odis[i].getCategory());

					checkDB =  StringUtil.joinPath(new String[]{ odiPath, "/@" + odis[i].odiName});
					// Drops the first character of the joined path before it is used as the
					// mapping target.
					checkDB = checkDB.substring(1);
					cacheMapping.append(this.ozpUrl(odis[i].getCategory(), odis[i].odiName + "_obj_stream") + "@#$="
							+ checkDB + "_obj_stream" + "\n");
				}
			}
		}

		for (int i = 0; i < odisUrlVariables.length; i++) {
			cacheMapping.append(odisUrlVariables[i] + "@#$=" + cacheDir + "/ra_cache/"
					+ sCount++ + "\n");
		}
		return cacheMapping.toString().getBytes("utf-16le");
	}

	/**
	 * Keys are numbered from 1 in Hashtable enumeration order, not insertion order; {user=x} gives
	 * "connection.pcount=1\nconnection.args1=user=x\n". Keys must be Strings or the cast throws
	 * ClassCastException.
	 */
	public byte[] connectionArgsBytes(Hashtable parameters) throws UnsupportedEncodingException {
		StringBuffer buf = new StringBuffer();
		Enumeration keys = parameters.keys();

		buf.append(
				"connection.pcount=" + parameters.size() + "\n");
		String key;

		for (int i = 1; keys.hasMoreElements(); i++) {
			key = (String) keys.nextElement();

			buf.append(
					"connection.args" + i + "=");
			buf.append(key + "="
					+ parameters.get(key) + "\n");
		}
		return buf.toString().getBytes("utf-16le");
	}

	/**
	 * Writes an "odi.odinames=" line listing all dataset names, followed by each dataset's fixed
	 * memory/batch settings and its numbered args. A dataset with null parameters gets no pcount
	 * or args lines.
	 */
	public byte[] odiNamesBytes(OdiDataset allOdi[]) throws UnsupportedEncodingException {
		StringBuffer odiofi = new StringBuffer();
		odiofi.append("odi.odinames=");
		StringBuffer odiParam = new StringBuffer();
		Parameter parameters[];

		for (int i = 0; i < allOdi.length; i++) {
			odiofi.append(allOdi[i].name + ",");
			odiParam.append("odi." + allOdi[i].name +
					".clientdmtype=memory" + "\n");
			odiParam.append("odi." + allOdi[i].name +
					".serverdmtype=memory" + "\n");
			odiParam.append("odi." + allOdi[i].name +
					".fetchtype=batch" + "\n");

			parameters = allOdi[i].parameters;

			if (parameters != null) {
				odiParam.append("odi." + allOdi[i].name +
						".pcount=" + parameters.length + "\n");

				for (int j = 0; j < parameters.length; j++) {
					odiParam.append("odi." +
							allOdi[i].name + ".args" + (j + 1));
					odiParam.append("=" +
							parameters[j].name + "=" +
							parameters[j].value);
					odiParam.append("\n");
				}
			}

		}
		
		// Turns the trailing comma into the line break. With an empty array the character replaced
		// is the '=' of "odi.odinames=".
		odiofi.replace(odiofi.length() - 1, odiofi.length(), "\n");

		return (odiofi.toString() + odiParam.toString()).getBytes("utf-16le");
	}

	public byte[] reportInfoBytes(String category, String reportName, String reportDisplayName, boolean is_use_odp_parameter, OdiDataset allOdi[]) throws UnsupportedEncodingException {
		StringBuffer reportInfo = new StringBuffer();
		String enter = "\n";

		reportInfo.append("[REPORTINFO]").append(enter);
		reportInfo.append(
				"FormURL="
				+ "ozp://" +
						this.stripLeadingSlash(category) + "/"
						+ reportName + enter);
		reportInfo.append("OdiURL=");
		// Every dataset that is listed ends with ';', so the OdiURL value carries a trailing
		// semicolon.
		for (int i = 0; i < allOdi.length; i++) {
			// URL이 있거나 데이터서비스인 경우에는 추가하지 않음.
			if (!allOdi[i].hasUrl && !allOdi[i].isDataService) {
				reportInfo.append("ozp://")
				.append(this.stripLeadingSlash(allOdi[i].getCategory())).append("/").append(allOdi[i].odiName).append(";");
			}
		}
		reportInfo.append(enter);

		// An empty display name falls back to the report name.
		reportInfo.append(
				"DisplayName="
				+ (StringUtil.isEmpty(reportDisplayName) ? reportName : reportDisplayName) + enter);
		reportInfo.append("FormName="
				+ reportName + enter);
		// The use_ozd_parameter line is written only when the flag is false, so a reader sees it
		// only as "=false".
		if (!is_use_odp_parameter)
			reportInfo.append(
					"use_ozd_parameter=" + is_use_odp_parameter + enter);

		return reportInfo.toString().getBytes("utf-16le");
	}

	/**
	 * 파일의 형식은 다음과 같이 작성된다. [REPORTINFO] Category= 이름
	 * HasPassword= 0 or 1 UseMemo= 0 or 1
	 *
	 * @param fileName
	 * @param password
	 * @param memoAllowed
	 * @exception UnsupportedEncodingException
	 */
	public byte[] categoryInfoBytes(String fileName, String password, boolean memoAllowed) throws UnsupportedEncodingException {
		StringBuffer reportInfo = new StringBuffer();
		String enter = "\n";

		reportInfo.append("[REPORTINFO]").append(enter);
		reportInfo.append("Category=" + fileName + enter);
		// Both null and empty passwords count as having no password.
		if (password == null || password.length() == 0)
			reportInfo.append("HasPassword=0").append(enter);
		else
			reportInfo.append("HasPassword=1").append(enter);

		reportInfo.append("UseMemo=" + (memoAllowed?"1":"0") + enter);

		return reportInfo.toString().getBytes("utf-16le");
	}

	public String applicationPath(int stepApplication, String folderApplicationFileName) {
		StringBuffer applicationPathBuf = new StringBuffer();
		applicationPathBuf.append("/OZAPPLICATION" + stepApplication);
		applicationPathBuf.append("/@" + folderApplicationFileName);
		return applicationPathBuf.toString();
	}
	
	/**
	 * Unlike encodeCacheMapping, this lists every dataset's obj_stream entry without the hasUrl
	 * and data-service filter, and it never reads view data, so sCount here numbers only the URL
	 * variables.
	 */
	public byte[] encodeCacheMappingUtf16(String category, String reportName, String cacheDir, OdiDataset odis[], String odisUrlVariables[]) {
		StringBuffer cacheMapping = new StringBuffer();
		String checkDB = "/";
		int sCount = 0;

		cacheMapping.append(this.ozpUrl(category, reportName) + "@#$="
				+ this.stripLeadingSlash(category) + "/" + reportName + "\n");

		for (int i = 0; i < odis.length; i++) {
			String odiPath = this.stripLeadingSlash(odis[i].getCategory());
			checkDB =  StringUtil.joinPath(new String[]{ odiPath, "/@" + odis[i].odiName});
			checkDB = checkDB.substring(1);
			cacheMapping.append(this.ozpUrl(odis[i].getCategory(), odis[i].odiName + "_obj_stream") + "@#$="
					+ checkDB + "_obj_stream" + "\n");
		}

		for (int i = 0; i < odisUrlVariables.length; i++) {
			cacheMapping.append(odisUrlVariables[i] + "@#$=" + cacheDir + "/ra_cache/"
					+ sCount++ + "\n");
		}
		
		int length = 0;
		ByteArrayOutputStream os = null;
		byte[] recvBuf = null;
		String out = cacheMapping.toString();
		length = out.length();

		try {
			os = new java.io.ByteArrayOutputStream();
			int iter = 0;
			// Emits each UTF-16 code unit low byte first, e.g. 'A' (0x41) becomes 41 00, which
			// matches UTF-16LE with no byte-order mark.
			for (; iter < length ; iter++) {
				char c = out.charAt(iter);
				os.write( (c >>> 0) & 0xFF );
				os.write( (c >>> 8) & 0xFF );
			}
			os.flush();
			recvBuf = os.toByteArray();
		}
		catch (IOException e) {
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (Exception ie) {
				}
			}
		}
		
		// Null if an IOException was caught before toByteArray ran.
		return recvBuf;
	}

	/**
	 * The output starts with a fixed odi.fetchunit entry. Every other key follows in Hashtable
	 * enumeration order, each entry terminated by "$OZ$".
	 */
	public byte[] fetchUnitBytes(Hashtable parameters) {
		StringBuffer buf = new StringBuffer();
		Enumeration keys = parameters.keys();
		String key;
		buf.append("odi.fetchunit=DM_PER_DATAMODULE$OZ$");

		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			String inputParam = key.toLowerCase().trim();
			// odi.fetchunit은 이미 앞에서 추가되었으므로 skip.
			if (key.trim().equalsIgnoreCase("odi.fetchunit")) {
				continue;
			}
			// Any other key ending in "fetchunit", compared trimmed and case-insensitively, is
			// forced to DM_PER_DATAMODULE whatever its value; e.g. "odi.x.fetchunit" becomes
			// "odi.x.fetchunit=DM_PER_DATAMODULE$OZ$".
			if (inputParam.endsWith("fetchunit")) {
				buf.append(key + "=" + "DM_PER_DATAMODULE" + "$OZ$");
			} else {
				buf.append(key + "=" + parameters.get(key) + "$OZ$");
			}
		}
		
		int length = 0;
		ByteArrayOutputStream os = null;
		byte[] recvBuf = null;
		String out = buf.toString();
		length = out.length();
		
		try {
			os = new java.io.ByteArrayOutputStream();
			int iter = 0;
			for (; iter < length ; iter++) {
				char c = out.charAt(iter);
				os.write( (c >>> 0) & 0xFF );
				os.write( (c >>> 8) & 0xFF );
			}
			os.flush();
			recvBuf = os.toByteArray();
		}
		catch (IOException e) {
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (Exception ie) {
				}
			}
		}
		
		return recvBuf;
	}
	
	/**
	 * Lines end with CRLF here, unlike the report sections, and the bytes are built by the same
	 * low-byte-first loop.
	 */
	public byte[] applicationInfoBytes(String folderName, String inputName) {
		
		StringBuffer reportInfo = new StringBuffer();
		reportInfo.append("[APPLICATIONINFO]\r\n");
		// The root folder gives "FormURL=/name"; any other folder, with or without its leading
		// slash, gives "/folder/name", e.g. "/a/b" and "x.ozr" give "FormURL=/a/b/x.ozr".
		if (folderName.equals("/")) reportInfo.append("FormURL=" + "/" + inputName + "\r\n");
		else
			reportInfo.append("FormURL=" + "/" + this.stripLeadingSlash(folderName) + "/" + inputName + "\r\n");
		reportInfo.append("Separator=$OZ$\r\n");
		
		int length = 0;
		ByteArrayOutputStream os = null;
		byte[] recvBuf = null;
		String out = reportInfo.toString();
		length = out.length();
		
		try {
			os = new java.io.ByteArrayOutputStream();
			int iter = 0;
			for (; iter < length ; iter++) {
				char c = out.charAt(iter);
				os.write( (c >>> 0) & 0xFF );
				os.write( (c >>> 8) & 0xFF );
			}
			os.flush();
			recvBuf = os.toByteArray();
		}
		catch (IOException e) {
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (Exception ie) {
				}
			}
		}
		
		return recvBuf;
	}
	
	/**
	 * Produces the two CRLF lines "[APPLICATIONINFO]" and "Category=<name>" in UTF-16LE.
	 */
	public byte[] applicationCategoryBytes(String inputName) {
		StringBuffer reportInfo = new StringBuffer();
		reportInfo.append("[APPLICATIONINFO]\r\n");
		reportInfo.append("Category=" + inputName + "\r\n");
		
		int length = 0;
		ByteArrayOutputStream os = null;
		byte[] recvBuf = null;
		String out = reportInfo.toString();
		length = out.length();
		
		try {
			os = new java.io.ByteArrayOutputStream();
			int iter = 0;
			for (; iter < length ; iter++) {
				char c = out.charAt(iter);
				os.write( (c >>> 0) & 0xFF );
				os.write( (c >>> 8) & 0xFF );
			}
			os.flush();
			recvBuf = os.toByteArray();
		}
		catch (IOException e) {
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (Exception ie) {
				}
			}
		}
		
		return recvBuf;
	}
	
	/**
	 * Prefixes "ozp:/" to the joined path, so the result depends on whether joinPath emits a
	 * leading slash.
	 */
	private String ozpUrl(String rootPath, String filename) {
		StringBuffer url = new StringBuffer();
		url.append("ozp:/");
		url.append(StringUtil.joinPath(new String[]{ rootPath, filename }));
		return url.toString();
	}

	/**
	 * Each non-empty key of the shared password map adds the hex of "FORMKEY" encrypted with that
	 * key, followed by "$OZ$". Entries follow the map's key-set iteration order, and an empty map
	 * yields an empty array.
	 */
	public byte[] formKeyBytes(){
		// Form Key Section.
		StringBuffer formKey = new StringBuffer();
		for (String password : (Set<String>) OZCommonFileHeader.s_PasswordMap.keySet()) {
			if (password.length() > 0) {
				formKey.append(EncryptingOutputStream.encryptToHex("FORMKEY".getBytes(), password));
				formKey.append("$OZ$");
			}
		}
		return formKey.toString().getBytes();
	}
}
