package oz.framework.sdm;

import com.ralreto.util.OZSemaphore;

import java.util.Vector;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;

/**
 * This class is responsible for scheduled operation of the OZ-E Server.
 * ScheduledData is entirely managed by this manager.
 * The structure of scheduled data is managed in the class. (Singleton)
 *
 * This class can handle following properties
 * <li>use_scheduled_data : 		use scheduled data or not.<br>
 * <li>datamodule_path :  			scheduled data location.
 * <li>max_concurrent_process_per_sdm : The maximum number of concurrent processes per each ScheduledData file.
 *
 */
public class ScheduledDataManager {

	/**
	 * Shared by every instance, so logging keeps working after reset() drops the singleton.
	 */
	protected static final com.ralreto.log4oz.OZLog logger = oz.framework.log.OZLogManager.getLogger(oz.version.OZSERVERFRAMEWORKVER.getLogVer() + ".SDMManager");

	/** Property key use_scheduled_data.  */
	private final String useScheduledDataKey = "use_scheduled_data";
	/** Property key datamodule_path.  */
	private final String datamodulePathKey = "datamodule_path";
	/** Property key max_concurrent_process_per_sdm.  */
	private final String maxConcurrentKey = "max_concurrent_process_per_sdm";
	/**
	 * Used when the configured value is missing, is not an integer, or is zero or negative.
	 */
	private final String defaultMaxConcurrent = "10";
	/** The maximum number of concurrent processes per each ScheduledData file.  */
	private int maxConcurrentProcess;

	/**
	 * Set only by applyProperties(); stays false unless the property reads "true", ignoring case.
	 */
	public boolean useScheduledData = false;
	/** SDM file path(ScheduledData file path) */
	public String sdmPath = "SDM_PATH";
	/**
	 * Holds the configured path with %OZ_HOME% left in place, while sdmPath holds the resolved
	 * one.
	 */
	private String realDmPath = "REAL_DM_PATH";
	private String scheduleConfigPath = "./";

	private static ScheduledDataManager instance = null;
	private UserScheduledData userScheduledData = null;	

	private java.util.Hashtable searchCache = new java.util.Hashtable();	


	/**
	 * Synchronized so that concurrent first calls cannot build two managers that each read the
	 * configuration file.
	 */
	public static synchronized ScheduledDataManager getInstance() throws oz.server.ResourceManagerException {
		if (instance == null) {
			instance = new ScheduledDataManager();
		}
		return instance;
	}
	
	private ScheduledDataManager() throws oz.server.ResourceManagerException {

		try {

			oz.util.SortProperties properties = new oz.util.SortProperties();

			// Bare stand-alone mode reads no file: scheduled data is off and the path is the
			// default, so a missing configuration file cannot fail startup.
			if (oz.server.OZServer.isBareStandAlone == true) {
				properties.load(new java.io.BufferedReader(new java.io.StringReader(
					  useScheduledDataKey + "=" + "false" + "\n" 
					+ datamodulePathKey + "=" + "%OZ_HOME%/scheduled_data" + "\n"
				)));
			}
			else {
				scheduleConfigPath = oz.server.PathProperties.getInstance().getScheduleConfigureFileName();
				properties.load(new java.io.BufferedInputStream(new java.io.FileInputStream(scheduleConfigPath)));
			}

			// properties
			// --------------------------------------------------
			
			applyProperties(properties);

			// UserScheduledData instatiate
			// --------------------------------------------------
			
			userScheduledData = new UserScheduledData(sdmPath);
		}
		catch (oz.server.PoolException e) {
			// Turns a bad boolean or an uncreatable directory into a ServerException that keeps
			// the original error code.
			throw new oz.server.ResourceManagerException(e.getErrorCode(), "", e.getMessage());
		}
		catch (java.io.FileNotFoundException e) {
			throw new oz.server.ResourceManagerException(15001001, "", 
					  "Can't find property file; " + e.getMessage(), e);
		}
		catch (java.io.IOException e) {
			throw new oz.server.ResourceManagerException(15001002, "", 
					  "Failed read the property file; " + e.getMessage(), e);
		}
	}

		
	public boolean createDirectory(String path) {
		return userScheduledData.makeDirectories(path);
	}

	/**
	 * This method stores the argument serialized IDataModule into the
	 * ScheduledData file that matches the IDataModule name, file path and parameters.
	 *
	 * @param categoryName the category path of the IDataModule
	 * @param itemName the IDataModule name
	 * @param params the parameter name-value pairs of the IDataModule
	 * @param odmBin the serialized IDataModule
	 * @exception SdmException Thrown when reading existing ScheduledData files fails.
	 */
	public boolean saveDataModule(String categoryName, String itemName, Parameter [] params, byte [] odmBin)
		throws SdmException
	{
        // buildParameterKey sorts params in place, so the hash and the later parameter comparison
        // both see names in sorted order.
        String strParam = userScheduledData.buildParameterKey(params);
        String hash = userScheduledData.computeHash(categoryName, itemName, strParam);
        String sdmDir = userScheduledData.dirPrefix(hash);

        // The mkdirs result is ignored on purpose, because it is false when the directory already
        // exists.
        userScheduledData.makeDirectories(sdmDir);

        // Returns the name of an existing file whose parameters match, so that file is
        // overwritten; otherwise it returns a new name with the next sequence number.
        String fName =
            userScheduledData.resolveFileName(hash, sdmDir, categoryName, itemName, params);

        logger.debug("write ScheduledDataModule :" + fName);

        return writeSdmFile(sdmDir + fName, odmBin);
    }


	public boolean writeSdmFile(String filename, byte[] odmBin) {

		// Prefixing "/" gives every spelling of a path the same semaphore key, and readDataModule
		// applies the same rule.
		if (filename.startsWith("/") == false) {
			filename = "/" + filename;
		}

		boolean isSuccess = false;

		OZSemaphore semaphore = OZSemaphore.getInstance(filename);
		// Holds the per-file lock for the whole write, so a reader cannot see a half-written file.
		semaphore.lock();

		try {
            isSuccess = userScheduledData.writeSdmBytes(filename, odmBin);
        }
		finally {
			semaphore.unlock();
		}

        return isSuccess;
    }


	/**
	 * This method returns the ScheduledData object specified by the
	 * the IDataModule name, ScheduledData file path, and argument
	 * parameter value.
	 *
	 * @param categoryName the category path of the IDataModule
	 * @param itemName the IDataModule name
	 * @param params the parameter name-value pairs.
	 * @return A ScheduledData object when object is found, otherwise <code>null</code>.
	 * @exception SdmException Thrown when error occures openning the file.
	 */
	public IDataModule getDataModule(String categoryName, String itemName, Parameter [] params)
		throws SdmException
	{

		// The elapsed time feeds the shared statistics in buildReadStatistics().
		long beginTime = System.currentTimeMillis();

		Vector sdmDirList = null;

		// Key in the hash table for searching SDM file name.
		String strParam = userScheduledData.buildParameterKey(params);
		// The cache key keeps the sorted parameter string, so the same parameters given in another
		// order hit the same entry.
		String searchKey = categoryName + "/" + itemName + strParam;

		IDataModule savedDataModule = null; 
		String savedFilePath = null;

// The search runs under this lock so that two callers cannot scan the directory and fill the cache
// at the same time.
synchronized(searchCache) {
		// check if file name has been cached (stored in a hash table)
        // ----------------------------------------------------
        savedFilePath = (String)searchCache.get(searchKey);
		if (savedFilePath == null) {

			logger.debug("Searching SDM file : " + searchKey);

			// cached SDM file name is not found.

			// list SDM directories
			// ----------------------------------------------------
			sdmDirList = userScheduledData.listSdmFiles(categoryName, itemName, strParam);

            // loop of SDM file (sdm)
            // ----------------------------------------------------
            int numOfSdm = sdmDirList.size();
            for (int jj = 0; jj < numOfSdm; jj++) {

				// open SDM file
				// ****************************************************
                String sdmFpath = (String)sdmDirList.get(jj);

				// A zero timestamp makes readSdm load any file whose modification time is after
				// the epoch.
				long [] lastModifiedTime = {0};

				logger.debug("Read :" + sdmFpath);

				savedDataModule = readDataModule(sdmFpath, lastModifiedTime);
				// check parameters of SDM
                // ****************************************************
                if (savedDataModule != null && userScheduledData.matchesParameters(savedDataModule, params) == true) {
 					// SDM file found.
					savedFilePath = sdmFpath;

					// Only files whose parameters matched are cached. Later calls skip the
					// directory scan and read this path directly.
					searchCache.put(searchKey, sdmFpath);
					logger.debug("Found SDM file : " + savedFilePath);
					
					break;
				}
				// Cleared so that a module that did not match is never returned.
				savedDataModule = null;

			} // end of sdm loop

        } // end of if (savedFilePath == null)
		else {
			logger.debug("Got " + itemName + "'(s) SDM file name from the hash table");

		}
	}// end of sync


		// A cache hit leaves savedDataModule null, so the file is read here, outside the
		// searchCache lock.
		if (savedFilePath != null && savedDataModule == null) {
			savedDataModule = readDataModule(savedFilePath, new long[] {0});
		}

		if (savedDataModule != null) {
			logger.debug("Hit ScheduledDataModule");
		}

		long endTime = System.currentTimeMillis();
		String strDiff = buildReadStatistics(beginTime, endTime);
		logger.debug(strDiff);
        
		return savedDataModule;
	}

	private static long readCount = 0;
	private static long totalTime = 0;
	/**
	 * Start at the extreme values so the first sample sets both max and min.
	 */
	private static long maxTime = Long.MIN_VALUE;
	private static long minTime = Long.MAX_VALUE;

	/**
	 * Synchronized because the counters are static and shared by all request threads.
	 */
	private synchronized static String buildReadStatistics(long beginTime, long endTime) {
		long diffTime = endTime - beginTime;
		maxTime = Math.max(maxTime, diffTime);
		minTime = Math.min(minTime, diffTime);
		totalTime += diffTime;
		readCount++;

		StringBuffer buf = new StringBuffer();
		buf.append("SDM read speed : " + diffTime);
		buf.append(", average : " + (totalTime / readCount) + "/" + readCount + " request");
		// Logs the spread between the slowest and fastest read, not the maximum itself.
		buf.append(", max diff : " + (maxTime - minTime));

		return buf.toString();
	}

	/**
	 * This method returns the condition which reads the ScheduledDataModule object instance 
	 * from the argument path (filename).
	 *
	 * @param filename the IDataModule name.
	 * @return Object to implement a IDataModule instance.
	 */
	public IDataModule readDataModule(String filename, long [] lastModifiedTime)
		throws SdmException
	{
		IDataModule odm = null;

		// Uses the same "/" normalization as writeSdmFile, so readers and writers of one file
		// share one semaphore.
		if (!filename.startsWith("/")) {
			filename = "/" + filename;
		}
		
		OZSemaphore semaphore = null;

		// synchronize by each SDM file
		semaphore = OZSemaphore.getInstance(filename);
		// acquire/release here, against lock/unlock in writeSdmFile. The per-file limit comes from
		// max_concurrent_process_per_sdm.
		semaphore.acquire();
		
		try {
            odm = userScheduledData.readSdm(filename, lastModifiedTime);
		}
		finally {
			semaphore.release();
		}
		return odm;
	}
	
	/**
	 * This method applies argument properties.
	 * Supported keys are following.
	 *
	 * <li>use_scheduled_data : 		use scheduled data or not.<br>
	 * <li>datamodule_path :  		scheduled data location.
	 * <li>max_concurrent_process_per_sdm : The maximum number of concurrent processes per each ScheduledData file.
	 *
	 * @param properties property object.
	 * @exception oz.server.PoolException
	 */
	public void applyProperties(oz.util.SortProperties properties)
		throws oz.server.PoolException
	{
		oz.server.StringHelper sh = oz.server.StringHelper.getInstance();
		String tmpStr = properties.getProperty(useScheduledDataKey, "false");

		if (sh.isBoolean(tmpStr)) {
			useScheduledData = tmpStr.equalsIgnoreCase("true")? true: false;
		}
		else {
			// Any value other than a boolean is rejected, and the constructor turns this into a
			// ServerException.
			throw new oz.server.PoolException(14001002, tmpStr + " is incorrect value.");
		}
		
		tmpStr = properties.getProperty(datamodulePathKey, "%OZ_HOME%/scheduled_data");

		// replace %OZ_HOME% and OZ_HOME
		String replaced = oz.server.PathProperties.getInstance().replaceOZHOME(tmpStr);

		// Backslashes are turned into "/" so later code can split and join paths on "/" only.
		realDmPath = sh.replace(tmpStr.trim(), "\\", "/");
		sdmPath = sh.replace(replaced.trim(), "\\", "/");

		//-----------------------------------
		// check existence of directory
		//-----------------------------------
		// Bare-Stand-Alone モード時はチェックを行わない
		if (oz.server.OZServer.isBareStandAlone == false) {
			// A directory that cannot be created stops startup instead of failing later on every
			// write.
			java.io.File f = new java.io.File(oz.util.file.FilePathUtil.unixToLocal(sdmPath));
			if (f.exists() == false) {
				// create diectory
				boolean isSuccess = f.mkdirs();
				if (isSuccess) {
					logger.debug("ScheduledData file directory: '" + sdmPath + "' not exist. create it.");
				}
				else {
					String errmsg = "can not create ScheduledData :" + sdmPath;
					logger.debug(errmsg);
					throw new oz.server.PoolException(15001000, errmsg);
				}
			}
		}

		//-----------------------------------
		// properties
		//-----------------------------------

		String maxRunStr = properties.getProperty(maxConcurrentKey, defaultMaxConcurrent);

		// Example: "abc" or "-3" both give 10; "4" gives 4.
		int iMax = 0;
		try {
			iMax = Integer.parseInt(maxRunStr);
		}
		catch (NumberFormatException e) {
			// Default値を利用する
			String errmsg = "Value of " + maxConcurrentKey + " is illegal."
							+ " (" +  maxRunStr + ") Default value will be applied.";
			logger.debug(errmsg);

			// 設定値が整数値区間を逸脱している場合 defalt値
			// を利用する
			iMax = Integer.parseInt(defaultMaxConcurrent);
		}

		if (iMax <= 0) {
			// Default値を利用する
			String errmsg = "Value of " + maxConcurrentKey + " must be positive."
							+ " (" +  maxRunStr + ") Default value will be applied.";
			logger.debug(errmsg);

			iMax = Integer.parseInt(defaultMaxConcurrent);
		}

		maxConcurrentProcess = iMax;
		// The limit is set on OZSemaphore as a whole, so the last applied value holds for every
		// file.
		OZSemaphore.setMaxConcurrentProcess(maxConcurrentProcess);
	}


	public void reset() {
		// Only clears the static reference. A later getInstance() reloads the configuration from
		// scratch.
		instance = null;
	}


} // end of class
