/*
 * Binds a data store to a SOAP web service: it reads its settings from ODI attributes, posts a
 * UTF-8 SOAP envelope over HTTP in init, and parses the response into either a dom4j or a Xerces
 * document. The IXPath methods then expose that document, the target namespace and the caller's
 * parameters, request and identity. setAttr is expected to run before init, since init sends the
 * request text and SOAP action that setAttr stored. Each outcome of init is reported through
 * setTrace to the user-defined log manager, which reads the service fields back through the
 * OZSOAPLogTarget getters.
 */
package oz.dm.meta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.util.xml.XMLParserUtils;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZSOAPLogTarget;
import oz.util.StringUtil;
import oz.xml.ParserFactory;

public class OZSOAPStore extends OZAbstractDataStore implements IXPath, OZSOAPLogTarget {
	/** Resolves every external entity of a response to empty content */
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	private String wsdlUrl;
	private String tns;
	private String operation;
	private String soapAction;
	private String request;
	private String endPoint;
	private String service;
	private String port;

	/** Xerces Document */
	private Document xercesDocument = null;
	/** dom4j Document */
	private org.dom4j.Document dom4jDocument = null;
	
	private String serviceName;
	/**
	 * Milliseconds between the start and end times passed to setTrace.
	 */
	private long   serviceExecuteTime = 0;
	/**
	 * init stores either "true" or "false:" followed by an error message here, through setTrace.
	 */
	private String serviceState;
	private String requestXML;
	private UserDefinedLogManager manager;	

	public String getWSDLURL() {
		return wsdlUrl;
	}

	public void setWSDLURL(String wsdlUrl) {
		this.wsdlUrl = wsdlUrl;
	}
		
	public String getTNS() {
		return tns;
	}
	
  public void setTNS(String tns){
  	this.tns = tns;
  }
  
  public String getOperation() {
  	return operation;
  }
  
  public void setOperation(String operation){
    this.operation = operation;
  }
		
	public String getSOAPAction() {
		return soapAction;
	}

	public void setSOAPAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
	
	public void setService(String service){
		this.service = service;
	}
	public String getService(){
		return service;
	}
	public void setPort(String port){
		this.port = port;
	}
	public String getPort(){
		return port;
	}

	/**
	 * Reads each setting by its upper-case attribute name; REQUEST holds the SOAP envelope
	 * Base64-encoded, so it is decoded and read as UTF-8 text.
	 */
	public void setAttr(AttributeList attr) {
		super.setAttr(attr);
		tns = attr.getValue("TNS");
		service = attr.getValue("SERVICE");
		port = attr.getValue("PORT");
		operation = attr.getValue("OPERATION");
		soapAction = attr.getValue("SOAPACTION");

		String strEncodedRequest = attr.getValue("REQUEST");
		if (null != strEncodedRequest) {
			try {
				request = new String(Base64.decode(strEncodedRequest.getBytes()),
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		endPoint = attr.getValue("ENDPOINT");
	}
	
	public String getDBSessionID() {
		return "";
	}
	
	public int getODI_ClassID() {
		return OZComponent.OZSOAPSTORE;
	}
	
	public int getJavaScriptEventID() {
		return 2006;
	}
	
	public void init() throws OZBindException {
	  AttributeList defaultAttr = null;
      defaultAttr = getDataSourceAttribute("SOAP",getAttr(), null);//디폴트 파라미터
      // The WSDL URL comes only from the SOAP data source defaults; within init it appears just in
      // the success log message.
      wsdlUrl= defaultAttr.getValue("WSDLURL");
      wsdlUrl = StringUtil.resolvePath(wsdlUrl);

      String connectedUrl = defaultAttr.getValue("ENDPOINT");
      // Timing starts here, so the traced duration covers connecting, sending and parsing but not
      // reading the defaults.
      long s = System.currentTimeMillis();
      // A non-empty ENDPOINT in the data source defaults replaces the one from setAttr; otherwise
      // the attribute value stays.
      if (!StringUtil.isEmpty(connectedUrl)) {
        endPoint = connectedUrl;
      }
      
      String userName = defaultAttr.getValue("ID"); 
      // http 기본 인증 상태 값 셋팅
      String Proxy_Authorization = null; 
      //http 기본 인증 
      if (!StringUtil.isEmpty(userName)) {
        String password = defaultAttr.getValue("PASSWORD");
        if (null == password) {
          password = "";
        }
        // With ID "u" and no PASSWORD the credential string is "u:", which is Base64-encoded after
        // the "Basic " prefix and sent later as the Authorization header.
        Proxy_Authorization = "Basic "
            + Base64.encode(userName + ":" + password);
      }
      
      OutputStreamWriter osw = null;	  
      InputStream is = null;
      DocumentBuilder dom = null;
      try {
        String keepMarker = this.request;
        // The stored request text is passed through replaceParameter before sending; the field
        // itself keeps the unreplaced text, which is what setTrace later logs.
        String soap_request = replaceParameter(keepMarker);
        
        URL url = new URL(endPoint);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        
        // the caller's cookie goes only to this server's own host
        if (((OZDataModuleImpl) getDataModule()).http_request != null
            && url.getHost().equalsIgnoreCase(((OZDataModuleImpl) getDataModule()).http_request.getServerName())){
      	  String cookie = ((OZDataModuleImpl) getDataModule()).http_request.getHeader("Cookie");
      	  // A missing or empty Cookie header adds nothing; the host comparison above ignores case.
      	  if( cookie != null && !"".equals(cookie) ){
      		  conn.setRequestProperty( "Cookie", cookie );
      	  }
        }
        
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Encoding", "UTF-8");
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // The action is sent wrapped in double quotes, so urn:get goes out as "urn:get".
        conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        if(null != Proxy_Authorization){
          conn.setRequestProperty("Authorization",  Proxy_Authorization);
        }		  
        osw = new OutputStreamWriter(conn.getOutputStream() , "UTF-8");
        osw.write(soap_request);
        osw.flush();
        try { 
      	  is = conn.getInputStream();
      	  // The configured XPath parser name, compared ignoring case, picks which document is
      	  // built; only that one is assigned here, so IXPath callers must read the matching
      	  // getter.
      	  if("DOM4J".equalsIgnoreCase(ParserFactory.getProperties().xpathParser)){
      		  SAXReader reader = new SAXReader();
      		  reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
      		  this.dom4jDocument = reader.read(is);
      		  cat.debug("XPath Parser is dom4j.");
      	  }else {
        	  dom = XMLParserUtils.getXMLDocBuilder();
        	  dom.setEntityResolver(NO_EXTERNAL_ENTITIES);
        	  this.xercesDocument = dom.parse(is);
        	  cat.debug("XPath Parser is xerces.");
      	  }
            long ee = System.currentTimeMillis();
            setTrace(s, ee, "true");
            if (cat.isDebugEnabled()) {//success
              cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + (ee - s) + "msec> SOAP EndPoint Connected to " + wsdlUrl);
            }
        } catch (IOException e) { 
          // HttpURLConnection throws IOException here for an HTTP error status; with a body of
          // length exactly 0 there is nothing to inspect, while an unknown length of -1 still goes
          // on to the error stream.
          if (conn.getContentLength() == 0) throw e;
          // the endpoint answered with an error body; look for a SOAP fault in it
          is = conn.getErrorStream();
          // In the dom4j case no Xerces builder exists yet, so one is created just to read the
          // fault body.
          if (dom == null) dom = XMLParserUtils.getXMLDocBuilder();
          dom.setEntityResolver(NO_EXTERNAL_ENTITIES);
          NodeList nodelist = dom.parse(is).getElementsByTagName("faultstring");
          if (nodelist.getLength() > 0) {
            // The text of the first faultstring element becomes the message, so a fault "Invalid
            // id" is traced as "false:Invalid id" and then thrown.
            Exception fault = new Exception(nodelist.item(0).getFirstChild().getNodeValue());
            setTrace(s, System.currentTimeMillis(), "false:"+fault.getMessage());
            // Exceptions thrown from this catch block skip the sibling Throwable handler and reach
            // the outer handlers: the fault goes to the generic Exception handler and the original
            // IOException to the IOException handler, each of which records another trace.
            throw fault;
          }
          setTrace(s, System.currentTimeMillis(), "false:"+e.getMessage());
          throw e ;
        } catch (Throwable th) {
          String msg = "Fail to create XML Parser";
          cat.error(Helper.msg(10110005, getDataModule().getODIFilename(), getName(), msg), th);
          setTrace(s, System.currentTimeMillis(), "false:"+th.getMessage());
          
          throw PolicyExceptionFactory.createBindException(10110005,getName(), msg, th);
        }
      } catch (IOException e) {
        String msg = "IO error occurred during SOAP request. ";
        cat.error(Helper.msg(10101009, getDataModule().getODIFilename(), getName(), msg), e);
        setTrace(s, System.currentTimeMillis(),"false:"+e.getMessage());
        throw PolicyExceptionFactory.createBindException(10101009,getName(), msg, e);
      } catch (SAXException e) {
        String msg = "Failed to parse response xml. ";
        cat.error(Helper.msg(10110004, getDataModule().getODIFilename(), getName(), msg), e);
        setTrace(s, System.currentTimeMillis(),"false:"+e.getMessage());
        throw PolicyExceptionFactory.createBindException(10110004,getName(), msg, e);
      } catch (Exception e) {
        cat.error(e.getMessage());
        setTrace(s, System.currentTimeMillis(),"false:"+e.getMessage());
        throw PolicyExceptionFactory.createBindException(getName(), e.getMessage());
      } finally {
        // Both streams are closed whatever happened, and close failures are ignored so they cannot
        // replace the exception being thrown.
        try { 
          if (osw != null) osw.close(); 
          if (is != null) is.close(); 
        }catch (Exception e){ }
      }
	}
	
  public void free() {
    // After free both IXPath document getters return null until init runs again.
    xercesDocument = null;
    dom4jDocument = null;
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  // implement interface IXPath
  ////////////////////////////////////////////////////////////////////////////////////////////////
  public org.dom4j.Document  getDom4jSourceDocument(){
	  return this.dom4jDocument;
  }
  public String getNamespace() {
    return tns;
  }
  public Document getXercesSourceDocument() {
  	return this.xercesDocument;
  }

	public String getODIName() {
    return getDataModule().getODIFilename();
	}
  
  public String getDataSetName() {
    return "";
  }

	public String getDataStoreName() {
		return getName();
	}
  
  /**
   * Builds a fresh map from every data and calculated field of the data module's parameter set to
   * its current value; calculated fields are put second, so one sharing a data field's name
   * overwrites it. Without a parameter set the map is empty.
   */
  public HashMap getOZParam() {
    HashMap param = new HashMap();
    OZDataSet paramSet = getDataModule().getParameterSet();
    if (null == paramSet) return param;
    
    OZField[] dataF = paramSet.getDataFields();
    OZField[] calcF = paramSet.getCalcFields();
    
    for (int i = 0; i < dataF.length; i++) {
      param.put(dataF[i].getFieldName(), getDataModule().getParameterValue(dataF[i].getFieldName()));
    }
    for (int i = 0; i < calcF.length; i++) {
      param.put(calcF[i].getFieldName(), getDataModule().getParameterValue(calcF[i].getFieldName()));
    }
    
    return param;
  }
  
  public String getIPAddress() {
    return getDataModule().getClientIP();
  }
  
  public HttpServletRequest getHttpRequest() {
    // Returns the same request object whose Cookie header init forwards to the endpoint.
    return ((OZDataModuleImpl)getDataModule()).http_request;
  }
 
  public HttpServlet getHttpServlet() {
    return ((OZDataModuleImpl)getDataModule()).http_servlet;
  }

  public String getUserID() {
    return getDataModule().getUserID();
  }

	public String getServiceName(){
		return serviceName;
	}
	public void setServiceName(String value){
		this.serviceName =  value;
	}
	public long getServiceExecuteTime(){
		return this.serviceExecuteTime;
	}
	public void setServiceExecuteTime(long value){
		this.serviceExecuteTime = value;
	}
	public String getServiceState(){
		return this.serviceState;
	}
	public void setServiceState(String value){
		this.serviceState = value;
	}
	public String getRequestXML(){
		return this.requestXML;
	}
	public void setRequestXML(String value){
		this.requestXML = value;
	}
	/**
	 * Called from init once per outcome with its start and end times; start 1000 and end 1250
	 * record 250 msec. The manager is looked up once and cached, and nothing is recorded while
	 * user-defined logging is inactive.
	 */
	public void setTrace(long sTime, long eTime, String value){
		if(manager == null){
			manager = ResourceManager.getInstance().getUDLManager();			
		}
		if (!manager.udlActive) return;
		// The logged request is the stored template, not the parameter-replaced text actually
		// sent; the manager receives this store itself and reads these values through the getters.
		setServiceName(service);
		setRequestXML(request);
		setServiceExecuteTime(eTime-sTime);
		setServiceState(value);		
		manager.traceUserDefinedLog(this);
	}
}
