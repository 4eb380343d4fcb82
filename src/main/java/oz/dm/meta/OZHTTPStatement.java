/*
 * Fetches a data set's input over a URL connection and returns the response body as a stream.
 * getStreamInternal resolves the URL template and calls getStream_internal to open the connection,
 * optionally as a POST whose body is the query string. It retries failed opens, and depending on
 * the HTTP store log type it may copy the body to a log file and return a stream over that copy
 * instead. logConnectionInfo checks the status code, and setTrace reports the resolved URL,
 * elapsed time and outcome to the user-defined log manager through this class's
 * OZHTTPStoreLogTarget getters. release deletes the log file written last.
 */
package oz.dm.meta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.cp.SSLUtilities;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.util.StringUtil;
import oz.server.ResourceManager;
import oz.udl.OZHTTPStoreLogTarget;

public final class OZHTTPStatement extends OZAbstractStatement
implements OZHTTPStoreLogTarget {
	/**
	 * Shared by all instances and bumped under the class lock; it only makes log file names
	 * differ, e.g. a second write gives "name.2".
	 */
	static private int logFileCounter = 0; 
	
	/**
	 * Increments and returns the shared counter under the class lock, so the first call returns 1
	 * and two threads never get the same number.
	 */
	private static synchronized int nextLogFileCounter() {
		return ++logFileCounter;
	}
	
	/**
	 * URL template, possibly with placeholders; resolveUrl expands it on every fetch, and setTrace
	 * replaces it with the resolved address only while a trace is being recorded.
	 */
	private String url;
	
	/**
	 * When true, resolveUrl passes the whole expanded URL string through StringUtil.urlEncode.
	 */
	private boolean urlEncode;
	
	/**
	 * Base name of the log copy; writeLogFile puts the log location before it and the shared
	 * counter after it.
	 */
	private String fileNameToLog;
	
	/**
	 * When true and the connection is HTTP, the query string is sent as the POST body instead of
	 * in the URL.
	 */
	private boolean doPost;
	
	private String charset;
	

    // values for http access udl
    private long httpAccessTime = 0;    
    /**
     * Both values are filled by setTrace just before each trace and read back through the getters:
     * elapsed milliseconds, and "true" or "false:" followed by the error message.
     */
    private String httpAccessState;

	/**
	 * Number of extra attempts after a failed first open; zero or less means the first failure is
	 * thrown at once.
	 */
	private int errorRetryCount = 5; //default
	
	/**
	 * Fetched from ResourceManager on the first setTrace call and reused afterwards.
	 */
	private UserDefinedLogManager udlManager;
	
	/**
	 * Path of the most recent log copy; each writeLogFile call overwrites it, so release can only
	 * delete the latest file.
	 */
	private String logFilePath = "";

	public void setDoPost(boolean doPost) {
		this.doPost = doPost;
	}
	
	public boolean getDoPost() {
		return doPost;
	}

	public void setURL(String url) {
		this.url = url;
	}
	
	public String getURL() {
		return url;
	}
	
	public boolean getURLEncode() {
		return urlEncode;
	}

	public void setURLEncode(boolean urlEncode) {
		this.urlEncode = urlEncode;
	}
	
	public void setFileNameToLog(String fileNameToLog) {
		this.fileNameToLog = fileNameToLog;
	}
	
	public String getFileNameToLog() {
		return this.fileNameToLog;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
    
    /**
     * The count is kept as text in backupAttributeList; getErrorRetryCount parses it back and
     * returns 5 when the entry is missing or not a number, e.g. "abc" gives 5.
     */
    public void setErrorRetryCount( int a_retryCount ){
        backupAttributeList.put("ERRORRETRYCOUNT", "" + a_retryCount);
    }
    
    public int getErrorRetryCount(){
    	try{
    		return Integer.parseInt(backupAttributeList.get("ERRORRETRYCOUNT"));
    	}catch(Throwable th){
    		return 5;
    	}
    }
    
	protected InputStream getStream_internal( String strUrl ) throws IOException,OZBindException {
		URL url = null;
		String urlEncodedParams = null;
		
		int sep;
		
		if ( doPost ) {
			sep = strUrl.indexOf( "?" );
			if ( sep >= 0 ) {
				urlEncodedParams = strUrl.substring( sep+1 );
				strUrl = strUrl.substring( 0,sep );
			}
			try {
				url = new URL( strUrl );
			} catch ( MalformedURLException e ) {
				String msg = "[URL : "+url+"] Fail to connect. Invalid URL Address."; 
				cat.error(Helper.msg(10101010, getDataModule().getODIFilename(), getName(), msg),e);
				throw PolicyExceptionFactory.createBindException(10101010, getName(), msg, e);
			}
			
			// With no '?' in the address the URL has no query, so getQuery returns null and no
			// body is written below.
			if ( sep < 0 )
				urlEncodedParams = url.getQuery();
			
		} else {
			try {
				url = new URL( strUrl );
			} catch ( MalformedURLException e ) {
				String msg = "[URL : "+url+"] Fail to connect. Invalid URL Address.";
				cat.error(Helper.msg(10101010, getDataModule().getODIFilename(), getName(), msg),e);
				throw PolicyExceptionFactory.createBindException(10101010, getName(), msg, e);
			}
		}
		// openConnection does not contact the server yet, so request headers such as Cookie can
		// still be set before a stream is requested.
		URLConnection connection = url.openConnection();
		
		// Forwards the caller's Cookie header, only to this server's own host, so that it sees the
		// same session; another host gets no cookie of this server.
		if(((OZDataModuleImpl)getDataModule()).http_request != null
				&& url.getHost().equalsIgnoreCase(((OZDataModuleImpl)getDataModule()).http_request.getServerName()))
		{
			String cookieValue = ((OZDataModuleImpl)getDataModule()).http_request.getHeader("Cookie");
			if(cookieValue != null && !"".equals(cookieValue))
			{
				connection.setRequestProperty("Cookie",cookieValue);
			}
		}
		// setDoOutput must come before getOutputStream, and the body must be written before
		// getInputStream sends the request.
		if ( doPost ) {
			if ( connection instanceof HttpURLConnection ) {
				connection.setDoOutput( true );
				connection.setDoInput( true );
				( (HttpURLConnection)connection ).setRequestMethod( "POST" );
				
				if ( urlEncodedParams != null ) {
					OutputStream urlOut =  connection.getOutputStream();
					// The writer uses the platform default charset, and flush pushes the body to
					// the connection without closing it.
					OutputStreamWriter urlOutWriter = new OutputStreamWriter( urlOut );
					urlOutWriter.write( urlEncodedParams );
					urlOutWriter.flush();
				}
			} else {
				// For other protocols the parameters cut from the URL above are not sent at all.
				cat.warn("The protocol of this connection is not HTTP. So do post option is ignored" );
			}
		}
		
		// Reading header fields sends the request, so this runs after any POST body is written; an
		// error status throws a bind exception here, before the body is read.
		logConnectionInfo( connection );
		
		return connection.getInputStream();
	}
	
	/**
	 * Builds the English ordinal used in retry messages. Numbers whose last two digits fall
	 * between 10 and 20 always get "th"; otherwise the last digit decides, e.g. 1 gives "1st", 12
	 * gives "12th", 22 gives "22nd".
	 */
	private String ordinalSuffix(int n) {
	    int i = n % 100;
	    if (i >= 10 && i <= 20) {
	        return n + "th";
	    }
	    switch( n % 10 ) {
	        case( 1 ):
	            return n + "st";
	        case( 2 ):
	            return n + "nd";
	        case( 3 ):
	            return n + "rd";
	        case( 0 ):
	        case( 4 ):
	        case( 5 ):
	        case( 6 ):
	        case( 7 ):
	        case( 8 ):
	        case( 9 ):
	        default:
	            return n + "th";
	    }
	}

	/**
	 * Returns the design-time stream when useDesignFile says so; otherwise it fetches the resolved
	 * URL with retries, logs the elapsed time, and returns either the live response stream or a
	 * stream over its logged copy.
	 */
	public InputStream getStreamInternal() throws OZBindException {
		if ( useDesignFile() ) return super.getDesignTimeStream();
		
		String realUrl = resolveUrl();
		
		if(realUrl.toLowerCase().startsWith("https"))
			SSLUtilities.configure();
		
		
		// For http access UDL
		long connTimeStamp = System.currentTimeMillis();
		long endTimeStamp = 0;
		
		InputStream gotStream = null;
		
		// connTimeStamp is taken once, so every trace, whether after success or after the last
		// retry, measures from the first attempt, sleeps included.
		try {
			gotStream = getStream_internal( realUrl );
			endTimeStamp = System.currentTimeMillis();
			setTrace( realUrl, connTimeStamp, endTimeStamp, "true" );
		} catch ( IOException e ) {
			
			String msg = "Fail to reading data from\nURL:'"+realUrl+"'." +e.getMessage()+"\n";
			cat.error(Helper.msg(10101009, getDataModule().getODIFilename(), getName(), msg),e);
			
			// Only IOException is retried; a bind exception from a bad URL or an error status
			// leaves at once. With errorRetryCount of 5 the loop makes up to 5 more attempts, 6 in
			// all, sleeping one second after each failed retry but the last, so 4 sleeps come
			// before the final failure is thrown.
			if(errorRetryCount <= 0){
				setTrace(realUrl, connTimeStamp, System.currentTimeMillis(), "false:" + e.getMessage() );
				throw PolicyExceptionFactory.createBindException(10101009, getName(), msg, e);
			}else{
				int retryCount = 0;
				while(retryCount < errorRetryCount) {
					try {
						gotStream = getStream_internal(realUrl);
						endTimeStamp = System.currentTimeMillis();
						break;
					}
					catch ( IOException ex ) {
						String m = "Fail to reading data from\n URL:'"+realUrl+"'. \nretry "+ordinalSuffix(retryCount+1)+" :\n"+ex.getMessage()+"\n";
						cat.error(Helper.msg(10101009, getDataModule().getODIFilename(), getName(), m),ex);
						// On the last allowed retry, when retryCount equals errorRetryCount - 1,
						// the failure is traced and thrown instead of waiting.
						if(retryCount >= errorRetryCount - 1){
							setTrace(realUrl, connTimeStamp, System.currentTimeMillis(), "false:" + ex.getMessage() );
							throw PolicyExceptionFactory.createBindException(10101009, getName(), m, ex);
						}else{
							try{
								// Waits one second before the next attempt; an interrupt only ends
								// the wait early and is ignored.
								Thread.sleep(1000);
							}catch(Exception ise){}
						}
					}
					retryCount++;
				}
			}
		}
		
		try {
			// endTimeStamp - connTimeStamp is the time until a stream was obtained, e.g. a start
			// of 1000 and an end of 1350 log 350msec. If building this message fails, the catch
			// logs a shorter line without the ODI file name.
			cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " +  getName() + ", " + (endTimeStamp-connTimeStamp) + "msec> Connected to "+realUrl.toString() );
		} catch (Exception e) {
			cat.debug("<" + getName() + "> Connected to "+realUrl.toString() );
		} 

        InputStream resultStream;    
		
		// log type 1 always writes a log file, log type 2 only when a file name is set
		switch ( OZLogManager.getHttpStoreLogType() ) {
		
			// The default name is stored back in fileNameToLog, so later fetches on this statement
			// keep using it.
			case 1 :
				if ( ( fileNameToLog == null ) || ( fileNameToLog.trim().equals("") ) ) {
					fileNameToLog = "OZ_HTTPSTATMENT.LOG";
				}
				break;
				
			case 2 :
				if ( ( fileNameToLog == null ) || ( fileNameToLog.trim().equals("") ) )	return gotStream;
				break;

			// Any other log type skips the copy and returns the live response stream.
			default :
				return gotStream;
		}
        // From here the caller reads the file copy, not the network; writeLogFile has already
        // consumed and closed the HTTP stream.
        resultStream = writeLogFile(gotStream);
		return resultStream;
	}
	
	/**
	 * Deletes the file at logFilePath if it exists; any failure is logged and not thrown.
	 */
	public void release() {
		File logFile = new File(logFilePath);
		try{
			if(logFile.exists()) {
				logFile.delete();
			}
		}
		catch(Exception e){
			cat.error("Error occured during delete log file  ["+e.getMessage()+"]");
		}
	}

	/**
	 * Reads URL, URLENCODE, FILENAMETOLOG, DOPOST and ERRORRETRYCOUNT after the parent setup.
	 * Flags are true only for a case-insensitive "true". A missing or non-numeric retry count
	 * falls back to 5, while a negative one is kept and disables retries.
	 */
	protected void setupDataSource( AttributeList attrList ) {
		
		super.setupDataSource( attrList );
		
		url = attrList.getValue( "URL" );
		urlEncode = "true".equalsIgnoreCase( attrList.getValue( "URLENCODE" ) );
		fileNameToLog = attrList.getValue( "FILENAMETOLOG" );
		doPost = "true".equalsIgnoreCase( attrList.getValue( "DOPOST" ) );
		
		try{ errorRetryCount = Integer.parseInt(attrList.getValue("ERRORRETRYCOUNT"));
		}catch(Throwable th){ errorRetryCount = 5; }
	}
	
	/**
	 * Expands the template through getDynamicValue, then encodes the whole result when urlEncode
	 * is set.
	 */
	private String resolveUrl() throws OZBindException {
		String strUrl = getDynamicValue( url );
		
		return urlEncode ? StringUtil.urlEncode( strUrl ) : strUrl;
	}
	
	/**
	 * Logs connection details at debug level and rejects the statuses isErrorStatus lists. The
	 * response code is read only inside the debug block, so with debug logging off resCode stays
	 * 200 and this check never throws.
	 */
	private void logConnectionInfo( URLConnection connection )
	throws IOException,OZBindException {
		int resCode = 200;
		
		if ( cat.isDebugEnabled() ) {
			cat.debug("--  <" + getName() + "> Followins are HTTP Information  --------------------------");
			cat.debug("    Content Type        : "+connection.getContentType() );
			cat.debug("    Content Encoding    : "+connection.getContentEncoding() );
			cat.debug("    Content Length      : "+connection.getContentLength() );
			cat.debug("    Last Modified       : "+new Date(connection.getLastModified() ) );
			
			if ( connection instanceof HttpURLConnection ) {
				HttpURLConnection httpConnection = (HttpURLConnection)connection;
				
				cat.debug("    Request Method      : "+httpConnection.getRequestMethod() );
				
				resCode = httpConnection.getResponseCode();
				
				cat.debug("    Response Message    : "+httpConnection.getResponseMessage() );
				cat.debug("    Response Code       : "+resCode );
			}
			cat.debug("------------------------------------------------------------");
		}
		
		if ( isErrorStatus( resCode ) ) {
			String msg = "[URL : "+connection.getURL()+"] returned HTTP status code "+resCode;
			cat.error(Helper.msg(10101009, getDataModule().getODIFilename(), getName(), msg));
			throw PolicyExceptionFactory.createBindException(10101009, getName(), msg);
		}
	}
	
	/**
	 * Copies the whole response into a file named location/name.counter, e.g.
	 * "OZ_HTTPSTATMENT.LOG.3" on the third write in the process, and returns a new stream that
	 * reads that file. I/O errors become a bind exception with code 10101009. The finally block
	 * closes both the network stream and the file writer on every path.
	 */
	private InputStream writeLogFile( InputStream httpSourceStream ) throws OZBindException {

		logFilePath = OZLogManager.getHttpStoreLogLocation()+"/"+fileNameToLog+"."+nextLogFileCounter();
		
		cat.info("File to log : "+logFilePath);

		BufferedInputStream httpIn = null;
		OutputStream fileOut = null;
		
		try {
			httpIn = new BufferedInputStream( httpSourceStream );
			fileOut = new BufferedOutputStream( new FileOutputStream( logFilePath ) );
			
			byte[] buffer = new byte[2048];
			// read returns -1 at end of stream; each chunk of up to 2048 bytes is written as soon
			// as it is read.
			int readed = -1;
			
			while ( ( readed = httpIn.read( buffer ) ) > -1 ) fileOut.write( buffer, 0, readed );
		
			// This stream is opened before finally closes the buffered writer, but that close
			// flushes the buffer before the method returns, so reads see the full copy.
			return new FileInputStream(logFilePath);
			
		} catch ( IOException e ) {
			
			String msg = "Fail to write log. I/O error occured";
			cat.error(Helper.msg(10101009, getDataModule().getODIFilename(), getName(), msg),e);
			throw PolicyExceptionFactory.createBindException(10101009, getName(), msg,e);
			
		} finally {
			if ( httpIn != null ) try { httpIn.close(); } catch ( IOException e ) {}
			if ( fileOut != null ) try { fileOut.close(); } catch ( IOException e ) {}
		}
	}
		
	/**
	 * True only for the listed 4xx and 5xx codes; any other code, e.g. 200 or 302, gives false.
	 */
	private boolean isErrorStatus( int httpResponseCode ) {
		boolean result = false;
		
		switch ( httpResponseCode ) {
			case HttpURLConnection.HTTP_BAD_REQUEST :
			case HttpURLConnection.HTTP_UNAUTHORIZED :
			case HttpURLConnection.HTTP_PAYMENT_REQUIRED :
			case HttpURLConnection.HTTP_FORBIDDEN :
			case HttpURLConnection.HTTP_NOT_FOUND :
			case HttpURLConnection.HTTP_BAD_METHOD :
			case HttpURLConnection.HTTP_NOT_ACCEPTABLE :
			case HttpURLConnection.HTTP_PROXY_AUTH :
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT :
			case HttpURLConnection.HTTP_CONFLICT :
			case HttpURLConnection.HTTP_GONE :
			case HttpURLConnection.HTTP_LENGTH_REQUIRED :
			case HttpURLConnection.HTTP_PRECON_FAILED :
			case HttpURLConnection.HTTP_ENTITY_TOO_LARGE :
			case HttpURLConnection.HTTP_REQ_TOO_LONG :
			case HttpURLConnection.HTTP_UNSUPPORTED_TYPE :
			case HttpURLConnection.HTTP_INTERNAL_ERROR :
			case HttpURLConnection.HTTP_NOT_IMPLEMENTED :
			case HttpURLConnection.HTTP_BAD_GATEWAY :
			case HttpURLConnection.HTTP_UNAVAILABLE :
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT :
			case HttpURLConnection.HTTP_VERSION :
				result = true;
		}
		
		return result;
	}
	
	/**
	 * Fetches a fixed HTTPS address as a POST and prints the body, read byte by byte, between
	 * separator lines.
	 */
	public static void main( String args[] ) throws Exception {
		String url = "https://www.verisign.com";
		
		OZHTTPStatement s = new OZHTTPStatement();
		s.setURL( url );
		s.setDoPost( true );
		
		InputStream in = s.getStream();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		int c = -1;
		while ( ( c = in.read() ) != -1 ) out.write( c );
		System.out.println("==============================================");
		System.out.println(new String(out.toByteArray()));
		System.out.println("==============================================");
		System.out.println("done");
	}

	public String getODIName() {
		return this.getDataModule().getODIFilename();
	}

	public String getDataSetName() {
        return "";
	}

	public String getDataStoreName() {
		return this.set.getDataStore().getName();
	}

	/**
	 * Maps each data and calc field name of the parameter set to the data module's value for it.
	 * Calc fields are added second, so a duplicate name keeps the calc value, and with no
	 * parameter set the map is empty.
	 */
	public HashMap getOZParam() {
		HashMap param = new HashMap();
		
		OZDataSet ds = this.getDataModule().getParameterSet();
		if(ds == null) return param;
		
		OZField[] dataFields = ds.getDataFields();
		OZField[] calcFields = ds.getCalcFields();
		
		int length = 0 + (null == dataFields ? 0 : dataFields.length) + (null == calcFields ? 0 : calcFields.length);
		
		for(int i = 0; i < dataFields.length; i++) {
			param.put(dataFields[i].getFieldName(), this.getDataModule().getParameterValue(dataFields[i].getFieldName()));
		}
		
		for(int i = 0; i < calcFields.length; i++) {
			param.put(calcFields[i].getFieldName(), this.getDataModule().getParameterValue(calcFields[i].getFieldName()));
		}
		
		return param;
	}

	public String getIPAddress() {
		return this.getDataModule().getClientIP();
	}

	/**
	 * The cast requires the data module to be an OZDataModuleImpl.
	 */
	public HttpServletRequest getHttpRequest() {
		return ((OZDataModuleImpl)this.getDataModule()).http_request;
	}
	
	public HttpServlet getHttpServlet(){
		return ((OZDataModuleImpl)this.getDataModule()).http_servlet;
	}
	
	public String getUserID() {
		return this.getDataModule().getUserID();
	}
	
	/**
	 * @return Returns the HTTP access time.
	 */
	public long getHTTPAccessTime() {
		return httpAccessTime;
	}
	
	/**
	 * @param accessTime The HTTP access time to set.
	 */
	public void setHTTPAccessTime(long accessTime) {
		httpAccessTime = accessTime;
	}
	
	public String getHTTPAccessState() {
		return httpAccessState;
	}
	
	public void setHTTPAccessState(String httpStatusCode) {
		httpAccessState = httpStatusCode;
	}
	
	/**
	 * Reports one fetch to the user-defined log when that log is active, with the access time as
	 * the difference of the two millisecond stamps. The resolved URL sits in url only while
	 * traceUserDefinedLog runs, so getURL returns it then. The finally block restores the
	 * template, even if tracing throws, so the next resolveUrl still expands placeholders.
	 */
	public void setTrace( String realUrl, long timeStamp, long resultTimeStamp, String httpStatusCode ) {
		
		if (udlManager == null) {
			udlManager = ResourceManager.getInstance().getUDLManager();
		}

		if (udlManager.udlActive == true) {
			// for httpaccess
			String urlTemplate = url;
			setURL(realUrl);
			try {
				setHTTPAccessTime(resultTimeStamp - timeStamp);
				setHTTPAccessState(httpStatusCode);
				udlManager.traceUserDefinedLog(this);
			} finally {
				setURL(urlTemplate);
			}
		}
	}
}
