/*
 * Keeps a single shared cache of byte payloads keyed by string ids. Each entry is held either in
 * memory with its save time or in a file under the cache root, named from a counter and a
 * timestamp. Configuration properties are parsed into per-service settings, and a cache id is
 * matched to the service whose name is its longest prefix. Callers run lookup first and pass the
 * returned slot to store, which uses the slot's location to create, refresh or move the entry. The
 * memory map, the two disk maps and the binding-state map are shared state, read and changed under
 * the instance monitor in the synchronized methods.
 */
package oz.framework.cache;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZSemaphore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.Helper;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManagerException;
import oz.util.StringUtil;
import oz.util.SortProperties;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class CacheManager {
	OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
			+ ".OZCachManager");

	/**
	 * Created on first use by getInstance and set back to null by shutdown, so the next
	 * getInstance builds a fresh manager.
	 */
	static CacheManager instance = null;

	/**
	 * Maps a service name to its CacheServiceConfig and is rebuilt by loadServices; the keys are
	 * matched as prefixes of cache ids.
	 */
	public Hashtable services = new Hashtable();

	/**
	 * Maps a cache id to a CacheItem holding the payload and its save time in whole seconds.
	 */
	private Hashtable memoryCache = new Hashtable();

	/**
	 * Maps a cache id to the seconds timestamp string used in its file name; a key here is what
	 * marks an entry as stored on disk.
	 */
	private Hashtable diskCacheTimes = new Hashtable();

	/**
	 * Maps a cache id to the counter value that starts its file name, so counter 7 and timestamp T
	 * give the file 7_T.cah.
	 */
	private Hashtable diskCacheIndexes = new Hashtable();

	/**
	 * Holds an Integer state for each key set by callers; getBindingState reports -1 for a key
	 * that has none.
	 */
	private Hashtable bindingStates = new Hashtable();

	/**
	 * Incremented before each file write and never reset, so two writes in the same second still
	 * get different file names within one instance.
	 */
	private int fileCounter = 0;

	/**
	 * These fallback roots are used when the matching property is missing or empty.
	 */
	private String defaultCachePath = "%OZ_HOME%/caches/cache/";

	private String defaultDmCachePath = "%OZ_HOME%/caches/dm_cache/";

	/**
	 * Holds forward slashes and ends with a slash, so file names are appended to it directly.
	 */
	public String cacheFilePath;

	/**
	 * This field is static, so getDmCacheFilePath can read it without the instance; it stays null
	 * in bare stand-alone mode because the constructor skips path setup there.
	 */
	private static String dmCacheFilePath;

	protected String configFile;

	protected SortProperties properties;

	/**
	 * Set from the serverbind.* keys by loadServices instead of from a service config, and written
	 * back separately by saveProperties.
	 */
	public boolean serverBindActive = false;

	public int serverBindValidTime = 0;

	public ServerBindCache serverBind = null;

	/**
	 * In bare stand-alone mode only an inline property set is loaded, with no path checks,
	 * directory creation, service loading or disk cleanup. Otherwise the configuration file is
	 * read, both roots are normalized and created, services are built, and every file left under
	 * both roots is deleted.
	 */
	private CacheManager() throws CacheException {
		try {
			properties = new SortProperties();
			if (OZServer.isBareStandAlone) {
				BufferedReader br = null;
				String value = "CACHE_FILE_PATH = %OZ_HOME%/cache/\n"
						+ "DM_CACHE_FILE_PATH = %OZ_HOME%/cache_dm/\n"
						+ "repository.active=false\n"
						+ "datamodule.active=false\n";
				br = new BufferedReader(new StringReader(value));
				// This branch only fills properties; cacheFilePath stays null and services stays
				// empty.
				properties.loadByLastIndexOf(br);
			} else {
				configFile = PathProperties.getInstance()
						.getCacheConfigureFileName();
				properties.loadByLastIndexOf(new BufferedInputStream(
						new FileInputStream(configFile)));
				// 初始化CACHE_FILE_PATH
				String cacheFilePathp = properties.getProperty("CACHE_FILE_PATH");
				if (cacheFilePathp == null || cacheFilePathp.length() == 0)
					cacheFilePathp = defaultCachePath;
				// After replaceOZHOME, the value is trimmed, backslashes become slashes and a
				// trailing slash is added, so C:\oz\cache turns into C:/oz/cache/.
				String cacheRootPathp = PathProperties.getInstance()
						.replaceOZHOME(cacheFilePathp).trim();
				cacheRootPathp = replaceAll(cacheRootPathp, "\\", "/");
				if (!cacheRootPathp.endsWith("/"))
					cacheRootPathp = cacheRootPathp + "/";

				// 初始化DM_CACHE_FILE_PATH
				String dmCacheFilePathp = properties.getProperty("DM_CACHE_FILE_PATH");
				if (dmCacheFilePathp == null || dmCacheFilePathp.length() == 0)
					dmCacheFilePathp = defaultDmCachePath;
				String dmCacheRootPathp = PathProperties.getInstance()
						.replaceOZHOME(dmCacheFilePathp).trim();
				dmCacheRootPathp = replaceAll(dmCacheRootPathp, "\\", "/");
				if (!dmCacheRootPathp.endsWith("/"))
					dmCacheRootPathp = dmCacheRootPathp + "/";

				// 检查 cacheFilePath 与 dmCacheFilePath 是否有包含关系,而导致冲突
				if (dmCacheRootPathp.startsWith(cacheRootPathp)
						|| cacheRootPathp.startsWith(dmCacheRootPathp)) {
					throw new CacheException(
							"Neither cacheFilePath nor dmCacheFilePath can be "
									+ "subdirectory of the other; ");
				}
				cacheFilePath = cacheRootPathp;
				dmCacheFilePath = dmCacheRootPathp;

				// The trailing slash is cut off before normalizing so that mkdirs gets a plain
				// directory path; an error is raised only when the directory is absent and cannot
				// be created.
				File arf = new File(FilePathUtil.normalizePath(cacheFilePath.substring(0,
						cacheFilePath.length() - 1)));
				if (!arf.exists()) {
					if (!arf.mkdirs())
						throw new CacheException(
								10301004,
								"can not create Cache Root :" + cacheFilePath);
				}

				arf = new File(FilePathUtil.normalizePath(dmCacheFilePath.substring(0,
						dmCacheFilePath.length() - 1)));
				if (!arf.exists()) {
					if (!arf.mkdirs())
						throw new CacheException(
								10301004,
								"can not create DataModule Cache Root :"
										+ dmCacheFilePath);
				}

				// 加载缓存服务
				loadServices(properties);
				// 系统启动时删除磁盘中的cache文件
				clearDiskCache();
			}
		} catch (FileNotFoundException e) {
			// A missing file and other read failures get separate error codes, which getInstance
			// passes on.
			throw new CacheException(10301001,
					"Can't find property file; " + e.getMessage());
		} catch (IOException e) {
			throw new CacheException(10301002,
					"Failed read the property file; " + e.getMessage());
		}
	}

	/**
	 * Returns null until the non-bare constructor or checkCachePaths has set the path.
	 */
	public static String getDmCacheFilePath() {
		return dmCacheFilePath;
	}

	/**
	 * Copies every property except the two serverbind keys; saveProperties writes those two keys
	 * from the live fields instead.
	 */
	public SortProperties copyProperties() {
		SortProperties backup = new SortProperties();
		Vector keys = properties.propertyNames();
		for (int i = 0; i < keys.size(); i++) {
			if ("serverbind.active".equals(keys.elementAt(i).toString())
					|| "serverbind.validtime".equals(keys.elementAt(i)
							.toString()))
				continue;
			backup.put(keys.elementAt(i), properties.getProperty(keys
					.elementAt(i)
					+ ""));
		}
		return backup;
	}

	/**
	 * Paths are checked and created before the switch, so a bad configuration throws and leaves
	 * the current properties and services in place. After the switch the memory and disk maps are
	 * emptied, while binding states are kept.
	 */
	public void reloadProperties(SortProperties prop) throws OZCPException {
		// 检查路径是否存在，不存在则新建
		checkCachePaths(prop);
		// 检查通过，可以切换
		properties = prop;
		loadServices(properties);
		// 清空内存和磁盘的缓存标记，其它的文件会在需要时自动重建
		this.memoryCache.clear();
		this.diskCacheTimes.clear();
		this.diskCacheIndexes.clear();
	}

	/**
	 * Repeats the constructor's normalization and conflict check for a candidate configuration,
	 * but reports failures as OZCPException and assigns the live path fields only after both
	 * directories exist.
	 */
	private void checkCachePaths(SortProperties prop) throws OZCPException {
		// 初始化CACHE_FILE_PATH
		String cacheFilePathp = prop.getProperty("CACHE_FILE_PATH");
		if (cacheFilePathp == null || cacheFilePathp.length() == 0)
			cacheFilePathp = defaultCachePath;
		String cacheRootPathp = PathProperties.getInstance().replaceOZHOME(
				cacheFilePathp).trim();
		cacheRootPathp = replaceAll(cacheRootPathp, "\\", "/");
		if (!cacheRootPathp.endsWith("/"))
			cacheRootPathp = cacheRootPathp + "/";

		// 初始化DM_CACHE_FILE_PATH
		String dmCacheFilePathp = prop.getProperty("DM_CACHE_FILE_PATH");
		if (dmCacheFilePathp == null || dmCacheFilePathp.length() == 0)
			dmCacheFilePathp = defaultDmCachePath;
		String dmCacheRootPathp = PathProperties.getInstance().replaceOZHOME(
				dmCacheFilePathp).trim();
		dmCacheRootPathp = replaceAll(dmCacheRootPathp, "\\", "/");
		if (!dmCacheRootPathp.endsWith("/"))
			dmCacheRootPathp = dmCacheRootPathp + "/";

		// 检查 cacheFilePath 与 dmCacheFilePath 是否有包含关系,而导致冲突
		if (dmCacheRootPathp.startsWith(cacheRootPathp)
				|| cacheRootPathp.startsWith(dmCacheRootPathp)) {
			throw new OZCPException(10301004,
					"Neither cacheFilePath nor dmCacheFilePath can't be "
							+ "subdirectory of the other; ");
		}

		File arf = new File(FilePathUtil.normalizePath(cacheRootPathp.substring(0,
				cacheRootPathp.length() - 1)));
		if (!arf.exists()) {
			if (!arf.mkdirs())
				throw new OZCPException(
						10301004,
						"can not create Cache Root :" + cacheRootPathp);
		}

		arf = new File(FilePathUtil.normalizePath(dmCacheRootPathp.substring(0,
				dmCacheRootPathp.length() - 1)));
		if (!arf.exists()) {
			if (!arf.mkdirs())
				throw new OZCPException(
						10301004,
						"can not create DataModule Cache Root :"
								+ dmCacheRootPathp);
		}

		// 检查通过
		cacheFilePath = cacheRootPathp;
		dmCacheFilePath = dmCacheRootPathp;
	}

	/**
	 * Rewrites configFile from scratch with a header, then every property in propertyNames order
	 * except the serverbind keys, then those two keys from the current field values. Only
	 * FileNotFoundException is caught, logged and rethrown as CacheException.
	 */
	public void saveProperties() throws CacheException {
		FileOutputStream out = null;
		PrintWriter pw = null;		
		try {
			log.info("Start save properties...");
			out = new FileOutputStream(configFile, false);
			pw = new PrintWriter(new OutputStreamWriter(out));
			pw.println("###");
			pw.println("###    Configuraion of Cache Manager");
			pw.println("###    Last Modified : " + new Date());
			pw.println("###");
			pw.println();
			Vector keys = properties.propertyNames();
			for (int i = 0; i < keys.size(); i++) {
				if ("serverbind.active".equals(keys.elementAt(i).toString())
						|| "serverbind.validtime".equals(keys.elementAt(i)
								.toString()))
					continue;
				pw.println(keys.elementAt(i) + "="
						+ properties.getProperty(keys.elementAt(i) + ""));
			}
			pw.println();
			pw.println("serverbind.active=" + serverBindActive);
			pw.println("serverbind.validtime=" + serverBindValidTime);
			pw.println();
			pw.println("###    End.");
			// Flushing must happen here because the finally block closes out before pw, so
			// anything still buffered in pw would not reach the file.
			pw.flush();
			log.info("End save properties.");
		} catch (FileNotFoundException e) {
			String msg = "Fail to save cache configuration to file. ";
			log.error(Helper.msg(10301001, msg), e);
			throw new CacheException(10301001, msg);
		} finally {
			try {
				if(out != null)
					out.close();
			} catch (Exception e) {}	
			try {
				if(pw != null)
					pw.close();
			} catch (Exception e) {}				
		}
		
	}

	/**
	 * If the constructor throws, instance stays null so the next call tries again, and the
	 * CacheException is rewrapped with its error code.
	 */
	public static synchronized CacheManager getInstance() throws ResourceManagerException {
		try {
			if (instance != null)
				return instance;
			instance = new CacheManager();
			return instance;
		} catch (CacheException me) {
			throw new ResourceManagerException(me.errorCode, "cache manager", me.getMessage());
		}
	}

	/**
	 * Outside bare stand-alone mode, the next getInstance re-reads the configuration and again
	 * deletes the contents of both cache directories.
	 */
	public void shutdown() {
		clearCaches();
		instance = null;
	}

	/**
	 * Empties all five maps and the server-bind cache, then calls OZSemaphore.dispose and requests
	 * a garbage collection.
	 */
	private void clearCaches() {
		services.clear();
		memoryCache.clear();
		diskCacheTimes.clear();
		diskCacheIndexes.clear();
		bindingStates.clear();
		if (serverBind != null) {
			serverBind.clear();
		}
		OZSemaphore.dispose();
		System.gc();
	}

	/**
	 * Compares the pattern at each start position from fromIndex and moves on by one on a
	 * mismatch, returning the first match position or -1. For the text a\b and a single backslash
	 * as the pattern it returns 1.
	 */
	private int indexOf(char[] text, char[] searchFor, int fromIndex) {
		int max = text.length - searchFor.length;
		while (fromIndex <= max) {
			int j = 0;
			for (; j < searchFor.length; j++) {
				if (text[fromIndex + j] != searchFor[j]) {
					fromIndex++;
					break;
				}
			}
			if (j == searchFor.length) {
				return fromIndex;
			}
		}
		return -1;
	}

	/**
	 * Copies the text between matches and replaces each non-overlapping match from left to right,
	 * so C:\oz\cache becomes C:/oz/cache.
	 */
	private String replaceAll(String sour, String searchString,
			String replaceString) {
		char[] chars = sour.toCharArray();
		StringBuffer buf = new StringBuffer();
		char[] search = searchString.toCharArray();
		int start = 0, end = 0;
		while ((end = indexOf(chars, search, start)) >= 0) {
			buf.append(new String(chars, start, end - start));
			buf.append(replaceString);
			start = end + search.length;
		}
		if (end < 0) {
			end = 0;
		}
		buf.append(new String(chars, start, chars.length - start));
		return new String(buf.toString());
	}

	/**
	 * Takes each key ending in active and uses the text before its last dot as the service name,
	 * so report.active yields the service report. The name serverbind sets the server-bind fields
	 * instead of adding a service entry.
	 */
	private void loadServices(SortProperties prop) {
		services.clear();
		Vector keys = prop.propertyNames();
		String serviceName = "";
		for (int i = 0, l = keys.size(); i < l; i++) {
			String key = (String) keys.elementAt(i);
			if (key.endsWith("active")) {
				serviceName = key.substring(0, key.lastIndexOf("."));
				// A key such as .active gives an empty name, which is logged and skipped.
				if (serviceName == null || serviceName.length() == 0) {
					log.warn("[Cache]No service name specified; ");
					continue;
				}
				serviceName = serviceName.trim();
				if ("serverbind".equals(serviceName)) {
					serverBindActive = StringUtil.parseBoolean(prop
							.getProperty(serviceName + ".active"));
					serverBindValidTime = StringUtil.parseInt(prop
							.getProperty(serviceName + ".validtime"));
					// Each reload replaces the previous ServerBindCache object with a new one.
					serverBind = new ServerBindCache();
				} else {
					CacheServiceConfig config = new CacheServiceConfig();
					config.load(serviceName, prop);
					services.put(serviceName, config);
				}
			}
		}
	}

	/**
	 * If the cache root cannot be listed the method returns early, so the data-module root is then
	 * not cleared.
	 */
	private void clearDiskCache() {
		// 删除../cache/目录下的所有文件
		File rootDir = new File(cacheFilePath.substring(0, cacheFilePath
				.length() - 1));
		File[] files = rootDir.listFiles();
		if (files == null) {
			return;
		}
		deleteFiles(files);

		// 删除../dm_cache/目录下的所有文件
		rootDir = new File(dmCacheFilePath.substring(0, dmCacheFilePath
				.length() - 1));
		files = rootDir.listFiles();
		if (files == null) {
			return;
		}
		deleteFiles(files);
	}

	/**
	 * Works depth-first: a directory's contents are deleted before the directory itself, because
	 * File.delete fails on a directory that is not empty. Only successful file deletions are
	 * logged.
	 */
	private void deleteFiles(File[] files) {
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteFiles(files[i].listFiles());
				files[i].delete();
			} else {
				if (files[i].delete())
					log.debug("Delete cache file : "
							+ files[i].getAbsolutePath());
			}
		}
	}

	/**
	 * Writes the payload to counter_seconds.cah under the cache root and records both parts for
	 * the key only after the write succeeds. For counter 3 written at second S, the file is
	 * 3_S.cah and the key maps to 3 and S.
	 */
	private void writeCacheFile(byte[] data, String key) throws CacheException {
		FileOutputStream fos = null;
		// Because the increment comes before the try, a failed write still uses up a counter
		// value.
		fileCounter++;
		try {
			String timestamp = System.currentTimeMillis() / 1000 + "";
			fos = new FileOutputStream(cacheFilePath + fileCounter + "_"
					+ timestamp + ".cah");
			fos.write(data);
			fos.flush();
			diskCacheIndexes.put(key, new Integer(fileCounter));
			diskCacheTimes.put(key, timestamp);
		} catch (IOException ie) {
			throw new CacheException(10301005,
					"Failed makeCacheFile; " + ie.getMessage());
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Uses the same matching and freshness rules as lookup but reads no data. It returns -1 when
	 * no service prefix matches or the service is disabled, 1 when a memory or disk entry is still
	 * within its valid time, and otherwise 0.
	 */
	public synchronized int getCacheState(String cacheId) {
		Enumeration ids = services.keys();
		String key = "";
		String serviceId = "";
		boolean find = false;
		while (ids.hasMoreElements()) {
			key = (String) ids.nextElement();
			// The longest matching service name wins: with services a and ab, the id abc selects
			// ab whatever the enumeration order.
			if (cacheId.startsWith(key)) {
				if (key.length() > serviceId.length()) {
					serviceId = key;
				}
				find = true;
			}
		}
		if (!find) {
			return -1;
		}
		CacheServiceConfig config = (CacheServiceConfig) services
				.get(serviceId);
		if (config.enabled) {
			// Age is counted in whole seconds and the limit is inclusive, so an entry saved at
			// second 100 with a valid time of 60 is still fresh at second 160 but not at 161.
			if (config.memoryCacheValidTime > 0
					&& memoryCache.containsKey(cacheId)
					&& System.currentTimeMillis()
							/ 1000
							- ((CacheItem) memoryCache.get(cacheId)).lastModified <= config.memoryCacheValidTime)
				return 1;
			if (config.diskCacheValidTime > 0
					&& diskCacheTimes.containsKey(cacheId)) {
				String timestampx = (String) diskCacheTimes.get(cacheId);
				if (System.currentTimeMillis() / 1000 - Long.parseLong(timestampx) <= config.diskCacheValidTime)
					return 1;
			}
			return 0;
		}
		return -1;
	}

	public synchronized void setBindingState(String cacheKey, int state) {
		bindingStates.put(cacheKey, new Integer(state));
	}

	public synchronized int getBindingState(String cacheKey) {
		if (bindingStates.containsKey(cacheKey)) {
			return ((Integer) bindingStates.get(cacheKey)).intValue();
		}
		return -1;
	}

	public synchronized void removeBindingState(String cacheKey) {
		bindingStates.remove(cacheKey);
	}

	/**
	 * Returns the new slot with no info when no service matches. Otherwise it sets info, records
	 * where the id was found, and sets valid and the payload when that copy is fresh. An expired
	 * memory entry still sets location 1 and falls through to the disk check, which can change it
	 * to 2.
	 */
	public synchronized CacheSlot lookup(Cacheable cacheable)
			throws CacheException {
		CacheSlot res = new CacheSlot();
		String cacheId = cacheable.getCacheKey();
		Enumeration ids = services.keys();
		String key = "";
		String serviceId = "";
		boolean find = false;
		while (ids.hasMoreElements()) {
			key = (String) ids.nextElement();
			if (cacheId.startsWith(key)) {
				if (key.length() > serviceId.length()) {
					serviceId = key;
				}
				find = true;
			}
		}
		if (!find) {
			return res;
		}
		CacheServiceConfig config = (CacheServiceConfig) services
				.get(serviceId);
		// info is set even for a disabled service, so store can see that enabled is false and do
		// nothing.
		res.info = config;
		if (config.enabled) {
			if (config.memoryCacheValidTime > 0
					&& memoryCache.containsKey(cacheId)) {
				// found in memory
				res.location = 1;
				if (System.currentTimeMillis()
						/ 1000
						- ((CacheItem) memoryCache.get(cacheId)).lastModified <= config.memoryCacheValidTime) {
					res.valid = true;
					res.payload = ((CacheItem) memoryCache.get(cacheId)).data;
					return res;
				}
			}
			if (config.diskCacheValidTime > 0
					&& diskCacheTimes.containsKey(cacheId)) {
				// found on disk
				res.location = 2;
				String timestampx = (String) diskCacheTimes.get(cacheId);
				if (System.currentTimeMillis() / 1000 - Long.parseLong(timestampx) <= config.diskCacheValidTime) {
					res.valid = true;
					// read cache from file;
					FileInputStream in = null;
					try {
						in = new FileInputStream(cacheFilePath
								+ diskCacheIndexes.get(cacheId) + "_"
								+ timestampx + ".cah");
						byte[] value = new byte[in.available()];
						in.read(value);
						res.payload = value;
					} catch (FileNotFoundException ne) {
						// A recorded entry whose file cannot be opened is raised as an error
						// instead of being treated as a miss.
						throw new CacheException(
								10301006,
								cacheFilePath + diskCacheIndexes.get(cacheId)
										+ "_" + timestampx
										+ ".cah file is not found; "
										+ ne.getMessage());
					} catch (IOException ie) {
						throw new CacheException(
								10301007,
								"failed read " + cacheFilePath
										+ diskCacheIndexes.get(cacheId) + "_"
										+ timestampx + ".cah file"
										+ ie.getMessage());
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (IOException e) {
						}
					}
					return res;
				}
			}
		}
		return res;
	}

	/**
	 * A new entry goes to memory when a memory valid time is set and free heap is at or above the
	 * configured percentage, and otherwise to disk when a disk valid time is set. A memory hit is
	 * refreshed, or its bytes go to disk when memory is low. A disk hit's file is deleted, and the
	 * entry then moves to memory or is written to a new file.
	 */
	public synchronized void store(Cacheable cacheable, CacheSlot slot)
			throws CacheException {
		String cacheId = cacheable.getCacheKey();
		if (slot.info == null || !slot.info.enabled) {
			return;
		}
		// The location comes from lookup: 0 means no entry was found, 1 means one was found in
		// memory, and 2 means one was found on disk. Store relies on that slot, so lookup must run
		// first.
		if (slot.location == 0) {
			if (slot.info.memoryCacheValidTime > 0) {
				CacheItem cacheItem = new CacheItem();
				cacheItem.data = cacheable.getCacheObject();
				cacheItem.lastModified = System.currentTimeMillis() / 1000;
				Runtime runtime = Runtime.getRuntime();
				long freeMemory = runtime.freeMemory();
				long totalMemory = runtime.totalMemory();
				// This is free heap as a share of the current heap: 20 MB free of 200 MB gives
				// 10.0, which is below a configured 15, so the entry goes to disk.
				double freeMemoryPercentage = (double) freeMemory
						/ totalMemory * 100.0D;
				if (freeMemoryPercentage < (double) slot.info.freeMemoryPercentage) {
					cacheItem = null;
					if (slot.info.diskCacheValidTime > 0)
						writeCacheFile(cacheable.getCacheObject(), cacheId);
				} else {
					memoryCache.put(cacheId, cacheItem);
				}
			} else if (slot.info.diskCacheValidTime > 0)
				writeCacheFile(cacheable.getCacheObject(), cacheId);
		} else if (slot.location == 1) {
			// The old item is replaced by a new one with a fresh save time, which restarts its
			// valid period.
			CacheItem cacheItem = new CacheItem();
			cacheItem.data = cacheable.getCacheObject();
			cacheItem.lastModified = System.currentTimeMillis() / 1000;
			Runtime runtime = Runtime.getRuntime();
			long freeMemory = runtime.freeMemory();
			long totalMemory = runtime.totalMemory();
			double freeMemoryPercentage = (double) freeMemory / totalMemory * 100.0D;
			if (freeMemoryPercentage < (double) slot.info.freeMemoryPercentage) {
				cacheItem = null;
				if (slot.info.diskCacheValidTime > 0)
					writeCacheFile(cacheable.getCacheObject(), cacheId);
			} else {
				memoryCache.put(cacheId, cacheItem);
			}
		} else if (slot.location == 2) {
			// The file name is rebuilt from the recorded counter and timestamp, and a failed
			// delete is only logged.
			String filex = cacheFilePath + diskCacheIndexes.get(cacheId) + "_"
					+ diskCacheTimes.get(cacheId) + ".cah";
			if (new File(filex).delete()) {
				log.debug("Delete cache file : " + filex);
			} else {
				log.debug("Failed delete cache file : " + filex);
			}
			if (slot.info.memoryCacheValidTime > 0) {
				CacheItem cacheItem = new CacheItem();
				cacheItem.data = cacheable.getCacheObject();
				cacheItem.lastModified = System.currentTimeMillis() / 1000;
				Runtime runtime = Runtime.getRuntime();
				long freeMemory = runtime.freeMemory();
				long totalMemory = runtime.totalMemory();
				double freeMemoryPercentage = (double) freeMemory
						/ totalMemory * 100.0D;
				if (freeMemoryPercentage < (double) slot.info.freeMemoryPercentage) {
					cacheItem = null;
					// No diskCacheValidTime check is made here or below, because lookup only sets
					// location 2 when that time was positive for this same config.
					writeCacheFile(cacheable.getCacheObject(), cacheId);
				} else {
					memoryCache.put(cacheId, cacheItem);
					// The disk records are removed only when the entry moves into memory; on the
					// disk paths writeCacheFile overwrites them with the new file's counter and
					// timestamp.
					diskCacheTimes.remove(cacheId);
					diskCacheIndexes.remove(cacheId);
				}
			} else {
				writeCacheFile(cacheable.getCacheObject(), cacheId);
			}
		}
	}

	/**
	 * Removes every entry whose id starts with the cacheable's key, not just the exact id, and
	 * rewraps a CacheException with its error code.
	 */
	public void removeItem(Cacheable cacheable) throws ResourceManagerException {
		try {
			removeByPrefix(cacheable.getCacheKey());
		} catch (CacheException e) {
			String errMsg = e.getMessage();
			throw new ResourceManagerException(e.errorCode, "OZCacheManager", errMsg);
		}
	}

	/**
	 * Memory entries are dropped by prefix, and an empty prefix matches every id. Each matching
	 * disk entry is removed together with its disk and binding records, after its file is read for
	 * a sub-file name. A missing cache file throws and stops removal of any later matches, while
	 * other read errors are only logged.
	 */
	public synchronized void removeByPrefix(String prefix)
			throws CacheException {
		String pfx = prefix;
		String key_ = "";
		// remove matching entries from the memory cache
		Enumeration ids = memoryCache.keys();
		while (ids.hasMoreElements()) {
			key_ = (String) ids.nextElement();
			if (key_.startsWith(pfx)) {
				memoryCache.remove(key_);
			}
		}
		ids = diskCacheTimes.keys();
		while (ids.hasMoreElements()) {
			key_ = (String) ids.nextElement();
			if (key_.startsWith(pfx)) {
				// delete sub files
				File file = new File(cacheFilePath
						+ diskCacheIndexes.get(key_) + "_"
						+ diskCacheTimes.get(key_) + ".cah");
				OZDataInputStream din = null;
				try {
					din = new OZDataInputStream(new FileInputStream(file));
					// a header other than 32 is followed by the name of a sub file to delete
					int head = din.readInt();
					if (head != 32) {
						// This int is read only to reach the name; its value is not used.
						din.readInt();
						String subFileName = din.readUTF2();
						File subFile = new File(subFileName);
						if (subFile.exists()) {
							subFile.delete();
						}
					}
				} catch (FileNotFoundException fe) {
					log.error("Cannot find " + file.getName());
					throw new CacheException(
							10301006,
							"Cache file is not found: " + file.getName());
				} catch (IOException ie) {
					log.error("Cannot read from " + file.getName());
				} finally {
					try {
						if (din != null)
							din.close();
					} catch (IOException e) {
						log
								.error("Failed to close OZDataInputStream: "
										+ file.getName());
					}
				}
				// Runs after the finally block has closed the stream, so the file is no longer
				// held open when it is deleted.
				file.delete();
				diskCacheTimes.remove(key_);
				diskCacheIndexes.remove(key_);
				bindingStates.remove(key_);
			}
		}
	}
}
