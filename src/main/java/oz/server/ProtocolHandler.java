/*
 * Reads a protocol version from the start of a client connection and routes the request to a
 * matching handler. The version is either a raw four-byte big-endian int or an ASCII "0000" marker
 * followed by hex text. Versions owned by a registered external module go to that module; 20000
 * returns a server-info page; 10001, 10003 and 10002 go to the plain, USL and USL 2.5 handlers.
 * Each of those handlers reads a request class name, builds the request through
 * OZFrameworkFactory, reads its body, runs the license and authentication checks and then lets the
 * request write its own response. Most failures are answered with a frame made of a version int, a
 * class name string and an OZCPExceptionMessage, and are logged, bracketed by MonitorLogManager
 * recordStart/recordEnd calls, and mailed on a background thread when mail logging is on.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oz.Helper;
import oz.external.IExternal;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkFactory;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.framework.log.LogMailSender;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.monitor.DefaultMonitorRecord;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.ws.WebServiceManager;
import oz.system2.LicenseChecker;
import oz.usl.OZUSLServer;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The only instance field is the injected ResourceManager, and every per-request value lives in
 * parameters and locals, so handler methods share no mutable state through this object.
 */
public class ProtocolHandler {
    /**
     * Logger for the whole dispatcher; every handler and error path writes here before any mail or
     * monitor record is produced.
     */
    private static final OZLog LOG = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".MessageHandler");

    /**
     * Used only by the two USL handlers, to ask whether USL is on and which USL version is
     * configured; every other lookup goes through ResourceManager.getInstance().
     */
    private ResourceManager resourceManager;
    /**
     * Printed in the server-info page written by writeServerInfo for security levels 1 and 2.
     */
    public static final String VERSION = OZSERVERFRAMEWORKVER.getVersion();

    public ProtocolHandler(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Handles one request from start to finish. When incoming is non-null an external module gets
     * the socket; otherwise it gets the servlet objects. isUSLRequest, isHttpRequest and
     * _cacheItemIDs reach only the 10001 handler, and session and response reach only the USL and
     * external paths. Apart from the license failure just below, every exception is caught inside
     * and is logged and mailed rather than rethrown.
     */
    public void processRequest(
            DataInputStream is,
            DataOutputStream os,
            Socket incoming,
            HttpServlet servlet,
            HttpSession session,
            HttpServletRequest request,
            HttpServletResponse response,
            String clientIP,
            boolean isUSLRequest,
            boolean isHttpRequest,
            Vector[] _cacheItemIDs)
    {
        LOG.info("Start Message Handing");
        // This check sits outside the try, so an invalid license propagates to the caller as a
        // RuntimeException and the "End Message Handing" log line in the finally block is not
        // written.
        if (LicenseChecker.licenseValid == false)
            throw new RuntimeException("Invalid OZ License");

        try {
            // Stays -1 only until the version bytes are read; any value with no external module
            // and no matching branch ends in the invalid-version reply.
            int version = -1;
            try {
            	
                // When the server is not bare standalone and the web-service flag is off, the
                // client gets an error frame and nothing is read from the input stream.
                if (OZServer.isBareStandAlone == false) {
                    ResourceManager.getInstance().getWebServiceManager();
                    if (WebServiceManager.isOzServerEnabled() == false) {
                        OZDataOutputStream odos = new OZDataOutputStream(os);
                        // Same framing as every error reply in this class: a 10001 version int,
                        // the exception message class name as a string, and then the serialized
                        // OZCPExceptionMessage.
                        odos.writeInt(10001);
                        odos.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                        final String errorMsg = "OZ Service does not support.";
                        LOG.error(errorMsg);
                        OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(10903000, errorMsg);
                        exceptionMessage.write(odos);
                        odos.flush();
                        sendErrorMail(errorMsg, errorMsg);
                        return;
                    }
                }

                /* 프로토콜 버전 구한다. */
                DataInputStream is2 = is;

                // A -1 on the very first read means the peer closed without sending anything,
                // which is treated as a health probe and ends the request silently.
                int one = is2.read();
                if (one < 0) // 모니터링 도구 또는 L4 장비의 접속
                {
                    LOG.debug("Request from monitoring tool or L4 machine.");
                    return;
                }

                int two = is2.read();
                int three = is2.read();
                int four = is2.read();
                // Big-endian assembly of the four bytes. For example, bytes 0x00 0x00 0x27 0x11
                // give 0x2711 = 10001. If the stream ends after the first byte, later reads return
                // -1; with one = 0 that gives -65536 - 256 - 1 = -65793, which falls through to
                // the invalid-version reply.
                version = (one << 24) + (two << 16) + (three << 8) + (four << 0);

                // Compares against the ASCII character '0' (48), not byte 0. When this
                // four-character marker matches, four more bytes are consumed to pick the real
                // version.
                if (one == '0' && two == '0' && three == '0' && four == '0') {
                    //OZ Header parsing
                    int sOne = is2.read();
                    int sTwo = is2.read();
                    int sThree = is2.read();
                    int sFour = is2.read();
                    // The ASCII suffix chooses the version: "2711" gives 10001, "2712" gives 10003
                    // and "2713" gives 10002. Any other suffix leaves version at 0x30303030 =
                    // 808464432 from the "0000" bytes, with the suffix already consumed.
                    if (sOne == '2' && sTwo == '7' && sThree == '1' && sFour == '1') {// '0000','2711' 헤더
                        version = 10001;
                        // The rest of the input is read in full and decoded from hex text, and is
                        // is replaced by a stream over the decoded bytes. The buffered reader
                        // built further down therefore sees only the decoded payload, while is2
                        // still refers to the exhausted original.
                        byte[] hexData = StreamUtils.hexToBytes(StreamUtils.readAllBytes(is2));
                        is = new DataInputStream(new ByteArrayInputStream(hexData));
                    } else if (sOne == '2' && sTwo == '7' && sThree == '1' && sFour == '2') {// '0000','2712' 헤더
                        version = 10003;
                        byte[] hexData = StreamUtils.hexToBytes(StreamUtils.readAllBytes(is2));
                        is = new DataInputStream(new ByteArrayInputStream(hexData));
                    } else if (sOne == '2' && sTwo == '7' && sThree == '1' && sFour == '3') {// '0000','2713' 헤더
                        version = 10002;
                        byte[] hexData = StreamUtils.hexToBytes(StreamUtils.readAllBytes(is2));
                        is = new DataInputStream(new ByteArrayInputStream(hexData));
                    }
                }
                // External modules are checked before anything else, so a module registered for a
                // version takes priority over the built-in handlers, the server-info reply and the
                // client address check below.
                boolean isHandled = ResourceManager.getInstance().getExternalModuleManager().hasModule(version);

                if (isHandled) {
                    handleExternalMessage(version, clientIP, incoming, servlet, session, request, response);

                } else {
                    // Buffered wrappers for the built-in handlers. os2 holds writes in its buffer
                    // until something flushes it, which each reply path does through odos.flush()
                    // or PrintWriter.flush().
                    DataInputStream is3 = new DataInputStream(new BufferedInputStream(is));
                    DataOutputStream os2 = new DataOutputStream(new BufferedOutputStream(os));
                    /* 버전에 따라각각의 MessageHandler 호출 */

                    if (version == 20000) {
                        // Server info is served before the address check, so any client can
                        // request version 20000.
                        LOG.info("Request Server Info");
                        writeServerInfo(os2);
                        return;
                    }

                    // This RuntimeException is caught by the Throwable catch at the end of this
                    // method, which logs and mails it; the client receives no error frame.
                    if (!LicenseChecker.isAllowedAddress(clientIP)) {
                        throw new RuntimeException("local IP list does not have " + clientIP);
                    }

                    // isUSLRequest, isHttpRequest and _cacheItemIDs are forwarded only on this
                    // branch.
                    if (version == 10001) {
                        handleStandardRequest(version, is3, os2, clientIP, servlet, session, request, isUSLRequest,
                                isHttpRequest, _cacheItemIDs);

                    } else if (version == 10003) {
                        handleUslRequest(version, is3, os2, clientIP, servlet, session, request, response);

                    } else if (version == 0) {
                        // 버전 0 은 처리하지 않는다.

                    } else if (version == 10002) {
                        handleUslV25Request(version, is3, os2, clientIP, servlet, session, request);

                    } else {
                        // Reached for any version without a handler, for example 808464432 from an
                        // unmatched "0000" header or -65793 from a truncated stream. Version 0
                        // never gets here because the branch above skips it.
                        try {
                            LOG.error("Invalid protocol version is received . Send ExceptionMessage");
                            OZDataInputStream odis = new OZDataInputStream(is3);
                            OZDataOutputStream odos = new OZDataOutputStream(os2);

                            // The reply always claims version 10001 so the client can parse the
                            // error frame, whatever version it sent.
                            int version50 = 10001;
                            odos.writeInt(version50);
                            odos.writeString("oz.framework.cp.OZCPExceptionMessage");

                            String errorMsg = "Request Message was not mathed with Framework protocol expected [10001] reached ["
                                    + version + "]";
                            OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(errorMsg);
                            exceptionMessage.write(odos);
                            odos.flush();

                            LOG.info("OZExceptionMessage sending complete : " + errorMsg);

                            // Whatever is left of the request after the version bytes is read from
                            // the buffered input and copied into the log and the error mail.
                            String buffer = "Request InputStream :" +
                                    new String(OZStreamUtil.getBytes(odis)) +
                                    ":";
                            LOG.info(buffer);
                            sendErrorMail("Invalid protocol version is received : " + errorMsg, buffer);

                        } catch (IOException e) {
                            LOG.error("Error occured during sending a exception message via network", e);
                        }
                    }
                }

            } catch (IOException ex) {
                // Catches I/O failures from the version reads and the hex decoding; the client
                // gets no reply.
                String errString = "I/O Error. Fail to read message via network.";
                LOG.error(errString, ex);
                sendErrorMail(errString, StringUtil.stackTraceToString(ex));

            } catch (Throwable t) {
                // Catches everything else, including the address-check RuntimeException and errors
                // thrown by external modules.
                String errMessage = "Runtime error " + t.getMessage();
                LOG.error(errMessage, t);
                sendErrorMail(errMessage, StringUtil.stackTraceToString(t));

            }
        } finally {
            // Runs on every exit from the try, including the early returns for disabled service,
            // empty connections and server info.
            LOG.info("End Message Handing");
        }
    }

    /**
     * Handles a plain framework request (version 10001).
     */

    public final void handleStandardRequest(
            int version,
            DataInputStream is,
            DataOutputStream os,
            String clientIP,
            HttpServlet servlet,
            HttpSession session,
            HttpServletRequest request,
            boolean isUSLRequest,
            boolean isHttpRequest,
            Vector[] _cacheItemIDs) {

        // Only the stream setup and the class-name read sit outside the inner try, so only they
        // can reach the IOException catch at the end of this method. Failures after that point are
        // handled inside.
        try {
            OZDataInputStream odis = new OZDataInputStream(is);
            OZDataOutputStream odos = new OZDataOutputStream(os);

            // Wire order for version 10001: a class name string first, then the body that the
            // request object reads in readMe.
            String className = odis.readString();
            LOG.debug("[version:" + version + "][className:" + className + "]");

            // 받은 메시지를 확인
            OZCPRequestAbstract oZCPRequest = null;
            // Records whether the 10001 version int has already gone out, so the error path below
            // writes it only once.
            boolean hasWritte_version = false;
            try {
                // The factory maps the class name to a request object. If this throws, oZCPRequest
                // stays null, so no monitor start is recorded and the finally block skips
                // recordEnd.
                oZCPRequest = OZFrameworkFactory.getClass(className);
                oZCPRequest.setClientIP(clientIP);
                oZCPRequest.setHttpServlet(servlet);
                oZCPRequest.setHttpRequest(request);
                // Paired with recordEnd in the finally block below, which runs once a request
                // object exists.
                MonitorLogManager.getInstance().recordStart(oZCPRequest);

                LOG.debug("Request Message starts fetching for Response");
                oZCPRequest.setIsUSLRequest(isUSLRequest);

                // Request Message를 Reading하고,
                oZCPRequest.readMe(odis);
                // The cache item IDs are attached after readMe has consumed the body.
                oZCPRequest.setCacheItemIDs(_cacheItemIDs);


                // The license check runs before authentication, and both run before any byte is
                // written. A failure in either one therefore takes the error path with
                // hasWritte_version still false.
                checkSpecialLicense(request, clientIP, oZCPRequest);

                // 연결된 session을 확인한다.
                authenticateRequest(servlet, request, oZCPRequest, isHttpRequest);

                // 메시지 처리에 대한 버전 정보 전송
                odos.writeInt(10001);
                // From here on, an error reply must not repeat the version int; it continues the
                // response with the exception message class name.
                hasWritte_version = true;

                // Fetch를 실행시킨다.
                try {
                    // The request writes its own response body after the version int.
                    oZCPRequest.fetchMessage(odos, servlet, request);
                } catch (java.lang.OutOfMemoryError e) {
                    // OutOfMemoryError is caught before Error because it is a subclass and would
                    // otherwise be swallowed by the broader catch. It is converted with code
                    // 18000000, and the class name stands in when the error has no message.
                    LOG.error("Out of memory error occured");
                    String errorMsg = e.getMessage();
                    if (errorMsg == null) errorMsg = e.getClass().toString();
                    throw new OZCPException(18000000, errorMsg);
                } catch (java.lang.Error e) {
                    // Any other Error is converted to code 18000000 and carries the full stack
                    // trace text as its message, so the trace travels to the client in the error
                    // frame.
                    LOG.error("Runtime error ocurred");
                    String errorMsg = null;
                    StringWriter sw = null;
                    try {
                        sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        errorMsg = sw.getBuffer().toString();
                    } finally {
                        try {
                            if (sw != null) sw.close();
                        } catch (Exception e1) {;
                        }
                    }
                    throw new OZCPException(18000000, errorMsg);
                } catch (java.lang.RuntimeException e) {
                    // RuntimeExceptions from fetchMessage are converted the same way. Converting
                    // all three kinds into OZCPException sends them to the catch that writes an
                    // error frame.
                    LOG.error("Runtime error ocurred :" + e.getMessage(), e);
                    String errorMsg = null;
                    StringWriter sw = null;
                    try {
                        sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        errorMsg = sw.getBuffer().toString();
                    } finally {
                        try {
                            if (sw != null) sw.close();
                        } catch (Exception e1) {;
                        }
                    }
                    throw new OZCPException(18000000, errorMsg);
                }

                // Reached only when fetchMessage returns normally.
                oZCPRequest.setServiceOK();
            } catch (OZCPException ex) {
                try {
                    // Keeps the frame well formed: if authentication or an earlier step failed
                    // before the version int, it is written now; otherwise the error continues the
                    // response that has already started.
                    if (!hasWritte_version) {
                        odos.writeInt(10001);
                    }

                    LOG.error("Exception Occured in Message Fetching. Send ExceptionMessage", ex);
                    odos.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                    OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(ex.getErrorCode(),
                            ex.getMessage());
                    exceptionMessage.write(odos);
                    odos.flush();

                    LOG.info("OZExceptionMessage sending complete");
                    // The failure is recorded on the request object when one exists. Mail is sent
                    // directly only when the request could not be created.
                    if (oZCPRequest != null) {
                        oZCPRequest.setServiceFail(ex.getErrorCode(), ex.getMessage(), StringUtil
                                .stackTraceToString(ex));
                    } else {
                        sendErrorMail(ex.getMessage(), StringUtil.stackTraceToString(ex));
                    }
                } catch (Exception e) {
                    // Reached when writing the error frame itself fails, for example because the
                    // connection closed. The failure is then only mailed and recorded.
                    LOG.error("Exception Occured in Message Fetching[2]. ", e);
                    sendErrorMail("Exception Occured in Message Fetching[2]=" + e.getMessage(), StringUtil
                            .stackTraceToString(e));
                    if (oZCPRequest != null) {
                        oZCPRequest.setServiceFail(ex.getErrorCode(), e.getMessage(), StringUtil
                                .stackTraceToString(e));
                    }
                }
            } catch (Throwable t) {
                // Catches anything not converted to OZCPException, such as I/O failures inside
                // readMe. It records the failure but writes nothing to the client.
                LOG.error(t.getMessage(), t);
                if (oZCPRequest != null) {
                    OZCPException oe = new OZCPException(18000000, t.getMessage());
                    oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil.stackTraceToString(t));
                }

            } finally {
                // Runs on every exit once the request object exists, so each recordStart above
                // gets exactly one recordEnd.
                if (oZCPRequest != null) {
                    MonitorLogManager.getInstance().recordEnd(oZCPRequest);
                }
            }
        } catch (IOException ex) {
            // Only failures in stream setup or the class-name read reach here, before any monitor
            // record exists.
            String errString = "I/O Error. Fail to read or write message via network.";
            LOG.error(Helper.msg(10160004, errString), ex);
            sendErrorMail(errString + ex.getMessage(), StringUtil.stackTraceToString(ex));
        }
    }


    /**
     * Handles a USL request (version 10003).
     */

    private final void handleUslRequest(
            int version,
            DataInputStream is,
            DataOutputStream os,
            String clientIP,
            javax.servlet.http.HttpServlet servlet,
            javax.servlet.http.HttpSession session,
            javax.servlet.http.HttpServletRequest request,
            javax.servlet.http.HttpServletResponse response) {

        // Declared outside the try so the finally block at the end of this method can close the
        // monitor record on every return path.
        OZCPRequestAbstract oZCPRequest = null;
        try {
            OZUSLServer userSecurityLogic = null;
            DataInputStream issn = null;
            DataOutputStream ossn = null;
            String oZUSLServer_Name = "";

            // The client expects USL. When the server has USL off, the else branch at the end of
            // this method answers with an error frame.
            if (resourceManager.getUSLManager().isUseUSL()) {
                try {
                    // read USL class name
                    OZDataInputStream odis = new OZDataInputStream(is);
                    oZUSLServer_Name = odis.readString();

                    LOG.debug("Loading Server USL : " + oZUSLServer_Name);
                    // Loads the class named on the wire through this class's loader without
                    // initializing it, then instantiates it. A name that is not a subclass of
                    // OZUSLServer makes asSubclass throw, and the catch below handles that.
                    userSecurityLogic = (OZUSLServer) Class
                            .forName(oZUSLServer_Name, false, ProtocolHandler.class.getClassLoader())
                            .asSubclass(OZUSLServer.class).newInstance();
                    userSecurityLogic.setHttpRequest(request);
                    userSecurityLogic.setHttpResponse(response);
                    userSecurityLogic.setClientIP(clientIP);

                    InputStream decryptis = null;
                    // A null from createSecureInputStream means no decryption is applied, and the
                    // plain stream is read as-is.
                    if ((decryptis = userSecurityLogic.createSecureInputStream(is)) != null) {
                        issn = new DataInputStream(decryptis);
                    } else {
                        issn = is;
                    }
                } catch (Exception ex) {
                    // This failure happens before anything is written, so the frame starts with
                    // the 10001 version int.
                    try {
                        String logStr = "Fatal Error: plugging user security logic["
                                + oZUSLServer_Name
                                + "]failed!: ";
                        LOG.error(logStr, ex);

                        String errStr = "Fatal Error: plugging user security logic["
                                + oZUSLServer_Name
                                + "]failed!: "
                                + ex.toString();

                        OZCPException oe = new OZCPException(11101000,
                                errStr);
                        OZDataOutputStream osn = new OZDataOutputStream(os);
                        osn.writeInt(10001);
                        osn.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                        OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(oe.getErrorCode(),
                                oe.getMessage());
                        exceptionMessage.write(osn);
                        osn.flush();
                        LOG.info("OZExceptionMessage sending complete");

                        if (oZCPRequest != null) {
                            oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                    .stackTraceToString(ex));
                        }
                        sendErrorMail(logStr + ex.getMessage(), StringUtil.stackTraceToString(ex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here still runs the outer finally, but no request object exists
                    // yet, so nothing is recorded.
                    return;
                }

                // From here on the request is read through the possibly decrypted stream, in this
                // order: class name first, then the body.
                OZDataInputStream ois = new OZDataInputStream(issn);

                String className = "";
                try {
                    className = ois.readString();
                    LOG.debug("[version:" + version + "][className:" + className + "]");

                    // 받은 메시지를 확인
                    oZCPRequest = OZFrameworkFactory.getClass(className);
                    oZCPRequest.setClientIP(clientIP);
                    oZCPRequest.setHttpServlet(servlet);
                    oZCPRequest.setHttpRequest(request);

                    MonitorLogManager.getInstance().recordStart(oZCPRequest);

                    LOG.debug("Request Message starts fetching for Response");

                    // USL requests always set this flag to true, unlike the 10001 path where the
                    // caller supplies it; the USL client parameters and the USL instance are
                    // attached before readMe.
                    oZCPRequest.setIsUSLRequest(true);
                    // usl client parameter을 oZCPRequest 객체에 set한다
                    oZCPRequest.setUSLClientParameters(userSecurityLogic.getClientParameter());
                    oZCPRequest.setUSL(userSecurityLogic);
                    // Request Message를 Reading하고,
                    oZCPRequest.readMe(ois);

                    checkSpecialLicense(request, clientIP, oZCPRequest);

                    // 연결된 session을 확인한다.
                    authenticateRequest(servlet, request, oZCPRequest, false);

                    // usl 에서 사용하기 위해 class name 과 function 종류를 usl에 설정한다.
                    userSecurityLogic.setRequestClassName(oZCPRequest.getClassName());
                    userSecurityLogic.setRequestFunctionType(oZCPRequest.getType());

                } catch (OZCPException excep) {
                    // exception이 발생하면, 프로세스 정리를 위해서 에러 메시지를 전송하고, 종료시킴.
                    try {
                        // Nothing has been written yet, so the frame begins with the 10001 version
                        // int.
                        String errStr = "Exception Occured in Message Fetching. Send ExceptionMessage";
                        LOG.error(errStr, excep);

                        OZDataOutputStream osn = new OZDataOutputStream(os);
                        osn.writeInt(10001);
                        osn.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                        OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(excep.getErrorCode(),
                                excep.getMessage());
                        exceptionMessage.write(osn);
                        osn.flush();

                        LOG.info("OZExceptionMessage sending complete");
                        if (oZCPRequest != null) {
                            oZCPRequest.setServiceFail(excep.getErrorCode(), excep.getMessage(), StringUtil
                                    .stackTraceToString(
                                            excep));
                        } else {
                            sendErrorMail(errStr + excep.getMessage(), StringUtil.stackTraceToString(excep));
                        }
                    } catch (Exception e) {
                        String errStr = "Exception Occured in Message Fetching[2].";
                        LOG.error(errStr, e);
                        sendErrorMail(errStr + e.getMessage(), StringUtil.stackTraceToString(e));
                        if (oZCPRequest != null) {
                            OZCPException oe = new OZCPException(18000000, e
                                    .getMessage());
                            oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                    .stackTraceToString(
                                            e));
                        }
                    }
                    return;

                } catch (Throwable t) {
                    // Any non-OZCPException while reading or authenticating is logged and
                    // recorded, but the client gets no reply.
                    LOG.error(t.getMessage(), t);
                    if (oZCPRequest != null) {
                        OZCPException oe = new OZCPException(18000000, t.getMessage());
                        oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                .stackTraceToString(t));
                    }
                    return;
                }

                // 헤더 기록 여부를 확인하기 위한 위치
                final int headerPos = os.size();
                try {
                    OutputStream encryptos = null;
                    // 첫 출력 시 버전 헤더(10003)를 먼저 기록한다.
                    if ((encryptos = userSecurityLogic
                            .createSecureOutputStream(new DataOutputStream(new FilterOutputStream(os) {
                                // Despite its name, true means the header is still pending;
                                // writeHeader sets it to false after the first write.
                                boolean hasHeaderWriten = true;

                                // Writes 10003 as four big-endian bytes straight to the wrapped
                                // os, ahead of the first byte of the secured response.
                                private void writeHeader() throws IOException {
                                    if (hasHeaderWriten == true) {
                                        int version = 10003;
                                        // For 10003 = 0x00002713, the four writes emit 0x00, 0x00,
                                        // 0x27 and 0x13 in that order.
                                        super.out.write((version >>> 24) & 0xFF);
                                        super.out.write((version >>> 16) & 0xFF);
                                        super.out.write((version >>> 8) & 0xFF);
                                        super.out.write((version >>> 0) & 0xFF);
                                        hasHeaderWriten = false;
                                    }
                                }

                                // Each write overload calls writeHeader first, so the header goes
                                // out lazily and only if the USL stream actually writes something.
                                public void write(int b) throws IOException {
                                    writeHeader();
                                    super.write(b);
                                }

                                public void write(byte b[]) throws IOException {
                                    writeHeader();
                                    // FilterOutputStream's array write forwards each byte through
                                    // write(int), which is overridden above. Every byte passes the
                                    // header check, but only the first one triggers it.
                                    super.write(b, 0, b.length);
                                }

                                public void write(byte b[], int off, int len) throws IOException {
                                    writeHeader();
                                    super.write(b, off, len);
                                }

                            }))) != null) {
                        // When the USL returns no secure stream, ossn is os itself. The header
                        // filter is then unused, and no 10003 header is written by this method.
                        ossn = new DataOutputStream(encryptos);
                    } else {
                        ossn = os;
                    }
                } catch (Exception ex) {
                    // Reached when creating the secure output stream fails. Depending on what that
                    // call wrote, the 10003 header may or may not already be on os.
                    try {
                        LOG.error("Fatal Error: plugging user security logic["
                                + oZUSLServer_Name
                                + "]failed!: ", ex);

                        String errStr = "Fatal Error: plugging user security logic["
                                + oZUSLServer_Name
                                + "]failed!: "
                                + ex.toString();

                        OZCPException oe = new OZCPException(11101000,
                                errStr);

                        OZDataOutputStream osn = new OZDataOutputStream(os);

                        // header wirting 확인해야 함
                        boolean b = os.size() <= headerPos;
                        if (b) {
                            osn.writeInt(10001);
                        }
                        osn.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                        OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(oe.getErrorCode(),
                                oe.getMessage());
                        exceptionMessage.write(osn);
                        osn.flush();

                        LOG.info("OZExceptionMessage sending complete");
                        // A request object always exists here, because every failure before this
                        // point returned earlier.
                        oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                .stackTraceToString(ex));
                    } catch (Exception e) {
                        LOG.error(e.getMessage(), e);
                        if (oZCPRequest != null) {
                            OZCPException oe = new OZCPException(18000000, e.getMessage());
                            oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                    .stackTraceToString(e));
                        }
                    }
                    return;
                }


                // All response bytes, both normal and error, go through ossn and so through the
                // USL's secure stream when it has one.
                OZDataOutputStream odos = null;
                try {
                    odos = new OZDataOutputStream(ossn);

                    try {
                        // Fetch를 실행시킨다.
                        oZCPRequest.fetchMessage(odos, servlet, request);
                    } catch (java.lang.OutOfMemoryError e) {
                        // OutOfMemoryError is turned into code 18000000, using the class name when
                        // there is no message, so it takes the error-frame catch below.
                        LOG.error("Out of memory error occured");
                        String errorMsg = e.getMessage();
                        if (errorMsg == null) errorMsg = e.getClass().toString();
                        throw new OZCPException(18000000, errorMsg);
                    }

                } catch (OZCPException ex) {
                    // No version int is written here. With a secure stream, the 10003 header comes
                    // from the filter on the first byte, so the frame continues with the exception
                    // message class name.
                    try {
                        LOG.error("Exception Occured in Message Fetching. Send ExceptionMessage", ex);
                        odos.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                        OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(ex.getErrorCode(),
                                ex.getMessage());
                        exceptionMessage.write(odos);
                        odos.flush();

                        LOG.info("OZExceptionMessage sending complete");
                        oZCPRequest.setServiceFail(ex.getErrorCode(), ex.getMessage(), StringUtil
                                .stackTraceToString(ex));
                    } catch (Exception e) {
                        LOG.error("Exception Occured in Message Fetching[2].", e);
                        if (oZCPRequest != null) {
                            OZCPException oe = new OZCPException(18000000, e
                                    .getMessage());
                            oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                    .stackTraceToString(
                                            e));
                        }
                    }
                    return;

                } catch (Throwable t) {
                    // Catches any other failure during the fetch, including other Errors and
                    // RuntimeExceptions, which are not converted on this path. It logs and records
                    // the failure without writing to the client, and execution continues after the
                    // try.
                    LOG.error(t.getMessage(), t);
                    if (oZCPRequest != null) {
                        OZCPException oe = new OZCPException(18000000, t.getMessage());
                        oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                .stackTraceToString(t));
                    }
                }

                oZCPRequest.setServiceOK();
            } else {
                // Reached when the client sent a USL version but the server has USL off. The reply
                // is a plain 10001 frame, and no request is read or recorded.
                String errStr = "Client wants under security communication but Server is not running on security";
                LOG.error(errStr);

                try {
                    OZDataOutputStream osn = new OZDataOutputStream(os);
                    osn.writeInt(10001);
                    osn.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                    OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(
                            "Server is not running on USL");
                    exceptionMessage.write(osn);
                    osn.flush();

                    LOG.info("OZExceptionMessage sending complete");
                    sendErrorMail("Server is not running on USL", errStr);
                } catch (Exception e) {
                    String str = "Exception Occured in Message Fetching on security.";
                    LOG.error(str, e);
                    sendErrorMail(str + e.getMessage(), StringUtil.stackTraceToString(e));
                    if (oZCPRequest != null) {
                        OZCPException oe = new OZCPException(18000000, e
                                .getMessage());
                        oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                .stackTraceToString(
                                        e));
                    }
                }
            }
        } finally {
            // Runs on every return above, and closes the monitor record only when a request object
            // was created.
            if (oZCPRequest != null) {
                MonitorLogManager.getInstance().recordEnd(oZCPRequest);
            }
        }
    }


    /**
     * Handles a USL 2.5 request (version 10002).
     */
    private final void handleUslV25Request(
            int version,
            DataInputStream is,
            DataOutputStream os,
            String clientIP,
            HttpServlet servlet,
            HttpSession session,
            HttpServletRequest request) {
        // The 2.5 path uses oz.cp.OZUSLServer, a different type from the 10003 path. That type is
        // given the HttpSession rather than the request and response objects.
        oz.cp.OZUSLServer userSecurityLogic = null;
        DataInputStream issn = null;
        DataOutputStream ossn = null;
        String oZUSLServer_Name = "";

        if (resourceManager.getUSLManager().isUseUSL()) {
            try {
                // read USL class name
                OZDataInputStream odis = new OZDataInputStream(is);
                oZUSLServer_Name = odis.readString();

                LOG.debug("Loading Server USL : " + oZUSLServer_Name);
                userSecurityLogic = (oz.cp.OZUSLServer) Class
                        .forName(oZUSLServer_Name, false, ProtocolHandler.class.getClassLoader())
                        .asSubclass(oz.cp.OZUSLServer.class).newInstance();
                // The session and client IP are set before the secure streams are requested.
                userSecurityLogic.setHttpSession(session);
                userSecurityLogic.setClientIP(clientIP);

                DataInputStream decryptis = null;
                InputStream temp = null;
                // A null secure input stream means the plain stream is read directly.
                if ((temp = userSecurityLogic.getSecureInputStream(is)) != null) {
                    decryptis = new DataInputStream(temp);
                    issn = decryptis;
                } else {
                    issn = is;
                }

                DataOutputStream encryptos = null;
                OutputStream temp2 = null;
                // Unlike the 10003 path, the secure output stream is created right away, before
                // the request is read, and it has no header filter.
                if ((temp2 = userSecurityLogic.getSecureOutputStream(os)) != null) {
                    encryptos = new DataOutputStream(temp2);
                    ossn = encryptos;
                } else {
                    ossn = os;
                }

            } catch (Exception ex) {
                // Reached when the USL class cannot be loaded or the secure streams cannot be
                // built. The frame starts with the 10001 version int, and the method returns
                // before reading the request.
                try {
                    String str = "Fatal Error: plugging user security logic[" + oZUSLServer_Name + "]failed!: ";
                    LOG.error(str, ex);

                    OZCPException oe = new OZCPException(
                            11101000, str + ex.toString());

                    OZDataOutputStream osn = new OZDataOutputStream(os);
                    osn.writeInt(10001);
                    osn.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                    OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(oe.getErrorCode(),
                            oe
                            .getMessage());
                    exceptionMessage.write(osn);
                    osn.flush();

                    LOG.info("OZExceptionMessage sending complete");

                    sendErrorMail(str + ex.getMessage(), StringUtil.stackTraceToString(ex));
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
                return;
            }

            // Both request reading and response writing go through the possibly secured streams
            // from here on.
            OZDataInputStream ois = new OZDataInputStream(issn);
            OZDataOutputStream odos = new OZDataOutputStream(ossn);
            // A USL 3.0 server writes an exception message for a 2.5 client and does not
            // read the request.
            if (resourceManager.getUSLManager().getUSLVersion() == 30) {
                try {
                    String errStr = "USL25 request is received in USL30 OZServer. Can't service for USL25 client in USL30 OZServer.";
                    LOG.error(errStr);

                    // The error frame is written through the secure stream, with no version int
                    // ahead of the exception message class name, and the request body is left
                    // unread.
                    OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(
                            11101002, errStr);
                    odos.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                    exceptionMessage.write(odos);
                    odos.flush();

                    sendErrorMail(errStr, errStr);
                } catch (Exception e) {
                    String str = "Exception Occured in Message Fetching[0]. ";
                    LOG.error(str + ":" + e.getMessage(), e);
                    sendErrorMail(str + e.getMessage(), str);
                }
                return;
            }


            // Declared inside the USL branch so the finally block below can close the monitor
            // record for this path.
            OZCPRequestAbstract oZCPRequest = null;
            String className = "";
            try {
                className = ois.readString();
                LOG.debug("[version:" + version + "][className:" + className + "]");

                // 받은 메시지를 확인
                oZCPRequest = OZFrameworkFactory.getClass(className);
                oZCPRequest.setClientIP(clientIP);
                oZCPRequest.setHttpServlet(servlet);
                oZCPRequest.setHttpRequest(request);

                MonitorLogManager.getInstance().recordStart(oZCPRequest);

                LOG.debug("Request Message starts fetching for Response");

                // The USL flag is always set to true here, and no USL client parameters are
                // attached, unlike the 10003 path.
                oZCPRequest.setIsUSLRequest(true);
                // Request Message를 Reading하고,
                oZCPRequest.readMe(ois);

                // After the license check and authentication pass, the 10002 version int is
                // written straight to os rather than through the secure wrapper, and then the
                // request writes its response through odos.
                checkSpecialLicense(request, clientIP, oZCPRequest);
                // 연결된 session을 확인한다.
                authenticateRequest(servlet, request, oZCPRequest, false);

                // 메시지 처리에 대한 버전 정보 전송
                os.writeInt(10002);

                try {
                    // Fetch를 실행시킨다.
                    oZCPRequest.fetchMessage(odos, servlet, request);
                } catch (java.lang.OutOfMemoryError e) {
                    // OutOfMemoryError is converted to code 18000000 so it takes the error-frame
                    // catch. Other Errors and RuntimeExceptions go to the Throwable catch instead.
                    LOG.error("Out of memory error occured");
                    String errorMsg = e.getMessage();
                    if (errorMsg == null) errorMsg = e.getClass().toString();
                    throw new OZCPException(18000000, errorMsg);
                }

                // Reached only when fetchMessage returns normally.
                oZCPRequest.setServiceOK();
            } catch (OZCPException ex) {
                try {
                    String str = "Exception Occured in Message Fetching. Send ExceptionMessage.";
                    LOG.error(str, ex);

                    // No version int is written here. If the failure came after the 10002 header,
                    // the error continues that response; if it came earlier, the frame starts
                    // directly with the class name.
                    odos.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                    OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(ex.getErrorCode(),
                            ex
                            .getMessage());
                    exceptionMessage.write(odos);
                    odos.flush();


                    LOG.info("OZExceptionMessage sending complete");
                    if (oZCPRequest != null) {
                        oZCPRequest.setServiceFail(ex.getErrorCode(), str + ex.getMessage(), StringUtil
                                .stackTraceToString(
                                        ex));
                    } else {
                        sendErrorMail(str + ex.getMessage(), StringUtil.stackTraceToString(ex));
                    }
                } catch (Exception e) {
                    String str = "Exception Occured in Message Fetching[2].";
                    LOG.error(str, e);
                    sendErrorMail(str + e.getMessage(), StringUtil.stackTraceToString(e));
                    if (oZCPRequest != null) {
                        OZCPException oe = new OZCPException(18000000, e
                                .getMessage());
                        oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                                .stackTraceToString(
                                        e));
                    }
                }

            } catch (Throwable t) {
                // Any failure not converted to OZCPException is logged and recorded without a
                // reply. The return still runs the finally block.
                LOG.error(t.getMessage(), t);
                if (oZCPRequest != null) {
                    OZCPException oe = new OZCPException(18000000, t.getMessage());
                    oZCPRequest.setServiceFail(oe.getErrorCode(), oe.getMessage(), StringUtil
                            .stackTraceToString(t));
                }
                return;
            } finally {
                // Each recordStart above is paired with this recordEnd once a request object
                // exists.
                if (oZCPRequest != null) {
                    MonitorLogManager.getInstance().recordEnd(oZCPRequest);
                }
            }
        } else {
            // Reached when the client sent version 10002 but the server has USL off. The reply is
            // a plain 10001 error frame.
            String errStr = "Client wants under security communication but Server is not running on security";
            LOG.error(errStr);

            try {
                OZDataOutputStream osn = new OZDataOutputStream(os);
                osn.writeInt(10001);
                osn.writeString("oz.framework.cp.message.OZCPExceptionMessage");
                OZCPExceptionMessage exceptionMessage = new OZCPExceptionMessage(
                        "Server is not running on USL");
                exceptionMessage.write(osn);
                osn.flush();

                LOG.info("OZExceptionMessage sending complete");
                sendErrorMail("Server is not running on USL", errStr);
            } catch (Exception e) {
                String str = "Exception Occured in Message Fetching on security. ";
                LOG.error(str, e);
                sendErrorMail(str, StringUtil.stackTraceToString(e));
            }
        }
    }

    /**
     * Writes an HTML fragment whose detail depends on the browser security level. The PrintWriter
     * is flushed but never closed, so the caller's stream stays open.
     */
    private final void writeServerInfo(OutputStream output) {
        PrintWriter pw = new PrintWriter(output);

        // Stays 0 if SecurityPolicy throws, and 0 falls to the default case, which is the most
        // restrictive output.
        int secureLevel = 0;
        try {
            SecurityPolicy.getInstance();
            secureLevel = SecurityPolicy.getShowBrowserSecureLevel();
        } catch (OZCPException ex) {
        }

        /* HTML Comment clips */
        pw.println("<!--");
        // Level 1 is labelled LOW, level 2 MIDDLE, and any other value HIGH; this label goes only
        // inside the HTML comment.
        switch (secureLevel) {
            case 1:
                pw.println("  SECURE_LEVEL [ LOW ]");
                break;
            case 2:
                pw.println("  SECURE_LEVEL [ MIDDLE ]");
                break;
            default:
                pw.println("  SECURE_LEVEL [ HIGH ]");
        }

        pw.println("  OZ Server FrameWork 3.1");
        pw.println();
        pw.println("     The all developed by jdoe, rsmith");
        pw.println("-->");


        // Level 1 shows the version, system properties, host name, CPU count, working directory
        // and IP list. Level 2 shows only the version banner, and every other level shows nothing
        // beyond the HTML comment.
        switch (secureLevel) {
            // 이 아래의 내용은 LOW, MIDDLE 의 경우에만 보여진다
            case 1:
                pw.println("<pre>  </pre>");
                pw.println("<pre> *********************************************************** </pre>");
                pw.println("<pre><b>   OZ TCP Server " + VERSION + "</b></pre>");
                pw.println("<pre>                    copyright. Example Co., Ltd.</pre>");
                pw.println("<pre> *********************************************************** </pre>");
                pw.println("<pre>  </pre>");
                pw.println("<pre>  ---  <b> OZ Version Info </b>  --------------------------------------------  </pre>");
                pw.println("<pre><b>   OZ TCP Server : " + VERSION + "</b></pre>");
                pw.println("<pre>  </pre>");
                pw.println("<pre>___  <b> System Information </b>   __________________________________________  </pre>");
                pw.println("<pre>      OS Name            : " + System.getProperty("os.name") + "</pre>");
                pw.println("<pre>         Version         : " + System.getProperty("os.version") + "</pre>");
                pw.println("<pre>      Java Vendor        : " + System.getProperty("java.vendor") + "</pre>");
                pw.println("<pre>           Version       : " + System.getProperty("java.version") + "</pre>");
                pw.println("<pre>           Class Version : " + System.getProperty("java.class.version") + "</pre>");
                pw.println("<pre>           Hostname      : " + LicenseChecker.getHostName2() + "</pre>");
                {
                    // A CPU count below 1 omits the line rather than printing a meaningless value.
                    int cpuCount = LicenseChecker.getCpuCount();
                    if (cpuCount >= 1) {
                        pw.println("<pre>      CPU Count          : " + cpuCount + "</pre>");
                    }
                }
                try {
                    File current = null;
                    try {
                        // Prints the absolute path of the process working directory.
                        current = new File(".");
                    } finally {
                        if (current != null) {
                            pw.println("<pre>           Running Path  : " + current.getAbsolutePath() + "</pre>");
                        }
                    }
                } catch (Exception ex) {
                }

                try {
                    // Addresses are numbered from 1. An empty array makes ipAddresses[0] throw
                    // ArrayIndexOutOfBoundsException, and a null array throws
                    // NullPointerException; both are caught below, and the fallback line is
                    // printed instead.
                    String[] ipAddresses = LicenseChecker.getLocalAddresses();
                    int ii = 0;
                    pw.println("<pre>      system.IPs   : [" + (ii + 1) + "th] " + ipAddresses[ii] + "</pre>");
                    for (ii = 1; ii < ipAddresses.length; ii++) {
                        pw.println("<pre>                       [" + (ii + 1) + "th]" + ipAddresses[ii] + "</pre>");
                    }
                } catch (RuntimeException ex) {
                    pw.println("<pre>      system.IPs   : Can not detect IP Address of this machine");
                }
                break;
            case 2:
                /* HTML pre Tag clips */
                pw.println("<pre>  </pre>");
                pw.println("<pre> *********************************************************** </pre>");
                pw.println("<pre><b>   OZ TCP Server " + VERSION + "</b></pre>");
                pw.println("<pre>                    copyright. Example Co., Ltd.</pre>");
                pw.println("<pre> *********************************************************** </pre>");
                break;
            default:
                break;
        }

        // The flush pushes the page through the BufferedOutputStream created by processRequest;
        // without it, the buffered bytes would not reach the client.
        pw.flush();
    }


    /**
     * Does nothing unless a special license is installed. Otherwise it passes the current load and
     * request details to LicenseChecker.confirmService, which can refuse service by throwing.
     */
    protected void checkSpecialLicense(
            HttpServletRequest request,
            String clientIP,
            OZCPRequestAbstract oZCPRequest)
            throws OZSpecialLicenseException {

        if (LicenseChecker.hasSpecialLicense()) {
            // Hashtable rejects null values with a NullPointerException, which is why the client
            // IP and request are added only when present.
            Hashtable header = new Hashtable();
            // The active handler count from MonitorLogManager includes the current request,
            // because each handler calls recordStart before this check.
            header.put("SERVICE_HANDLER_COUNT", new Integer(MonitorLogManager.getInstance().getActiveCount()));
            header.put("SERVICE_HANDLER", oZCPRequest);
            if (null != clientIP)
                header.put("SERVICE_CLIENT_IP", clientIP);
            if (null != request)
                header.put("SERVICE_REQUEST", request);
            LicenseChecker.confirmService(header);
        }
    }

    /**
     * Logs in against the repository using the user name and password carried in the request
     * environment, records the session state, checks permission for the request class and type,
     * validates the session, and stores the resulting session ID on the request. Login must come
     * first, because the later checks all take its session ID.
     */
    protected void authenticateRequest(
            HttpServlet servlet,
            HttpServletRequest request,
            OZCPRequestAbstract oZCPRequest,
            boolean isHttpRequest)
            throws OZCPException, OZRepositoryException {

        SecurityPolicy securityPolicy = SecurityPolicy.getInstance();
        OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
        OZLoginInfoImpl logininfo = new OZLoginInfoImpl(oZCPRequest.getEnvironment());

        Object sessionID = null;
        try {
            sessionID = manager.getOZRepository()
                    .checkRepositoryLogin(
                            oZCPRequest.getEnvironment().getUser(),
                            oZCPRequest.getEnvironment().getPasswd(),
                            logininfo,
                            request,
                            servlet);
        } catch (OZRepositoryException ex) {
            // Repository failures are rethrown as OZCPException with the same code and message, so
            // the handlers' error-frame catch turns them into a client reply.
            throw new OZCPException(ex.getErrorCode(), ex.getMessage());
        }

        // The session state value depends only on the deployment mode: 1 for bare standalone and 0
        // otherwise.
        if (OZServer.isBareStandAlone == true)
            manager.getOZRepository().updateSesssionState(sessionID, 1);
        else
            manager.getOZRepository().updateSesssionState(sessionID, 0);

        // The permission check is keyed by the request class name and type, after login and before
        // session validation.
        securityPolicy.checkClientPermission(
                sessionID,
                oZCPRequest.getClassName(),
                oZCPRequest.getType(),
                oZCPRequest.getEnvironment());

        securityPolicy.checkSession(
                sessionID,
                logininfo,
                oZCPRequest.getEnvironment(),
                oZCPRequest.getType(),
                request,
                servlet,
                isHttpRequest);

        // The session ID is stored only after every check above has passed; any failure leaves it
        // unset.
        oZCPRequest.setSessionID(sessionID);
    }

    /**
     * Hands the connection to the module registered for the version. By this point processRequest
     * has already consumed the four version bytes (and, for a "0000" header, the rest of the
     * input) from is.
     */
    private void handleExternalMessage(
            int version,
            String clientIP,
            Socket incoming,
            HttpServlet servlet,
            HttpSession session,
            HttpServletRequest request,
            HttpServletResponse response) {
        LOG.info("<" + version + "> Start to handle message. ");
        IExternal module = ResourceManager
                .getInstance()
                .getExternalModuleManager()
                .getModule(version);

        // Filled by the module and read back afterwards to build the monitor parameter string.
        HashMap info = new HashMap();
        // External requests have no OZCPRequestAbstract, so a DefaultMonitorRecord carries the
        // client and service details through the same recordStart/recordEnd pair.
        DefaultMonitorRecord record = new DefaultMonitorRecord();
        record.clientIP = clientIP;
        record.serviceCode = version;
        record.httpServlet = servlet;
        record.httpRequest = request;
        MonitorLogManager.getInstance().recordStart(record);
        boolean isSuccess;
        // A non-null socket selects the socket-based module call; otherwise the servlet, session,
        // request and response are passed instead.
        if (null != incoming) {
            isSuccess = module.handleMessage(version, incoming, info);
        } else {
            isSuccess = module.handleMessage(
                    version,
                    servlet,
                    session,
                    request, response,
                    info);
        }

        record.setServiceStatus(isSuccess);
        if (!isSuccess) {
            record.errorMsg = "Failure is External Module Binding.";
        }
        // Entries are joined as key;value and separated by commas. For example, a map with a=1 and
        // b=2 gives "a;1,b;2", although HashMap does not fix the iteration order.
        Iterator iterator = info.entrySet().iterator();
        StringBuffer paramBuffer = new StringBuffer();
        int idx = 0;
        while (iterator.hasNext()) {
            if (idx++ > 0) paramBuffer.append(',');
            Map.Entry entry = (Map.Entry) iterator.next();
            paramBuffer.append(entry.getKey()).append(';').append(entry.getValue());
        }
        record.serviceParameterString = paramBuffer.toString();
        MonitorLogManager.getInstance().recordEnd(record);
        LOG.info("<" + version + "> Finish to handle message. ");
    }

    /**
     * Used by every failure path in this class; it does nothing unless mail logging is active.
     */
    private void sendErrorMail(String message, String trace) {
        OZLogManager manager = OZLogManager.getInstance();
        if (manager.getMailActive() == false) return;

        LogMailSender sender = new LogMailSender(null, message, trace, false);
        // Sending runs on a new thread, so a slow mail server does not delay the client reply or
        // the handler's return.
        Thread thread = new Thread(sender);
        thread.start();
    }
}
