package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.framework.log.OZLogManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Path 설정 정보를 관리한다.
 *
 */
public final class PathProperties {

    /**
     * 메인 설정 파일의 경로를 지정하는 시스템 프로퍼티 키.
     */
    public static final String KEY_CONFIG_FILE = "path.main.configuration.file";

    /**
     * The bare stand-alone mode reads from "config" and the other modes from "conf". The choice is
     * fixed when the class is loaded, so the flag must be set before this class is first used.
     */
    private static final String configDirectory =  OZServer.isBareStandAlone? "%OZ_HOME%/config" : "%OZ_HOME%/conf";
    private static final String logPropertiesFile = configDirectory + "/log.properties";
    private static final String dbPropertiesFile = configDirectory + "/db.properties";
    private static final String reportPropertiesFile = configDirectory + "/rptmngr.properties";
    private static final String uslPropertiesFile = configDirectory + "/uslmngr.properties";
    private static final String schedulePropertiesFile = configDirectory + "/srmngr.properties";
    private static final String cachePropertiesFile = configDirectory + "/cachemngr.properties";
    private static final String monitorPropertiesFile = configDirectory + "/monitor.properties";
    private static final String xmlPropertiesFile = configDirectory + "/xml.properties";
    private static final String repositoryPropertiesFile = configDirectory + "/repository.properties";
    private static final String securityPolicyPropertiesFile = configDirectory + "/spmgr.properties";
    private static final String dbInfoTemplatePropertiesFile = configDirectory + "/dbtmpl.properties";
    private static final String sapClientPropertiesFile = configDirectory + "/sap.properties";
    private static final String dataBindPropertiesFile = configDirectory + "/databind.properties";
    private static final String clientInfoFile = configDirectory + "/clientlist.xml";
    private static final String ozServicePropertiesFile = configDirectory + "/ozservice.properties";
    private static final String ozDbConfigFile = configDirectory + "/dbconfig.xml";
    private static final String ozUdlPropertiesFile = configDirectory + "/ozudl.properties";
    private static final String ozUdrPropertiesFile = configDirectory + "/ozudr.properties";
    private static final String dataSourcePropertiesFile = configDirectory + "/datasource.properties";
    private static final String externalModulePropertiesFile = configDirectory + "/external.properties";
    private static final String mailPropertiesFile = configDirectory + "/mail.properties";

    private SortProperties configProperties;

    /**
     * home directory
     */
    private String homeDir;

    static private PathProperties instance;

    /**
     * 자신의 singleton instance 를 리턴한다. PathProperties가 먼저 생성되어 있어야 한다.
     */
    static public synchronized PathProperties getInstance() {
        // The constructor must run first. Until then this logs an error and returns null instead
        // of throwing.
        if (instance != null)
            return instance;

        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.Main-Configuration");
        logger.error("[OZ Internal Error] Not instantiated yet");
        return null;
    }

    /**
     * @param startPath Server가 시작할 때 명시해준 시작 directory
     * @param runningPath %OZ_RUNNING_PATH% 대신 사용할 실행 경로
     * @throws ResourceManagerException
     */
    public PathProperties(String startPath , String runningPath)throws ResourceManagerException{
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.Main-Configuration");

        String folderPath = null;
        File ozCurrentFolder = new File(".");
        folderPath = ozCurrentFolder.getAbsolutePath();

        System.out.println(new StringBuilder("oz server home: ")
                .append(startPath).toString());
        System.out.println(new StringBuilder("[Comment] If OZServer can not find ozserver.properties\n")
                .append("          then put the file to following 'oz_current_path'.").toString());
        System.out.println(new StringBuilder("oz_current_path: ")
                .append(folderPath).toString());

        // A second construction only warns and then replaces the shared instance, so later
        // getInstance calls see the newest object.
        if (instance != null) {
            System.out.println("Warring!!. Already Instantiated");
        }

        instance = this;

        String ozHomePath = null;

        // In bare stand-alone mode no configuration file is read, configProperties stays null, and
        // the home falls back to ".".
        if(!OZServer.isBareStandAlone){
            //1. configuration property if has "path.main.configuration.file" system property
            //----------------------------------------------------------------------------------
            //If you want to set configuration information, pass "-Dpath.main.configuration.file"
            //option at parameter
            //----------------------------------------------------------------------------------
            String mainConfigFilePath = System.getProperty(KEY_CONFIG_FILE);

            // Lookup order: the system property file, then the classpath when no start path is
            // given, otherwise <startPath>/conf; each has one fallback. If the fallback also
            // fails, its ResourceManagerException escapes the constructor.
            if(mainConfigFilePath == null){
                if(startPath == null){
                    //2. classpath search
                    try{
                        configProperties = loadFromClasspath("ozserver.properties");

                    }
                    catch(ResourceManagerException e){

                        //3. current path search
                        configProperties = loadFile("ozserver.properties");
                    }
                }
                else{
                    //4. <startPath>/conf search
                    try{
                        configProperties = loadFile(startPath +"/conf/"+"ozserver.properties");
                    }
                    catch(ResourceManagerException e){
                        //5. classpath search
                        configProperties = loadFromClasspath("ozserver.properties");
                    }
                }
            }
            else{
                configProperties = loadFile(mainConfigFilePath);
            }

            ozHomePath = configProperties.getProperty("path.oz.server.home");
        }

        if(ozHomePath==null){
            ozHomePath = ".";
            logger.warn("Can't find 'path.oz.server.home' in configuratoin file. Default path(current working directory) '.' ("+folderPath+") will be used.");
        }
        else{
            //path.oz.server.home 프로파티 값에 "%OZ_RUNNING_PATH%" 값이 있는 경우
            //ozserver가 실행된 절대 패스로 치환한다.
            int sidx = ozHomePath.indexOf("%OZ_RUNNING_PATH%");
            // Only the first %OZ_RUNNING_PATH% is replaced. For example, "%OZ_RUNNING_PATH%/oz"
            // with runningPath "/app" gives "/app/oz".
            if(-1 < sidx){
                if(!StringUtil.isEmpty(runningPath)){
                    ozHomePath = ozHomePath.substring(0, sidx) + runningPath + ozHomePath.substring(sidx + "%OZ_RUNNING_PATH%".length());
                }
                else{
                    logger.warn("Runtime path value is not available; relative path from runtime root will be ignored.");
                    ozHomePath = ozHomePath.substring(0, sidx) + "." + ozHomePath.substring(sidx + "%OZ_RUNNING_PATH%".length());
                }
            }
        }

        try {
            // On failure, the uncanonicalised path is kept as is.
            ozHomePath = new File(ozHomePath).getCanonicalPath();
        } catch (IOException e) {
            // Just ignore
        }

        // setHome runs before any getter, because replaceOZHOME reads homeDir.
        setHome(ozHomePath);

        init();
    }

    private void init(){
    }

    /**
     * 파일을 로드시킨다. 실패하면 ResourceManagerException을 발생시킨다.
     * @throws ResourceManagerException
     */
    private SortProperties loadFile(String ozserverConfigFile)throws ResourceManagerException {
        System.out.println("Try to get '"+ozserverConfigFile+"'...");

        try{
            // The input stream is never closed here.
            FileInputStream fis = new FileInputStream(ozserverConfigFile);
            SortProperties properties = new SortProperties();
            System.out.println(ozserverConfigFile+" is found. loading...");
            properties.load(fis);

            return properties;
        }
        catch (Exception e) {
            File ozCurrentPathFile = new File("./");
            System.out.println("oz currnet path: "+ozCurrentPathFile.getAbsolutePath()+"\n Fail to read properties file '" + ozserverConfigFile + "'." + e);
            throw new ResourceManagerException("oz currnet path: "+ozCurrentPathFile.getAbsolutePath()+"\n Fail to read properties file '" + ozserverConfigFile + "'.", e);
        }
    }

    /**
     * 파일을 classpath로부터 로드 시킨다. 실패하면 ResourceManagerException을 발생 시킨다.
     * @throws ResourceManagerException
     */
    private SortProperties loadFromClasspath(String ozserverConfigFile)throws ResourceManagerException{
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.Main-Configuration");
        //Properties 파일을 클래스패스로 부터 읽는다.
        System.out.println("Try to get '" + ozserverConfigFile + "' from CLASSPATH...");

        // The root of the classpath is tried first, then /conf.
        InputStream inFromClasspath = this.getClass().getResourceAsStream("/" + ozserverConfigFile);
        if (inFromClasspath == null) {
            System.out.println("Try to get '/conf/" + ozserverConfigFile + "' from CLASSPATH...");
            inFromClasspath = this.getClass().getResourceAsStream("/conf/" + ozserverConfigFile);
        }

        if (inFromClasspath == null) {
            logger.error("Can't find '/conf/" + ozserverConfigFile + "'. Check CLASSPATH.");
            throw new ResourceManagerException("Can't find '" + ozserverConfigFile + "' or '/conf/" + ozserverConfigFile + "'. Check CLASSPATH.");
        }

        SortProperties properties = new SortProperties();

        try {
            System.out.println(ozserverConfigFile+" is found. loading...");
            properties.load(inFromClasspath);

            return properties;
        }
        catch (IOException e) {
            logger.error("Can't find '" + ozserverConfigFile + "' in CLASSPATH", e);
            throw new ResourceManagerException("Can't find '" + ozserverConfigFile + "' in CLASSPATH", e);
        }
    }

    /**
     * OZ License XML 파일의 절대경로를 반환한다.
     */
    public String getLicenseFileName() {
        return getHomePathProperty("path.license.file", "%OZ_HOME%/license/ozlicense.xml");
    }

    /**
     * DB-Connection-Poll Property 파일의 절대경로를 반환한다.
     */
    public String getConnectionPoolConfigureFileName() {
        return getHomePathProperty("path.connpool.properties.file",  dbPropertiesFile);
    }

    /**
     * USL Property 파일의 절대 경로를 반환한다.
     */
    public String getUSLConfigureFileName() {
        return getHomePathProperty("path.usl.properties.file", uslPropertiesFile);
    }

    /**
     * Report Property 파일의 절대 경로를 반환한다.
     */
    public String getReportConfigureFileName() {
        return getHomePathProperty("path.report.properties.file", reportPropertiesFile);
    }

    /**
     * Monitor 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getMonitorConfigureFileName() {
        return getHomePathProperty("path.monitor.properties.file", monitorPropertiesFile);
    }

    /**
     * 스케쥴 매니저에 대한 설정 정보를 담고 있는 Property 파일의 절대경로를 반환한다.
     */
    public String getScheduleConfigureFileName() {
        return getHomePathProperty("path.schedule.properties.file", schedulePropertiesFile);
    }

    /**
     * Cache관련 Property 파일의 절대경로를 반환한다.
     */
    public String getCacheConfigureFileName(){
        return getHomePathProperty("path.cache.properties.file", cachePropertiesFile);
    }

    /**
     * 서버 사용 로그 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getLogConfigureFileName() {
        return getHomePathProperty("path.log.properties.file", logPropertiesFile);
    }

    /**
     * XML 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getXMLConfigureFileName() {
        return getHomePathProperty("path.xml.properties.file", xmlPropertiesFile);
    }

    /**
     * Repository 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getRepositoryConfiguerFileName() {
        return getHomePathProperty("path.repository.properties.file", repositoryPropertiesFile);
    }

    /**
     * Security Policy 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getSecurityPolicyConfigureFileName() {
        return getHomePathProperty("path.securitypolicy.properties.file", securityPolicyPropertiesFile);
    }

    /**
     * DBInfo Template 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getDBInfoTemplateConfigureFileName() {
        return getHomePathProperty("path.dbinfotemplate.properties.file", dbInfoTemplatePropertiesFile);
    }

    /**
     * SAP Client Manager 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getSAPClientConfigureFileName() {
        return getHomePathProperty("path.sapclient.properties.file", sapClientPropertiesFile);
    }

    /**
     * DataBind 관련 Property 파일의 절대경로를 반환한다.
     */
    public String getDataBindConfigureFileName() {
        return getHomePathProperty("path.databind.properties.file", dataBindPropertiesFile);
    }

    /**
     * CLIENT Info 관련 XML 정보 파일의 절대경로를 반환한다.
     */
    public String getClientInfoConfigureFileName() {
        return getHomePathProperty("path.clientinfo.properties.file", clientInfoFile);
    }

    /**
     * OZService Property 파일의 절대경로를 반환한다.
     */
    public String getOZServiceConfigFileName() {
        return getHomePathProperty("path.ozservice.properties.file", ozServicePropertiesFile);
    }

    /**
     * OZServer DB 설정 파일의 절대경로를 반환한다.
     */
    public String getOZDBConfigFileName() {
        return getHomePathProperty("path.ozdbconfig.properties.file", ozDbConfigFile);
    }

    /**
     * OZ UDL 설정 파일의 절대경로를 반환한다.
     */
    public String getOZUDLConfigFileName() {
        return getHomePathProperty("path.ozudl.properties.file", ozUdlPropertiesFile);
    }

    /**
     * DATA SOURCE 설정 파일의 절대경로를 반환한다.
     */
    public String getDataSourceConfigFileName() {
        return getHomePathProperty("path.datasource.properties.file", dataSourcePropertiesFile);
    }

    /**
     * External Module 설정 파일의 절대경로를 반환한다.
     */
    public String getExternalModuleConfigFileName() {
        return getHomePathProperty("path.externalmodule.properties.file", externalModulePropertiesFile);
    }

    /**
     * OZMailManager Property 파일의 절대경로를 반환한다.
     */
    public String getOZMailManagerConfigFileName() {
        return getHomePathProperty("path.mail.properties.file", mailPropertiesFile);
    }

    /**
     * OZ UDR 설정 파일의 절대경로를 반환한다.
     */
    public String getOZUDRConfigFileName() {
        return getHomePathProperty("path.ozudr.properties.file", ozUdrPropertiesFile);
    }

    /**
     * OZServer의 포트번호를 반환한다.
     */
    public int getPortNo() {
        if ( OZServer.isBareStandAlone )
        {
            return OZServer.BareStandAlone_port;
        }
        else {
            // A non-numeric value throws NumberFormatException; if the key is missing, 8002 is
            // used.
            return Integer.parseInt(getPropertyOrDefault("server.portnumber", (new Integer(8002)).toString()));
        }
    }

    /**
     * Property를 읽어서 값이 없다면 기본 값을 반환한다.
     * @param   key 키스트링
     * @param   defaultValue 기본값
     * @return  속성값
     */
    private String getPropertyOrDefault(String key, String defaultValue) {
        OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".server.Main-Configuration");
        String retValue;

        // In bare stand-alone mode every lookup returns the default, since configProperties is not
        // loaded.
        if ( OZServer.isBareStandAlone )
        {
            retValue = null;
        }
        else {
            retValue = configProperties.getProperty(key);
        }


        if(retValue == null) {
            logger.warn("Can't find '"+key+"'. So use default value '"+defaultValue+"'");
            retValue = defaultValue;
        }

        return retValue;
    }

    /**
     * Property 값(없으면 기본 경로)을 읽어 OZ home 변수를 치환한다.
     */
    private String getHomePathProperty(String key, String defaultPath) {
        return replaceOZHOME(getPropertyOrDefault(key, defaultPath));
    }

    /**
     * home 디렉토리를 얻는다.
     * @return home 디렉토리
     */
    public String getHomeDir() {
        return homeDir;
    }

    /**
     * home 디렉토리를 설정한다.
     * @param home home 디렉토리
     */
    public void setHome(String home) {
        // Null or blank values throw. One trailing '/' is removed, so "/opt/oz/" is stored as
        // "/opt/oz"; a trailing '\' is kept.
        if (home == null) throw new RuntimeException("OZ Home is null");

        home = home.trim();

        if (home.equals("")) throw new RuntimeException("OZ Home is not set");

        if (home.endsWith("/")) {
            home = home.substring(0, home.length() - 1);
        }

        this.homeDir = home;
    }

    /**
     * home 디렉토리의 full path를 리턴한다.
     * @return full path
     */
    public String getFullPathOfHome() {
        File ozHomePath = new File(homeDir);
        return ozHomePath.getAbsolutePath();
    }

    public String replaceOZHOME(String filename){
        String retValue = filename;

        // Only the first token is replaced, and the form with '%' wins over the form with '$'. The
        // value 9 is the length of both tokens.
        int sidx = retValue.indexOf("%OZ_HOME%");
        if (sidx != -1) {
            retValue = retValue.substring(0, sidx) + getHomeDir() + retValue.substring(sidx + 9);
        }

        else {
            sidx = retValue.indexOf("$OZ_HOME$");
            if (sidx != -1) {
                retValue = retValue.substring(0, sidx) + getHomeDir() + retValue.substring(sidx + 9);
            }
            else retValue = filename;
        }

        return retValue;
    }
}
