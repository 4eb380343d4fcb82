/*
 * Serves a reporting server over HTTP: doGet and doPost route each request by its query string and
 * parameters to a multipart or Base64 echo, admin login, a server-status or WSDL page, a
 * repository item fetch, a SOAP or data-service handler, a report export, or the binary protocol
 * handled by ProtocolHandler. Path settings, the ResourceManager, the instance count and the
 * lifecycle-mail log marker are static and shared by every servlet instance. The synchronized
 * initialize and releaseInstance keep a reference count so only the first init configures them and
 * only the last destroy releases them. handleExport resets pendingCacheData before a cached export
 * and runForViewer appends to it, so those two calls share per-instance state. The getOZD
 * overloads build data modules on the server through OZDMaker.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.mail.internet.MimeUtility;
import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oz.Helper;
import oz.dm.VersionInfo;
import oz.dm.meta.OZDataModuleImpl;
import oz.framework.api.IReportInfo;
import oz.framework.cache.CacheManager;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestGetItem;
import oz.framework.log.LogMailSender;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.mail.OZMailManager;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.ws.OZAttribute;
import oz.framework.ws.OZWebServiceException;
import oz.framework.ws.WebServiceManager;
import oz.framework.ws.wrapper.OZWS_Abstract;
import oz.helper.LogConfigurator;
import oz.server.multipart.MultipartHandler;
import oz.util.PathUtils;
import oz.util.SystemInfoUtil;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.UrlEncoder;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.xml.ParserFactory;
import oz.xml.ConfigurationLoader;


/**
 * J2EE Servlet main class
 */

public class OZServlet extends HttpServlet implements ServerControl {
    //-- Product Information --//
    public static final String PRODUCT_NAME = "OZ-SERVER-FRAMEWORK-SERVLET";
    /**
     * Resolved once when the class loads; MAJOR_VERSION and PRODUCT_NAME are handed to
     * LicenseChecker.registerLicense in configure, and VERSION appears in the startup line,
     * getServletInfo, the status page and the startup log.
     */
    public static final String MAJOR_VERSION = OZSERVERFRAMEWORKVER.getMajor();
    public static final String MINOR_VERSION = OZSERVERFRAMEWORKVER.getMinor();
    public static final String VERSION = OZSERVERFRAMEWORKVER.getVersion();

    /**
     * OZ Server 홈 경로를 지정하는 servlet init parameter 이름.
     */
    public static final String OZSERVER_HOME = "OZSERVER_HOME";

    /**
     * Shared by every instance; created in configure on the first successful initialize and set
     * back to null by releaseInstance when the last instance is released.
     */
    private static PathProperties pathProperties;

    /**
     * Shared by every instance; created and initialized in configure, so it is null until the
     * first initialize succeeds and again after the last releaseInstance. Each instance's init
     * passes it to setService and builds its own ProtocolHandler from it.
     */
    private static ResourceManager resourceManager;

    /**
     * Built per instance in init from the shared resourceManager; it handles raw protocol requests
     * in handleExport and runForViewer, and supplies the license and authentication checks in
     * handleRepositoryGet.
     */
    private ProtocolHandler requestProcessor;

    /**
     * Created in init only when web services are enabled at that moment; doPost throws before use
     * when they are disabled, so a null value is never dereferenced on that path.
     */
    private SOAPHandler webServiceHandler;

    /**
     * Number of live servlet instances; only the synchronized static methods initialize and
     * releaseInstance change it, so the first-init and last-release decisions are made under one
     * lock.
     */
    private static int instanceCount = 0;
    
    /**
     * Collects viewer cache entries for one ServerBind export: handleExport replaces it with a new
     * Vector before calling readCache, runForViewer appends to it while the export runs, and
     * handleExport then passes it to writeCache. It lives on the servlet instance, not on the
     * request.
     */
    private Vector pendingCacheData = null;
    
    /**
     * Marker taken by initMailLogs that sendLifecycleMail uses to fetch only the log lines written
     * since; sendLifecycleMail clears it after queuing a mail, and it stays null when mail logging
     * is off.
     */
    private static RecentLogData recentLogs = null;

    /**
     * The 64 standard Base64 symbols; base64Encode uses each 6-bit group of input as an index
     * here, so 0 gives 'A' and 63 gives '/'.
     */
    private static byte[] BASE64_ALPHABET =
    {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
        'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c',
        'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
        's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', '+', '/'};
    /**
     * Reverse lookup indexed by the ASCII code of a symbol, sized 128 so every byte of
     * BASE64_ALPHABET is a valid index.
     */
    private static byte[] BASE64_DECODE_TABLE = new byte[128];

    static {
        // Stores each symbol's position under its character code, for example 'A' (65) maps to 0
        // and '/' (47) to 63; codes that are not in the alphabet keep the default 0.
        for (int i = 0; i < BASE64_ALPHABET.length; i++) {
            BASE64_DECODE_TABLE[BASE64_ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * Returns the container's view of the parameter, so it is null when the request has no such
     * parameter.
     */
    public static String getServletParameter(HttpServletRequest req, String key) {
        return req.getParameter(key);
    }

    /**
     * Startup order matters: logging is configured first, initialize then builds or reuses the
     * shared ResourceManager, and only after that can this instance register itself and build its
     * ProtocolHandler.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        
        OZServer.printSystemInfo(this);

        System.out.println("Loaded the OZ Servlet " + VERSION);
        LogConfigurator.configure("[OZ SERVLET]");

        System.out.println("Get " + OZSERVER_HOME + " init parameter -> " + config.getInitParameter(OZSERVER_HOME));
        // Must precede every use of resourceManager below, because the shared instance is only
        // created inside initialize on the first servlet instance; a failure there is thrown as
        // ServletException and init stops.
        OZServlet.initialize(config);

        resourceManager.setService(this);

        this.requestProcessor = new ProtocolHandler(resourceManager);

        // The manager is fetched before the static enabled flag is read, the same order used in
        // doPost, doGet and resolveServiceParams.
        ResourceManager.getInstance().getWebServiceManager();
        if (WebServiceManager.isWebServiceEnabled()) {
            this.webServiceHandler = new SOAPHandler();
        }
        
        // The configure step took a log marker through initMailLogs, so the Start mail carries the
        // log lines written during this initialization when mail logging is active.
        sendLifecycleMail("Start");
    }

    /**
     * 이 서블릿은 자체 중지를 지원하지 않는다.
     *
     * @param isImmediate 사용되지 않음
     */
    public synchronized void stop(boolean isImmediate) {
        // Always throws, whatever isImmediate is; stopping is left to the servlet container, and
        // restart and stopForNTService behave the same way.
        throw new RuntimeException("The OZ Servlet Server do not support self stopping.");
    }

    /**
     * 이 서블릿은 자체 재시작을 지원하지 않는다.
     */
    public synchronized void restart() {
        throw new RuntimeException("The OZ Servlet Server do not support self restarting.");
    }

    public void stopForNTService() {
        throw new RuntimeException("The OZ Servlet Server do not support self stopping.");
    }

    @Override
    public String getServletInfo() {
        return "OZServlet Ver. " + VERSION;
    }

    @Override
    public void destroy() {
        // The log marker is taken before anything is released so the Stop mail sent at the end
        // contains the lines logged while resources are being freed.
        initMailLogs();
        
        super.destroy();

        // Only frees the shared ResourceManager and path settings when this is the last live
        // instance; otherwise it just decrements the count.
        releaseInstance();
        
        sendLifecycleMail("Stop");
    }

    public void preProcess(HttpServletRequest req,
                           OZAttribute[] environment) throws OZWebServiceException {
    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Requests are checked in a fixed order: the OZReflect2 multipart echo, the OZReflect
        // Base64 echo, admin login, and finally either export or the web-service/data-service
        // handler. Each earlier branch returns once it has written the response.
        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".server");

        try {
            log.info("client IP:[ " + req.getRemoteAddr() + "] "
                    + "A handler is started. Active handler count is " + (resourceManager.getMonitor().getActiveCount() + 1));

            // Multipart
            try {
                // Matches only when the whole query string equals OZReflect2 ignoring case, so
                // extra query parameters disable this branch.
                if ("OZReflect2".equalsIgnoreCase(req.getQueryString())) {
                    MultipartHandler multipart = new MultipartHandler();
                    if (multipart.isMultipartRequest(req)) {
                        log.debug("The request was multipart data start.");
                        multipart.echoMultipartAsBase64(req, res);
                        return;
                    } else {
                        String msg = "The request was rejected because multipart data was not found.";
                        log.error(msg);
                        throw new Exception(msg);
                    }
                }
            } catch (Throwable t) {
                // Any failure in the multipart branch, including a non-multipart body, is logged
                // and answered with status 500.
                String msg = "Failed to Multipart data: " + t.getLocalizedMessage();
                log.error(msg, t);
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);
            }
            
            // Same whole-query-string match as above; reflectData echoes a Base64 "data" parameter
            // back as a file download.
            if ("OZReflect".equalsIgnoreCase(req.getQueryString())) {
                reflectData(req, res);
                return;
            }
            
            // Returns true only when ozadminlogin=true was posted and the login succeeded and the
            // status page was written; a failed login throws ServletException here.
            if (handleAdminLogin(req, res)) {
                return;
            }

            resourceManager.getWebServiceManager();
            boolean isWebServiceEnable = WebServiceManager.isWebServiceEnabled();
            
            String isExport = req.getParameter("ozserverexport");
            
            /* DataService */
            String isDSEnable = req.getParameter("ozds.enable");
            String format     = req.getParameter("ozds.format");
            String odiPath    = req.getParameter("ozds.odifullpath");
            
            // Each slot is true when one data-service requirement fails: [0] ozds.enable is not
            // "true", [1] ozds.format is not CSV, JSON or XML (any case), [2] ozds.odifullpath is
            // missing or lacks ".odi".
            boolean[] isInValidOZDS = new boolean[3];
            boolean isDataService = true;
            
            if (isDSEnable == null || !isDSEnable.equalsIgnoreCase("true")) {
                isInValidOZDS[0] = true;
            }
            if (format == null || (!format.equalsIgnoreCase("CSV") && !format.equalsIgnoreCase("JSON") && !format.equalsIgnoreCase("XML"))) {
                isInValidOZDS[1] = true;
            }
            // The check is a case-insensitive search anywhere in the path, so "/reports/Sales.ODI"
            // passes and "/reports/Sales.txt" fails.
            if (odiPath == null || odiPath.toLowerCase().lastIndexOf(".odi") < 0) {
                isInValidOZDS[2] = true;
            }
            
            if (isInValidOZDS[0] || isInValidOZDS[1] || isInValidOZDS[2]) {
                isDataService = false;
            }
            
            // A request asking for server export is never treated as a data-service call, even if
            // all three data-service parameters are valid.
            if (isExport != null && isExport.equalsIgnoreCase("true")) {
                isDataService = false;
            }
            
            // Rejects a request that enabled the data service but gave a bad format or path, for
            // example ozds.enable=true with ozds.format=XLS; a request that never set ozds.enable
            // simply falls through to the other handlers.
            if (!isInValidOZDS[0] && (isInValidOZDS[1] || isInValidOZDS[2])) {
                throw new ServletException("OZ Dataservice is not supported.");
            }
            
            // Slot [1] is "pathInfo" when the request carries extra path info or the query "wsdl",
            // otherwise "list"; see resolveServiceParams for the other slots.
            String[] wsdlStatus = resolveServiceParams(req);

            // Non-data-service requests without path info, and those with path info but no
            // SOAPAction header or parameter, go to the export handler; everything else is treated
            // as a SOAP or data-service call.
            if (!"pathInfo".equals(wsdlStatus[1]) && !isDataService) {
                handleExport(req, res);
            } else if (!hasSoapAction(req) && !isDataService) {
                handleExport(req, res);
            } else {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(res.getOutputStream()));

                if (isDataService) {
                    // Only the response header is set here when the client lists gzip; producing
                    // matching bytes is left to the web-service handler that writes to out.
                    String acceptEncoding = req.getHeader("Accept-Encoding");
                    if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
                        res.setHeader("Content-Encoding", "gzip");
                    }
                    
                    // format is known to be CSV, JSON or XML at this point because isDataService
                    // would otherwise be false; anything other than CSV or JSON gets the XML type.
                    if (format.equalsIgnoreCase("csv")) {
                        res.setContentType("text/html; charset=utf-8");
                    } else if (format.equalsIgnoreCase("json")) {
                        res.setContentType("application/json; charset=utf-8");
                    } else {
                        res.setContentType("text/xml; charset=utf-8");
                    }
                } else {
                    res.setContentType("text/xml; charset=utf-8");
                }

                // The handler exists only if web services were enabled at init, so the else branch
                // must throw rather than fall through to a null handler.
                if (isWebServiceEnable) {
                    this.webServiceHandler.handleRequest(out, req, this, req.getRemoteAddr(), wsdlStatus);
                } else {
                    throw new ServletException("Not supported WebService.");
                }
            }
        } catch (IOException e) {
            // I/O and servlet exceptions are logged and rethrown unchanged; every other throwable
            // is wrapped in a ServletException carrying its message.
            log.error(Helper.msg(10160004, "I/O Error. Fail to read or write message via network."), e);
            throw e;
        } catch (ServletException ce) {
            log.error(Helper.msg(10160005, ce.getMessage()), ce);
            throw ce;
        } catch (Throwable e) {
            String temp = "Occured a unknown error.";
            log.error(Helper.msg(10160005, temp), e);
            throw new ServletException(temp + " : " + e.getMessage(), e);
        }
    }

    /**
     * Header names are compared ignoring case, and a request parameter named SOAPAction counts
     * too, so a client that cannot set headers can still reach the SOAP handler.
     */
    private boolean hasSoapAction(HttpServletRequest req) {
        boolean isSoapRequest = false;
        
        Enumeration ex = req.getHeaderNames();
        while (ex.hasMoreElements()) {
            String header = ex.nextElement().toString();
            if (header.equalsIgnoreCase("SOAPAction")) {
                isSoapRequest = true;
                break;
            }
        }
        
        if (!isSoapRequest) {
            Enumeration sex = req.getParameterNames();
            while (sex.hasMoreElements()) {
                String param = sex.nextElement().toString();
                if (param.equalsIgnoreCase("SOAPAction")) {
                	isSoapRequest = true;
                    break;
                }
            }
        }
        
        return isSoapRequest;
    }
     
    /**
     * OZService를 이용한 OZ Viewer Export 로직을 여기서 처리한다.
     */
    private void handleExport(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Three paths: a Hashtable in the OZViewerExportParam request attribute runs the report
        // API and returns its result through request attributes; an ozserverexport parameter runs
        // a server export that writes the file to the response; anything else is read as the
        // binary protocol by the ProtocolHandler.
        Object attribute = req.getAttribute("OZViewerExportParam");
            
        // OZ Viewer
        if (attribute != null && (attribute instanceof Hashtable)) {
            // Throws ServletException when the license lacks server binding, before any report
            // work starts.
            useServerBind();
            
            final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
        
            try {
            	log.debug("OZ Report api servier start.");
                Class apiClass;
                
                // The report API is loaded by name at run time and its runToServer method found by
                // reflection, so a missing class or method surfaces as a Throwable caught below.
                apiClass = Class.forName("oz.api.OZReportAPI");
                Object apiInstance = apiClass.newInstance();
                Hashtable htRet = (Hashtable) apiInstance.getClass().getMethod("runToServer", 
                		new Class[]{Object.class, Object.class, Object.class, Hashtable.class, Object.class}).
                		invoke(apiInstance, new Object[]{this, req, res, (Hashtable) attribute, log});
                
                // Nothing is written to the response here; the code that set OZViewerExportParam
                // reads OZViewerExportResult (and OZViewerExportError on failure) from the request
                // afterwards.
                req.setAttribute("OZViewerExportResult", htRet);
                log.debug("OZ Report api servier finish.");
            } catch (Throwable t) {
                // Failures are recorded rather than thrown: the result attribute is cleared and
                // the throwable is stored so the caller can report it.
                log.error("OZ Viewer Export Error :" + t.getLocalizedMessage(), t);
                req.setAttribute("OZViewerExportResult", null);
                req.setAttribute("OZViewerExportError", t);
            }
        } else {
            String isOZExport = (String) req.getParameter("ozserverexport");
            if (isOZExport != null && isOZExport instanceof String) {
            	useServerBind();
            	
                final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZServerExport");
                log.debug("OZ Server Export Start.");
                String strIsOZExport = (String) isOZExport;
                
                // Only the value "true" starts an export; any other value present in
                // ozserverexport ends in the ServletException near the end of this branch.
                if (strIsOZExport.equalsIgnoreCase("true")) {
                	// The security policy can switch server export off entirely; in that case no
                	// file name or format is examined.
                	if (!ResourceManager.getInstance().getSecurityPolicyManagerEx().exportBindServiceAllowed) {
                		String msg = "OZ Service export serivce is not supported.";
                		log.error(msg);
                        throw new ServletException(msg);
                	}
                	
                    String filename = req.getParameter("filename");
                    if (filename == null) {
                    	String msg = "OZ Service export file name is null.";
                    	log.error(msg);
                        throw new ServletException(msg);
                    }
                    
                	// The extension after the last dot picks the format and is lowercased in the
                	// stored name, for example "Sales.Report.PDF" gives format "PDF" and filename
                	// "Sales.Report.pdf".
                	filename = URLDecoder.decode(filename);
                    int sepPos = filename.lastIndexOf(".") + 1;
                    String exportFormat = filename.substring(sepPos);
                    
                    filename = filename.substring(0, sepPos - 1) + "." + exportFormat.toLowerCase();
                    // Result key under which the report API's output for this file is looked up in
                    // exportResult, e.g. "C:\Sales.Report.pdf" when the separator is a backslash.
                    String key = "C:" + File.separator + filename;
                    
                    String exportPath = "C:/";
                    String fileFormat = null;
                    String contentType = null;
                    
                    // Maps each supported extension to the export format and response content
                    // type; JPG, GIF and PNG also set isImage so child reports are dropped below,
                    // and any other extension is rejected.
                    boolean isImage = false;
                    if (exportFormat.equalsIgnoreCase("HTML")) {
                        fileFormat = "html";
                        contentType = "text/html";
                    } else if (exportFormat.equalsIgnoreCase("MHT")) {
                        fileFormat = "mht";
                        contentType = "text/html";
                    } else if (exportFormat.equalsIgnoreCase("PDF")) {
                        fileFormat = "pdf";
                        contentType = "application/pdf";
                    } else if (exportFormat.equalsIgnoreCase("DOC")) {
                        fileFormat = "doc";
                        contentType = "application/doc";
                    } else if (exportFormat.equalsIgnoreCase("PPT")) {
                        fileFormat = "ppt";
                        contentType = "application/ppt";
                    } else if (exportFormat.equalsIgnoreCase("XLS")) {
                        fileFormat = "xls";
                        contentType = "application/excel";
                    } else if (exportFormat.equalsIgnoreCase("HWP")) {
                        fileFormat = "hwp";
                        contentType = "application/hwp";
                    } else if (exportFormat.equalsIgnoreCase("TIF")) {
                        fileFormat = "tif";
                        contentType = "image/tiff";
                    } else if (exportFormat.equalsIgnoreCase("CSV")) {
                        fileFormat = "csv";
                        contentType = "text/plain";
                    } else if (exportFormat.equalsIgnoreCase("TXT")) {
                        fileFormat = "txt";
                        contentType = "text/plain";
                    } else if (exportFormat.equalsIgnoreCase("JPG")) {
                        fileFormat = "jpg";
                        contentType = "image/jpeg";
                        isImage = true;
                    } else if (exportFormat.equalsIgnoreCase("GIF")) {
                        fileFormat = "gif";
                        contentType = "image/gif";
                        isImage = true;
                    } else if (exportFormat.equalsIgnoreCase("PNG")) {
                        fileFormat = "png";
                        contentType = "image/png";
                        isImage = true;
                    } else if (exportFormat.equalsIgnoreCase("SVG")) {
                        fileFormat = "svg";
                        contentType = "image/svg+xml";
                    } else if (exportFormat.equalsIgnoreCase("xlsx")) {
                        fileFormat = "xlsx";
                        contentType = "application/xlsx";
                    } else {
                        String msg = exportFormat + " format is not suppored";
                        log.error(msg);
                        throw new ServletException(msg);
                    }
                    
                    /* session check */
                    String[] systemSessionKeys = ResourceManager.getInstance().getSecurityPolicyManagerEx().exportBindSessionKeys;
                    
                    // When the policy lists no session keys the check is skipped; otherwise an
                    // existing session is required and at least one listed key must have a
                    // non-null attribute.
                    int count = systemSessionKeys.length;
                    if (count != 0) {
                    	HttpSession session = req.getSession(false);
                    	if (session == null) {
                    		String msg = "session is null.";
                    		log.error(msg);
                            throw new ServletException(msg);
                    	}
                    	
                        // 세션값이 모두 널이면 export를 거부한다.
                        for (int i = 0; i < count && session.getAttribute(systemSessionKeys[i]) == null; i++) {
                            // The loop advances only while attributes are null, so reaching the
                            // last index means all were null: with keys {A, B}, a set A stops the
                            // loop at i=0 and passes, while both null reach i=1 and throw.
                            if (i == count - 1) {
                                String msg = "Session key [" + systemSessionKeys[i] + "] is null.";
                                log.error(msg);
                                throw new ServletException(msg);
                            }
                    	}
                        
                        log.debug("session check is successed.");
                    } else {
                    	log.debug("Session does not check.");
                    }
                    
                    boolean gzipContent = false;
                    
                    // gzipcontent=false always disables compression; otherwise compression follows
                    // whether Accept-Encoding mentions gzip.
                    String acceptEncoding = req.getHeader("Accept-Encoding");
                    String isGzip = req.getParameter("gzipcontent");
                    if (isGzip != null && isGzip.equalsIgnoreCase("false")) {
                        gzipContent = false;
                    } else if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
                        gzipContent = true;
                    } else {
                        gzipContent = false;
                    }
                    // PDF, TIFF and SVG output is never gzip-encoded, whatever the client accepts.
                    if (gzipContent && (fileFormat.equalsIgnoreCase("pdf") || fileFormat.equalsIgnoreCase("tif") || fileFormat.equalsIgnoreCase("svg"))) {
                        gzipContent = false;
                    }
                    if (gzipContent) {
                        res.setHeader("Content-Encoding", "gzip");
                    }

                    // Downloads are the default; only exportview=true makes the response inline,
                    // which also changes how Internet Explorer HTML exports are packaged below.
                    String isExportView = req.getParameter("exportview");
                    boolean isDownload = true;
                    if (isExportView != null) {
                        isDownload = (!isExportView.equalsIgnoreCase("true"));
                    }
                    
                    String contentDisposition = "inline";
                    if (isDownload) {
                    	contentDisposition = "attachment";
                    }

                    // Every request parameter except the three export control parameters is
                    // URL-decoded and passed to the report engine as an option.
                    Hashtable params = new Hashtable();
                    String strLogCntParam = "";
                    for (Enumeration exp = req.getParameterNames(); exp.hasMoreElements(); ) {
                        String param = (String) exp.nextElement();
                        if (!param.equalsIgnoreCase("ozserverexport") && !param.equalsIgnoreCase("filename") && !param.equalsIgnoreCase("exportview")) {
                        	strLogCntParam = param + "=" + URLDecoder.decode(req.getParameter(param));
                        	log.debug(strLogCntParam);
                            params.put(param, URLDecoder.decode(req.getParameter(param)));
                        }
                    }

                    // Internet Explorer detection: the digits after "MSIE " give the major
                    // version, and versions 6 and below are marked old, which later drops the
                    // DOCTYPE line from MHT downloads.
                    String ua = req.getHeader("user-agent");
                    boolean old = false;
                    if (ua.indexOf("MSIE") != -1) {
                        // For "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)" tmp starts
                        // "6.0; ...", pos stops at 1, version is 6 and old becomes true; "MSIE
                        // 8.0" gives 8 and old false.
                        String tmp = ua.substring(ua.indexOf("MSIE ") + 5);
                        int version;
                        if (tmp == null || tmp.length() == 0) {
                            version = -1;
                        } else {
                            // parse version
                            int pos = 0;
                            while (Character.isDigit(tmp.charAt(pos))) {
                                pos++;
                            }
                            try {
                                version = Integer.parseInt(tmp.substring(0, pos));
                            } catch (NumberFormatException e) {
                                version = -1;
                            }
                        }

                        if (version > 6) {
                            old = false;
                        } else {
                            old = true;
                        }
                    }

                    // "MSIE 5.5" is kept as its own value because it gets a Content-Disposition
                    // header without the disposition type; a user agent with "Trident" but no
                    // "MSIE" still counts as MSIE.
                    String clientBrowser = "";
                    if (ua.indexOf("MSIE 5.5") > -1) {
                        clientBrowser = "MSIE 5.5";
                    } else if ((ua.indexOf("MSIE") > -1) || (ua.indexOf("Trident") > -1)) {
                        clientBrowser = "MSIE";
                    }

                    String servletInfo = req.getContextPath() + req.getServletPath();
                    
                    // png, gif, jpg image 처리.
                    String ieimage = servletInfo + "?ie_image_url=" + Thread.currentThread().hashCode() + "_contains_img_";

                    // Browser hints go only to HTML and MHT exports; the image URL is added only
                    // for inline Internet Explorer viewing, where images are later served from the
                    // session instead of being packed into an MHT file.
                    if (fileFormat.equalsIgnoreCase("HTML") || fileFormat.equalsIgnoreCase("MHT")) {
                        params.put("client_browser", clientBrowser);
                        params.put("ie_old_version", String.valueOf(old));
                        if ((contentDisposition.equals("attachment") == false) && (clientBrowser.indexOf("MSIE") > -1)) {
                            params.put("ie_image_url", ieimage);
                        }
                    }
                    // These are put after the request parameters were copied, so they override any
                    // request parameter of the same name.
                    params.put("export.format", fileFormat);
                    params.put("export.path", exportPath);
                    params.put("export.filename", filename);
                    params.put("tiff.savemultipage", "true");
                    params.put("export.saveonefile", "true");

                    params.put("information.debug", "debug");
                    
                    /* svg multipage */
                    params.put("svg.savemultipage", "true");
                    
                    // Image formats export only the main report: any requested child count is
                    // replaced by "0", so the child loop below adds nothing.
                    if (isImage) {
                        if (params.containsKey("viewer.childcount")) {
                            params.remove("viewer.childcount");
                        }
                        params.put("viewer.childcount", "0");
                    }

                    // Each child report gets the same export options under its own prefix, for
                    // example a count of 2 adds child1.export.format and child2.export.format; a
                    // non-numeric count is treated as 0.
                    if (params.containsKey("viewer.childcount")) {
                        int childCount = 0;
                        try {
                            childCount = Integer.parseInt((String) params.get("viewer.childcount"));
                        } catch (NumberFormatException nfe) {
                            childCount = 0;
                        }

                        String child = "child";
                        for (int i = 0; i < childCount; i++) {
                            String childPrefix = child + (i + 1);
                            params.put(childPrefix + ".export.format", fileFormat);
                            params.put(childPrefix + ".export.path", exportPath);
                            params.put(childPrefix + ".export.filename", filename);
                            params.put(childPrefix + ".tiff.savemultipage", "true");
                            params.put(childPrefix + ".export.saveonefile", "true");
                            params.put(childPrefix + ".information.debug", "debug");
                        }
                    }

                    Hashtable exportResult = null;
                    
                    try {
                        // ServerBind Cache
                    	CacheManager cm = ResourceManager.getInstance().getCacheFramworkManager();
                        
                        byte[] cache = null;
                        
                        Hashtable cacheParam = null;
                        // One-element array used as an in/out slot: readCache and writeCache set
                        // the timestamp, and a negative value from readCache means the cached data
                        // is unchanged.
                        long[] timestamp = new long[1];
                        timestamp[0] = 0;

                        // The cache key is a copy of the parameters taken before the report runs,
                        // so entries the report API might add to params do not change the key.
                        if (cm.serverBindActive) {
                            cacheParam = (Hashtable) params.clone();
                            
                            // Fresh list for this export; runForViewer adds viewer entries to it
                            // and writeCache receives it with the finished output.
                            pendingCacheData = new Vector();
                            cache = cm.serverBind.readCache(cacheParam, req, timestamp);

                        	// 데이터 변동이 없는 경우 송신 변동이 없음을 알려준다.
                    		if ((cache == null) && (timestamp[0] < 0)) {
                    			// No data and a negative timestamp mean the client's copy is
                    			// current, so a bare 304 is sent and no report is run.
                    			res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    			log.debug("OZ Server Export finish.");
                    			return;
                    		}
                        }
                        
                        log.debug("Export start.");
                        
                        byte[] payload;
                        
                        // The report engine runs only on a cache miss; on a hit exportResult stays
                        // null and every branch below uses the cached bytes.
                        if (cache == null) {
                            Class apiClass;
                            apiClass = Class.forName("oz.api.OZReportAPI");
                            Object apiInstance = apiClass.newInstance();
                            exportResult = (Hashtable) apiInstance.getClass().getMethod("runToServer",
                                    new Class[]{Object.class, Object.class, Object.class, Hashtable.class, Object.class}).
                                    invoke(apiInstance, new Object[]{this, req, res, params, log});
                        }

                        // HTML output is packaged by browser: other browsers get the page as is,
                        // Internet Explorer gets it inline with images in the session, or as an
                        // MHT archive when downloaded.
                        if (fileFormat.equalsIgnoreCase("HTML")) {
                            if (clientBrowser.indexOf("MSIE") == -1) {
                                /* ServerBind Cache */
                            	if (cache == null) {
                                    payload = (byte[]) exportResult.get(key);
                                    // Compression happens before the null check; compressIfNeeded
                                    // returns null unchanged, so a missing key still reaches the
                                    // exception below.
                                    payload = compressIfNeeded(payload, gzipContent, log);
                                    if (payload == null) {
                                        throw new ServletException("export file key is not exist -> " + key);
                                    }

                                    res.setContentType("text/html");
                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");

                                    // writeCache may change timestamp[0]; a value of -1 afterwards
                                    // means no ETag or Last-Modified header is sent.
                                    if (cm.serverBindActive) {
                                        cm.serverBind.writeCache(cacheParam, pendingCacheData, payload, timestamp, null);
                                        if (timestamp[0] != -1l) {    
                                        	// etag, last-modified 정보 삽입
                                        	res.setHeader("ETag", "W/" + timestamp[0] + "-" + payload.length);
                                        	// The weak ETag joins timestamp and byte count, e.g.
                                        	// timestamp 1700000000000 with a 2048-byte payload
                                        	// gives "W/1700000000000-2048".
                                        	res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
                                        }
                                    }
                                    
                                    OutputStream out = res.getOutputStream();
                                    out.write(payload);
                                    out.close();
                                } else {
                                	// Cache hit: the stored bytes are sent as is, with validators
                                	// built from the timestamp readCache returned.
                                	payload = cache;
                                	
                                    log.info("ServerBind cache data was used.");
                                    
                                    res.setContentType("text/html");
                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
                                    res.setHeader("ETag", "W/" + timestamp[0] + "-" + payload.length);
                                	res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
                                	
                                	OutputStream out = res.getOutputStream();
                                    out.write(payload);
                                    out.close();
                                }
                            } else {
                                // IE
                                if (cache == null) {
                                    // Inline viewing in Internet Explorer: the page is sent alone
                                    // and each embedded image is stored in the HTTP session so the
                                    // browser can fetch it through ie_image_url.
                                    if (contentDisposition.equalsIgnoreCase("inline")) {
                                        // ViewerMode일 경우 바로 이미지를 요청한다.
                                        payload = (byte[]) exportResult.get(key);
                                        payload = compressIfNeeded(payload, gzipContent, log);

                                        res.setContentType("text/html");
                                        res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");

                                        Iterator keySet = exportResult.keySet().iterator();
                                        // getSession() creates a session if none exists, since the
                                        // images must be kept until the browser requests them.
                                        HttpSession session = req.getSession();

                                        Hashtable tempHt = new Hashtable();
                                        
                                        while (keySet.hasNext()) {
                                            String exportKey = (String) keySet.next();
                                            int index = exportKey.indexOf("contains_img_");
                                            if (index > -1) {
                                                // Any result key containing "contains_img_" is
                                                // re-keyed as this thread's hash code plus "_" and
                                                // the rest of the key, for example hash 1234 and key
                                                // "C:\x_contains_img_1.jpg" give
                                                // "1234_contains_img_1.jpg".
                                                String ieImageKey = Thread.currentThread().hashCode() + "_" + exportKey.substring(index);
                                                byte[] imageData = (byte[]) exportResult.get(exportKey);
                                                
                                                session.setAttribute(ieImageKey, imageData);
                                                tempHt.put(ieImageKey, imageData);
                                                
                                                log.debug("session image key = " + ieImageKey + ", image Data length = " + imageData.length);
                                            }
                                        }
                                        if (cm.serverBindActive) {
                                            // The session images are cached together with the page
                                            // so a cache hit can restore them.
                                            cm.serverBind.writeCache(cacheParam, pendingCacheData, payload, timestamp, tempHt);
                                            if (timestamp[0] != -1l) {    
	                                        	// etag, last-modified 정보 삽입
	                                        	res.setHeader("ETag", "W/" + timestamp[0] + "-" + payload.length);
	                                        	res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
	                                        }
                                        }
                                        OutputStream out = res.getOutputStream();
                                        out.write(payload);
                                        out.close();
                                    } else {
                                        // Download일 경우
                                        String exportData = new String((byte[]) exportResult.get(key), "UTF-8");

                                        // Download in Internet Explorer: the page and every other
                                        // result entry are packed into one MHT (multipart/related)
                                        // document.
                                        StringBuffer temp = new StringBuffer();
                                        temp.append("<html>\n");
                                        temp.append("<head>\n");
                                        temp.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
                                        // Everything before the title is replaced by a fresh
                                        // html/head opening with a UTF-8 meta tag.
                                        temp.append(exportData.substring(exportData.indexOf("<title>")));

                                        exportData = temp.toString();

                                        // The HTML part is declared quoted-printable below, where
                                        // '=' is the escape character, so each literal '=' must
                                        // become "=3D".
                                        exportData = StringUtil.replaceAll(exportData, "=", "=3D");

                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        temp.setLength(0);

                                        // Archive header and the first part header; every part is
                                        // separated by the boundary line "--boundary_ozozozoz" and
                                        // the archive ends with that line plus "--".
                                        temp.append("From: <Saved by OZ Report Viewer>");
                                        temp.append("\n");
                                        temp.append("Subject: OZ Report Viewer");
                                        temp.append("\n");
                                        temp.append("MIME-Version: 1.0");
                                        temp.append("\n");
                                        temp.append("Content-Type: multipart/related; type=\"text/html\"; charset=\"utf-8\"; boundary=\"boundary_ozozozoz\"");
                                        temp.append("\n");
                                        temp.append("\n");
                                        temp.append("--boundary_ozozozoz");
                                        temp.append("\n");
                                        temp.append("Content-Type: text/html;charset=utf-8");
                                        temp.append("\n");
                                        temp.append("Content-Transfer-Encoding: quoted-printable");
                                        temp.append("\n");
                                        temp.append("Content-Location: ");
                                        temp.append(key);
                                        temp.append("\n");
                                        temp.append("\n");

                                        // The header block is ASCII, so the platform default
                                        // encoding is used here, while the HTML body below is
                                        // encoded as UTF-8.
                                        bos.write(temp.toString().getBytes());

                                        temp.setLength(0);
                                        // Internet Explorer 6 and older get the page without a
                                        // DOCTYPE line.
                                        if (old) {
                                            temp.append(exportData).append("\n").append("\n");
                                        } else {
                                            temp.append("<!DOCTYPE HTML PUBLIC  \"-//W3C//DTD HTML 4.01//EN\">").append("\n").append(exportData).append("\n").append("\n");
                                        }
                                        
                                        bos.write(temp.toString().getBytes("UTF-8"));
                                        temp.setLength(0);

                                        // Every result entry other than the main page is attached
                                        // as a Base64 image part.
                                        Iterator attachFile = exportResult.keySet().iterator();
                                        String rootPath = "C:" + File.separator;
                                        while (attachFile.hasNext()) {
                                            String fName = (String) attachFile.next();
                                            String location = fName;
                                            // Keys starting with "C:" and the separator are given
                                            // relative locations, e.g. "C:\img1.jpg" becomes
                                            // "./img1.jpg" where the separator is a backslash.
                                            if (fName.toUpperCase().startsWith(rootPath)) {
                                                location = "./" + fName.substring(rootPath.length());
                                            }

                                            // The main page is already the first part, so its key
                                            // is skipped.
                                            if (fName.equals(key)) {
                                                // html 인경우 continue;
                                                continue;
                                            }
                                            
                                            temp.append("--boundary_ozozozoz").append("\n");
                                            temp.append("Content-Type: image/jpg").append("\n");
                                            temp.append("Content-Transfer-Encoding: base64").append("\n");
                                            temp.append("Content-Location: http://").append(location).append("\n").append("\n");
                                            // base64Encode throws for an empty array, so an empty
                                            // result entry aborts the export with a
                                            // ServletException.
                                            temp.append(base64Encode((byte[]) exportResult.get(fName))).append("\n").append("\n");
                                        }
                                        temp.append("--boundary_ozozozoz--");

                                        byte[] data = temp.toString().getBytes();
                                        bos.write(data);

                                        res.setContentType("message/rfc822");
                                        res.setContentLength(bos.size());
                                        // The download keeps the original name with ".html"
                                        // replaced by ".mht".
                                        String newFileName = StringUtil.replaceAll(filename, ".html", ".mht");
                                        // MSIE 5.5 gets "filename=..." without the attachment or
                                        // inline prefix.
                                        if (ua.indexOf("MSIE 5.5") > -1) {
                                            res.setHeader("Content-Disposition", "filename=" + newFileName + ";");
                                        } else {
                                            res.setHeader("Content-Disposition", contentDisposition + "; filename=" + newFileName + ";");
                                        }

                                        data = bos.toByteArray();
                                        // The archive is compressed before caching, so the cache
                                        // stores exactly the bytes sent.
                                        data = compressIfNeeded(data, gzipContent, log);
                                        
                                        if (cm.serverBindActive) {
                                            cm.serverBind.writeCache(cacheParam, pendingCacheData, data, timestamp, null);
                                            if (timestamp[0] != -1l) {    
	                                        	// etag, last-modified 정보 삽입
	                                        	res.setHeader("ETag", "W/" + timestamp[0] + "-" + data.length);
	                                        	res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
	                                        }
                                        }
                                        
                                        OutputStream out = res.getOutputStream();
                                        out.write(data, 0, data.length);
                                        out.flush();
                                        out.close();
                                    }
                                } else {
                                	// Cache hit for Internet Explorer: the cached bytes are either
                                	// the inline page or the MHT archive, so the content type and
                                	// file name are picked by disposition the same way.
                                	payload = cache;
                                	
                                	log.info("ServerBind cache data was used.");
                                	
                                	if (contentDisposition.equalsIgnoreCase("inline")) {
	                                    res.setContentType("text/html");
	                                } else {
	                                    res.setContentType("message/rfc822");
	                                    filename = StringUtil.replaceAll(filename, ".html", ".mht");
	                                }
                                    res.setContentLength(payload.length);
                                    if (ua.indexOf("MSIE 5.5") > -1) {
	                                    res.setHeader("Content-Disposition", "filename=" + filename + ";");
	                                } else {
	                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
	                                }
                                    res.setHeader("ETag", "W/" + timestamp[0] + "-" + payload.length);
                                	res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
	                                
	                                OutputStream out = res.getOutputStream();
	                                out.write(payload, 0, payload.length);
	                                out.flush();
	                                out.close();
                                }
                                /* End. MS-IE */
                            }
                        } else {
                            // All non-HTML formats; tempHt collects session images for inline MHT
                            // in Internet Explorer so they are cached with the file.
                            Hashtable tempHt = new Hashtable();
                            
                            /* Flatpage MHT일 경우. */
                            if (fileFormat.equalsIgnoreCase("MHT")) {
                                if (clientBrowser.indexOf("MSIE") == -1) {
                                    // Non-IE browsers receive an MHT export under an ".html" file
                                    // name.
                                    filename = StringUtil.replaceAll(filename, ".mht", ".html");
                                } else {
                                    if (contentDisposition.equals("attachment")) {
                                        // Internet Explorer downloads of MHT are sent as
                                        // message/rfc822.
                                        contentType = "message/rfc822";
                                    } else {
                                        // Inline MHT in Internet Explorer stores images in the
                                        // session the same way as the inline HTML case above, but
                                        // only when the report was actually run.
                                        if (cache == null) {
                                            Iterator keySet = exportResult.keySet().iterator();
                                            HttpSession session = req.getSession();
                                            while (keySet.hasNext()) {
                                                String exportKey = (String) keySet.next();
                                                int index = exportKey.indexOf("contains_img_");
                                                if (index > -1) {
                                                    String ieImageKey = Thread.currentThread().hashCode() + "_" + exportKey.substring(index);
                                                    byte[] imageData = (byte[]) exportResult.get(exportKey);
                                                    
                                                    session.setAttribute(ieImageKey, imageData);
                                                    tempHt.put(ieImageKey, imageData);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            if (cache == null) {
                                payload = (byte[]) exportResult.get(key);
                                payload = compressIfNeeded(payload, gzipContent, log);
                                if (payload == null) {
                                    throw new ServletException("export file key is not exist -> " + key);
                                }

                                res.setContentLength(payload.length);
                                res.setContentType(contentType);

                                // The file name is URL-encoded as UTF-8 so non-ASCII names survive
                                // in the header.
                                String tempFileName = UrlEncoder.encode(filename, "UTF-8");
                                
                                // Only MSIE 5.5 differs; the other two branches set the same
                                // header.
                                if (clientBrowser.indexOf("MSIE 5.5") > -1) {
                                    res.setHeader("Content-Disposition", "filename=" + tempFileName + ";");
                                } else if (clientBrowser.indexOf("MSIE") > -1) {
                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + tempFileName + ";");
                                } else {
                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + tempFileName + ";");
                                }
                                
                                if (cm.serverBindActive) {
                                    cm.serverBind.writeCache(cacheParam, pendingCacheData, payload, timestamp, tempHt);
                                    if (timestamp[0] != -1l) {
                                    	// etag, last-modified 정보 삽입
                                    	res.setHeader("ETag", "W/" + timestamp[0] + "-" + payload.length);
                                    	res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
                                    }
                                }
                                OutputStream out = res.getOutputStream();
                                out.write(payload, 0, payload.length);
                                out.close();
                            } else {
                            	// Cache hit for other formats: the cached bytes are sent with the
                            	// content type chosen from the extension.
                            	payload = cache;
                            	
                            	log.info("ServerBind cache data was used.");
                            	
                                res.setContentLength(payload.length);
                                res.setContentType(contentType);
                                
                                String tempFileName = UrlEncoder.encode(filename, "UTF-8");
                                if (clientBrowser.indexOf("MSIE 5.5") > -1) {
                                    res.setHeader("Content-Disposition", "filename=" + tempFileName + ";");
                                } else if (clientBrowser.indexOf("MSIE") > -1) {
                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + tempFileName + ";");
                                } else {
                                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + tempFileName + ";");
                                }
                                // etag, last-modified 정보 삽입
                            	res.setHeader("ETag", "W/" + timestamp[0] + "-" + payload.length);
	                            res.setHeader("Last-Modified", new Date(timestamp[0]).toGMTString());
	                            
                                OutputStream out = res.getOutputStream();
                                out.write(payload, 0, payload.length);
                                out.close();
                            }
                        }
                        log.debug("Export finish.");
                    } catch (Throwable t) {
                        // Any failure in the export, including the ServletExceptions thrown above
                        // for a missing result key, is logged and wrapped in a new
                        // ServletException.
                        log.error("OZ Server Export Error :" + t.getLocalizedMessage(), t);
                        throw new ServletException( t);
                    }
                } else {
                	log.error("OZ Server Export option is false.");
                    throw new ServletException("OZ Server Export option is false.");
                }
                
                log.debug("OZ Server Export finish.");
            } else {
                // Without either export trigger the body is treated as the binary protocol and
                // answered on the same connection, using the existing session if there is one.
                DataInputStream dis = new DataInputStream(req.getInputStream());
                DataOutputStream dos = new DataOutputStream(res.getOutputStream());
                this.requestProcessor.processRequest(dis, dos, null, this, req.getSession(false), req, res, req.getRemoteAddr(), false, false, null);
            }
        }
    }
    
    /**
     * OZService를 이용한 OZ Viewer 요청을 처리하고 응답 바이트를 돌려준다.
     * ServerBind 캐시가 활성화되어 있으면 캐시 데이터를 모아둔다.
     */
    public byte[] runForViewer(byte[] buff, Object objReq, Object objRes, Hashtable ht) throws IOException {
        // The report engine passes plain Objects, so they are cast back to servlet types here.
        HttpServletRequest req = (HttpServletRequest) objReq;
        HttpServletResponse res = (HttpServletResponse) objRes;
        
        // Each String-valued session attribute is copied into ht; other attribute types are
        // ignored.
        HttpSession session = req.getSession(false);
        if (session != null) {
	        for (Enumeration en = session.getAttributeNames(); en.hasMoreElements();) {
	            String name = (String) en.nextElement();
	            Object attrValue = session.getAttribute(name);
	            
	            if (attrValue instanceof String) {
                    if (ht == null){
                        ht = new Hashtable();
                    }
                    ht.put(name, (String)attrValue);
                }
            }
        }
        
        // The request body arrives as a byte array and the reply is collected in memory, so the
        // protocol handler runs without touching the HTTP streams.
        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataInputStream dis = new DataInputStream(bais);
        DataOutputStream dos = new DataOutputStream(baos);
        
        CacheManager cm = ResourceManager.getInstance().getCacheFramworkManager();
        
        // With ServerBind caching on, the handler receives a one-slot holder for cache data, and
        // the first collected entry is appended to the export's pendingCacheData.
        if (cm.serverBindActive) {
            Vector[] viewerTempData = new Vector[1];
            viewerTempData[0] = new Vector();
            this.requestProcessor.processRequest(dis, dos, null, this, req.getSession(false), req, res, req.getRemoteAddr(), true, true, viewerTempData);
            dos.flush();
            if (viewerTempData[0].size() > 0) {
	            pendingCacheData.add(viewerTempData[0].elementAt(0));
            }
        } else {
            this.requestProcessor.processRequest(dis, dos, null, this, req.getSession(false), req, res, req.getRemoteAddr(), true, true, null);
        }
        
        // Returns everything the protocol handler wrote, flushed above only on the cache path.
        return baos.toByteArray();
    }
    
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        /* OZ Viewer의 OZ Server를 이용한 Export */
        Object attribute = req.getAttribute("OZViewerExportParam");
        // Viewer exports, server exports and enabled data-service requests arriving by GET are
        // handled exactly as POSTs.
        if (attribute != null && (attribute instanceof Hashtable)) {
            doPost(req, res);
            return;
        }

        // A non-empty ie_image_url always ends the request here, whether or not image data was
        // found.
        if (doImageSessionProcess(req, res)) {
            return;
        }
        
        /*OZServerExport*/
        String isOZExport = req.getParameter("ozserverexport");
        if (isOZExport != null && isOZExport instanceof String) {
            doPost(req, res);
            return;
        }
        
        String isDataService = req.getParameter("ozds.enable");
        if (isDataService != null && isDataService instanceof String) {
        	if (isDataService.equalsIgnoreCase("true")) {
                doPost(req, res);
                return;
        	}
        }

        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

        String type = "";
        log.debug("doGet Login.");

        type = req.getParameter("type");
        // Repository items can be fetched by GET only when the OZ service is enabled; otherwise
        // the client gets 400.
        if (type != null && "access_repository_item".equals(type)) {
        	final String clientIP = req.getRemoteAddr();
        	
            ResourceManager.getInstance().getWebServiceManager();
            if (!WebServiceManager.isOzServerEnabled()) {
                log.error("OZ Server is not in service. ");
                
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Not supported type of service. ");
                return;
            }
            
            handleRepositoryGet(this, req, res, clientIP);
            return;
        }
        // Every other GET shows the server-status, login or WSDL page, never with admin rights.
        handleServerInfo(false, req, res);
    }

    private boolean handleAdminLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Returns false unless ozadminlogin is exactly "true", so doPost continues with normal
        // processing; an admin login request either shows the status page or throws.
        String ozAdminLogin = request.getParameter("ozadminlogin");
        
        if ((ozAdminLogin != null) && ("true".equals(ozAdminLogin))) {
            String oz_id = request.getParameter("oz_id");
            String oz_pass = request.getParameter("oz_pass");
            
            // A login request without oz_id is rejected by the exception at the end of this block.
            if (oz_id != null) {
                boolean login = false;
                try {
                    Environment env = new Environment();
                    env.setViewerType(65280);
                    env.setUser(oz_id);
                    env.setPasswd(oz_pass);
                    env.setCPYourVersion(20140527);
                    env.setSessionID(-1905);
                    
                    OZRepositoryAdapterManager repositoryAdapterManager = OZRepositoryAdapterFactory.getInstance();
                    OZLoginInfoImpl loginInfo = new OZLoginInfoImpl(env);
                    
                    Object objAdminInfo = repositoryAdapterManager.getOZRepository().checkRepositoryLogin(env.getUser(), env.getPasswd(), loginInfo, request, this);
                    
                    // Login succeeds only if the account is an admin and the password matches; any
                    // exception from the repository also counts as a failed login.
                    login = ResourceManager.getInstance().getRepositoryAdapter().getOZRepositoryUser().isCheckAdmin(objAdminInfo, oz_id)
                            && ResourceManager.getInstance().getRepositoryAdapter().getOZRepositoryUser().checkUserPwd(objAdminInfo, oz_id, oz_pass);
                } catch (Throwable t) {
                    throw new ServletException("OZ Server Admin ID or Password is invalid error." + t.getMessage());
                }
                if (!login) {
                    throw new ServletException("OZ Server Admin ID or Password is invalid error.");
                }
                // Admin login skips the secure-level check and the login page in handleServerInfo.
                handleServerInfo(true, request, response);
                return true;
            }
            throw new ServletException("OZ Server Admin ID or Password is invalid error.");
        }

        return false;
    }

    /**
     * Chooses between the status page, the login page and the WSDL text using the slots from
     * resolveServiceParams; isAdminLogin bypasses the login page.
     */
    private void handleServerInfo(boolean isAdminLogin, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

        String type = "";
        log.debug("doGet Server Info Start.");

        String[] wsdlStatus = resolveServiceParams(req);

        // "list" means no path info and no wsdl query; the OZ service must be enabled for any
        // page.
        if ("list".equals(wsdlStatus[1])) {
            try {
                ResourceManager.getInstance().getWebServiceManager();
                if (!WebServiceManager.isOzServerEnabled()) {
                    throw new ServletException("Not supported OZService.");
                }
                if (!isAdminLogin) {
                    SecurityPolicy.requireInstance();
                    // At secure level 3 the status page is shown directly, and it then prints only
                    // the secure-level comment; other levels show the login form unless the admin
                    // already logged in.
                    if (SecurityPolicy.getShowBrowserSecureLevel() != 3) {
                        writeLoginPage(req, res);
                        return;
                    }
                }
                
                writeServerStatus(req, res, SecurityPolicy.requireInstance(), wsdlStatus);
            } catch (OZCPException e) {
                throw new ServletException( e);
            }
        } else {
            try {
                // When web services are off, the status page is shown for any path, with the same
                // enabled and login checks as the list case.
                if (wsdlStatus[0].equals("false")) {
                    ResourceManager.getInstance().getWebServiceManager();
                    if (!WebServiceManager.isOzServerEnabled()) {
                        log.error("Not supported OZservice.");
                        throw new ServletException("Not supported OZservice.");
                    }
                    if (!isAdminLogin) {
                        SecurityPolicy.requireInstance();
                        if (SecurityPolicy.getShowBrowserSecureLevel() != 3) {
                            writeLoginPage(req, res);
                            return;
                        }
                    }
                    
                    writeServerStatus(req, res, SecurityPolicy.requireInstance(), wsdlStatus);
                } else if (wsdlStatus[2].equalsIgnoreCase("/ODIService?wsdl")) {
                    String serverBaseURL = getServerBaseUrl(req);

                    String wsdlString = OZWS_Abstract.getWSDL(serverBaseURL);

                    PrintWriter pw = res.getWriter();
                    res.setContentType("text/xml; charset=utf-8");
                    pw.print(wsdlString);
                } else {
                    if (!isAdminLogin) {
                        SecurityPolicy.requireInstance();
                        if (SecurityPolicy.getShowBrowserSecureLevel() != 3) {
                            writeLoginPage(req, res);
                            return;
                        }
                    }
                    
                    writeServerStatus(req, res, SecurityPolicy.requireInstance(), wsdlStatus);
                }
            } catch (OZCPException e) {
                throw new ServletException( e);
            }
        }
    }

    private String[] resolveServiceParams(HttpServletRequest request) {
        // Slots: [0] "true"/"false" for web service enabled, [1] "list" or "pathInfo", [2] path
        // info with "?wsdl" appended when asked, [3] "ALL-PRODUCTS", "APPLICATION" or "REPORT".
        // Every slot starts as an empty string.
        String[] wsdlStatus = new String[4];
        Arrays.fill(wsdlStatus, "");
        
        ResourceManager manager = ResourceManager.getInstance();
        
        // Web services count as enabled only when an application or report web service is
        // configured and the manager reports them enabled.
        if (ResourceManager.m_isAPPLICATION_WEBSERVICE || ResourceManager.m_isREPORT_WEBSERVICE) {
            manager.getWebServiceManager();
	        if (WebServiceManager.isWebServiceEnabled()) 
	            wsdlStatus[0] = "true";
	        else {
	            wsdlStatus[0] = "false";
	        }
        } else {
        	wsdlStatus[0] = "false";
        }

        ServletContext ctx = ((GenericServlet) this).getServletConfig().getServletContext();
        String qs = request.getPathInfo();
        String rp = ctx.getRealPath(request.getServletPath());
        
        if (rp == null) {
            rp = request.getServletPath();
        }
        
        boolean isWSDLSupport = false;
        String qStr = request.getQueryString();
        // The query string must be exactly "wsdl", ignoring case; any extra parameter leaves WSDL
        // support off.
        if ((qStr != null) && (qStr.equalsIgnoreCase("wsdl"))) {
            isWSDLSupport = true;
        }
        
        boolean rpEmpty = (qs == null) || (qs.equals(""));

        // A plain servlet URL with no path info and no wsdl query lists the services.
        if ((!isWSDLSupport) && (rpEmpty)) {
            wsdlStatus[1] = "list";
            wsdlStatus[2] = "";
            
            if (ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
            	wsdlStatus[3] = "ALL-PRODUCTS"; 
            } else if (ResourceManager.m_isAPPLICATION_WEBSERVICE && !ResourceManager.m_isREPORT_WEBSERVICE) {
            	wsdlStatus[3] = "APPLICATION";
            } else if (!ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
            	wsdlStatus[3] = "REPORT";
            } else {
            	// With neither application nor report web service configured, slot [3] stays empty
            	// and slot [0] is forced to "false".
            	wsdlStatus[0] = "false";
            }
        } else {
            wsdlStatus[1] = "pathInfo";
            // For ".../servlet/ODIService" slot [2] is "/ODIService"; with the wsdl query it
            // becomes "/ODIService?wsdl".
            wsdlStatus[2] = qs;
            
            if (isWSDLSupport) {
                wsdlStatus[2] = (wsdlStatus[2] + "?wsdl");
            }
            
            if (ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
            	wsdlStatus[3] = "ALL-PRODUCTS"; 
            } else if (ResourceManager.m_isAPPLICATION_WEBSERVICE && !ResourceManager.m_isREPORT_WEBSERVICE) {
            	wsdlStatus[3] = "APPLICATION";
            } else if (!ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
            	wsdlStatus[3] = "REPORT";
            } else {
            	wsdlStatus[0] = "false";
            }
        }
        return wsdlStatus;
    }

    /**
     * The form has no action attribute, so it posts back to the current URL; the hidden
     * ozadminlogin field plus oz_id and oz_pass are what handleAdminLogin reads.
     */
    private final void writeLoginPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
        log.debug("Login OZ Server...");

        StringBuffer html = new StringBuffer();
        html.append("\n <html>");
        html.append("\n  <HEAD>");
        html.append("\n   <STYLE TYPE='text/css'>");
        html.append("\n     BODY {height: 100%;font:Helvetica, sans-serif, Tahoma, Arial;}");
        html.append("\n     .table{background-repeat: repeat-x; border: 1px solid #19355E;}");
        html.append("\n     .textinput{background-color: #E7EFFC; border: 1px solid #19355E;}");
        html.append("\n   </STYLE>");
        html.append("\n   <TITLE>OZ Server Infomation</TITLE>");
        html.append("\n   <Script>");
        // Client-side check that blocks submission while either field is empty.
        html.append("\n     function logCheck(f)");
        html.append("\n     {");
        html.append("\n     \tif (f.oz_id.value == '')");
        html.append("\n     \t{");
        html.append("\n     \t\talert('Please enter your admin name.      ');");
        html.append("\n     \t\tf.oz_id.focus();");
        html.append("\n     \t\treturn false;");
        html.append("\n     \t}");
        html.append("\n     \tif (f.oz_pass.value == '')");
        html.append("\n     \t{");
        html.append("\n     \t\talert('Please enter your admin password.      ');");
        html.append("\n     \t\tf.oz_pass.focus();");
        html.append("\n     \t\treturn false;");
        html.append("\n     \t}");
        html.append("\n     }");
        html.append("\n ");
        html.append("\n   </Script>");
        html.append("\n </HEAD>");
        html.append("\n <BODY bgcolor=#F6F6F6 onLoad='document.OZLogin.oz_id.focus();'>");
        html.append("\n <FORM name='OZLogin' method='POST' method=post onsubmit='return logCheck(this)'>");
        html.append("\n <input type='hidden' name='ozadminlogin' value='true'");
        html.append("\n <table width='100%' style='height:100%;'>");
        html.append("\n   <tr>");
        html.append("\n     <td align='center' valign='middle' style='height: 100%;'>");
        html.append("\n       <table style='width:25%;' border='0' cellpadding='0' cellspacing='0' align='center' class='table'>");
        html.append("\n         <tr>");
        html.append("\n           <td bgcolor='white' align='center'>");
        html.append("\n             <table cellpadding='6'>");
        html.append("\n               <tr>");
        html.append("\n                 <td colspan='2'><b>OZServer Login...</td>");
        html.append("\n               </tr>");
        html.append("\n               <TR>");
        html.append("\n                 <TD align='right' valign='middle' nowrap='nowrap'><b>Username:</TD>");
        html.append("\n                 <TD align='left' valign='middle'><input class='textinput' type='text' name='oz_id' id='oz_id' style='width:150px;'/></TD>");
        html.append("\n               </TR>");
        html.append("\n               <TR>");
        html.append("\n                 <TD align='right' valign='middle' nowrap='nowrap'><b>Password:</TD>");
        html.append("\n                 <TD align='left' valign='middle'><input class='textinput' type='password' name='oz_pass' id='oz_pass' style='width:150px;'/></TD>");
        html.append("\n               </TR>");
        html.append("\n               <TR>");
        html.append("\n                 <TD>&nbsp;</TD>");
        html.append("\n                 <TD align='right' nowrap='nowrap'><input type='submit' value='LogIn' title='LogIn'/></TD>");
        html.append("\n               </TR>");
        html.append("\n             </table>");
        html.append("\n           </td>");
        html.append("\n         </tr>");
        html.append("\n       </table>");
        html.append("\n     </td>");
        html.append("\n   </tr>");
        html.append("\n </table>");
        html.append("\n </FORM>");
        html.append("\n </BODY>");
        html.append("\n </html>");

        res.setContentType("text/html");
        PrintWriter out = res.getWriter();
        out.println(html.toString());
        out.flush();
    }

    private final void writeServerStatus(HttpServletRequest req, HttpServletResponse res, SecurityPolicy securityPolicy, String[] wsStatus) throws ServletException, IOException {
        // Level 1 prints the full version, system and network report, level 2 only the banner, and
        // level 3 only the HTML comment with the level; other values print the HIGH label but
        // still continue to the security summary.
        int secureInfo = SecurityPolicy.getShowBrowserSecureLevel();

        OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
        log.debug("The OZ Simplet Test handler was Start.");

        ServletConfig sc = ((GenericServlet) this).getServletConfig();
        ServletContext ctx = sc == null ? null : sc.getServletContext();
        PrintWriter out = res.getWriter();

        res.setContentType("text/html");

        // The secure level is written inside an HTML comment, so it is visible only in the page
        // source.
        out.println("<!--");
        switch (secureInfo) {
            case 1:
                out.println("  SECURE_LEVEL [ LOW ]");
                break;
            case 2:
                out.println("  SECURE_LEVEL [ MIDDLE ]");
                break;
            case 3:
            default:
                out.println("  SECURE_LEVEL [ HIGH ]");
        }
        out.println("-->");
        if (secureInfo == 3) {
            return;
        }

        switch (secureInfo) {
            case 1:
                out.println("<pre>  </pre>");
                out.println("<pre> *********************************************************************** </pre>");
                out.println("<pre><b>      OZ Server FrameWork Servlet " + VERSION + "</b></pre>");
                out.println("<pre>                       copyright. FORCS Co., Ltd.</pre>");
                out.println("<pre> *********************************************************************** </pre>");
                out.println("<pre>  </pre>");
                out.println("<pre>  ---  <b> OZ Version Info </b>  --------------------------------------------- </pre>");

                out.println("<pre><b>   OZ Server FrameWork Servlet : " + VERSION + "</b></pre>");

                // With the server-binding license the viewer build number is read by reflection;
                // any failure just omits that line.
                if (LicenseChecker.useServerBind) {
                	try {    
		                Class resultClass = Class.forName("oz.viewer.app.BuildVersion");
		                String version = resultClass.getField("BUILD_OZ_NUMBER").get(null) + "," + resultClass.getDeclaredField("BUILD_VERSION").get(null);
		                out.println("<pre><b>   OZ Server Binding           : " + version + "</b></pre>");
                	} catch (Throwable localThrowable) {
                    }
                }
                
                out.println("<pre>  </pre>");
                out.println("<pre>  ---  <b> System Information </b> ------------------------------------------- </pre>");
                out.println("<pre>      OS Name            : " + System.getProperty("os.name") + "</pre>");
                out.println("<pre>         Version         : " + System.getProperty("os.version") + "</pre>");
                out.println("<pre>      Java Vendor        : " + System.getProperty("java.vendor") + "</pre>");
                out.println("<pre>           Version       : " + System.getProperty("java.version") + "</pre>");
                out.println("<pre>           Class Version : " + System.getProperty("java.class.version") + "</pre>");
                out.println("<pre>      Hostname           : " + oz.system2.LicenseChecker.getHostName2() + "</pre>");

                try {
                    int cpucount = oz.system2.LicenseChecker.getCpuCount();
                    // The CPU count line appears only for a value of at least 1, and errors leave
                    // it out.
                    if (cpucount >= 1) {
                        out.println("<pre>      CPU Count          : " + cpucount + "</pre>");
                    }
                } catch (Exception e) {
                }
                
                out.println("<pre>      Servlet Container  : " + (ctx == null ? "unknown" : ctx.getServerInfo()) + "</pre>");
                try {
                    out.println("<pre>           Running Path  : " + (ctx == null ? "unknown" : ctx.getRealPath("/")) + "</pre>");
                } catch (Exception e) {
                }
                // These request attributes are set by the container for HTTPS requests; over plain
                // HTTP the page shows "null".
                out.println("<pre>           Ciper Suite   : " + req.getAttribute("javax.net.ssl.cipher_suite") + "</pre>");
                out.println("<pre>           Certificates  : " + req.getAttribute("javax.net.ssl.peer_certificates") + "</pre>");
                out.println("<pre>           Session       : " + req.getAttribute("javax.net.ssl.session") + "</pre>");

                try {
                    // The first address is printed with its label and the rest indented; an empty
                    // array throws an index exception, which the RuntimeException catch turns into
                    // the "Can not detect" line.
                    String[] ips = oz.system2.LicenseChecker.getLocalAddresses();
                    int i = 0;
                    out.println("<pre>      system.IPs   : [" + (i + 1) + "th] " + ips[i] + "</pre>");
                    for (i = 1; i < ips.length; i++) {
                        out.println("<pre>                       [" + (i + 1) + "th]" + ips[i] + "</pre>");
                    }
                } catch (RuntimeException e) {
                    out.println("<pre>      system.IPs   : Can not detect IP Address of this machine");
                }
                out.println("<pre>      License expiration date : " + oz.system2.LicenseChecker.getExpiration() + "</b></pre>");

                break;
            case 2:
                out.println("<pre>  </pre>");
                out.println("<pre> *********************************************************************** </pre>");
                out.println("<pre><b>      OZ Server FrameWork Servlet " + VERSION + "</b></pre>");
                out.println("<pre>                       copyright. FORCS Co., Ltd.</pre>");
                out.println("<pre> *********************************************************************** </pre>");
                
                break;
        }

        SecurityPolicy security = securityPolicy;

        // Red NO or green YES flags; the admin flag is green when the default admin login check
        // returns false.
        String showAdminPwd = security.checkDefaultAdminLogin() ? "<b><font color=red>NO</font></b>" : "<b><font color=green>YES</font></b>";
        String showUsl = security.isUslEnabled() ? "<b><font color=green>YES</font></b>" : "<b><font color=red>NO</font></b>";
        String showchkSession = "";

        if (security.isUslEnabled()) {
            showchkSession = security.hasGuestSessionKeys() ? "<b><font color=green>YES</font></b>" : "<b><font color=red>NO</font></b>";
        } else {
            showchkSession = security.hasGuestSessionKeys() ? "<b><font color=green>YES</font></b>" : "<b><font color=red>NO</font></b>";
        }

        out.println("<br><br>");
        out.println("<pre>  ---  <b> OZ Server Security </b> ------------------------------------------- </pre>");
        out.println("<ul><pre>Admin account password is not default : " + showAdminPwd + "</pre></ul>");
        out.println("<ul><pre>Guest account http session checked    : " + showchkSession + "</pre></ul>");
        out.println("<ul><pre>USL used                              : " + showUsl + "</pre></ul>");

        // The ODIService entry is listed only when web services are on; application products also
        // list requestDAC and requestDAC2.
        if ("true".equals(wsStatus[0])) {
        	if ("ALL-PRODUCTS".equals(wsStatus[3]) || "APPLICATION".equals(wsStatus[3])) {
	            out.println("<br><br>");
	            out.println("<h2>OZ WebService lists</h2>");
	
	            String serverBaseURL = getServerBaseUrl(req);
	
	            out.println("<ul>");
	
	            StringBuffer buff = null;
	            buff = new StringBuffer();
	            buff.append("<li>");
	            buff.append("OZ ODIService");
	            buff.append(" <a href=\"");
	            buff.append(serverBaseURL + "/ODIService");
	            buff.append("?wsdl\"><i>(wsdl)</i></a></li>");
	            buff.append("<ul>");
	            buff.append("<li>requestDataModule");
	            buff.append("<li>requestDAC");
	            buff.append("<li>requestDAC2");
	            buff.append("</ul>");
	            out.println(buff.toString());
	
	            out.println("</ul>");
        	} else if ("REPORT".equals(wsStatus[3])) {
            	out.println("<br><br>");
                out.println("<h2>OZ WebService lists</h2>");
                        
                String serverBaseURL = getServerBaseUrl(req);
                        
                out.println("<ul>");
                        
                StringBuffer buff = null;
                buff = new StringBuffer();
                buff.append("<li>");
                buff.append("OZ ODIService");
                buff.append(" <a href=\"");
                buff.append(serverBaseURL + "/ODIService");
                buff.append("?wsdl\"><i>(wsdl)</i></a></li>");
                buff.append("<ul>");
                buff.append("<li>requestDataModule");
                buff.append("</ul>");
                out.println(buff.toString());
                        
                out.println("</ul>");
            }
        }
    }

    protected String getServerBaseUrl(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer(128);

        buff.append(req.getScheme());
        buff.append("://");
        buff.append(req.getServerName());
        if (req.getServerPort() != 80) {
            buff.append(":");
            buff.append(req.getServerPort());
        }

        buff.append(req.getContextPath());
        buff.append(req.getServletPath());

        return buff.toString();
    }

    /**
     * Writes host and version details to the server log once, after the framework has loaded.
     */
    private static void logSystemInfo() {
        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

        log.debug("OS Name            : " + System.getProperty("os.name"));
        log.debug("OS Version         : " + System.getProperty("os.version"));
        log.debug("Java Vendor        : " + System.getProperty("java.vendor"));
        log.debug("Java Version       : " + System.getProperty("java.version"));
        log.debug("Hostname           : " + oz.system2.LicenseChecker.getHostName2());

        try {
            int cpucount = oz.system2.LicenseChecker.getCpuCount();
            if (cpucount >= 1) {
                log.debug("CPU Count          : " + cpucount);
            }
        } catch (Exception e) {
        }

        log.info("  ------------------------------------------------  ");
        log.info("  OZ Version Info.");

        log.info("   OZ Server                : " + VERSION);
        log.info("  ------------------------------------------------  ");
        log.info("   OZ Common Protocol");
        log.info("      Protocol              : 2007");
        log.info("   OZ DataModule");
        log.info("      Streaming Protocol    : " + VersionInfo.STREAMING);
        log.info("  ------------------------------------------------  ");

        log.info("   License expiration date  : " + oz.system2.LicenseChecker.getExpiration());
        log.info("");
        log.info("This product includes Hypersonic SQL.");
        log.info("");
    }

    /**
     * Builds the shared configuration in a fixed order: paths, mail, logging, the log marker,
     * system information, XML parser settings, license, then the ResourceManager.
     */
    private static void configure(String home, String runningPath, Hashtable args) throws ServletException {
        // Marks data-module code as running on the server rather than in the designer.
        OZDataModuleImpl.fromDesigner = false;

        try {
            pathProperties = new PathProperties(home, runningPath);
            
            // The mail and log managers are constructed before any logger is requested below, so
            // the loggers use the configured files.
            new OZMailManager(pathProperties.getOZMailManagerConfigFileName());
            new OZLogManager(pathProperties.getLogConfigureFileName());
            
            // Takes the log marker that the Start mail sent at the end of init uses.
            initMailLogs();
			
            final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

            SystemInfoUtil.saveSystemInfo(log, pathProperties.getHomeDir(), pathProperties.getSecurityPolicyConfigureFileName());

            try {
                // An unreadable XML configuration file stops startup with a ServletException.
                ParserFactory.setProperties(ConfigurationLoader.loadFile(pathProperties.getXMLConfigureFileName()));
                log.info("Set XML parser properties.");
            } catch (IOException e) {
                String temp = "Fail to read xml properties file";
                log.fatal(temp, e);
                throw new ServletException(temp + " : " + e);
            }

            System.out.println("servlet init2: check license: " + pathProperties.getLicenseFileName());
            // A non-null result is the error text; the server refuses to start without a valid
            // license for this product and major version.
            String errorMsg = LicenseChecker.registerLicense(pathProperties.getLicenseFileName(), PRODUCT_NAME, MAJOR_VERSION, 1, args);
            if (errorMsg != null) {
                log.fatal(errorMsg);
                throw new ServletException(errorMsg);
            }
            System.out.println("License is OK");
            // The shared ResourceManager is only created once the license is accepted.
            resourceManager = new ResourceManager();
            resourceManager.initialize();

        } catch (ResourceManagerException me) {
            // Resource manager errors are rethrown with their full information as a
            // ServletException.
            throw new ServletException("<OZ Servlet> Error in configure. : " + me.getAllInformation());
        }
    }

    /**
     * Reference-counted release: with 3 live instances the count drops to 2 and nothing is freed;
     * at 1 or 0 the count is set to 0 and all shared resources are released.
     */
    private static synchronized void releaseInstance() {
        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

        if (instanceCount > 1) {
            instanceCount--;
            log.info("OZServlet instance : " + instanceCount);
        } else {
            instanceCount = 0;
            log.info("Stopping OZ Servlet ..... ");

            if (resourceManager != null) {
                resourceManager.release();
                resourceManager = null;
            }

            log.info("Released all resources");
            log.info("Fine.");

            // Appenders are removed after the final messages so those lines are still written.
            log.removeAllAppenders();

            OZLog olog = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer());
            if (olog != null) {
                olog.removeAllAppenders();
            }

            pathProperties = null;
        }
    }

    private static synchronized void initialize(ServletConfig config) throws ServletException {
        // The count is raised before configuring, so a failure below must call releaseInstance to
        // undo it.
        instanceCount++;
        
        // Later instances reuse the configuration of the first one and only log the new count.
        if (instanceCount > 1) {
            System.out.println("OZServlet Instance count... " + instanceCount);
            return;
        }

        boolean configurationEnd = false;
        try {
            Hashtable args = new Hashtable();
            // The license check receives the servlet configuration under INIT_CONFIG.
            args.put("INIT_CONFIG", config);

            String home = config.getInitParameter(OZSERVER_HOME);
            String runningPath = null;

            // The running path stays null if the context cannot supply it; configure receives it
            // either way.
            try {
                if (null != config) {
                    ServletContext servletContext = config.getServletContext();
                    if (null != servletContext) {
                        runningPath = servletContext.getRealPath("/");
                    }
                }
            } catch (Throwable t) {
                System.out.println("Error getting running path; " + t.getMessage());
            }

            configure(home, runningPath, args);

            configurationEnd = true;

            final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

            // The framework is loaded after configure has built the ResourceManager.
            resourceManager.loadingFramework();

            logSystemInfo();
            log.info("OZ Servlet is ready up.");
        } catch (Throwable t) {
            // Any startup failure is printed, logged, the instance count is rolled back (releasing
            // shared state when this was the only instance) and init fails with a
            // ServletException.
            t.printStackTrace();
            final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
            log.fatal(t);
            releaseInstance();
            throw new ServletException(t);
        }
    }

    /**
     * DataModule을 서버상에서 만드는 경우 호출
     *
     * @param item     OZ Report 명(design 시 보고서 명과 다를 수 있음)
     * @param category 데이터 모듈(분류)명
     * @param dmPwd    DM 암호
     */
    public final InputStream getOZD(String item, String category, String type, Hashtable htParams, Hashtable htODIParams, Hashtable odiPaths, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request) throws Exception {
        // Each call builds a new OZDMaker bound to the shared ResourceManager and this servlet;
        // type, compression and password are set before parameters are added.
        OZDMaker maker = new OZDMaker(userNo, serverToServer, resourceManager, this, request);

        maker.setServerDMType(type);
        maker.setMemoAllowed(compressed);
        maker.setPassword(dmPwd);

        // Null parameter values are passed as empty strings.
        if (htParams != null) {
            Enumeration en = htParams.keys();
            String k = null;
            String v = null;
            while (en.hasMoreElements()) {
                k = (String) en.nextElement();
                v = (String) htParams.get(k);
                maker.addParameter(k, v == null ? "" : v);
            }
        }

        // ODI parameters are two-level: the outer key names the ODI and its table maps parameter
        // names to values; null inner tables are skipped.
        if (htODIParams != null) {
            Enumeration en = htODIParams.keys();
            String k = null;
            Hashtable ht = null;
            while (en.hasMoreElements()) {
                k = (String) en.nextElement();
                ht = (Hashtable) htODIParams.get(k);

                if (ht != null) {
                    Enumeration dataValue = ht.keys();
                    String odiKey = null;
                    String odiValue = null;
                    while (dataValue.hasMoreElements()) {
                        odiKey = (String) dataValue.nextElement();
                        odiValue = (String) ht.get(odiKey);
                        maker.addODIParameter(k, odiKey, odiValue == null ? "" : odiValue);
                    }
                }
            }
        }
        
        // Registers each ODI path on the maker before the data module is built.
        if (odiPaths != null) {
            Enumeration en = odiPaths.keys();
            String k = null;
            String v = null;
            while (en.hasMoreElements()) {
		k = (String) en.nextElement();
                v = (String) odiPaths.get(k);
                maker.registODIPath(k, v);
            }
        } 

        return maker.getOZD2(item, category);
    }

    /**
     * DataModule을 서버상에서 만드는 경우 호출
     *
     * @param item     OZ Report 명
     * @param category 데이터 모듈(분류)명
     * @param dmPwd    DM 암호
     */
    public final InputStream getOZD(String item, String category, String type, Hashtable htParams, Hashtable htODIParams, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request) throws Exception {
	// Same as the eleven-argument version with no ODI paths.
	return getOZD(item, category, type, htParams, htODIParams, null,  compressed, dmPwd, userNo, serverToServer, request);
    }

    /**
     * ODM setting. Type = memory
     *
     * @param item     item
     * @param category category
     * @param dmPwd    ODM password
     */
    public final InputStream getOZD(String item, String category, Hashtable htParams, Hashtable htODIParams, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request) throws Exception {
        // Same as the ten-argument version with server data-module type "memory".
        return getOZD(item, category, "memory", htParams, htODIParams, compressed, dmPwd, userNo, serverToServer, request);
    }

    /**
     * ODM setting.
     *
     * @param items     item
     * @param categorys category
     * @param dmPwd     ODM password
     */
    public final InputStream getOZD(String[] items, String[] categorys, String type, Hashtable[] htParams, Hashtable[] htODIParams, Hashtable[] odiPaths, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request, String[] viewerVersions, String[][] plugInVersions, Hashtable[] frameworkVersions) throws Exception {
        // Builds one data module for several reports; every per-report array that is not null is
        // read at index i for each item, so it needs at least items.length entries.
        OZDMaker maker = new OZDMaker(userNo, serverToServer, resourceManager, this, request);
        maker.setServerDMType(type);
        maker.setMemoAllowed(compressed);
        maker.setPassword(dmPwd);
        
        if ((items != null) && (categorys != null)) {
            Enumeration en = null;
            Enumeration dataValue = null;

            int size = items.length;
            // Items and categories are matched by index, so their lengths must be equal.
            if (size != categorys.length) {
                throw new IllegalArgumentException("item, cateogry size is not equal.");
            }
            
            for (int i = 0; i < size; i++) {
                IReportInfo reportInfo = null;
                // An empty viewer version string adds the report without a version, the same as a
                // null array.
                if (viewerVersions != null && !"".equals(viewerVersions[i])) {
                     reportInfo = maker.addReport(categorys[i], items[i], viewerVersions[i]);
                } else {
                    reportInfo = maker.addReport(categorys[i], items[i]);
                }
                
                if (htParams != null) {
                    en = htParams[i].keys();
                    String k= null;
                    String v = null;
                    while (en.hasMoreElements()) {
                        k = (String) en.nextElement();
                        v = (String) htParams[i].get(k);
                        reportInfo.addParameter(k, v == null ? "" : v);
                    }
                }

                if (htODIParams != null) {
                    en = htODIParams[i].keys();
                    String k = null;
                    Hashtable ht = null;
                    while (en.hasMoreElements()) {
                        k = (String) en.nextElement();
                        ht = (Hashtable) htODIParams[i].get(k);
    
                        if (ht != null) {
                            dataValue = ht.keys();
                            String odiKey = null;
                            String odiValue = null;
                            while (dataValue.hasMoreElements()) {
                                odiKey = (String) dataValue.nextElement();
                                odiValue = (String) ht.get(odiKey);
                                reportInfo.addODIParameter(k, odiKey, odiValue == null ? "" : odiValue);
                            }
                        }
                    }
                }
                
                // ODI paths are registered on the maker, not on the individual report.
                if (odiPaths != null) {
                    en = odiPaths[i].keys();
                    String k = null;
                    String v = null;
                    while (en.hasMoreElements()) {
                    k = (String) en.nextElement();
                        v = (String) odiPaths[i].get(k);
                        maker.registODIPath(k, v);
                    }
                } 
                
                // Framework properties are copied only when the table for this report is
                // non-empty.
                if (frameworkVersions != null && frameworkVersions[i].size() > 0) {
                    en = frameworkVersions[i].keys();
                    while (en.hasMoreElements()) {
                        String k = (String)en.nextElement();
                        reportInfo.addProperties(k, (String)frameworkVersions[i].get(k));
                    }
                }
                
                // Plug-in URLs are added only for a non-null, non-empty array.
                if (plugInVersions != null && plugInVersions[i] != null) {
                    if (plugInVersions[i].length != 0) {
                        reportInfo.addURL(plugInVersions[i]);
                    }
                }
            }
            
            return maker.getOZD2();
        }
        // A null items or categories array always ends in this exception.
        throw new ServletException("item or category is null.");
    }

    /**
     * ODM setting.
     *
     * @param items     item
     * @param categorys category
     * @param dmPwd     ODM password
     */
    public final InputStream getOZD(String[] items, String[] categorys, String type, Hashtable[] htParams, Hashtable[] htODIParams, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request, String[] viewerVersions, String[][] plugInVersions, Hashtable[] frameworkVersions) throws Exception {
	// Same as the fourteen-argument version with no ODI paths.
	return getOZD(items, categorys, type, htParams, htODIParams, null, compressed, dmPwd, userNo, serverToServer, request, viewerVersions, plugInVersions, frameworkVersions);
    }

    /**
     * ODM setting. Type = memory
     *
     * @param items     item
     * @param categorys category
     * @param dmPwd     ODM password
     */
    public final InputStream getOZD(String[] items, String[] categorys, Hashtable[] htParams, Hashtable[] htODIParams, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request, String[] viewerVersion, String[][] plugInVersions, Hashtable[] frameworkVersions) throws Exception {
	// Same as the thirteen-argument version with server data-module type "memory".
	return getOZD(items, categorys, "memory", htParams, htODIParams, compressed, dmPwd, userNo, serverToServer, request, viewerVersion, plugInVersions, frameworkVersions);
    }

    /**
     * ODM setting. Type = memory, ODM password 없음
     *
     * @param items     item
     * @param categorys category
     */
    public final InputStream getOZD(String[] items, String[] categorys, Hashtable[] htParams, Hashtable[] htODIParams, String userNo, String serverToServer, HttpServletRequest request, String[] viewerVersion, String[][] plugInVersions, Hashtable[] frameworkVersions) throws Exception {
		// Memory type, no compression and an empty data-module password.
		return getOZD(items, categorys, "memory", htParams, htODIParams, false, "", userNo, serverToServer, request, viewerVersion, plugInVersions, frameworkVersions);
    }

    @SuppressWarnings("unused")
	public final InputStream getOZD(String[] items, String[] categorys, Hashtable[] htParams, Hashtable[] htODIParams, Hashtable[] odiPaths, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request, String[] viewerVersions, String[][] plugInVersions, Hashtable[] frameworkVersions, Hashtable[] frameworkVersion2) throws Exception {
        // Delegates to the fifteen-argument overload with type "memory".
        return getOZD(items, categorys, "memory", htParams, htODIParams, null, compressed, dmPwd, userNo, serverToServer, request, viewerVersions, plugInVersions, frameworkVersions, frameworkVersion2);
    }

    /**
     * ODM setting.
     *
     * @param items     item
     * @param categorys category
     * @param dmPwd     ODM password
     */
    public final InputStream getOZD(String[] items, String[] categorys, String type, Hashtable[] htParams, Hashtable[] htODIParams, Hashtable[] odiPaths, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request, String[] viewerVersions, String[][] plugInVersions, Hashtable[] frameworkVersion, Hashtable[] frameWorkVersions2) throws Exception {
        // Same per-report loop as the fourteen-argument version, plus framework URLs from
        // frameWorkVersions2.
        OZDMaker maker = new OZDMaker(userNo, serverToServer, resourceManager, this, request);
        maker.setServerDMType(type);
        maker.setMemoAllowed(compressed);
        maker.setPassword(dmPwd);
        
        if ((items != null) && (categorys != null)) {
            Enumeration en = null;
            Enumeration dataValue = null;

            int size = items.length;
            if (size != categorys.length) {
                throw new IllegalArgumentException("item, cateogry size is not equal.");
            }
            
            for (int i = 0; i < size; i++) {
                IReportInfo reportInfo = null;
                if (viewerVersions != null && !"".equals(viewerVersions[i])) {
                	reportInfo = maker.addReport(categorys[i], items[i], viewerVersions[i]);
                } else {
                    reportInfo = maker.addReport(categorys[i], items[i]);
                }

                if (htParams != null) {
                    en = htParams[i].keys();
                    String k = null;
					String v = null;
                    while (en.hasMoreElements()) {
                        k = (String) en.nextElement();
                        v = (String) htParams[i].get(k);
                        reportInfo.addParameter(k, v == null ? "" : v);
                    }
                }

                if (htODIParams != null) {
                    en = htODIParams[i].keys();
                    String k = null;
                    Hashtable ht = null;
                    while (en.hasMoreElements()) {
                        k = (String) en.nextElement();
                        ht = (Hashtable) htODIParams[i].get(k);
    
                        if (ht != null) {
                            dataValue = ht.keys();
                            String odiKey = null;
							String odiValue = null;
                            while (dataValue.hasMoreElements()) {
                                odiKey = (String) dataValue.nextElement();
                                odiValue = (String) ht.get(odiKey);
                                reportInfo.addODIParameter(k, odiKey, odiValue == null ? "" : odiValue);
                            }
                        }
                    }
                }
                
                if (odiPaths != null) {
                    en = odiPaths[i].keys();
                    String k = null;
                    String v = null;
                    while (en.hasMoreElements()) {
                    k = (String) en.nextElement();
                        v = (String) odiPaths[i].get(k);
                        maker.registODIPath(k, v);
                    }
                } 

                if ((frameworkVersion != null) && (frameworkVersion[i].size() > 0)) {
                    en = frameworkVersion[i].keys();
                    while (en.hasMoreElements()) {
                        String k = (String)en.nextElement();
                        reportInfo.addProperties(k, (String)frameworkVersion[i].get(k));
                    }
                }

                if ((plugInVersions != null) && (plugInVersions[i] != null)) {
                    if (plugInVersions[i].length != 0) {
                        reportInfo.addURL(plugInVersions[i]);
                    }
                }
                
                // A String[] value supplies its first two elements to addFrameworkURL; any other
                // value is cast to String and paired with an empty string.
                if (frameWorkVersions2 != null) {
                    en = frameWorkVersions2[i].keys();
                    while (en.hasMoreElements()) {
                        String k = (String) en.nextElement();
                        Object value = frameWorkVersions2[i].get(k);
                        if (value instanceof String[]) {
                            reportInfo.addFrameworkURL(k, ((String[])value)[0], ((String[])value)[1]);
                        } else {
                            reportInfo.addFrameworkURL(k, (String)value, "");
                        }
                    }
                }
            }
            return maker.getOZD2();
        } else {
            throw new ServletException("item or category is null.");
        }
    }

    /**
     * No server data-module type is set here; the SDM options go to getOZD3 together with the item
     * and category.
     */
    public final InputStream getOZDWithSDM(String item, String category, Hashtable sdmOption, Hashtable htParams, boolean compressed, String dmPwd, String userNo, String serverToServer, HttpServletRequest request) throws Exception {
        OZDMaker maker = new OZDMaker(userNo, serverToServer, resourceManager, this, request);
        maker.setMemoAllowed(compressed);
        maker.setPassword(dmPwd);

        if (htParams != null) {
            Enumeration en = htParams.keys();
            String k = null;
            String v = null;
            while (en.hasMoreElements()) {
                k = (String) en.nextElement();
                v = (String) htParams.get(k);
                maker.addParameter(k, v == null ? "" : v);
            }
        }

        return maker.getOZD3(item, category, sdmOption);
    }

    /**
     * Checks configuration first (GET access allowed, session present when required), then reads,
     * license-checks and authenticates the request before streaming the item.
     */
    private final void handleRepositoryGet(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res, String clientIP) throws IOException {
        final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");

        ResourceManager.getInstance().getRepositoryAdapter();
    	// The adapter is fetched before the static flag is read; a disabled setting answers 400
    	// without reading the request.
    	if (!OZRepositoryAdapterManager.isAllowedAccessByHttpGet()) {
    		String msg = "Accessing repository through HTTP GET is not allowed by configuration. ";
            log.error(msg);
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Accessing repository through HTTP GET is not allowed. ");
    		return;
    	}
    	
    	ResourceManager.getInstance().getRepositoryAdapter();
    	// When the configuration demands an HTTP session, a request without one gets 400.
    	if (OZRepositoryAdapterManager.checkHttpSession() && (null == req.getSession(false))) {
    		String msg = "Access denied due to there's no session information. ";
            log.error(msg);
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Cannot find proper session. ");
            return;
    	}
    	
        OZRepositoryRequestGetItem item = new OZRepositoryRequestGetItem();
        try {
            item.setClientIP(clientIP);

            if (log.isDebugEnabled()) {
                log.debug("Start to fetch; HTTP GET Request");
            }
            // The matching recordEnd is in the finally block, so every started request is closed
            // in the monitor, even on failure.
            MonitorLogManager.getInstance().recordStart(item);

            // 1. HTTP 요청으로부터 읽기
            item.read(req, res);
            if (log.isDebugEnabled()) {
                log.debug("Reading Message is successfully completed");
            }
            
            // Both checks run before any output is written, so a rejected request can still
            // receive an error status.
            requestProcessor.checkSpecialLicense(req, clientIP, item);
            requestProcessor.authenticateRequest(servlet, req, item, false);

            // The fetched item is written through a buffered stream and flushed before the item is
            // marked successful.
            OZDataOutputStream out = new OZDataOutputStream(new BufferedOutputStream(res.getOutputStream()));

            item.fetchMessage(out, servlet, req, res);
            out.flush();

            item.setServiceOK();
        } catch (IOException e) {
            // I/O errors propagate unchanged; other failures are recorded on the item and answered
            // with 500.
            throw e;
        } catch (Exception e) {
            // 오류가 발생했으면, 전송하지 못한 Response 객체 정보를 수집합니다.
            item.setServiceFail(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), StringUtil.stackTraceToString(e));
            log.error("Exception Occured in Message Fetching.", e);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        } finally {
            MonitorLogManager.getInstance().recordEnd(item);

            // 신청된 서비스를 완료하였음을 기록합니다.
            log.info("Finished to handle message. ");
        }
    }
    
    /**
     * Decodes the "data" parameter and sends it back as a file, optionally gunzipped first, with
     * the content type, disposition and name taken from request parameters.
     */
    private void reflectData(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	boolean responseBypass = false;
    	final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server");
    	
    	log.info("Start to reflect user provided data. ");
    	try {
    		// Only compress=true, ignoring case, enables gunzip.
    		boolean isCompressedFile = "true".equalsIgnoreCase(req.getParameter("compress"));
    		if (log.isDebugEnabled()) {
    			log.debug("User provided data is " + (isCompressedFile? "" : "not") + " compressed. ");
    		}
    		
    		String input = req.getParameter("data");
    		// Without a data parameter there is nothing to echo, so the client gets 400.
    		if (null == input) {
    			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Cannot resolve file to reflect. ");
    			return;
    		}
    		
    		// The MIME decoder skips characters outside the Base64 alphabet such as line breaks;
    		// malformed input throws IllegalArgumentException, which reaches doPost's generic
    		// handler.
    		InputStream is = new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(input));
    		if (isCompressedFile) {
    			is = StreamUtils.gunzip(is);
    		}
    		
    		// Defaults apply when the parameters are missing or empty: application/octet-stream
    		// and attachment.
    		String contentType = req.getParameter("OZ-Content-Type");
    		if (StringUtil.isEmpty(contentType)) {
    			contentType = "application/octet-stream";
    		}
    		res.setContentType(contentType);
    		
    		/* Set Content-Disposition */
            String contentDisposition = req.getParameter("OZ-Content-Disposition-Type");
            if (StringUtil.isEmpty(contentDisposition)) {
            	contentDisposition = "attachment";	
            }
    		
    		String filename = URLDecoder.decode(req.getParameter("filename"));
    		if (!StringUtil.isEmpty(filename)) {
    			log.debug("file name is " + filename);
    			
    			// Internet Explorer receives the URL-encoded UTF-8 name, with MSIE 5.5 omitting
    			// the disposition type; other browsers get the RFC 2047 "B" encoded form of the
    			// name.
    			String ua = req.getHeader("user-agent");
                if (ua.indexOf("MSIE 5.5") > -1) {
                    res.setHeader("Content-Disposition", "filename=" + PathUtils.encode(filename, "UTF-8") + ";");
                } else if (ua.indexOf("MSIE") > -1) {
                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + PathUtils.encode(filename, "UTF-8") + ";");
                } else {
                	String utf8FileName = MimeUtility.encodeText(filename, "utf-8","B");
                    res.setHeader("Content-Disposition", contentDisposition + "; filename=" + utf8FileName + ";");
                }
                
    		} else {
    			log.debug("file name is null.");
    		}
    		
            // For an uncompressed body this is the full decoded length, since a
            // ByteArrayInputStream reports all remaining bytes.
            res.setContentLength(is.available());
            // Set before the first byte is written; after that point an error cannot be replaced
            // by an error status, so the catch only logs it.
            responseBypass = true;
    		OutputStream out = new BufferedOutputStream(res.getOutputStream());
    		
    		StreamUtils.copy(is, out);
    		out.flush();
    		log.info("Success to reflect user provided data. ");
    	} catch(IOException e) {
    		String msg = "Failed to reflect file; " + e.getMessage();
    		log.error(msg, e);
    		
    	    if (!responseBypass) {
    	    	res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg);	
    	    }
    	}
    }
    
    /**
     * Takes a snapshot whose timestamp and size mark the current end of the recent-log buffer;
     * nothing happens when mail logging is off.
     */
    private static void initMailLogs() {
    	if (OZLogManager.getInstance().getMailActive()) {
    		try {
    			recentLogs = OZLogManager.getInstance().getRecentLogs(-1, -1, false);
    		} catch (ResourceManagerException me) {
                me.printStackTrace();
            }	
    	}
    }
    
    /**
     * Fetches the log lines written since the marker and mails them on a new thread with a title
     * like "2024-01-31 09:00:00 : OZ Server Start"; the last argument is true only for Start.
     */
    private static void sendLifecycleMail(String statmsg) {
    	if (OZLogManager.getInstance().getMailActive()) {
    		try {    
    			if (recentLogs != null) {
    				DateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    			
	    			long timestamp = recentLogs.timestamp;
	    			int size = recentLogs.size;
	    			
	    			recentLogs = OZLogManager.getInstance().getRecentLogs(timestamp, size, false);
	    			
	    			Thread t = new Thread(new LogMailSender(recentLogs.data, fm.format(new Date(System.currentTimeMillis())) + " : OZ Server " + statmsg, "", statmsg.equalsIgnoreCase("Start") ? true : false));
	    	        t.start();
	    	        
	    	        // The marker is cleared so each initMailLogs snapshot is mailed at most once.
	    	        recentLogs = null;
    			}
    		} catch (Exception e) {
    			  e.printStackTrace();
    		}
    	}
    }

    /**
     * Output length is four symbols per started group of three bytes, e.g. 5 bytes give 8 symbols:
     * 4 for the first group, 3 for the last two bytes and one '=' of padding.
     */
    public static String base64Encode(byte[] data) {
        if (data == null || data.length == 0) throw new IllegalArgumentException("Can not encode NULL or empty byte array.");

        byte[] out = new byte[((data.length + 2) / 3) * 4];

        int i = 0;
        int index = 0;
        // Handles full three-byte groups; the masks discard the sign bits that Java adds when a
        // negative byte is shifted.
        for (; i < data.length - 2; i += 3) {
            out[index++] = BASE64_ALPHABET[(data[i] >>> 2) & 0x3F];
            out[index++] = BASE64_ALPHABET[((data[i] << 4) & 0x3F) | ((data[i + 1] >>> 4) & 0x0F)];
            out[index++] = BASE64_ALPHABET[((data[i + 1] << 2) & 0x3F) | ((data[i + 2] >>> 6) & 0x03)];
            out[index++] = BASE64_ALPHABET[data[i + 2] & 0x3F];
        }

        // 남은 1~2 바이트 처리
        if (i < data.length) {
            // One leftover byte yields two symbols and two leftover bytes yield three; the padding
            // loop fills the rest of the output with '='.
            out[index++] = BASE64_ALPHABET[(data[i] >>> 2) & 0x3F];
            if (i < data.length - 1) {
                out[index++] = BASE64_ALPHABET[((data[i] << 4) & 0x3F) | ((data[i + 1] >>> 4) & 0x0F)];
                out[index++] = BASE64_ALPHABET[(data[i + 1] << 2) & 0x3F];
            } else {
                out[index++] = BASE64_ALPHABET[(data[i] << 4) & 0x3F];
            }
        }

        for (; index < out.length; index++) {
            out[index] = (byte) '=';
        }

        return new String(out);
    }

    /**
     * ServerBind 라이센스가 있는지 확인한다.
     *
     * @throws ServletException 라이센스가 없는 경우
     */
    public void useServerBind() throws ServletException {
        // Throws unless the license enables server binding; both export paths call this before
        // doing any work.
        if (!LicenseChecker.useServerBind) {
            throw new ServletException("License Fail : Not supported ‘USE-SERVERBIND’ License.");
        }
    }

    /**
     * Guest users must present a session holding at least one configured key, or come from an
     * allowed IP address; other users skip this check. Any request with a session then copies its
     * timeout into env.
     */
    public static void guestSessionCheck(HttpServletRequest req, Environment env, String[] systemSessionKeys, OZLog log) throws OZCPException {
        // 1. 간편 로그인 사용자의 경우라면
        if ((req != null) && ("guest".equals(env.getUser()))) {
            // No configured keys means guests are accepted without a session check.
            int count = systemSessionKeys.length;
            // 설정하지 않았다면, 그냥 건너 뜀
            if (count != 0) {
                HttpSession session = req.getSession(false);
                if (session != null) {
                    // 세션 설정을 검사함.
                    for (int i = 0; i < count && session.getAttribute(systemSessionKeys[i]) == null; i++) {
                        // 세션값이 모두 널이면 사용자의 IP가 신뢰하는 아이피인지 확인한다.
                        if (i == count - 1) {
                            if (!ResourceManager.getInstance().getSecurityPolicyManagerEx().isIpAllowed(req.getRemoteAddr())) {
                                String temp = "Guest users will need the http session.";
                                log.error(temp + " Request ip is [" + req.getRemoteAddr() + "]");
                                throw new OZCPException(10101015, temp);
                            }
                            log.info("HTTP Session value does not exist. But [" + req.getRemoteAddr() + "] IP was allowed.");
                        }
                    }
                } else {
                    // Without a session the request passes only from an allowed IP.
                    if (!ResourceManager.getInstance().getSecurityPolicyManagerEx().isIpAllowed(req.getRemoteAddr())) {
                        String temp = "Guest users will need the http session.";
                        log.error(temp + " Request ip is [" + req.getRemoteAddr() + "]");
                        throw new OZCPException(10101015, temp);
                    }
                    log.info("HTTP Session value does not exist. But [" + req.getRemoteAddr() + "] IP was allowed.");
                }
                log.debug("Check the guest user's session was successful.");
            }
        }

        if (req != null) {
            final HttpSession session = req.getSession(false);
            if (session != null) {
                try {
                	// The session's timeout in seconds is passed on; a failure only logs a
                	// warning.
                	env.setServerSessionTimeOut(session.getMaxInactiveInterval());
                } catch (Exception e) {
                    log.warn("Session timeout setting error.");
                }
            }
        }
    }

    /**
     * needZip이 true면 byte[]를 gzip 압축합니다.
     */
    private byte[] compressIfNeeded(byte[] data, boolean needZip, OZLog log) throws IOException {
        // Returns the input unchanged when compression is off or the data is null; otherwise the
        // bytes are replaced by a complete gzip stream.
        if (needZip && (data != null)) {
            log.debug("GZIP data compression.");
            ByteArrayOutputStream bytresult = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytresult);
            gzip.write(data);
            gzip.close();
            data = bytresult.toByteArray();
            bytresult.close();
        }
        return data;
    }
    
    /**
     * 세션에 저장된 image 를 ie_image_url 요청에 응답한다.
     *
     * @return ie_image_url 요청이면 true
     */
    public boolean doImageSessionProcess(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The value must be the exact session key used when the export stored the image.
        String url = req.getParameter("ie_image_url");
        if ((url == null) || ("".equals(url))){
            return false;
        }
        
        // getSession() creates a session when none exists, in which case no image is found.
        Object data = req.getSession().getAttribute(url);
        
        // A missing image leaves the response empty; the request is still reported as handled.
        if (data != null) {
            res.setContentType("image/jpg");
            byte[] ib = (byte[]) data;
            
            OutputStream out = res.getOutputStream();
            out.write(ib);
            out.close();
        }
        
    	return true;
    }
}
