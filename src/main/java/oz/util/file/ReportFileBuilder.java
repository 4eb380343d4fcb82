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
		reportPathBuf.append(new StringBuffer().append("/OZREPORT")
				.append(stepReport).toString());
		reportPathBuf.append(new StringBuffer().append("/@").append(
				folderReportFileName).toString());
		return reportPathBuf.toString();
	}

	public String stripLeadingSlash(String path) {
		String pathtmp = path;
		if (pathtmp.startsWith("/")) {
			pathtmp = pathtmp.substring(1);
		}
		return pathtmp;
	}

	public String formatParameters(String replaceClass, Parameter[] parameters) {
		StringBuffer params = new StringBuffer();
		params.append(replaceClass);
		params.append("||| ");
		params.append(
				new StringBuffer().append(parameters.length).append("{")
				.toString());
		// Parameters are emitted in reverse array order, e.g. [a=1, b=2] gives "2{b = 2, a = 1}
		// |".
		for (int i = parameters.length - 1; i >= 0; i--) {
			params.append(new StringBuffer().append(parameters[i].name).append(" = ")
					.toString());
			params.append(new StringBuffer().append(parameters[i].value)
					.append(", ").toString());
		}
		if (parameters.length == 0)
			params.append("}|");
		else
			params.replace(params.length() - 2, params.length(), "} |");
		return params.toString();
	}
	
	public String objectFileName(String groupingKey) {
		return hashFileName(groupingKey, false);
	}
	
	public String hashFileName(String source, boolean forceSdm) {
		int sum1 = 0, sum2 = 0;
		char charArry[] = source.toCharArray();

		for (int i = 0; i < charArry.length; i++) {
			// Two parallel "hash * 33 + c" sums: sum1 folds only each char's high byte, sum2 the
			// whole char; both wrap on int overflow, and toHexString prints negatives as eight
			// unpadded hex digits.
			sum1 = (sum1 << 5) + sum1 + (charArry[i] >> 8); // hash * 33 + c
			sum2 = (sum2 << 5) + sum2 + charArry[i]; // hash * 33 + c
		}

		// The two hex strings are joined without padding, so the name length varies, e.g. "" gives
		// "00" plus the extension.
		String fixHexString = Integer.toHexString(sum1) + Integer.toHexString(sum2);

		if (forceSdm)
			return fixHexString + ".sdm";
		else
			return fixHexString + ".o~j";

	}

	public byte[] encodeCacheMapping(String reportName, String category, String cacheDir, OdiDataset odis[], String odisUrlVariables[]) throws UnsupportedEncodingException {
		StringBuffer cacheMapping = new StringBuffer();
		String checkDB = "/";
		int sCount = 0;

		cacheMapping.append(new StringBuffer().append(this.ozpUrl(reportName, category)).append("@#$=")
				.append(this.stripLeadingSlash(reportName)).append("/").append(category).append("\n").toString());

		// Datasets with hasUrl are skipped; data-service datasets contribute only view-data
		// entries containing "://", others an "_obj_stream" entry.
		for (int i = 0; i < odis.length; i++) {
			if (!odis[i].hasUrl) {
				if (odis[i].isDataService) {
                    String[] vdList = odis[i].getViewData();
                    for (int k = 0; k < vdList.length; k++) {
                        if (vdList[k].indexOf("://") != -1) {
                            // sCount numbers ra_cache slots across both view data and URL
                            // variables, so slots stay unique and in order within one mapping.
                            cacheMapping.append(new StringBuffer().append(vdList[k]).append("@#$=").append(cacheDir).append("/ra_cache/").append(sCount++).append("\n").toString());
                        }
                    }
				} else {
					String odiPath = this.stripLeadingSlash(odis[i].getCategory());

					checkDB =  StringUtil.joinPath(new String[]{ odiPath, new StringBuffer().append("/@").append(odis[i].odiName).toString()});
					// Drops the first character of the joined path before it is used as the
					// mapping target.
					checkDB = checkDB.substring(1);
					cacheMapping.append(new StringBuffer().append(this.ozpUrl(odis[i].getCategory(), new StringBuffer().append(odis[i].odiName).append("_obj_stream").toString())).append("@#$=")
							.append(checkDB).append("_obj_stream").append("\n").toString());
				}
			}
		}

		for (int i = 0; i < odisUrlVariables.length; i++) {
			cacheMapping.append(new StringBuffer().append(odisUrlVariables[i]).append("@#$=").append(cacheDir).append("/ra_cache/")
					.append(sCount++).append("\n").toString());
		}
		// Every mapping line has the form "source@#$=target" ending in "\n", encoded as UTF-16LE
		// with no byte-order mark.
		return cacheMapping.toString().getBytes("utf-16le");
	}

	public byte[] connectionArgsBytes(Hashtable parameters) throws UnsupportedEncodingException {
		StringBuffer buf = new StringBuffer();
		Enumeration keys = parameters.keys();

		buf.append(
				new StringBuffer().append("connection.pcount=").append(parameters.size()).append("\n").toString());
		String key;

		// Argument numbering starts at 1; Hashtable enumeration order is unspecified, so argument
		// order can differ between runs.
		for (int i = 1; keys.hasMoreElements(); i++) {
			key = (String) keys.nextElement();

			buf.append(
					new StringBuffer().append("connection.args").append(i).append("=").toString());
			buf.append(new StringBuffer().append(key).append("=")
					.append(parameters.get(key)).append("\n").toString());
		}
		return buf.toString().getBytes("utf-16le");
	}

	public byte[] odiNamesBytes(OdiDataset allOdi[]) throws UnsupportedEncodingException {
		StringBuffer odiofi = new StringBuffer();
		odiofi.append("odi.odinames=");
		StringBuffer odiParam = new StringBuffer();
		Parameter parameters[];

		for (int i = 0; i < allOdi.length; i++) {
			odiofi.append(new StringBuffer().append(allOdi[i].name).append(",").toString());
			odiParam.append(new StringBuffer().append("odi.").append(allOdi[i].name).append(
					".clientdmtype=memory").append("\n").toString());
			odiParam.append(new StringBuffer().append("odi.").append(allOdi[i].name).append(
					".serverdmtype=memory").append("\n").toString());
			odiParam.append(new StringBuffer().append("odi.").append(allOdi[i].name).append(
					".fetchtype=batch").append("\n").toString());

			parameters = allOdi[i].parameters;

			if (parameters != null) {
				odiParam.append(new StringBuffer().append("odi.").append(allOdi[i].name).append(
						".pcount=").append(parameters.length).append("\n").toString());

				for (int j = 0; j < parameters.length; j++) {
					odiParam.append(new StringBuffer().append("odi.").append(
							allOdi[i].name).append(".args").append(j + 1).toString());
					odiParam.append(new StringBuffer().append("=").append(
							parameters[j].name).append("=").append(
							parameters[j].value).toString());
					odiParam.append("\n");
				}
			}

		}
		
		// Replaces the trailing comma after the last name with a newline; with an empty array this
		// overwrites the "=" of "odi.odinames=" instead.
		odiofi.replace(odiofi.length() - 1, odiofi.length(), "\n");

		return new StringBuffer().append(odiofi.toString()).append(odiParam.toString()).toString().getBytes("utf-16le");
	}

	public byte[] reportInfoBytes(String reportName, String category, String reportDisplayName, boolean is_use_odp_parameter, OdiDataset allOdi[]) throws UnsupportedEncodingException {
		StringBuffer reportInfo = new StringBuffer();
		String enter = "\n";

		reportInfo.append("[REPORTINFO]").append(enter);
		reportInfo.append(
				new StringBuffer().append("FormURL=")
				.append("ozp://").append(
						this.stripLeadingSlash(reportName)).append("/")
						.append(category).append(enter).toString());
		reportInfo.append("OdiURL=");
		for (int i = 0; i < allOdi.length; i++) {
			// URL이 있거나 데이터서비스인 경우에는 추가하지 않음.
			if (!allOdi[i].hasUrl && !allOdi[i].isDataService) {
				reportInfo.append("ozp://")
				.append(this.stripLeadingSlash(allOdi[i].getCategory())).append("/").append(allOdi[i].odiName).append(";");
			}
		}
		reportInfo.append(enter);

		reportInfo.append(
				new StringBuffer().append("DisplayName=")
				.append(StringUtil.isEmpty(reportDisplayName) ? category : reportDisplayName).append(enter).toString());
		reportInfo.append(new StringBuffer().append("FormName=")
				.append(category).append(enter).toString());
		// The key is written only when false; absence means the parameter is in use.
		if (!is_use_odp_parameter)
			reportInfo.append(
					new StringBuffer().append("use_ozd_parameter=").append(is_use_odp_parameter).append(enter).toString());

		return reportInfo.toString().getBytes("utf-16le");
	}

	/**
	 * 파일의 형식은 다음과 같이 작성된다. [REPORTINFO] Category= 이름
	 * HasPassword= 0 or 1 UseMemo= 0 or 1
	 *
	 * @param fileName
	 * @param password
	 * @param is_use_odp_parameter
	 * @exception UnsupportedEncodingException
	 */
	public byte[] categoryInfoBytes(String fileName, String password, boolean is_use_odp_parameter) throws UnsupportedEncodingException {
		StringBuffer reportInfo = new StringBuffer();
		String enter = "\n";

		reportInfo.append("[REPORTINFO]").append(enter);
		reportInfo.append(new StringBuffer().append("Category=").append(fileName).append(enter).toString());
		// Null and empty passwords both count as no password.
		if (password == null || password.length() == 0)
			reportInfo.append("HasPassword=0").append(enter);
		else
			reportInfo.append("HasPassword=1").append(enter);

		reportInfo.append(new StringBuffer().append("UseMemo=").append(is_use_odp_parameter?"1":"0").append(enter).toString());

		return reportInfo.toString().getBytes("utf-16le");
	}

	public String applicationPath(int stepApplication, String folderApplicationFileName) {
		StringBuffer applicationPathBuf = new StringBuffer();
		applicationPathBuf.append(new StringBuffer().append("/OZAPPLICATION").append(stepApplication).toString());
		applicationPathBuf.append(new StringBuffer().append("/@").append(folderApplicationFileName).toString());
		return applicationPathBuf.toString();
	}
	
	public byte[] encodeCacheMappingUtf16(String reportName, String category, String cacheDir, OdiDataset odis[], String odisUrlVariables[]) {
		StringBuffer cacheMapping = new StringBuffer();
		String checkDB = "/";
		int sCount = 0;

		cacheMapping.append(new StringBuffer().append(this.ozpUrl(reportName, category)).append("@#$=")
				.append(this.stripLeadingSlash(reportName)).append("/").append(category).append("\n").toString());

		// Unlike encodeCacheMapping, every dataset gets an "_obj_stream" entry here, regardless of
		// hasUrl or isDataService.
		for (int i = 0; i < odis.length; i++) {
			String odiPath = this.stripLeadingSlash(odis[i].getCategory());
			checkDB =  StringUtil.joinPath(new String[]{ odiPath, new StringBuffer().append("/@").append(odis[i].odiName).toString()});
			checkDB = checkDB.substring(1);
			cacheMapping.append(new StringBuffer().append(this.ozpUrl(odis[i].getCategory(), new StringBuffer().append(odis[i].odiName).append("_obj_stream").toString())).append("@#$=")
					.append(checkDB).append("_obj_stream").append("\n").toString());
		}

		for (int i = 0; i < odisUrlVariables.length; i++) {
			cacheMapping.append(new StringBuffer().append(odisUrlVariables[i]).append("@#$=").append(cacheDir).append("/ra_cache/")
					.append(sCount++).append("\n").toString());
		}
		
		int length = 0;
		ByteArrayOutputStream os = null;
		byte[] recvBuf = null;
		String out = cacheMapping.toString();
		length = out.length();

		try {
			os = new java.io.ByteArrayOutputStream();
			int iter = 0;
			// Writes each char low byte first, producing UTF-16LE by hand without a byte-order
			// mark; a caught IOException leaves recvBuf null.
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

	public byte[] fetchUnitBytes(Hashtable parameters) {
		StringBuffer buf = new StringBuffer();
		Enumeration keys = parameters.keys();
		String key;
		// The fetch unit is always written first as DM_PER_DATAMODULE, and every entry ends with
		// "$OZ$".
		buf.append("odi.fetchunit=DM_PER_DATAMODULE$OZ$");

		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			String inputParam = key.toLowerCase().trim();
			// odi.fetchunit은 이미 앞에서 추가되었으므로 skip.
			if (key.trim().equalsIgnoreCase("odi.fetchunit")) {
				continue;
			}
			// Any other key ending in "fetchunit" is forced to DM_PER_DATAMODULE rather than its
			// own value.
			if (inputParam.endsWith("fetchunit")) {
				buf.append(new StringBuffer().append(key).append("=").append("DM_PER_DATAMODULE").append("$OZ$").toString());
			} else {
				buf.append(new StringBuffer().append(key).append("=").append(parameters.get(key)).append("$OZ$").toString());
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
	
	public byte[] applicationInfoBytes(String folderName, String inputName) {
		
		StringBuffer reportInfo = new StringBuffer();
		reportInfo.append("[APPLICATIONINFO]\r\n");
		// A root folder yields "/name"; otherwise the folder is emitted with one leading slash.
		if (folderName.equals("/")) reportInfo.append(new StringBuffer().append("FormURL=").append("/").append(inputName).append("\r\n").toString());
		else
			reportInfo.append(new StringBuffer().append("FormURL=").append("/").append(this.stripLeadingSlash(folderName)).append("/").append(inputName).append("\r\n").toString());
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
	
	public byte[] applicationCategoryBytes(String inputName) {
		StringBuffer reportInfo = new StringBuffer();
		reportInfo.append("[APPLICATIONINFO]\r\n");
		reportInfo.append(new StringBuffer().append("Category=").append(inputName).append("\r\n").toString());
		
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
	
	private String ozpUrl(String rootPath, String filename) {
		StringBuffer url = new StringBuffer();
		url.append("ozp:/");
		url.append(StringUtil.joinPath(new String[]{ rootPath, filename }));
		return url.toString();
	}

	public byte[] formKeyBytes(){
		// Form Key Section.
		StringBuffer formKey = new StringBuffer();
		// Only non-empty passwords are added; each gives the hex-encrypted "FORMKEY" followed by
		// "$OZ$", in key-set order.
		for (String password : (Set<String>) OZCommonFileHeader.s_PasswordMap.keySet()) {
			if (password.length() > 0) {
				formKey.append(EncryptingOutputStream.encryptToHex("FORMKEY".getBytes(), password));
				formKey.append("$OZ$");
			}
		}
		// Encoded with the platform default charset, unlike the UTF-16LE sections.
		return formKey.toString().getBytes();
	}
}
