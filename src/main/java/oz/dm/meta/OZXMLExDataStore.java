/*
 * Loads an XML data source for the data module and parses it into either a Xerces DOM document or
 * a dom4j document, and caches whichever one was asked for. Each loader picks the sample URL at
 * design time or the real URL otherwise, substitutes parameters, resolves the path and then calls
 * openStream. openStream reads file URLs directly, or fetches HTTP(S) URLs with an optional POST
 * body and the caller's cookie. The fetched response may be copied to a timestamped log file.
 * free() drops the cached documents, deletes this instance's log file when binding succeeded, and
 * prunes old log files down to the configured maximum.
 */
package oz.dm.meta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.xmldtd.XMLUtil;
import oz.framework.log.OZLogManager;
import oz.framework.policy.PolicyExceptionFactory;
import oz.framework.udl.UserDefinedLogManager;
import oz.server.ResourceManager;
import oz.udl.OZXMLLogTarget;
import oz.util.StringUtil;

public class OZXMLExDataStore extends OZAbstractDataStore implements IXPath, OZXMLLogTarget
{
	/**
	 * Cached parse results: each loader does its work only while its field is null, so the source
	 * is fetched once until free() clears both fields.
	 */
	private Document xercesDocument = null;
	private org.dom4j.Document dom4jDocument = null;
	/**
	 * Overwritten during loading with the substituted, resolved and possibly URL-encoded form, so
	 * getURL reports the address actually opened.
	 */
	private String xmlURL;
	private String sampleXmlURL;
	private String schemaPath;
	private String ns;
	private long urlAccessTime = 0;
	private String urlAccessState;
	private UserDefinedLogManager udlManager;
	private String fileNameToLog;
	private String xmlParser;
	private boolean urlEncode;
	private boolean doPost;
	/**
	 * Set by openStream when a response is copied to disk; free() checks it to decide whether
	 * logFileName needs handling.
	 */
	private boolean logWritten = false;
	private String logFileName;
	/**
	 * Shared by all instances and only changed while holding lock, so two log files created in the
	 * same millisecond still get different suffixes.
	 */
	private static int logFileCounter;
	private static final Object[] lock = new Object[0];

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	public String getXMLParser()
	{
		return this.xmlParser; 
	}
	public void setXMLParser(String name)
	{
		this.xmlParser = name;
	}
	public String getXMLURL()
	{
		return this.xmlURL;
	}
	public void setXMLURL(String name)
	{
		this.xmlURL = name;
	}
	public String getSCHEMAPATH()
	{
		return this.schemaPath;
	}
	public void setSCHEMAPATH(String name)
	{
		this.schemaPath = name;
	}
	public String getSAMPLEXMLURL()
	{
		return this.sampleXmlURL;
	}
	public void setSAMPLEXMLURL(String name)
	{
		this.sampleXmlURL = name;
	}
	public String getNS()
	{
		return this.ns; 
	}
	public void setNS(String name)
	{
		this.ns = name; 
	}
	
	public String getFileNameToLog()
	{
		return fileNameToLog;
	} 
	public void setFileNameToLog(String fileNameToLog)
	{
		this.fileNameToLog = fileNameToLog;
	}
	
	public boolean getURLEncode()
	{
		return urlEncode;
	} 
	public void setURLEncode(boolean urlEncode)
	{
		this.urlEncode = urlEncode;
	}
	public void setDoPost(boolean bool)
	{
		doPost = bool;
	} 
	public boolean getDoPost()
	{
		return doPost;
	}
	/**
	 * True only at design time and only when the sample URL is non-blank, so a blank SAMPLEXMLURL
	 * falls back to the real URL.
	 */
	protected final boolean useDesignFile()
	{
		return ((getDataModule().isDesignTime()) && (null != sampleXmlURL) && !sampleXmlURL.trim().equals(""));
	}
	public String getDBSessionID()
	{
		return "";
	}
	/**
	 * Reads settings from the "XML" data-source attribute list; a missing URLENCODE or DOPOST
	 * leaves the flag false, because only "true" in any case enables it.
	 */
	public void init() throws OZBindException
	{
		AttributeList attrList = getAttr();
		AttributeList attrList2 = getDataSourceAttribute("XML",attrList, null);

		xmlURL		= attrList2.getValue("XMLURL");
		sampleXmlURL= attrList2.getValue("SAMPLEXMLURL");
		schemaPath	= attrList2.getValue("SCHEMAPATH");
		fileNameToLog = attrList2.getValue("FILENAMETOLOG");
		xmlParser	= attrList2.getValue("XMLPARSER");
		// Any XMLPARSER value other than DOM4J or XERCES, ignoring case, becomes ""; an accepted
		// value keeps its original case, for example "dom4j".
		if(StringUtil.isEmpty(xmlParser))	xmlParser = "";
		else if( !("DOM4J".equalsIgnoreCase(xmlParser)) && !("XERCES".equalsIgnoreCase(xmlParser)) )	xmlParser = "";
				
		urlEncode	= "true".equalsIgnoreCase(attrList2.getValue("URLENCODE"));
		doPost		= "true".equalsIgnoreCase(attrList2.getValue("DOPOST"));
	}
	/**
	 * Must run after binding finishes, because it reads IsBindingSuccess() to decide between
	 * deleting the log file and reporting its name as an error.
	 */
	public void free()
	{
		xercesDocument = null;
		dom4jDocument = null;
		if (logWritten && getDataModule().IsBindingSuccess())
		{
			File file = new File(logFileName);
			try
			{
				if (file.exists())
				{
					file.delete();
				}
			}
			catch (Exception e2)
			{
				cat.error("Error occured during delete log file " + " [" + e2.getMessage() + "]");
			}
		}
		else if (logWritten && !getDataModule().IsBindingSuccess()) 
		{
			cat.error("Error Log Data FileName : "+logFileName);
		}
		// Pruning runs only for a positive maximum. Names are sorted, and the leading timestamp
		// makes older files sort first; for example, with a maximum of 3 and 5 matching files, the
		// first 2 in sorted order are deleted.
		if(OZLogManager.getXMLStoreLogMaxCount() > 0){
			File logFileBox = new File(OZLogManager.getXMLStoreLogLocation());
			String[] fileList = logFileBox.list(new LogFileFilter());
			if(fileList.length - OZLogManager.getXMLStoreLogMaxCount() > 0 ){
				Arrays.sort(fileList);
				for(int i = 0; i < fileList.length - OZLogManager.getXMLStoreLogMaxCount(); i++){
					File f = new File(OZLogManager.getXMLStoreLogLocation() + "/" + fileList[i]);
					if(! f.delete()){
						cat.warn("file not delete :"+fileList[i]);
					}
				}
			}				
		}
	}
	/**
	 * Unlike init, this takes NS, XMLPARSER, URLENCODE and DOPOST straight from the given list,
	 * and applies the same parser normalization and "true" test.
	 */
	public void setAttr(AttributeList attrList)
	{
		super.setAttr(attrList);
		ns = attrList.getValue("NS");

		xmlParser	= attrList.getValue("XMLPARSER");
		if(StringUtil.isEmpty(xmlParser))	xmlParser = "";
		else if( !("DOM4J".equalsIgnoreCase(xmlParser)) && !("XERCES".equalsIgnoreCase(xmlParser)) )	xmlParser = "";

		urlEncode	= "true".equalsIgnoreCase(attrList.getValue("URLENCODE"));
		doPost		= "true".equalsIgnoreCase(attrList.getValue("DOPOST"));
	}

	public String getNamespace()
	{
		return this.ns;
	}

	/**
	 * Builds and caches a namespace-aware, non-validating Xerces DOM. Every failure is logged,
	 * traced with state "false:" plus its message, and rethrown as an OZBindException with code
	 * 10110004.
	 */
	public Document getXercesSourceDocument() throws OZBindException
	{
		long startTime = System.currentTimeMillis();
		DocumentBuilderFactoryImpl xmlfactory;
		DocumentBuilder xmlbuilder;
		InputStream instream = null;
		
		try
		{
			if (xercesDocument == null)
			{
				// Parameters are replaced before the path is resolved, so placeholders in the URL
				// or schema path can expand into a relative path that resolvePath then handles.
				if( useDesignFile() ) xmlURL = replaceParameter(sampleXmlURL);
				else                  xmlURL = replaceParameter(xmlURL);
	
				schemaPath = replaceParameter(schemaPath);
				xmlURL = StringUtil.resolvePath(xmlURL);
				schemaPath = StringUtil.resolvePath(schemaPath);
	
				xmlfactory = new DocumentBuilderFactoryImpl();
	
				xmlfactory.setValidating(false);
				xmlfactory.setNamespaceAware(true);
				xmlfactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", new Boolean(false));
				// external entities are never resolved
				xmlfactory.setAttribute("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
				xmlfactory.setAttribute("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
	
				xmlbuilder = xmlfactory.newDocumentBuilder();
	
				// The request's Cookie header is passed on only when the data module has an HTTP
				// request; otherwise "" is passed, and openStream then adds no cookie.
				if (((OZDataModuleImpl)getDataModule()).http_request != null)
				{
					String cookie = ((OZDataModuleImpl)getDataModule()).http_request.getHeader("Cookie");
					instream = openStream(xmlURL, cookie);
				} else {
					instream = openStream(xmlURL, "");
				}
	
				// The URL is passed as the system id so that relative references in the document
				// resolve against it.
				xercesDocument = xmlbuilder.parse(instream, xmlURL);
	
				String msg2 = "XPath Parser is xerces.";
				cat.debug(msg2);
	
				long endTime = System.currentTimeMillis();
				setTrace(xmlURL, startTime, endTime, "true");
				
				msg2 = "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + (endTime-startTime) + "msec> Connected to "+ xmlURL;
				cat.debug(msg2);
			}
		}
		catch (SAXException se)
		{
			String msg = "Fail to parse XML :" + xmlURL;
			// Only a SAXParseException carries a position, so only that case adds line and column
			// to the message.
			if(se instanceof org.xml.sax.SAXParseException){
				org.xml.sax.SAXParseException spe = (org.xml.sax.SAXParseException)se;
				msg = "Fail to parse  XML :" + xmlURL + " [line:" + spe.getLineNumber() + "][col:" + spe.getColumnNumber() + "]";
			}
			int errCode = 10110004;
			cat.error(Helper.msg(errCode, getDataModule().getODIFilename(), this.getName(), msg), se);
			long endTime = System.currentTimeMillis();
			setTrace(xmlURL, startTime, endTime, "false:"+se.getMessage());
			
			OZBindException olle = PolicyExceptionFactory.createBindException(errCode, this.getName(), msg, se);
			throw olle;
		}
		catch (IOException ie)
		{
			String msg = "Fail to parse XML :" + xmlURL;
			int errCode = 10110004;
			cat.error(Helper.msg(errCode, getDataModule().getODIFilename(), this.getName(), msg), ie);
			long endTime = System.currentTimeMillis();
			setTrace(xmlURL, startTime, endTime, "false:"+ie.getMessage());
			
			OZBindException olle = PolicyExceptionFactory.createBindException(errCode, this.getName(), msg, ie);
			throw olle;
		}
		catch(OZBindException bexp){
			// An OZBindException from openStream, such as a malformed URL, is rethrown unchanged
			// rather than wrapped again by the Throwable branch below.
			throw bexp;
		}
		catch(Throwable t){
			String msg = "Fail to parse XML :" + xmlURL;
			int errCode = 10110004;
			cat.error(Helper.msg(errCode, getDataModule().getODIFilename(), this.getName(), msg), t);
			long endTime = System.currentTimeMillis();
			setTrace(xmlURL, startTime, endTime, "false:"+t.getMessage());
			
			OZBindException olle = PolicyExceptionFactory.createBindException(errCode, this.getName(), msg, t);
			throw olle;
		}
		finally
		{
			// The stream is closed on success and failure alike; the parsed document does not
			// depend on it any more.
			if(instream != null){
				try{instream.close();}catch(Exception igone){}
			}
		}

		return xercesDocument;
	}  

	/**
	 * Works like the Xerces loader, but with a dom4j SAXReader. Because the single catch takes
	 * every Throwable, an OZBindException from openStream is wrapped again here under code
	 * 10110004.
	 */
	public org.dom4j.Document getDom4jSourceDocument() throws OZBindException
	{
		long startTime = System.currentTimeMillis();
		InputStream instream = null;
		
		try
		{
			if( dom4jDocument == null )
			{
				if( useDesignFile() ) xmlURL = replaceParameter(sampleXmlURL);
				else                  xmlURL = replaceParameter(xmlURL);
				
				schemaPath = replaceParameter(schemaPath);
				xmlURL = StringUtil.resolvePath(xmlURL);
				schemaPath = StringUtil.resolvePath(schemaPath);
				
				org.dom4j.io.SAXReader reader = new org.dom4j.io.SAXReader();
				reader.setValidation(false);
				// Each feature is set in its own try so that a parser that rejects one feature
				// still gets the others; a rejection is silently ignored.
				try { reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); }
				catch(Exception e){}
				// external entities are never resolved
				try { reader.setFeature("http://xml.org/sax/features/external-general-entities", false); }
				catch(Exception e){}
				try { reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); }
				catch(Exception e){}
				
				if (null != ((OZDataModuleImpl)getDataModule()).http_request)
				{
					String cookie = ((OZDataModuleImpl)getDataModule()).http_request.getHeader("Cookie");
					instream = openStream(xmlURL, cookie);
				} else {
					instream = openStream(xmlURL, "");
				}
				// Unlike the Xerces path, no system id is given here.
				dom4jDocument = reader.read(instream);
				
				String msg2 = "XPath Parser is dom4j.";
				cat.debug(msg2);
				
				long endTime = System.currentTimeMillis();
				setTrace(xmlURL, startTime, endTime, "true");

				msg2 = "<" + getDataModule().getODIFilename() + " Set Name : " + getName() + ", " + (endTime-startTime) + "msec> Connected to "+ xmlURL;
				cat.debug(msg2);
			}
		}
		catch(Throwable t){
			String msg = "Fail to parse XML :" + xmlURL;
			if(t instanceof org.dom4j.DocumentException){
				org.dom4j.DocumentException de = (org.dom4j.DocumentException)t;
				// dom4j wraps the SAX error, so the position is taken from the nested exception
				// when it is a SAXParseException.
				if(de.getNestedException() instanceof org.xml.sax.SAXParseException){
					org.xml.sax.SAXParseException spe = (org.xml.sax.SAXParseException)de.getNestedException();
					msg = "Fail to parse  XML :" + xmlURL + " [line:" + spe.getLineNumber() + "][col:" + spe.getColumnNumber() + "]";
				}
			}
			int errCode = 10110004;
			cat.error(Helper.msg(errCode, getDataModule().getODIFilename(), this.getName(), msg), t);
			long endTime = System.currentTimeMillis();
			setTrace(xmlURL, startTime, endTime, "false:"+t.getMessage());
			
			OZBindException olle = PolicyExceptionFactory.createBindException(errCode, this.getName(), msg, t);
			throw olle;
		}
		finally
		{
			if(instream != null){
				try{instream.close();}catch(Exception igone){}
			}
		}
		
		return dom4jDocument;
	}  

	public int getODI_ClassID() {return OZComponent.OZXMLEXSTORE;}
	public int getJavaScriptEventID() {return 2004;}
	public String getODIName() {return getDataModule().getODIFilename();}
	public String getDataSetName() {return "";}
	public String getDataStoreName() {return getName();}

	/**
	 * Builds a map of every parameter-set field name to its current value, data fields first and
	 * then calculated fields, so a calculated field with the same name overwrites the data field.
	 * Returns an empty map when there is no parameter set.
	 */
	public HashMap getOZParam()
	{
		HashMap map = new HashMap();

		OZDataSet dataset = getDataModule().getParameterSet();
		if (dataset == null) return map;

		OZField[] dfields = dataset.getDataFields();
		OZField[] cfields = dataset.getCalcFields();

		for (int i=0;i<dfields.length;i++)
			map.put(dfields[i].getFieldName(), getDataModule().getParameterValue(dfields[i].getFieldName()));
		for (int i=0;i<cfields.length;i++)
			map.put(cfields[i].getFieldName(), getDataModule().getParameterValue(cfields[i].getFieldName()));

		return map;
	}

	public String getIPAddress()
	{
		return getDataModule().getClientIP();
	}


	public HttpServletRequest getHttpRequest()
	{
		return ((OZDataModuleImpl)getDataModule()).http_request;
	}

	public HttpServlet getHttpServlet()
	{
		return ((OZDataModuleImpl)getDataModule()).http_servlet;
	}

	public String getUserID()
	{
		return getDataModule().getUserID();
	}
	

	public String getURL()
	{   
		return xmlURL;
	}

	public void setURL(String url)
	{   
		setXMLURL(url);
	}

	public long getURLAccessTime()
	{   
		return urlAccessTime;
	}
	public void setURLAccessTime(long urlAccessTime)
	{   
		this.urlAccessTime = urlAccessTime;
	}
	public String getURLAccessState()
	{   
		return urlAccessState;
	}
	public void setURLAccessState(String state)
	{   
		this.urlAccessState = state;
	}
	/**
	 * Fetches the manager on first use. It records the URL, the elapsed milliseconds and the state
	 * only while user-defined logging is active, then hands this object to the manager as the log
	 * target.
	 */
	public void setTrace(String url, long startTime,long endTime, String state)
	{	   
		if (udlManager == null) udlManager = ResourceManager.getInstance().getUDLManager();
		if (udlManager.udlActive)
		{
			setURL(url);
			setURLAccessTime(endTime - startTime);
			setURLAccessState(state);
			udlManager.traceUserDefinedLog(this);
		}
	}
	private InputStream openStream(String url, String cookie) throws Exception
	{
		InputStream inStream = null;
		String encodedURL = "";
		if (urlEncode)
			encodedURL = StringUtil.urlEncode(url);
		else
			encodedURL = url;
		
		String convertURL = XMLUtil.CreateURLVX(encodedURL);
		xmlURL = encodedURL;

		if (StringUtil.startsWithIgnoreCase(convertURL, "http://") || StringUtil.startsWithIgnoreCase(convertURL, "https://"))
		{
			try
			{
				URL urlo = null;
				String data = null;
				if(doPost){
					int query_pos = convertURL.indexOf("?");
					if(query_pos >= 0){
						data = convertURL.substring(query_pos + 1);
						convertURL = convertURL.substring(0, query_pos);
					}
					try{
						urlo = new URL(convertURL);
					}catch(MalformedURLException mue){
						String msg = "[URL : "+urlo+"] Fail to connect. Invalid URL Address.";
						int errCode = 10101010;
						cat.error(Helper.msg(errCode, getDataModule().getODIFilename(), this.getName(), msg), mue);
						OZBindException olle = PolicyExceptionFactory.createBindException(errCode, this.getName(), msg, mue);
						throw olle;
					}
					// Without a '?', the remaining URL has no query, so data stays null and no
					// body is written.
					if(query_pos < 0)	data = urlo.getQuery();
				}else{
					try{
						urlo = new URL(convertURL);
					}catch(MalformedURLException mue){
						String msg = "[URL : "+urlo+"] Fail to connect. Invalid URL Address.";
						int errCode = 10101010;
						cat.error(Helper.msg(errCode, getDataModule().getODIFilename(), this.getName(), msg), mue);
						OZBindException olle = PolicyExceptionFactory.createBindException(errCode, this.getName(), msg, mue);
						throw olle;
					}
				}
				
				URLConnection uc = urlo.openConnection();
				// the caller's cookie goes only to this server's own host
				if(cookie != null && !"".equals(cookie)
						&& urlo.getHost().equalsIgnoreCase(((OZDataModuleImpl)getDataModule()).http_request.getServerName())){
					uc.setRequestProperty("Cookie", cookie );
				}
	
				if(doPost){
					// POST settings apply only to HttpURLConnection; for other connection types
					// the GET-style request goes ahead and a warning is logged.
					if(uc instanceof HttpURLConnection){
						uc.setDoOutput(true);
						uc.setDoInput(true);
						((HttpURLConnection)uc).setRequestMethod("POST");

						if(data != null){
							java.io.OutputStream os = uc.getOutputStream();
							OutputStreamWriter osw = new OutputStreamWriter(os);
							osw.write(data);
							osw.flush();
						}
					}else{
						cat.warn("The protocol of this connection is not HTTP. So do post option is ignored");
					}
				}
				// The whole response is buffered in memory before parsing, so the connection is
				// fully read and the result can be passed to XMLUtil.removeCRLF and optionally
				// copied to a log file.
				InputStream tempInputStream = uc.getInputStream();
				ByteArrayOutputStream byteos = new ByteArrayOutputStream();
				int ch = -1;
				byte buf[] = new byte[2048];
				while ( (ch = tempInputStream.read(buf))> -1)
					byteos.write(buf, 0, ch);
				inStream = XMLUtil.removeCRLF(byteos.toByteArray());

				// log type 1 always logs, type 2 only when a log file name is set
				switch (OZLogManager.getXMLStoreLogType())
				{
					// Type 2 with a non-blank name falls through into case 1. Any other log type
					// leaves the in-memory stream unlogged.
					case 2:
						if(fileNameToLog == null || fileNameToLog.trim().equals("")){
							break;
						}
					case 1 :
						if(fileNameToLog == null || fileNameToLog.trim().equals(""))	fileNameToLog = "OZHTTP_XPATH.LOG";
						logWritten = true;
						inStream = copyToLogFile(inStream);
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		else if (StringUtil.startsWithIgnoreCase(convertURL, "file:/"))
		{
			try
			{
				// The file branch opens the encoded URL string directly as a file path, not the
				// converted URL.
				inStream = new FileInputStream(encodedURL);
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		return inStream;
	}

	/**
	 * Writes the buffered response to a uniquely named log file and returns a new stream over that
	 * file, so the parser reads exactly what was logged.
	 */
	private InputStream copyToLogFile(InputStream inStream) throws IOException
	{

		synchronized(lock){
			// The name is location/fileNameToLog.timestamp_counter; for example, with counter 4
			// and the default name, the result ends "OZHTTP_XPATH.LOG.<timestamp>_5". The counter
			// wraps to 0 once it reaches Integer.MAX_VALUE - 1.
			logFileName = OZLogManager.getXMLStoreLogLocation() + "/" + fileNameToLog +	"." + dateFormat.format(new Date(System.currentTimeMillis()))+"_"+(++logFileCounter);
			if(logFileCounter >= Integer.MAX_VALUE - 1) logFileCounter = 0;
		}
		cat.info("File to log : "+logFileName);
		BufferedInputStream bin = null;
		BufferedOutputStream bos = null;
		
		try
		{
			
			bin = new BufferedInputStream(inStream);

			synchronized(lock){
				bos = new BufferedOutputStream(new FileOutputStream(logFileName));
			}
			int ch = -1;
			byte buf[] = new byte[2048];
			while ((ch = bin.read(buf))> -1)
				bos.write(buf, 0, ch);

			// The reader is opened before the finally block closes bos, but close flushes the
			// buffered bytes before the caller can read the returned stream.
			inStream = new FileInputStream(logFileName);

		}
		catch(IOException ie)
		{
				String msg = "Fail to write log. file name is " + logFileName + " I/O error occured : " + ie.getMessage();
				cat.error(msg, ie);
				throw ie;
		}
		finally
		{
			if (bin != null) try { bin.close(); } catch(IOException ignore){}
			if (bos != null) try { bos.close(); } catch(IOException ignore){}			
		}
		return inStream;
	}
	/**
	 * Matches files whose names start with this instance's log file name; when that name is null,
	 * no file matches, so free() prunes nothing.
	 */
	class LogFileFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			if(fileNameToLog != null && name.startsWith(fileNameToLog)){
				return true;
			}
			return false;
		}
	}
}
