/*
 * Reads a properties file and starts up to two pluggable loggers from it, one for user-defined
 * logs and one for monitor logs. The file's values, with the OZ home placeholder resolved, are
 * merged over default attributes. Each service whose Active value is "true" gets its logger class
 * created by reflection and initialised, with a pooled connection when its database alias
 * resolves. The logger is then stored in loggers, and its flag gates later trace calls. Each trace
 * call borrows a connection and returns it afterwards, and save rewrites the same file.
 */
package oz.framework.udl;

import com.ralreto.log4oz.OZLog;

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
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oz.framework.db.OZConnection;
import oz.framework.db.ConnectionPool;
import oz.framework.db.PoolManager;
import oz.framework.log.OZLogManager;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.udl.OZMonitorLogTarget;
import oz.udl.OZUserDefinedLogTarget;
import oz.udl.OZUserDefinedLogger;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public class UserDefinedLogManager {
	protected static OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".udl" );
	String configPath;
	
	/**
	 * Set by the constructor to the most recently built manager; clearInstance resets it to null.
	 */
	private static UserDefinedLogManager instance;
	public void clearInstance() {
		instance = null;
	}
	
	/**
	 * Maps the service name ("OZ_USER_DEFINED_LOG" or "OZ_UDL_MONITOR") to its logger; entries are
	 * added only by activate after init succeeds.
	 */
	private HashMap loggers = null;

	public boolean udlActive;
	public boolean monitorActive;
	
	public OZAttributeList attributes;
	
	/**
	 * loggers must exist before load because activate writes into it. instance is set only after
	 * load returns, so a ResourceManagerException leaves the previous instance in place.
	 */
	public UserDefinedLogManager(String configPath) throws ResourceManagerException {
		this.configPath = configPath;
		loggers = new HashMap();

		load();

		instance = this;
	}

	/**
	 * Guarantees both Active and Class keys exist for each service; values copied from the file
	 * afterwards override them.
	 */
	private void setDefaultAttributes() {
		attributes = new OZAttributeList();

		attributes.put("OZ_USER_DEFINED_LOG.Active", "false");
		attributes.put("OZ_USER_DEFINED_LOG.Class", "");
		attributes.put("OZ_UDL_MONITOR.Active", "false");
		attributes.put("OZ_UDL_MONITOR.Class", "");
	}

	public void load() throws ResourceManagerException {
		SortProperties config = readConfigProperties();

		// Defaults are reset only after the file is read, so a read failure that throws leaves the
		// old attributes untouched.
		setDefaultAttributes();
		Vector vec = config.propertyNames();
		for (int i=0; i < vec.size(); i++) {
			String key = (String) vec.get(i);
			String value = config.getProperty(key);
			if(value != null) {
				value = PathProperties.getInstance().replaceOZHOME(value);
				attributes.put(key, value);
			}
		}	
		// activate reads this resolved copy, not the raw config, so Class values have the OZ home
		// replaced too.
		SortProperties pathResolved = copyWithResolvedPaths(config);
		
		//start oz user define log service
		activate(pathResolved, "OZ_USER_DEFINED_LOG");
		// True only if activate registered the logger, meaning Active was "true", the class loaded
		// and init did not throw.
		udlActive = loggers.containsKey("OZ_USER_DEFINED_LOG");

		//start oz monitor log service
		activate(pathResolved, "OZ_UDL_MONITOR");
		monitorActive = loggers.containsKey("OZ_UDL_MONITOR");
	}

	/**
	 * A missing Active value or "false" (any case) logs a disable message. Only "true" (any case)
	 * activates. Any other value, e.g. "yes", returns with nothing logged.
	 */
	private void activate(SortProperties config, String name) throws ResourceManagerException {
		//log service is disabled
		if(config.getProperty(name + ".Active")==null) {
			logger.info("Disable " + name + " oz user defined log service.");
			return;			
		}
		else if(config.getProperty(name + ".Active").compareToIgnoreCase("false")==0) {
			logger.info("Disable " + name + " oz user defined log service.");
			return;			
		}
		else if (config.getProperty(name + ".Active").equalsIgnoreCase("true")) {						
			OZUserDefinedLogger ozudl = createLogger(config, name);
			if(ozudl==null) return;
			
			// With no pool manager or an unknown alias, init receives a null connection. Otherwise
			// the connection is held only for the init call and released in finally.
			PoolManager manager = ResourceManager.getInstance().getPoolManager();
			ConnectionPool pool = manager == null ? null : manager.getConnectionPoolByAlias(ozudl.getOZDBAlias());			
			OZConnection conn = null;
			try {
				if(pool==null){
					ozudl.init(null, logger);
				}else{
					conn = pool.getConnection2();
					ozudl.init(conn, logger);
				}
			} catch (Exception e) {
				// The failure propagates out of load and the constructor, and the logger is not
				// put into loggers.
				throw new ResourceManagerException(e.getMessage());
			}finally{
				if(conn!=null) pool.releaseConnection(conn);
			}//finally
			
			loggers.put(name, ozudl);					
			logger.info("Activated " + name + " oz user defined log service.");	

		}
	}
	
	/**
	 * Returns null instead of throwing when the class name is missing or empty, or when loading,
	 * instantiating or casting fails. The caller then skips activation.
	 */
	private OZUserDefinedLogger createLogger(SortProperties config, String name) throws ResourceManagerException {
		OZUserDefinedLogger ozudl = null;		
		String classname = config.getProperty(name + ".Class");
		
		if(classname==null || "".equals(classname)) {
			logger.error("oz user defined log service class name is null.");
			return null;
		}

		try {
			ozudl = (OZUserDefinedLogger)Class.forName(classname).newInstance();
		} catch (Exception e) {
			logger.error("oz user defined log service class loading error : " + e.getMessage(), e);
			return null;
		}

		return ozudl;
	}
	
	public void traceUserDefinedLog(OZUserDefinedLogTarget udlTarget) {
		if(!udlActive) {
			return;
		}
		
		traceLog(udlTarget, (OZUserDefinedLogger)loggers.get("OZ_USER_DEFINED_LOG"));
	}
	
	public void traceMonitorLog(OZMonitorLogTarget target) {
		if(!monitorActive) {
			return;
		}
		
		traceLog(target, (OZUserDefinedLogger)loggers.get("OZ_UDL_MONITOR"));
	}
	
	/**
	 * The parameter shadows the field, so this.logger refers to the manager's own log. A fresh
	 * connection is taken per call by the logger's alias. Any exception, from the pool or the
	 * logger, is logged and never reaches the caller.
	 */
	private void traceLog(OZUserDefinedLogTarget target, OZUserDefinedLogger logger) {
		if(null == logger) {
			return;
		}
		
		ConnectionPool pool = null;
		OZConnection conn = null;
		try {
			PoolManager manager = ResourceManager.getInstance().getPoolManager();
			pool = manager == null ? null : manager.getConnectionPoolByAlias(logger.getOZDBAlias());
			if(pool!=null) conn = pool.getConnection2();
			
			logger.traceLog(target, conn, this.logger);
		} 
		catch (Exception e) {
			this.logger.error(e.getMessage());
		}finally{
			if(conn!=null) pool.releaseConnection(conn);
		}
	}

	
	/**
	 * Both a missing file in bare stand-alone mode and a FileNotFoundException fall back to an
	 * in-memory config that only disables the user-defined log. The monitor service then has no
	 * Active key and stays disabled. Other I/O errors throw code 10401004 with the working
	 * directory in the message.
	 */
	private SortProperties readConfigProperties() throws ResourceManagerException {

		FileInputStream fin = null;
		SortProperties config = null;

			try {
				config = new SortProperties();
				
				if(OZServer.isBareStandAlone  &&  (!new File(configPath).exists()) ){
					config.load(new BufferedReader(new StringReader("OZ_USER_DEFINED_LOG.Active=false\n")));	
				}else{
					System.out.println(" use '"+configPath+"' as ozudl.properites");
					fin = new FileInputStream(configPath);
					config.load(fin);
				}
				
				return config;

			} catch (FileNotFoundException e) {
				// Server can start without oz user defined log manager 
				BufferedReader reader = new BufferedReader(new StringReader("OZ_USER_DEFINED_LOG.Active=false\n"));
				try {
					config.load(reader);
				} catch (Exception ex) {}
				return config;
			} catch (IOException e) {
				File file = new File(".");
				String msg = "oz currnet path: " + file.getAbsolutePath() + " [File Name : "+configPath+"] I/O Error. Fail to read this configuration file.";
				logger.error(msg, e);
				throw new ResourceManagerException(10401004, "User Defined Log Manager", msg, e);
			}finally{
				try {
					if(fin!=null) fin.close();
				} catch (IOException e) {
					logger.error("Can't close OZUDLManager configure file");	
				}
			}

	}

	/**
	 * Overwrites configPath with comment lines and one key=value line per property, in the
	 * Hashtable's enumeration order. PrintWriter reports no write errors, so only failure to open
	 * the file surfaces, as code 10401003.
	 */
	public void save(Properties newProperties) throws ResourceManagerException  {
		String fileName = configPath;
		logger.info("Start save properties...");
		
		FileOutputStream fout = null;
		PrintWriter out = null;
		try {
			fout = new FileOutputStream(fileName, false);
			out = new PrintWriter(new OutputStreamWriter(fout));

			out.println("###");
			out.println("###    configuraion of OZ User Defined Log");
			out.println("###    Last Modified : " + new Date());
			out.println("###");

			Enumeration keys = newProperties.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				out.println(key + "=" + newProperties.getProperty(key));
			}

			out.println("###    End.");
			out.flush();
			logger.info("End save properties.");

		} catch (FileNotFoundException e) {
			throw new ResourceManagerException(10401003, "User Defined Log Manager", "Fail to find ozudl configuration file. " + e.getMessage());
		}finally{
			if(out!=null) out.close();
		}

	}
	
	/**
	 * Applies the same OZ home replacement as load's attribute loop, skipping keys whose
	 * getProperty value is null.
	 */
	private SortProperties copyWithResolvedPaths(SortProperties config) {
		SortProperties pathResolved = new SortProperties();
		Vector vec = config.propertyNames();
		for (int i=0; i < vec.size(); i++) {
			String key = (String) vec.get(i);
			String value = config.getProperty(key);
			if(value != null) {
				value = PathProperties.getInstance().replaceOZHOME(value);
				pathResolved.put(key, value);
			}
		}
		return pathResolved;
	}
}
