/*
 * Runs a TCP server process from the command line and holds its shared static state. main reads
 * the arguments. A leading "-DoBareStandAlone" switches to bare stand-alone mode, takes a port and
 * redirects console output into a per-working-directory folder under the temp directory. main then
 * prints pre-launch details and runs a stop, version or start command. Starting builds a
 * ResourceManager through initializeResources, which publishes the config file path, creates the
 * mail and log managers, loads parser settings and registers the license (skipped in bare mode),
 * then hands the manager to a TcpServer. Status mails include recent logs only when
 * fetchRecentLogs has stored a snapshot before sendStatusMail runs.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFrame;

import oz.dm.VersionInfo;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMainServiceAPI;
import oz.framework.cp.io.LogOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.log.LogMailSender;
import oz.framework.mail.OZMailManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.util.SystemInfoUtil;
import oz.util.file.FilePathUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.ConfigurationLoader;

/**
 * <pre>
 * OZSERVER, the server application of OZ Server Framework.
 * This class contains main() method and related methods. 
 * If you want to start the server from your java code please use this class.
 * </pre>
 */
public class OZServer {

    /**
     * Passed as the product identifier to license registration in initializeResources.
     */
    public static final String PRODUCT_NAME = "OZ-SERVER-FRAMEWORK-DAEMON";
    /**
     * MAJOR_VERSION goes to license registration; VERSION is what the banners and startup logs
     * print.
     */
    public static final String MAJOR_VERSION = OZSERVERFRAMEWORKVER.getMajor();
    public static final String MINOR_VERSION = OZSERVERFRAMEWORKVER.getMinor();
    public static final String VERSION = OZSERVERFRAMEWORKVER.getVersion();

    // disables some components of the server in bare stand-alone mode
    public static boolean isBareStandAlone = false;
    /**
     * main replaces this with the second argument when bare stand-alone mode is requested.
     */
    public static int BareStandAlone_port = 9015;
    
    /**
     * Replaced by each startServer or restartServer call; getResourceManager and stopForNTService
     * read whatever was stored last.
     */
    private static ResourceManager resourceManager;
    /**
     * Snapshot taken by fetchRecentLogs; sendStatusMail uses its timestamp and size to fetch the
     * logs written since, then resets it to null.
     */
    private static RecentLogData recentLogs = null;
    private static JFrame mainFrame = null;
    /**
     * Export threads started through setExportBindingPreviewReturn, keyed by thread name;
     * isAliveThread drops entries whose thread has finished.
     */
    private static Hashtable threadTable = new Hashtable();
    
    /**
     * Start the OZ Server.
     * @param arg it contains the configuration XML file's name.
     */
    public static void main(String[] arg) throws Throwable{
    	try {
    		// Collects one "ARGS[i]: value" line per argument, plus the console file path when
    		// output goes to a file.
    		StringBuffer argDebug = new StringBuffer();
    		for(int i=0;i<arg.length;i++){
              argDebug.append("\nARGS[" + i + "]: " + arg[i]);
            }            
            	
            // In bare mode arg[0] is the flag and arg[1] the port; a non-numeric port makes
            // parseInt throw NumberFormatException, which the outer catch prints.
            if(arg.length>0 && arg[0].equals("-DoBareStandAlone") ){    //only for BSA
	        	BareStandAlone_port = Integer.parseInt(arg[1]);
	            
	            // The absolute path of "." usually ends in "/."; the branches below trim a
	            // trailing "/" or "/." so that "c:/work/." and "c:/work/" both become "c:/work"
	            // and hash to the same folder.
	            String workingDir = new File(".").getAbsolutePath().toLowerCase();
	            workingDir = FilePathUtil.normalizePath(workingDir);
	            
	            if(workingDir.endsWith("/")){
	            	workingDir = workingDir.substring(0, workingDir.length()-1); 
	        	}else if(workingDir.endsWith("/.")){
	            	workingDir = workingDir.substring(0, workingDir.length()-2); 
	            }

	            // Each working directory gets its own log folder, tmpdir + "/oz/" +
	            // pathHexa(workingDir); if mkdirs fails, startup aborts with a
	            // ResourceManagerException.
	            String tmpDir = System.getProperty("java.io.tmpdir");
	            
	            String logFileAbsolutePath = tmpDir + "/oz/" + pathHexa(workingDir);
	            File dir = new File(logFileAbsolutePath);
	            
	            if(!dir.exists()){
					if(!dir.mkdirs()){
						String emsg = "Can't make directory : " + dir.getAbsolutePath();
						throw new ResourceManagerException(10501004, "Log Manager", emsg);			
					}
				}
	            
	            // optional console log file
	           if(arg.length > 2){      //if the third argument is "true", the log goes to "Console.txt"
		           if("true".equalsIgnoreCase(arg[2])){
		        	   File logFile = new File(logFileAbsolutePath, "Console.txt");        			
		        	   // FileOutputStream without the append flag truncates Console.txt on every
		        	   // launch, and autoflush pushes each println to the file at once.
		        	   PrintStream logPrintStream = new PrintStream(new FileOutputStream(logFile), true);
		        	   System.setOut(logPrintStream);
		    		   System.setErr(logPrintStream);

		               	//set file path
		               argDebug.append("\n: " + logFile.getAbsolutePath());
		           }
		           else{
		               LogOutputStream stdLog = new LogOutputStream();
		               PrintStream stdPrintStream = new PrintStream(stdLog);
		               System.setOut(stdPrintStream);
		               System.setErr(stdPrintStream);
		           }
	            }
	            else{
	            	File logFile = new File(logFileAbsolutePath, "Console.txt");        			
	            	PrintStream logPrintStream = new PrintStream(new FileOutputStream(logFile), true);
	            	System.setOut(logPrintStream);
	           		System.setErr(logPrintStream);

	               	//set file path
	               	argDebug.append("\n: " + logFile.getAbsolutePath());
	            }	
	            
	            System.out.println("log file : "+logFileAbsolutePath+"/Console.txt");
	            // Set only after output is redirected; startServer, initializeResources,
	            // logSystemInfo and the restart loop below branch on it.
	            isBareStandAlone = true;
	        }
            
            // printSystemInfo uses its argument only for getClass(), to look up a classpath
            // resource.
            printSystemInfo("");
            
            String argument = null;
            // Ensures the helpers below, which loop over arg.length, get an array.
            if(arg == null){
            	arg = new String[0];
            }
            // Stop flags are checked before version flags, so "-v -stop" stops the server. The
            // config file is the first argument without a leading "-"; for example, "-stop
            // server.xml" calls stopRunningServer("server.xml").
            if( isStopCommand(arg)){			//command stop
                argument = getConfigArgument(arg);
                stopRunningServer(argument);
                return;
            }else if( isVersionCommand(arg)){	//command version
                printBanner();
                return;
            }else{								//command start
                argument = getConfigArgument(arg);
            	startServer(argument);
            }
            
            
            // Outside bare stand-alone mode, each return of startServer or restartServer triggers
            // a fresh restart with the same config argument. The loop ends only through an
            // exception, which is caught below, or through System.exit.
            if(!isBareStandAlone && arg != null){
                while(true){
                    argument = getConfigArgument(arg);
                    restartServer(argument);
                }
            }
    		
    	}catch(Exception e) {
    		// Exceptions from any command, including a failed start, are printed and main returns.
    		// Throwables that are not Exceptions propagate because main declares throws Throwable.
    		e.printStackTrace();
    	}
        
    }
    
    /** Logs system and version information. **/
    private static void logSystemInfo(){

    	// The logger name is the log version prefix plus ".server". Machine details are logged at
    	// debug level and the version block at info.
    	OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".server"); 
	    logger.debug("OS Name            : " + System.getProperty("os.name"));
	    logger.debug("OS Version         : " + System.getProperty("os.version"));
	    logger.debug("Java Vendor        : " + System.getProperty("java.vendor"));
	    logger.debug("Java Version       : " + System.getProperty("java.version"));
	    logger.debug("Hostname           : " + oz.system2.LicenseChecker.getHostName2());	  
	    
	    try {
		    	// The CPU count is logged only when it is at least 1, and any exception from the
		    	// lookup is ignored so that logging goes on.
		    	int cpuCount = oz.system2.LicenseChecker.getCpuCount();
		    	if ( cpuCount >=1 ){
		    		logger.debug("CPU Count          : " + cpuCount);
		    	}		    	
	    }catch(Exception e){ // if Exception, cpuCount don't print on log file
	    }
        
        logger.info("  ------------------------------------------------  ");
        logger.info("  OZ Version Info.");
        logger.info("   OZ Server                : " + VERSION);
        logger.info("  ------------------------------------------------  ");
        logger.info("   OZ Common Protocol" );
        logger.info("      Protocol              : 2007");
        
        logger.info("   OZ DataModule" );
        logger.info("      Streaming Protocol    : " + VersionInfo.STREAMING);
        logger.info("  ------------------------------------------------  ");
          
        //no license info. in BSA
        if(!isBareStandAlone){
			logger.info("   License expiration date  : "+oz.system2.LicenseChecker.getExpiration());
        }
	    
        logger.info("");
        logger.info("This product includes Hypersonic SQL.");
        logger.info("");
        logger.info("");
	    logger.info("This product includes software developed by the");
	    logger.info("Apache Software Foundation (http://www.apache.org/).");
	    logger.info("");
  
    }
    
	/**
	 * Flags may appear anywhere in arg and match regardless of case, so "-STOP" counts.
	 */
	private static boolean isStopCommand(String[] arg){
		if( hasArgument(arg,"-k") || hasArgument(arg,"-kill") || hasArgument(arg,"-stop")){
			return true;
		}
		return false;
	}
	
	private static boolean isVersionCommand(String[] arg){
		if(hasArgument(arg,"-v") || hasArgument(arg,"-version")){
			return true;
		}
		return false;
	}
	
	/**
	 * Whole-string match only: "-versions" does not match "-version".
	 */
	private static boolean hasArgument(String[] arg, String key){
		for(int i = 0; i < arg.length; i++){
			if (key.equalsIgnoreCase(arg[i])){
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Returns null when every argument starts with "-"; for example, ["-stop"] gives null, and
	 * then no configuration property is set.
	 */
	private static String getConfigArgument(String[] arg){
		for(int i = 0 ; i < arg.length; i++){
			if(!arg[i].startsWith("-")){
				return arg[i];
			}
		}
		return null;
	}
    
    
	// stops the bare stand-alone server
	public static void stopBSAServer(){
		// Uses the PathProperties singleton instead of building one from a config file name as
		// stopRunningServer does.
		PathProperties pathProperties = PathProperties.getInstance();
    	try{
			// The snapshot is taken before the stop so the mail can carry the logs written up to
			// this point.
			fetchRecentLogs();
			
			int port = pathProperties.getPortNo();
			// Sends the stop request to the loopback address on the configured port with empty
			// user and password strings. If it throws OZCPException, the trace is printed and no
			// status mail is sent.
			OZFrameworkMainServiceAPI api = new OZFrameworkMainServiceAPI("127.0.0.1", port, "", "", false);
			boolean isWithFramework = true;
			api.stop(isWithFramework);
			
			System.out.println("OZServer is Stoped");
			sendStatusMail("BareServer is Stoped");
		
    	} catch (OZCPException e) {
    		e.printStackTrace();
			
		}
		
	}
	
    private static void stopRunningServer(String xmlConfigFileName) {    
		// The stop command loads the configuration only to learn the port of the running server.
		PathProperties pathProperties = null;
		
		fetchRecentLogs();
		
		// Publishes the config file under the system property path.main.configuration.file before
		// PathProperties is built; initializeResources does the same.
		if(xmlConfigFileName != null){
			Properties props = System.getProperties();
			props.put("path.main.configuration.file",xmlConfigFileName);
			System.setProperties(props);
		}
    	try {
			// If the configuration cannot be resolved, the details are printed and the process
			// exits with status 1.
			pathProperties = new PathProperties(null, null);
	    } catch (ResourceManagerException ex) {
			System.out.println(ex.getAllInformation());
			System.exit(1);
		}
		
    	try{
			int port = pathProperties.getPortNo();
			OZFrameworkMainServiceAPI api = new OZFrameworkMainServiceAPI("127.0.0.1", port, "", "", false);
			boolean isWithFramework = true;
			api.stop(isWithFramework);
			
			
			System.out.println("OZServer is Stoped");
		
    	} catch (OZCPException e) {
    		e.printStackTrace();
			System.exit(1);
		}
    	
    	sendStatusMail("Stoped");
	}
    
    
    /**
     * Start the OZ Server.
     * @param xmlConfigFileName  The configuration XML file's name.
     */
    public static void startServer(String xmlConfigFileName) throws Throwable{
        // Resources come first and may throw back to main. Logging follows once the log manager
        // exists, and the server is started last.
        System.out.println("Loaded the OZ TCP Server "+VERSION);               
        resourceManager = initializeResources(xmlConfigFileName);        
        logSystemInfo();
        
        // in bare stand-alone mode the server runs in its own thread
        if(isBareStandAlone){
        	// In bare mode the socket is opened on the calling thread and the server then runs on
        	// a new unnamed thread, so startServer returns at once and main skips the restart
        	// loop.
        	TcpServer server = new TcpServer(resourceManager);
    		server.openSocket();
    		ServerRunnable sr = new ServerRunnable(server);
    		new Thread(sr, "").start();
        }
        else{
        	// start2 runs on the calling thread; when it returns, main's loop calls restartServer
        	// with the same config argument.
        	TcpServer server = new TcpServer(resourceManager);          	
            server.start2();
        }
    }
    
    
    protected static void fetchRecentLogs(){
    	
    	// Runs only when a log manager exists and mail is active. getRecentLogs errors are
    	// ignored, which leaves recentLogs as it was.
    	if(OZLogManager.getInstance() != null && OZLogManager.getInstance().getMailActive()){
    		try{
    			recentLogs = OZLogManager.getInstance().getRecentLogs(-1, -1, false);
    		}
    		catch(Exception ex){}
    	}
    }
    
    
    protected static void sendStatusMail(String status){
    	// Without a log manager (the stop command runs without one) there are no mail settings.
    	if(OZLogManager.getInstance() != null && OZLogManager.getInstance().getMailActive()){
    		try{
    			// use recent logs if they exist
    			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			
    			// The last LogMailSender argument is true only for "Started" or "ReStarted" (any
    			// case); every status passed within this class is a stop status, so it is false
    			// there.
    			if(recentLogs != null){
	                long timestamp = recentLogs.timestamp;
	                int size = recentLogs.size;
	                
	                // Re-reads the logs using the snapshot's timestamp and size, so the mail
	                // covers what was logged since fetchRecentLogs ran.
	                recentLogs = OZLogManager.getInstance().getRecentLogs(timestamp, size, false);
	                
	                // The mail goes out on its own thread. The subject is the current time as
	                // yyyy-MM-dd HH:mm:ss, then " : ", a server label and the status. Clearing
	                // recentLogs afterward keeps a later mail from reusing this snapshot.
	                new Thread(new LogMailSender(recentLogs.data, df.format(new Date(System.currentTimeMillis())) +
	                		" : OZ Server "+status, "", ("ReStarted".equalsIgnoreCase(status) || "Started".equalsIgnoreCase(status)) ) ).start();
	                recentLogs = null;
    			}
    			else{
                    // no recent logs, so just send the status
    				new Thread(new LogMailSender(null, df.format(new Date(System.currentTimeMillis())) +
    	                		" : OZ Server "+status, "", ("ReStarted".equalsIgnoreCase(status) || "Started".equalsIgnoreCase(status)) ) ).start();
    			}
    		}
    		catch(Exception e){
    			// Mail failures are printed only and never stop the caller.
    			e.printStackTrace();
    		}
    	}		
    }
    
    /**
     * Restarts the server.
     * @param xmlConfigFileName  The configuration XML file's name.
     */
    public static void restartServer(String xmlConfigFileName) throws Throwable{
        
        // initializeResources takes another snapshot after it builds the new log manager, which
        // replaces this one if that fetch succeeds.
        fetchRecentLogs();
    	
    	System.out.println("Loaded the OZ TCP Server "+VERSION);               
        // Cleared first, so if initializeResources throws, getResourceManager returns null rather
        // than the previous manager.
        resourceManager = null;    
        resourceManager = initializeResources(xmlConfigFileName);                
        logSystemInfo();

    	TcpServer server = new TcpServer(resourceManager);
        server.start2();
            
    }
    
    public static ResourceManager initializeResources(String xmlConfigFileName) throws Throwable{
        OZLog logger = null;
        
        // the bare stand-alone server runs for the designer
        if(isBareStandAlone){
        	// A static flag on the data module class, reset on every initialization to match the
        	// current mode.
        	oz.dm.meta.OZDataModuleImpl.fromDesigner = true;
        }
        else{
        	oz.dm.meta.OZDataModuleImpl.fromDesigner = false;
        }

        OZLogManager ozLogManager;
        try{
	       
	        if(xmlConfigFileName != null){
				Properties props = System.getProperties();
				props.put("path.main.configuration.file",xmlConfigFileName);
				System.setProperties(props);
			}
			PathProperties pathProperties = new PathProperties(null, null);
	                      
	        // MAIL SETTING //     
	        OZMailManager mailManager = new OZMailManager(pathProperties.getOZMailManagerConfigFileName());
	        
	        // A new log manager is built on each call; the fetchRecentLogs call after it takes the
	        // snapshot used by later status mails.
	        ozLogManager = new OZLogManager(pathProperties.getLogConfigureFileName());
	        
	        fetchRecentLogs();
	        
	        logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
	        try{
	            // Parser settings come from the XML config file. An IOException is logged as
	            // fatal, printed and rethrown; the Throwable handler below then logs it again and
	            // rethrows.
	            ParserFactory.setProperties(ConfigurationLoader.loadFile(pathProperties.getXMLConfigureFileName()));
	            logger.info("Set XML parser properties.");
	        }
	        catch(IOException e){
	            String message = "Fail to read xml properties file";
	            logger.fatal(message, e);
	            System.out.println(message);
	            throw e;
	        }
	        
	        // bare stand-alone mode skips the license file check
	        if(isBareStandAlone){
	            // Bare mode sets the license flags directly instead of reading a license file:
	            // license type 0 with "ALL-PRODUCTS", and validity set to true.
	            LicenseChecker.useClearQuest = false;
	            LicenseChecker.useWebService = true;
	        	ResourceManager.setLicenseType(0,"ALL-PRODUCTS");
	            oz.system2.LicenseChecker.licenseValid = true;
	        }
	        else{
	            // System information is saved under the home directory, using the security policy
	            // file, before the license is registered.
	            SystemInfoUtil.saveSystemInfo(
	            		logger,pathProperties.getHomeDir(), pathProperties.getSecurityPolicyConfigureFileName());
	            
	            String licenseErrorMessage;
	            licenseErrorMessage = 
	            	LicenseChecker.registerLicense(
	            			pathProperties.getLicenseFileName(), PRODUCT_NAME, MAJOR_VERSION, 1, new Hashtable());
	            // A non-null message means registration failed, and the server start is aborted
	            // with a ResourceManagerException.
	            if(licenseErrorMessage != null){
	                //licence validation is failure
	                logger.fatal(licenseErrorMessage);
	                System.out.println(licenseErrorMessage);
	                throw new ResourceManagerException("License is Fail : " + licenseErrorMessage);            
	            }        
	            logger.info("License is OK");
	        }
	        
	        // initialize must run before loadingFramework; the caller stores the returned manager
	        // in resourceManager.
	        ResourceManager resManager = new ResourceManager();
	    
	        resManager.initialize();
	        resManager.loadingFramework();
	        return resManager;
	        
        }catch(ResourceManagerException e){
            // logger is still null if the failure came before it was created, so the error is
            // printed to the console instead. In both handlers the exception is rethrown.
            if(logger != null){
                logger.error(e.getAllInformation());
                logger.info("OZ Server will be stopped");
            }
            else{
                e.printStackTrace();
                System.out.println("OZ Server will be stopped");
            }
            throw e;
        }catch(Throwable e){
            if(logger != null){
                logger.error(e.getMessage(), e);
                logger.info("OZ Server will be stopped");
            }
            else{
                e.printStackTrace();
                System.out.println("OZ Server will be stopped");
            }
            throw e;
        }
    }
    
    public static ResourceManager getResourceManager() {
    	return resourceManager;
    }
    
    private static void printBanner(){
        // Prints to System.out, so in bare mode the output lands wherever main redirected it.
        PrintStream out = System.out;
	    out.println("-----------------------------------------------------");
	    out.println("OS Name            : " + System.getProperty("os.name"));
	    out.println("OS Version         : " + System.getProperty("os.version"));
	    out.println("Java Vendor        : " + System.getProperty("java.vendor"));
	    out.println("Java Version       : " + System.getProperty("java.version"));
	    out.println("Hostname           : "+oz.system2.LicenseChecker.getHostName2());
	    
	    try {
	    		int cpuCount = oz.system2.LicenseChecker.getCpuCount();
	    		if ( cpuCount >=1 ){
	    			out.println("CPU Count          : " + cpuCount);
	    		}
	    }catch(Exception e){
	    }
	    out.println("-----------------------------------------------------");
        out.println(" Main Version                    : "+VERSION);
        out.println(" Data Module Streaming Protocol  : "+VersionInfo.STREAMING);
        out.println(" Data Module Release             : 3.0.2003.07.24");
        out.println(" OZ Common Protocol              : 2007");
        out.println(" OZ Common Protocol Release      : 2.5.1905.08.09");
	    out.println("-----------------------------------------------------");
    }
    
    /**
     * Takes the log snapshot, stops through the current resource manager, then mails the result,
     * in that order.
     */
    public static void stopForNTService(){

        fetchRecentLogs();
    	
        resourceManager.stopForNTService();
        
        sendStatusMail("NTService is Stoped");
    }
    
    public static void printSystemInfo(Object obj) {
        
System.out.println( "\n\n<<< OZSERVER PRE-LAUNCH INFO >>>\n");

System.out.println( "\nOZSERVER RUN TIME CLASS_PATH START ----------------------------------");

        // Prints the raw classpath string, separators included.
        System.out.println( System.getProperty("java.class.path") );

System.out.println( "\nOZSERVER RUN TIME CLASS_PATH END ------------------------------------\n");

System.out.println("  java.version : " + System.getProperty("java.version") );
        
System.out.println("  java.vendor  : " + System.getProperty("java.vendor"));
        
System.out.println("  os.name      : '" + System.getProperty("os.name")+"'");
        
System.out.println("  os.arch      : '" + System.getProperty("os.arch")+"'" );

System.out.println("  os.version   : '" + System.getProperty("os.version")+"'");

System.out.println("  user.name    : '" + System.getProperty("user.name")+"'");

System.out.println("  user.home    : '" + System.getProperty("user.home")+"'");

		try {
		    	int cpuCount = oz.system2.LicenseChecker.getCpuCount();
		    	if ( cpuCount >=1 ){
		    	    System.out.println("  CPU Count     : " + cpuCount );
		    	}
		}catch(Exception e){		    
		}
        
// Addresses are numbered from 1. The first goes on the "system.IPs" line and the others on
// continuation lines. Any RuntimeException, such as indexing an empty array, prints a single
// fallback message.
String[] localAddresses;
try {
    localAddresses = oz.system2.LicenseChecker.getLocalAddresses();
    
    int index =0;
    System.out.println("  system.IPs   : [" +(index+1)+ "th] " + localAddresses[index]);
    for(int i=index+1; i < localAddresses.length; i++){
System.out.println("                 [" +(i+1)+ "th]" + localAddresses[i]);
    }
}catch(RuntimeException e){
	System.out.println("  system.IPs   : " + "Can not detect IP Address of this machine");
}

try{
        // Reads up to the first 128 bytes of the log4j DTD from the classpath to show its header.
        // A missing resource or a read error prints a warning instead.
        InputStream is = obj.getClass().getResourceAsStream("/org/apache/log4j/xml/log4j.dtd" );
        byte[] buffer = new byte[128];
        is.read(buffer);
System.out.println( "\nLOG4J.DTD HEADER START  ---------------------------------------------");
System.out.println( "\n  [OZSERVER] check log4j version if you need. \n  [OZSERVER] if you can not find somthing like version info it may be 1.1.x \n");
System.out.println( new String(buffer));    
System.out.println( "\nLOG4J.DTD HEADER END ------------------------------------------------\n");
}catch(Exception e){
    System.out.println( "WRANING: Can't get /org/apache/log4j/xml/log4j.dtd header info" );
}
    }
    
    //eForm edit
    public static void setEformSetting(boolean flag){
        // Applied only in bare mode; in other modes the flag is ignored.
        if(isBareStandAlone){
            LicenseChecker.useEform = flag;
        }
    }
    
    public static void setBareRepositoryRoot(String path){
		// A trailing "/" is added so that "c:/repo" and "c:/repo/" compare equal. The comparison
		// ignores case, and the repository reloads only when the root really changes.
		if(null != path && !path.endsWith("/")) {
			path += "/";
		}
    	String rootPath = ServerDefaults.defaults.getProperty("REPOSITORY_FILE_PATH");
    	if(null != path && !path.equalsIgnoreCase(rootPath)){
    		System.out.println("Changing bare server repository root");
    		System.out.println(rootPath + " -> " + path);
    		ServerDefaults.defaults.setProperty("REPOSITORY_FILE_PATH", path);
    		try {
				// If reloading fails, the trace is printed, but the new root stays stored in the
				// defaults.
				OZRepositoryAdapterFactory.reloadRepository();
			} catch (ResourceManagerException e) {
				e.printStackTrace();
			}
    	}
    }
    
    public static void setExportBindingPreview(String settings, String delimiter, String exportFormat,  
    String outputDirectory, boolean isIeClient){
    	// The export thread is not tracked, and its name is not returned.
    	startExportThread(settings, delimiter, exportFormat, outputDirectory, isIeClient, false);
    }
    
    public static String setExportBindingPreviewReturn(String settings, String delimiter, String exportFormat,  
    String outputDirectory, boolean isIeClient){
    	// The thread is tracked in threadTable, and its name is returned so callers can poll
    	// isAliveThread.
    	return startExportThread(settings, delimiter, exportFormat, outputDirectory, isIeClient, true);
    }
    
    public static boolean isAliveThread(String threadID){
    	// Returns true while the thread runs. The first query after it ends removes the entry, so
    	// later queries, like queries for unknown ids, return false.
    	if(threadTable.containsKey(threadID)){
    		Thread t = (Thread)threadTable.get(threadID);
    		if(t != null){
    			if(t.isAlive()){
    				return true;
    			}
    			t = null;
    			System.out.println("Delete threadID = " + threadID + " thread concurrent count is " + threadTable.size());
    			threadTable.remove(threadID);
    		}
    	}
    	return false;
    }
    
    
    private static String startExportThread(final String settings, final String delimiter, final String exportFormat,  
    final String outputDirectory, final boolean isIeClient, final boolean remote){
    	
    	// The name is the current time in milliseconds as a decimal string. Two exports started in
    	// the same millisecond share a name, and the later put replaces the earlier table entry.
    	String threadName = System.currentTimeMillis() + "";
    	Thread exportThread = new ExportPreviewThread(settings, delimiter, exportFormat, isIeClient, outputDirectory);
		exportThread.setName(threadName);
		exportThread.start();
		
		// only remotely started threads are tracked
		if(remote){
			// The count is printed before the put, so it leaves out the thread just started.
			System.out.println("Added threadID = " + exportThread.getName() + " thread concurrent count is " + threadTable.size());
			threadTable.put(exportThread.getName(), exportThread);
		}
		return exportThread.getName();
    }
    
    /**
     * Returns the root last set by setBareRepositoryRoot, or the default if it was never changed.
     */
    public static String getBareRepositoryRoot(){
        return ServerDefaults.defaults.getProperty("REPOSITORY_FILE_PATH");
    }
	
    // hashes a path into a hex string, used as the log folder name
    public static String pathHexa(String str) {
        // Two hashes of the form h = 33*h + c, written as (h<<5)+h, wrap on int overflow. h1 adds
        // each char's high byte and h2 the full char. For "ab", h1 stays 0 and h2 = 97*33+98 =
        // 3299, which gives "0" + "ce3" = "0ce3". Negative values print as 8 hex digits, and
        // nothing is padded.
        int h1 = 0, h2 = 0;
        char[] array = str.toCharArray();
        for (int i=0; i<array.length; i++) {
            h1 = (h1 << 5) + h1 + (array[i]>>8);
            h2 = (h2 << 5) + h2 + (array[i]);
        }
        return Integer.toHexString(h1) + 
        Integer.toHexString(h2);
    }
    
	static JFrame getMainFrame() {
		return mainFrame;
	}
	
	/**
	 * Returns the frame it just stored.
	 */
	static JFrame setMainFrame(JFrame frame) {
		return mainFrame = frame;
	}
	
	/**
	 * Returns the live table itself, so changes by callers affect isAliveThread.
	 */
	static Hashtable getThreadTable(){
		return threadTable;
	}
 
}
