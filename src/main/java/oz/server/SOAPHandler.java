/*
 * Runs one web-service request on the servlet. It checks that the endpoint is enabled and, when
 * session keys are configured, that the HTTP session holds at least one of them, then logs in to
 * the repository with fixed guest credentials. The request XML comes from the body, or from the
 * request parameters when "ozds.enable" is set, and is parsed with external entities read as empty
 * input. The SOAP header's OZATTRIBUTE entries go to the servlet's preProcess, and the envelope
 * goes to a service chosen by URL path and first body element, which writes the response. Failures
 * are reported through sendErrorResponse, and monitoring records the start and end of each created
 * service.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.apache.soap.Header;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.log.OZLogManager;
import oz.framework.log.LogMailSender;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.ws.OZAttribute;
import oz.framework.ws.OZWebServiceException;
import oz.framework.ws.WebServiceFactory;
import oz.framework.ws.WebServiceUtil;
import oz.framework.ws.wrapper.OZWS_Abstract;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class SOAPHandler
{
  private static final OZLog log = OZLogManager.getLogger(
      OZSERVERFRAMEWORKVER.LOG_VERSION + ".SOAPHandler");

  public SOAPHandler()
  {
  }

  public void handleRequest(DataOutputStream output, HttpServletRequest request, OZServlet httpServlet,
                            String clientIP, String[] urlCollection)
      throws ServletException
  {
    // Any non-empty "ozds.enable" value marks a data-service request, whose message is built from
    // parameters instead of the body.
    boolean isDataService = false;

    String str1 = null;

    String msgType = "SOAP";
    String dataServiceValue = request.getParameter("ozds.enable");
    if (!StringUtil.isEmpty(dataServiceValue))
    {
      msgType = "OZ Dataservice";
      isDataService = true;
    }

    log.info("Start " +
             msgType +
             " Handing Message.");

    OZWS_Abstract wsAbstract = null;
    try
    {
      log.debug("Request " +
                msgType +
                " Message starts fetching for Response");
      // urlCollection needs at least four entries: index 0 is checked here, index 2 selects the
      // service and index 3 is compared with "REPORT".
      if (urlCollection[0].equals("false"))
      {
        str1 = "Not supported WebService.";
        log.error(str1);
        sendErrorResponse(wsAbstract, request, output,
                          22001020, str1);
        return;
      }

      String wsSessionKeys[] = (ResourceManager.getInstance()).
          getSecurityPolicyManagerEx().webServiceSessionKeys;
      // An empty key list skips the session check entirely.
      if (wsSessionKeys.length != 0)
      {
        HttpSession session = request.getSession(false);
        if (session == null)
        {
          str1 = "session is null.";
          log.error(str1);
          // Thrown inside the outer try, so the Throwable handler below reports it through
          // sendErrorResponse with code 22001000.
          throw new ServletException(str1);
        }

        // 하나의 세션 키라도 값이 있으면 통과한다.
        for (int sessionIndex = 0; sessionIndex < wsSessionKeys.length &&
             session.getAttribute(wsSessionKeys[sessionIndex]) == null; sessionIndex++)
        {
          // The loop ends as soon as a key has an attribute, so reaching the last index with a
          // null attribute means none matched; with keys {"a","b"} and neither set, index 1 equals
          // length-1 and the request fails.
          if (sessionIndex == wsSessionKeys.length - 1)
          {
            str1 = "Session key [" +
                wsSessionKeys[sessionIndex] +
                "] is null.";
            log.error(str1);
            throw new ServletException(str1);
          }
        }

        log.debug("session check is successed.");
      }
      else
      {
        log.debug("Session does not check.");
      }

      // Login uses these fixed guest credentials, not anything supplied by the request.
      Environment env = new Environment();
      env.setViewerType(65280);
      env.setUser("guest");
      env.setPasswd("guest");
      env.setCPYourVersion(20140527);
      env.setSessionID( -1905); //dummy
      OZRepositoryAdapterManager adapterManager = OZRepositoryAdapterFactory.
          getInstance();
      OZLoginInfoImpl loginInfo = new OZLoginInfoImpl(env);
      Object sessionID;
      try
      {
        // The returned session object is later given a state and passed to the service.
        sessionID = adapterManager.getOZRepository().checkRepositoryLogin(env.
            getUser(), env.getPasswd(), loginInfo, request, httpServlet);
      }
      catch (OZRepositoryException ex2)
      {
        if (wsAbstract != null)
        {
          wsAbstract.setErrorMsg(ex2.getMessage());
        }
        // Converted so that the repository's error code reaches the outer Throwable handler.
        throw new OZCPException(ex2.getErrorCode(), ex2.getMessage());
      }

      String requestMsg = null;
      if (isDataService)
      {
        // Parameters are only logged at debug level, except "submit".
        Enumeration enumer = request.getParameterNames();
        String paramKey = "";
        while (enumer.hasMoreElements())
        {
          paramKey = (String) enumer.nextElement();
          if (!paramKey.equalsIgnoreCase("submit"))
          {
            log.debug( paramKey +
                       "=" + request.getParameter(paramKey));
          }
        }

      // The service path is forced to "/ODIService" so the factory picks that service for the
      // built message.
      requestMsg = WebServiceUtil.buildDataModuleRequest(request, sessionID);
      urlCollection[2] = "/ODIService";
    }
    // Wraps the servlet output; the service writes its response into it in fetchMessage.
    OZDataOutputStream outStream = new OZDataOutputStream(output);


    OZAttribute attributes[] = null;
    // A request without a body is refused, unless its message was built from the data-service
    // parameters.
    if (requestMsg == null && request.getContentLength() <= 0)
    {
      str1 = "This request is not WebService.";
      log.error(str1);
      sendErrorResponse(wsAbstract, request, output,
                        22001000, str1);
      return;
    }

    Document document = null;
    try
    {

      BufferedReader reader = null;
      if (requestMsg != null)
      {
        reader = new BufferedReader(new StringReader(requestMsg));
      }
      else
      {
        reader = request.getReader();
      }

      DocumentBuilder handler = XMLParserUtils.getXMLDocBuilder();
      // 외부 엔티티는 해석하지 않는다.
      handler.setEntityResolver(new EntityResolver()
      {
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      });

      // Any parse failure, including an empty or malformed body, is answered with code 22001010.
      document = handler.parse(new InputSource(reader));
    }
    catch (Exception ex4)
    {
      log.error(ex4.getMessage());

      sendErrorResponse(wsAbstract, request, output,
                        22001010, ex4.getMessage());
      return;
    }

    if (document == null)
    {
      sendErrorResponse(wsAbstract, request, output,
                        22001010, "WebService Parser Error.");
      return;
    }

    Envelope oEnvelope = Envelope.unmarshall(document.getDocumentElement());

    try
    {
      // Only OZWebServiceException gets code 22001030; the plain Exception thrown for a nameless
      // attribute falls to the outer handler with 22001000.
      attributes = parseHeaderAttributes(oEnvelope.getHeader());
      httpServlet.preProcess(request, attributes);
    }
    catch (OZWebServiceException ex5)
    { // 헤더 메세지 처리 에러.
      log.error(ex5.getMessage());
      sendErrorResponse(wsAbstract, request, output,
                        22001030, ex5.getMessage());
      return;
    }

    // The first body element's name selects both the service implementation and its operation.
    String endPointMsg = getBodyElementName(oEnvelope);
    if (endPointMsg == null)
    {
      str1 = "Webservice soap body message is null.";
      log.error(str1);
      sendErrorResponse(wsAbstract, request, output,
                        22001030, str1);
      return;
    }
    wsAbstract = WebServiceFactory.createService(urlCollection[2], endPointMsg);
    wsAbstract.setClientIP(clientIP);
    wsAbstract.setHttpServlet(httpServlet);
    wsAbstract.setHttpRequest(request);
    if (isDataService)
    {
      // Data-service requests always run this operation, whatever the body element is named.
      wsAbstract._operationName = "requestDataService";
    }
    // Paired with recordEnd in the finally block, which runs only once a service object exists.
    MonitorLogManager.getInstance().recordStart(wsAbstract);

    boolean ok = (wsAbstract.getOperationType(endPointMsg) ==
                  1401) ||
        (wsAbstract.getOperationType(endPointMsg) ==
         1402);

    // Operations of type 1401 or 1402 are refused when urlCollection[3] is "REPORT".
    if (ok && (urlCollection[3]).equals("REPORT"))
    {
      str1 = "Webservice DataAction license fail.";
      log.error(str1);
      sendErrorResponse(wsAbstract, request, output,
                        22001020, str1);
      return;
    }

    wsAbstract.read(oEnvelope);

    SecurityPolicy.requireInstance();

    // The session state is 1 for a bare stand-alone server and 0 otherwise, set before the service
    // runs.
    if (OZServer.isBareStandAlone)
    {
      adapterManager.getOZRepository().updateSesssionState(sessionID, 1);
    }
    else
    {
      adapterManager.getOZRepository().updateSesssionState(sessionID, 0);
    }

    wsAbstract.setSessionID(sessionID);

    // The service writes its own response to outStream; nothing more is written here on success.
    wsAbstract.fetchMessage(outStream, httpServlet, request);
    }
    catch (Throwable ex)
    {
      // If sendErrorResponse itself throws ServletException, it propagates to the caller after the
      // finally block runs.
      sendErrorResponse(wsAbstract, request, output,
                        22001000, ex.getMessage());
      log.error(ex.getMessage());
    }
    finally
    {
      if (wsAbstract != null)
      {
        MonitorLogManager.getInstance().recordEnd(wsAbstract);
      }
      log.info( "End " +
                msgType + " Handing Message.");
    }
  } // end of handleRequest

  /**
   * 헤더 메세지 정보를 객체화 하는 함수.
   * @param header Header
   * @return OZAttribute[]
   * @throws Exception
   */
  private OZAttribute[] parseHeaderAttributes(Header header) throws
      Exception
  {

    // A missing header, no entries or no OZATTRIBUTE child all give an empty array rather than
    // null.
    if (header == null)
    {
      return new OZAttribute[0];
    }

    java.util.Vector headerEntries = header.getHeaderEntries();
    if (headerEntries.size() <= 0)
    {
      return new OZAttribute[0];
    }

    Element proHeader = null;

    // Only the first header entry is used; the loop breaks after one pass.
    for (int index = 0; index < headerEntries.size(); index++)
    {
      proHeader = (Element) headerEntries.elementAt(index);
      break;
    }

    Node proHeaderChild = findChildElement(proHeader, "OZATTRIBUTE");
    if (proHeaderChild == null)
    {
      return new OZAttribute[0];
    }
    else
    {
      NodeList children = proHeaderChild.getChildNodes();
      // The first pass counts element children so the array is sized exactly, skipping text nodes.
      int nSize = children.getLength();
      int nCount = 0;
      for (int index = 0; index < nSize; index++)
      {
        if (children.item(index) instanceof Element)
        {
          nCount++;
        }
      }

      OZAttribute[] attrs = new OZAttribute[nCount];
      int attrIndex = 0;
      // Only element children become attributes; whitespace text between entries is skipped.
      for (int index = 0; index < nSize; index++)
      {
        if (!(children.item(index) instanceof Element))
        {
          continue;
        }
        attrs[attrIndex] = new OZAttribute();
        Element child = (Element) children.item(index);

        Node tmp = findChildElement(child, "NAME");
        CharacterData nameTxt = null;
        if (tmp != null)
        {
          // The name is the first child of NAME, cast to Text; an empty NAME or no NAME makes the
          // whole header fail.
          nameTxt = tmp.getChildNodes() != null ?
              (Text) tmp.getChildNodes().item(0) : null;
        }

        if (nameTxt == null)
        {
          throw new Exception("Header : oz attribute name is null.");
        }

        attrs[attrIndex].setName(nameTxt.getData());

        tmp = findChildElement(child, "VALUE");
        CharacterData valueTxt = null;
        if (tmp != null)
        {
          valueTxt = tmp.getChildNodes() != null ?
              (Text) tmp.getChildNodes().item(0) : null;
        }

        // A missing or empty VALUE becomes "", so
        // <A><NAME>x</NAME></A><B><NAME>y</NAME><VALUE>1</VALUE></B> yields x="" and y="1".
        attrs[attrIndex++].setValue(valueTxt != null ? valueTxt.getData() : "");
      }

      return attrs;
    }
  }

  /**
   * SOAP 요청 메세지를 파싱하기 위한 함수.
   * @param rootElement Element
   * @param elemName String
   * @return Element
   */
  private Element findChildElement(Element rootElement, String elemName)
  {
    // Searches direct children only and returns the first match; the comparison uses the full node
    // name, prefix included.
    NodeList nodeList = rootElement.getChildNodes();
    for (int index = 0; index < nodeList.getLength(); index++)
    {
      if (nodeList.item(index) instanceof Element)
      {
        Element targetElem = (Element) nodeList.item(index);
        if (elemName.equals(targetElem.getNodeName()))
        {
          return targetElem;
        }
      }
    }

    return null;
  }

  /**
   * SOAP 요청 메세지의 body 부분에 대한 엘리먼트 명을 찾는 함수.
   * @param envelope Envelope
   * @return String
   */
  private String getBodyElementName(Envelope envelope)
  {
    String tmpNodeName = null;
    if (envelope == null)
    {
      return null;
    }

    // The name of the first body entry is returned, or null when the body has no entries.
    Body body = envelope.getBody();
    Vector bodyEntries = body.getBodyEntries();

    for (int index = 0; index < bodyEntries.size(); index++)
    {
      Element bodyEntry = (Element) bodyEntries.elementAt(index);
      tmpNodeName = bodyEntry.getNodeName();
      break;
    }

    return tmpNodeName;
  }

  /**
   * 에러 발생시 응답처리 함수.
   * @param wsAbstract OZWS_Abstract
   * @param req HttpServletRequest
   * @param output DataOutputStream
   * @param errorNumber int
   * @param errorDesc String
   * @throws ServletException
   */
  private void sendErrorResponse(OZWS_Abstract wsAbstract,
                                 HttpServletRequest req, DataOutputStream output, int errorNumber,
                                 String errorDesc)
      throws ServletException
  {
    // Unlike handleRequest, this requires "ozds.enable" to equal "true" and a format to be given;
    // such requests get a ServletException and nothing is written.
    if (req != null)
    {
      String paramDataService = req.getParameter("ozds.enable");
      String paramFormat = req.getParameter("ozds.format");
      if (!StringUtil.isEmpty(paramDataService) &&
          paramDataService.equalsIgnoreCase("true") && !StringUtil.isEmpty(paramFormat))
      {
        throw new ServletException(errorDesc);
      }
    }

    try
    {
      // The error is written as an XML-typed exception message and flushed immediately.
      OZDataOutputStream outStream = new OZDataOutputStream(output);
      OZCPExceptionMessage excpMessage = new OZCPExceptionMessage(errorNumber,
          errorDesc);
      excpMessage.setServiceType("XML");
      excpMessage.write(outStream);
      outStream.flush();
      // With a service, status 9002 and the message are recorded for monitoring; without one, a
      // mail alert is sent on a new thread if mail logging is active.
      if (wsAbstract != null)
      {
        wsAbstract.setServiceStatus(9002);
        wsAbstract.setErrorMsg(errorDesc);
      }
      else
      {
        if (OZLogManager.getInstance().getMailActive())
        {
          Thread logMailThread = new Thread(new LogMailSender(null,
              "OZ WebService Error", errorDesc, false));
          logMailThread.start();
        }
      }
    }
    catch (Exception ex)
    {
    }
  }
}
