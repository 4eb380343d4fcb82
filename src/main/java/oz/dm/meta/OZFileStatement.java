/*
 * Supplies the input of a file-based data set. getStreamInternal returns the design-time stream
 * when a design file is in use. Otherwise it resolves the configured file name into a path, opens
 * the file and returns the stream. Each open attempt is timed and passed to setTrace. When
 * user-defined logging is active, setTrace stores the path, elapsed time and status in this object
 * and hands the object to the log manager, which reads them back through the OZFileStoreLogTarget
 * getters. The remaining getters expose module context such as the ODI name, parameters, client
 * IP, user ID and the HTTP request.
 */
package oz.dm.meta;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZFileStoreLogTarget;

public final class OZFileStatement extends OZAbstractStatement implements OZFileStoreLogTarget{
    /**
     * This is the attribute key that setupDataSource reads to fill fileName.
     */
    private final String fileNameKey = "FILENAME";
    
    private String fileName;
    /**
     * 로드되어엿는파일경로
     */
    private String filePath;
    /**
     * 파일접근을위해소요된시간
     */
    private long fileAccessTime  = 0;
    /**
     * 파일접근에 대한 상태
     */
    private String fileAccessState;
    private UserDefinedLogManager udlManager;
    
    
    public OZFileStatement() {
        super();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getFileName() {
        return fileName;
    }

	/**
	 * The returned FileInputStream is not tracked here, and release does nothing, so the caller
	 * must close it.
	 */
	public InputStream getStreamInternal() throws OZBindException { 
	    if (useDesignFile()) {
			return getDesignTimeStream();
		} else {		
          String filepath_loaded = null ;
          long start_loading = System.currentTimeMillis() ;
          try {
              // The file name is resolved through getDynamicValue before opening, so the path that
              // is opened can differ from fileName.
              filepath_loaded = getDynamicValue(fileName);
              FileInputStream fileinputstream = new FileInputStream (filepath_loaded);
              long finish_loading = System.currentTimeMillis() ;
              cat.debug("<" + getDataModule().getODIFilename() +
              			" Set Name : "+getName()+", " +
						(finish_loading-start_loading) + 
							"msec> Open the file " + filepath_loaded);
              // A success is traced with the status "true". A failure is traced as "false:"
              // followed by the exception message.
              setTrace(filepath_loaded,start_loading,finish_loading,"true");
              return fileinputstream;
          } catch (FileNotFoundException fe) {
              String msg = "[File Name : " + name + "] Can't find this file.";
              cat.error(Helper.msg(10101011,getDataModule().getODIFilename(),getName(),msg), fe);
              setTrace(filepath_loaded,start_loading,System.currentTimeMillis(),"false:"+fe.getMessage());
              // The failure is logged with code 10101011 and rethrown as a bind exception carrying
              // the same code. The I/O error branch below uses 10101012 in the same way.
              throw PolicyExceptionFactory.createBindException(10101011, getName(), msg, fe);
          } catch (IOException ie) {
              String msg = "[File Name : " + name + "] Occured I/O error during read this file.";
              cat.error(Helper.msg(10101012,getDataModule().getODIFilename(),getName(),msg), ie);
              setTrace(filepath_loaded,start_loading,System.currentTimeMillis(),"false:"+ie.getMessage());
              throw PolicyExceptionFactory.createBindException(10101012, getName(), msg, ie);
          }
		}
	}
    
    public void release() {
		;
    }
    protected void setupDataSource(AttributeList charData) {
   	 
   	    super.setupDataSource( charData);
   	    // This runs after the superclass setup. If the attribute list has no FILENAME entry, SAX
   	    // AttributeList.getValue returns null, and fileName becomes null.
   	    this.fileName = charData.getValue(fileNameKey);
    }
    
    public String getODIName() {
        return getDataModule().getODIFilename();
    }

    /**
     * set의 이름을 반환한다.
     */
    public String getDataSetName() {
        //FileStore에서 이 메소드는 필요 없음.
    	return "";
    }
   
    /**
     * set의 datastore의 이름을 반환한다.
     */
    public String getDataStoreName() {
    	return set.getDataStore().getName();
    }
    
    /**
     * oz paramter를 hashmap으로 반환한다.
     */
    public HashMap getOZParam() {
    	// Maps the name of each parameter-set field to getParameterValue for that name. Data
    	// fields are added first, so a calculated field with the same name overwrites the data
    	// field's entry.
    	HashMap map = new HashMap();
        // data module의 parameter set의 필드 값을 담는다.
        OZDataSet pset = getDataModule().getParameterSet();      
        // When there is no parameter set, the method returns an empty map rather than null.
        if(pset == null) return map;
        OZField[] datafields = pset.getDataFields();
        OZField[] calcfields = pset.getCalcFields();
        int fcount = 0;
        fcount = (null == datafields) ? 0 : datafields.length;
        fcount += (null == calcfields) ? 0 : calcfields.length;
	    for(int i = 0; datafields != null && i < datafields.length; i++){
	      map.put(datafields[i].getFieldName(), getDataModule().getParameterValue(datafields[i].getFieldName()));
	    }
        for(int i = 0; calcfields != null && i < calcfields.length; i++){
            map.put(calcfields[i].getFieldName(), getDataModule().getParameterValue(calcfields[i].getFieldName()));
        }
    	return map;
    }
    
    public String getIPAddress() {
    	return getDataModule().getClientIP();
    }
    
    /**
     * http servletrequest를 반환한다.
     */
    public HttpServletRequest getHttpRequest() {
    	// Casts the module to OZDataModuleImpl, so any other OZDataModule implementation makes
    	// this throw ClassCastException; getHttpServlet below does the same.
    	return ((OZDataModuleImpl)getDataModule()).http_request;
    }
    
    public HttpServlet getHttpServlet() {
    	return ((OZDataModuleImpl)getDataModule()).http_servlet;
    }
    
    public String getUserID(){
        return getDataModule().getUserID();
    }

    /**
     * 로드된 파일의 경로
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 파일경로설정
     * @param filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * 파일엑세스에 걸린시간
     */
    public long getFileAccessTime() {
        return fileAccessTime;
    }

    /**
     * 파일접근시간설정
     * @param accessTime
     */
    public void setFileAccessTime(long accessTime) {
        fileAccessTime = accessTime;
    }
    
    /**
     * 파일접근상태
     */
    public String getFileAccessState() {
        return fileAccessState;
    }
    
    /**
     * 파일접근상태설정
     * @param accessState
     */
    public void setFileAccessState(String accessState) {
        this.fileAccessState = accessState;
    }
    
    public void setTrace(String filePath, long startLoading, long finishLoading, String status){
        // The UDL manager is fetched once and then cached in udlManager.
        if(udlManager == null){
            udlManager = ResourceManager.getInstance().getUDLManager();
        }
        
        // The fields are updated only while logging is active. For example, a start of 1000 and a
        // finish of 1040 give an access time of 40 ms, which the manager then reads from this
        // object.
        if(udlManager.udlActive == true){
            setFilePath(filePath);
            setFileAccessTime(finishLoading-startLoading);
            setFileAccessState(status);
            
            udlManager.traceUserDefinedLog(this);
        }
    }
 
}
