package oz.framework.sdm;

import java.util.Vector;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;

/**
 * Maps a data module name, file path and parameter set to files under basePath/<c0>/<c8>/. The
 * name format is <hash>_<seq>_<key>_<yyMMddHHmmss>.sdm.
 */
public class UserScheduledData {

	protected static final com.ralreto.log4oz.OZLog logger = oz.framework.log.OZLogManager.getLogger(oz.version.OZSERVERFRAMEWORKVER.getLogVer() + ".UserScheduledData");


	protected String basePath;

	private java.text.SimpleDateFormat sdf = null;
	private SdmParameterReader parameterReader = null;

	

	public UserScheduledData(String sdmPath) {
		// One trailing "/" is removed because callers always add "/" themselves.
		if (sdmPath.endsWith("/")) {
			basePath = sdmPath.substring(0, sdmPath.length()-1);
		}
		else {
			basePath = sdmPath;
		}

		// Two-digit year with seconds, so two new files in the same second differ only by sequence
		// number.
		sdf = new java.text.SimpleDateFormat("yyMMddHHmmss");
        parameterReader = new SdmParameterReader();
    }


	
	protected String computeHash(String categoryName, String itemName, String strParam) {
        String wholeName = composeName(categoryName, itemName, strParam);

        // make hash code
        int highBitHash = 0;
        int byteHash = 0;
        // Uses the platform default charset, so the same name can hash differently on servers with
        // different encodings.
        byte [] nameBytes = wholeName.getBytes();
        for (int i = 0; i < nameBytes.length; i++) {
            // A byte shifted right by 8 is 0 or -1, so highBitHash only counts bytes with the high bit set.
            // It stays 0 for pure ASCII names.
            highBitHash = (highBitHash << 5) + highBitHash + (nameBytes[i] >> 8);
            byteHash = (byteHash << 5) + byteHash + (nameBytes[i]);
        }

        // A zero highBitHash is padded to 8 characters so that the second hash starts at index 8.
        String hash1 = (highBitHash == 0 ? "00000000" : Integer.toHexString(highBitHash));
        String hash2 = Integer.toHexString(byteHash);
        return hash1 + hash2;
    }


	public String dirPrefix(String hash) {
        char [] charArray = hash.toCharArray();
        StringBuffer sdmDir = new StringBuffer();
        // Example: hash "00000000" + "5e3a1b2c" gives directory "0/5/".
        sdmDir.append(charArray[0] + "/");
        sdmDir.append(charArray[8] + "/");

		return sdmDir.toString();
	}


	public boolean makeDirectories(String sdmDir) {
        java.io.File f = new java.io.File(oz.util.file.FilePathUtil.unixToLocal(basePath + "/" + sdmDir));
		return f.mkdirs();
    }


	public String resolveFileName(String hash, String sdmDir, String categoryName, String itemName, Parameter [] params) throws SdmException {
		String dmNameWithExt = composeKey(categoryName, itemName);
		Vector kVec = listMatchingFiles(sdmDir, hash, dmNameWithExt);

		boolean isNameFixed = false;
		String lastestFileName = "";

		// match results are cleared for each file of the directory
		boolean[] isParamNameMatched = new boolean[params.length];
		
		// Compare every files in the designated directory to use an existing file
		// when its parameters match the new one.
        for (int jj = 0; jj < kVec.size(); jj++) {

			// SDM file name.
			lastestFileName = (String) kVec.elementAt(jj);
			java.util.Arrays.fill(isParamNameMatched, false);

            // read the file header and get parameters.
            Parameter[] fileParams = parameterReader.loadParameters(basePath, lastestFileName);

            // comparison of each parameter between file parameters(fileParam) and argument parameters(paramValue).
            for (int i = 0; i < params.length; i++) {
                for (int j = 0; j < fileParams.length; j++) {
                    if (params[i].name.equals(fileParams[j].name)) {
                        // A parameter absent from the file stays false.
                        isParamNameMatched[i] = params[i].value.equals(fileParams[j].value);
                    }
                }

            } // end of fileparams loop
            // end of paramvalue loop

			// Match a parameters one file by one file
			isNameFixed = true;
			for (int i = 0; i < isParamNameMatched.length; i++) {
				if (isParamNameMatched[i] == false) {
					isNameFixed = false;
				}
			}

			// File found
			if (isNameFixed) {
				// ScheduledDataModule's file name to read.
				return lastestFileName.substring(sdmDir.length() + 1);

			}
		}// end of label-k-loop


		// cannot found SDM file corresponding to the dm and parameter
		String fname = new String(hash + "_");
		// lastSequence gives 0 when no file has this hash, or the highest sequence plus one.
		fname = fname + lastSequence(sdmDir, hash) + "_";
		fname = fname + dmNameWithExt + "_";
		fname = fname + sdf.format(new java.util.Date());
		fname = fname + ".sdm";
		return fname;
    }

	public Vector listSdmFiles(String categoryName, String itemName, String strParam) {
		String hash = computeHash(categoryName, itemName, strParam);
		String dmNameWithExt = composeKey(categoryName, itemName);
		return listMatchingFiles(dirPrefix(hash), hash, dmNameWithExt);

	}


	public boolean writeSdmBytes(String filename, byte [] odmBin) {
		
		java.io.FileOutputStream fos = null;
		boolean isSuccess = false;

		try {
            fos = new java.io.FileOutputStream(basePath + "/" + filename);
            fos.write(odmBin);
            isSuccess = true;
        }
		catch (Exception e) {
			logger.error("can't write SDM file:", e);
		}
		finally {
			try {
				if (fos != null) {
					fos.close();
				}
			}
			catch (Exception e) {
				logger.error("can't close SDM file:", e);
			}
		}

        return isSuccess;
    }


	public IDataModule readSdm(String filename, long [] lastModifiedTime)
		throws SdmException
	{
		IDataModule odm = null;
		oz.framework.cp.io.OZDataInputStream odis = null;

		try {
			// 読み込むIDataModuleの最終更新日が既に分かっている時
			// それより大きい場合にのみ読み込むようにする。
			// 2回目以降


			java.io.File f = new java.io.File(basePath + filename);
			// Cut to whole seconds so that timestamps from file systems with different precision
			// compare equal.
			long uTime = (f.lastModified() / 1000) * 1000;
			// Returns null when the file is not newer than the caller's timestamp. A missing file
			// has lastModified 0, so with {0} it also gives null instead of FileNotFoundException.
			if (lastModifiedTime[0] >= uTime)
				return null;
			lastModifiedTime[0] = uTime;

			odis = new oz.framework.cp.io.OZDataInputStream(
					 new java.io.BufferedInputStream(
					 new java.io.FileInputStream(basePath + filename)));


			// The module is filled by Read(); on an IOException the partly read object is
			// discarded.
			odm = oz.dm.intermediate.IDataModuleFactory.GetInstance(1);
			odm.Read(odis);
		}
		catch (java.io.FileNotFoundException e) {
			String errmsg = "can't found " + filename;
			throw new SdmException(15001004, errmsg);
		}
		catch (java.io.IOException e) {
			throw new SdmException(15001005, e.getMessage());
		}
		finally {
			try {
				if (odis != null) {
					odis.close();
				}
			}
			catch (Exception e) {
				logger.error("can't close SDM file:", e);
			}
		}
		return odm;

    }

	public boolean matchesParameters(IDataModule odm, Parameter[] params) {
        boolean isNameFixed = false;

        // ConvertI2HCを用いてIDataModuleオブジェクトをHCDataModuleに
		// 変換しています。
        try {

            oz.dm.hc.HCDataModule hodm = oz.dm.hc.HCDataModuleFactory.GetInstance(1);

			oz.dm.convert.ConvertI2HC Iconv =
				new oz.dm.convert.ConvertI2HC(odm, hodm);
			Iconv.Transe();

			hodm.InitBatchReportStream(odm);

			oz.dm.hc.HCBatchSetList hbsl
				= (oz.dm.hc.HCBatchSetList)
				  hodm.getSetList("OZParam");

			// The parameters live in the "OZParam" set list, one dataset per set.
			hbsl.init();

			int i=0;

            // paramsに入っているパラメーターとSDMファイル内に書き込
            // まれているパラメーターの数が同じである時のみ条件を満す
            // 可能性があるので、その時だけ次のパラメーターの値の一致
            // の判定を行う。
			while (hbsl.next()) {
				oz.dm.hc.HCAbstractDataSet paramDS =
					hbsl.GetDataSet(i++);

                // we'll skip since this is not set.
                if (!paramDS.GetIsSet()) {
                    continue;
                }
                paramDS.first();

				oz.dm.hc.HCField [] fields = paramDS.getFields();
				// 読み込んだファイルのパラメータの数と引数のパラ
                // メータの数が同じ場合のみ次に進む。
				if (params.length != fields.length) {
					// A set with a different number of fields is skipped and cannot change the
					// result.
					continue;
				}

				boolean [] isParamNameMatched = new boolean[fields.length];

                // read the rows of the parameter set and match the parameters.
                while (paramDS.next()) {
                    // comparison of each parameter between file parameters(fileParam) and argument parameters(paramValue).
                    for (int j = 0; j < fields.length; j++) { // each field of paramDS

                        for (int k = 0; k < params.length; k++) { // each a parameter name

                            if (fields[j].getFieldName().equals(params[k].name)) {

                                // match parameter
                                String paramVal =
                                    (fields[j].isNull() ? "" : fields[j].getString());

                                // A null field compares as "", so an empty argument value matches
                                // a null stored value.
                                isParamNameMatched[j] =
                                    params[k].value.equals(paramVal);
                            }
                        }// end of paramvalue loop

                    } // end of fileparams loop

				}

				paramDS.first();
				isNameFixed = true;
				for (int j = 0; j < isParamNameMatched.length; j++) {
					if (isParamNameMatched[j] == false) {
						isNameFixed = false;
					}
				}
			}// end of while(hbsl.next())
		}
        catch (java.io.IOException e) {
			logger.error("checkParameters(): ", e);
		}
        catch (Exception e) {
			logger.error("checkParameters(): ", e);
			e.printStackTrace();

        }
		return isNameFixed;
	}

	/*
	 * sorts the argument array in place before building the key
	 */
	public synchronized String buildParameterKey(Parameter [] params) {
		// sort Parameter list in alphabetical order.
		Parameter swap = new Parameter();

		for (int i = 0; i < params.length-1; i++) {
			for (int j = i; j < params.length; j++) {
				if (params[i].name.compareTo(params[j].name) > 0) {
					swap.name = params[i].name;
					swap.value = params[i].value;
					params[i].name = params[j].name;
					params[i].value = params[j].value;
					params[j].name = swap.name;
					params[j].value = swap.value;
				}
			}
		}

		StringBuffer key = new StringBuffer("Parameter");
		
		for (int i = 0; i < params.length; i++) {
			key.append("[" + params[i].name + "=");
			key.append(params[i].value + "]");
		}

		return key.toString();
    }

	private Vector listMatchingFiles(String sdmDir, String hash, String dmNameWithExt) {
		String [] fileLister = new java.io.File(basePath + "/" + sdmDir).list();

		// A missing directory gives an empty list, so lookups before any save find nothing.
		if (fileLister == null)
			return new Vector();
		
		for (int i = 0; i < fileLister.length-1; i++) {
			for (int j = i+1; j < fileLister.length; j++) {
				// Sorts in descending order so that, for one hash, the highest timestamp and
				// sequence come first.
				if (fileLister[i].compareTo(fileLister[j]) < 0) {
					String swap = fileLister[i];
					fileLister[i] = fileLister[j];
					fileLister[j] = swap;
				}
			}
		}
		Vector kVec = new Vector();
		for (int i = 0; i < fileLister.length; i++) {
			if (fileLister[i].startsWith(hash)) {
				kVec.add(fileLister[i]);
			}
		}
		
		// Compare with Hash value and remove such lines
		// from this directory list immediately.
		Vector tmpKList = new Vector();
		
		// only existing file with matching IDataModule name and parameter's hash are executed.
		

		int kSize = kVec.size();
		for (int k = 0; k < kSize; k++) {
			String conKStr = (String) kVec.elementAt(k);

			// not found
			if (conKStr.indexOf(dmNameWithExt) <= 0)
				continue;
			tmpKList.add("/" + sdmDir + conKStr);
		}
		kVec.removeAllElements();
		return tmpKList;
	}


	private String composeName(String categoryName, String itemName, String strParam) {
		StringBuffer buf = new StringBuffer();
		buf.append(composeKey(categoryName, itemName));
		buf.append(strParam);
		return buf.toString();
    }

	private int lastSequence(String sdmDir, String hash) {
        String [] fileLister = sortedFileList(new java.io.File(basePath + "/" + sdmDir));
		int sequence = 0;
		if (fileLister != null) {
            String fileNamePrefix = hash + "_";
			loop: for (int jj = 0; jj < fileLister.length; jj++) {
                String fname = fileLister[jj];
                // The list is sorted descending, so the first match carries the highest sequence.
                if (fname.startsWith(fileNamePrefix)) {
					sequence = parseSequence(fname, fileNamePrefix) + 1;
					break loop;
				}
			}
		}
		return sequence;
	}

	/**
	 * Returns -1 when no "_" follows or the digits do not parse, so the caller's +1 gives 0.
	 */
	private int parseSequence(String fname, String fileNamePrefix) {
		int sequence = -1;

		String seqStr = fname.substring(fileNamePrefix.length());
		int uscPos = seqStr.indexOf("_");
		if (uscPos > -1) {
			try {
				sequence = Integer.parseInt(seqStr.substring(0, uscPos));
			}
			catch (Exception ex) { }
		}
		return sequence;
		
	}

	private String bracketPath(String fpath) {
		StringBuffer buf = new StringBuffer("[");
		java.util.StringTokenizer st = new java.util.StringTokenizer(fpath, "/");
		while (st.hasMoreTokens()) {
			// Example: "a/b/c.ozr" gives "[a_b_c.ozr]". Empty segments are dropped by the
			// tokenizer.
			buf.append(st.nextToken() + "_");
		}
		String firstPart = buf.toString();
		if (firstPart.toString().endsWith("_")) {
			firstPart = firstPart.substring(0, firstPart.length()-1);
		}
		return firstPart + "]";
	}
	
	// omit .odi extension if exists.
	private String stripOdiExtension(String mname) {
		String name = mname;
		int pos = mname.lastIndexOf(".");
		if (pos > -1) {
			if (mname.substring(pos).equalsIgnoreCase(".odi")) {
				name = mname.substring(0, pos);
			}
			else {
				name = mname;
			}
		}
		return name;
	}

	private String composeKey(String categoryName, String itemName) {
		return bracketPath(categoryName) + stripOdiExtension(itemName);
	}

	private String[] sortedFileList(java.io.File f) {
		String[] fileLister = f.list();
		if (fileLister == null)
			return null;
		
		for (int i = 0; i < fileLister.length-1; i++) {
			for (int j = i+1; j < fileLister.length; j++) {
				if (fileLister[i].compareTo(fileLister[j]) < 0) {
					String swap = fileLister[i];
					fileLister[i] = fileLister[j];
					fileLister[j] = swap;
				}
			}
		}
		return fileLister;
	}


} // end of class
