/*
 * Base class for protocol request messages: subclasses supply read and write, and readMe wraps
 * read so that an I/O failure is both recorded and rethrown. Callers fill in per-request context
 * through plain setters: start time, client IP, servlet, HTTP request, log data, session, USL
 * server and a connection summary. The service status records only the first outcome set. The
 * cache helpers delegate to the CacheManager singleton and rewrap its exceptions as OZCPException.
 * tryCachedResponse has to run before registerResponseToCacheAndSend, because the latter stores
 * the response under the slot the former looked up.
 */
package oz.framework.cp.message;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.meta.OZDataModule;
import oz.framework.cache.CacheException;
import oz.framework.cache.CacheManager;
import oz.framework.cache.Cacheable;
import oz.framework.cache.CacheSlot;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.framework.monitor.MonitorRecord;
import oz.server.ResourceManagerException;
import oz.usl.OZUSLServer;
import oz.util.StringUtil;

abstract public class OZCPRequestAbstract extends OZCPMessageAbstract 
                      implements Cacheable, MonitorRecord {

  abstract public void read(OZDataInputStream input) throws IOException, OZCPException;
  abstract public void write(OZDataOutputStream output) throws IOException, OZCPException;

  /**
   * Delegates to the subclass read. An IOException is first recorded through setServiceFail with
   * code 10901000 and then rethrown with the same code and message, so the failure status stays
   * set even if a caller catches the exception.
   */
  public void readMe(OZDataInputStream in) throws OZCPException {
    try {
      read(in);
    } catch (IOException ioe) {
      setServiceFail(10901000,
                     ioe.getMessage(),
                     StringUtil.stackTraceToString(ioe));
      throw new OZCPException(10901000,
                              ioe.getMessage());
    }
  }

  //결과 셋 캐쉬키(캐쉬재사용시 사용)
  private Vector[] cacheItemIDs = null;
  /**
   * Starts null and is filled by tryCachedResponse even when the slot is not valid;
   * registerResponseToCacheAndSend later stores the response under whatever slot is held here.
   */
  protected CacheSlot cacheResult;   // response caching

  public void setCacheItemIDs(Vector[] cacheItemIDs) {
    this.cacheItemIDs = cacheItemIDs;
  }

  public Vector[] getCacheItemIDs() {
    return cacheItemIDs;
  }

  /** Cacheable:getCacheKey()
   * REMARK: 해당 기능을 지원하는 message 에서만 구현한다.
   */
  public String getCacheKey() {
    return null;
  }
  public byte[] getCacheObject() {
    return null;
  }
  /**
   * Empty in the base class, so the bytes handed over by tryCachedResponse and
   * registerResponseToCacheAndSend go nowhere unless a subclass overrides this.
   */
  protected void sendCachedData(byte []cachedResult) throws OZCPException {
  }

  //요청 시작시간
  long startTime = 0;

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getStartTime() {
    return this.startTime;
  }

  //데이터 서비스에서 사용중인 DB connection ID
  public String getDBSessionIDList() {
    return "";
  }

  //클라이언트 ip주소
  String clientIP = null;

  public void setClientIP(String ip) {
    this.clientIP = ip;
  }

  public String getClientIP() {
    return clientIP;
  }

  private HttpServlet httpServlet;
  public void setHttpServlet(HttpServlet httpServlet) {
    this.httpServlet = httpServlet;
  }

  public HttpServlet getHttpServlet() {
    return this.httpServlet;
  }

  //해당 요청의 http request
  private HttpServletRequest httpRequest = null;

  public void setHttpRequest(HttpServletRequest httpRequest) {
   this.httpRequest = httpRequest;
  }

  public HttpServletRequest getHttpRequest() {
    return httpRequest;
  }


  public String getUser() {
    return getEnvironment().getUser();
  }

  private RecentLogData recentLogData;

  public void setRecentLogData(RecentLogData recentLogData) {
    this.recentLogData = recentLogData;
  }

  public RecentLogData getRecentLogData() {
    return recentLogData;
  }

  private String errorMsg;
  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }
  public String getErrorMsg(){
    return errorMsg;
  }

  /**
   * Stays at this default until setErrorCode or setServiceFail replaces it.
   */
  private int errorCode = -1905;
  private String errorStackTrace;

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }
  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorStackTrace(String stackTrace) {
    this.errorStackTrace = stackTrace;
  }
  public String getErrorStackTrace() {
    return errorStackTrace ;
  }

  // monitoring 을 위한 info overriding
  public int getExecuterID() {
    return -1;
  }
  public int getObjectID() {
	    return -1;
  }

  protected int type;
  public int getType() { return type; }
  public void setType(int type) { this.type = type;}

  protected boolean is_usl_request = false;
  public void setIsUSLRequest(boolean is_usl_request) { 
	this.is_usl_request = is_usl_request;
  }
  public boolean isUSLRequest() { return is_usl_request;}


  /**
   * 내부적인 상태변수
   */
  protected StringBuffer serviceParameter = new StringBuffer();
  /**
   * A value of 0 means no outcome yet. Whichever of setServiceOK and setServiceFail runs first
   * sets 9001 or 9002, and later calls change nothing; for example, setServiceFail followed by
   * setServiceOK leaves 9002 with the first error's code, message and trace.
   */
  protected int serviceStatus=0;

  public void setServiceOK() {
    if (this.serviceStatus == 0) {
      this.serviceStatus = OZFrameworkConst.SERVICE_STATUS_OK;
    }
  }
  public void setServiceFail(int errorCode, String errorMsg, String errorStackTrace) {
    if (this.serviceStatus == 0) {
      this.serviceStatus = OZFrameworkConst.SERVICE_STATUS_FAIL;
      setErrorMsg(errorMsg);
      this.setErrorCode(errorCode);
      this.setErrorStackTrace(errorStackTrace);
    }
  }
  /**
   * Reports the same value as getType.
   */
  public int getServiceCode() { return type; }
  public String getServiceParameterString() { return serviceParameter.toString();}
  public int getServiceStatus() { return serviceStatus;}

  public Object sID;
  public void setSessionID(Object sID) { 
      this.sID = sID; 
  }

  //모니터 로그용
  public void fetchMessage(OZDataOutputStream out,
                           HttpServlet servlet,
                           HttpServletRequest request) throws OZCPException {
    // The base class always throws, so only subclasses that override this can be fetched for
    // monitor logging.
    throw new OZCPException("not implemented!");
  }

  /**
   * Cache 지원을 위한 유틸 함수들
   */
  protected final int hasValidCacheKey(String cacheKey) throws OZCPException {
    // Returns the state CacheManager holds for the key; ResourceManagerException is rewrapped so
    // callers only deal with OZCPException.
    try {
      return CacheManager.getInstance().getCacheState(cacheKey);
    } catch (ResourceManagerException e) {
      throw new OZCPException("Failed hasValidCacheKey; "+e.getMessage());
    }
  }
  /**
   * synchronized locks only this request object, so helpers called on different request objects
   * can still reach CacheManager at the same time.
   */
  protected final synchronized void insertCacheBindingState(String cacheKey, int cState) throws OZCPException {
    try {

      CacheManager.getInstance().setBindingState(cacheKey, cState);

    } catch (ResourceManagerException e) {
      throw new OZCPException("Failed insertCacheBindingState; "+e.getMessage());
    }
  }
  protected final synchronized int getCacheBindingState(String cacheKey) throws OZCPException {
    try {
      return CacheManager.getInstance().getBindingState(cacheKey);

    } catch (ResourceManagerException e) {
      throw new OZCPException("Failed getCacheBindingState; "+e.getMessage());
    }
  }
  protected final synchronized void deleteCacheBindingState(String cacheKey) throws OZCPException {
    try {
      CacheManager.getInstance().removeBindingState(cacheKey);

    } catch (ResourceManagerException e) {
      throw new OZCPException("Failed deleteCacheBindingState; "+e.getMessage());
    }
  }
  // Any failure is swallowed; the method then reports that nothing was sent.
  protected final synchronized boolean tryCachedResponse() throws OZCPException {
    boolean sent = false;
    try {
      // The payload is sent only when the slot is valid, and the slot is kept in cacheResult
      // either way.
      cacheResult = CacheManager.getInstance().lookup(this);

      if (cacheResult.valid) {
        sendCachedData(cacheResult.payload);
        sent = true;
      }
      return sent;
    } catch(ResourceManagerException e) {
      throw new OZCPException("Failed try cached response; "+e.getMessage());
    } catch(CacheException e) {
      throw new OZCPException("Failed try cached response; "+e.getMessage());
    } finally {
      return sent;
    }
  }
  protected final synchronized void registerResponseToCacheAndSend() throws OZCPException {
    try {
      // The order matters: the response is stored first, then binding state 1 is recorded for
      // getCacheKey, and only then is getCacheObject sent, so a failing store or bind sends
      // nothing.
      CacheManager.getInstance().store(this, cacheResult);
      insertCacheBindingState(getCacheKey(), 1);
      sendCachedData(getCacheObject());
    }
    catch (ResourceManagerException e) {
      throw new OZCPException("Failed register response to cache and send; "+e.getMessage());
    } catch (CacheException e) {
      throw new OZCPException("Failed register response to cache and send; "+e.getMessage());
    }
  }
  protected final synchronized void clearCachedResponse() throws OZCPException {
    try {
      CacheManager.getInstance().removeItem(this);
    } catch(ResourceManagerException e) {
      // Unlike the other helpers, this one passes the ResourceManagerException error code on into
      // the OZCPException.
      throw new OZCPException(e.getErrorCode(), "Failed clear cached data; "+e.getMessage());
    }
  }

  // Copies this request's environment into the given one, with a fresh born time.
  protected final void translateEnv(Environment target) {
    target.setUser(env.getUser());
    target.setPasswd(env.getPasswd());
    target.setSessionID(env.getSessionID());
    target.setCPYourVersion(env.getCPYourVersion());
    target.setBornTime(new Date().toString());
    target.setUserID(env.getUserID());
    target.setEncrypted(env.isEncrypted());
    target.setEncUser(env.getEncUser());
    target.setEncPassword(env.getEncPassword());
    target.setViewerType(env.getViewerType());
    target.setServerSessionTimeOut(env.getServerSessionTimeOut());
  }

  public String getThreadName() {
	  return Thread.currentThread().getName();	
  }
  
  private String dbConnList = "";
  /**
   * Builds a comma-separated name[count] list from the module's connection map; a null module or
   * map leaves the previous list as it was. For example, entries A→2 and B→5 give "A[2],B[5]", in
   * whatever key order the HashMap returns.
   */
  public void setDBConns(OZDataModule dm){
	  if(dm==null)
		 return;
	  HashMap dbConns=dm.getDBConns();
	  if(dbConns==null)
		  return;
	  String[] keys=(String[])dbConns.keySet().toArray(new String[0]);

	  StringBuffer stemp = new StringBuffer();
	  for(int i=0;i<keys.length;i++){
		 Integer c=(Integer)dbConns.get(keys[i]);
		 // Only the last key is written without a trailing comma.
		 if(i==(keys.length-1))
		   stemp.append(keys[i]+ "[" + c.intValue() + "]");
		 else
	       stemp.append(keys[i]+ "[" + c.intValue() + "]"+ ",");

	  }
	  dbConnList=stemp.toString();
  }
  public String getDBConns(){
	  return dbConnList;
  }
  
  //usl fglocal call session
  private OZUSLServer usl = null;
  public OZUSLServer getUSL() {
	  return usl;
  }
  public void setUSL(OZUSLServer usl) {
	  this.usl = usl;
  }

}
