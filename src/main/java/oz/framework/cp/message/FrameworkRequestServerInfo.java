/*
 * Serves server-information requests by filling a response of the same type and writing it to the
 * client. Depending on the type, it adds version data, triggers garbage collection, adds memory
 * status, the monitor's active handler count, the monitor's log file, the system properties or a
 * thread dump. Two types write the bare response and return early. Unknown types fail with code
 * 10903000, and I/O or resource-manager errors are logged and rewrapped as OZCPException.
 */
package oz.framework.cp.message;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.monitor.MonitorLogManager;
import oz.server.ResourceManager;
import oz.server.ResourceManagerException;
import oz.server.monitor.MemoryStatus;
import oz.server.monitor.Versions;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

public class FrameworkRequestServerInfo extends FrameworkRequestServerInfoCM {
  //==========================================================================
  //Public Methods
  //==========================================================================
  
  /**
   * Serves the server information request of this type and writes the response.
   * <br>
   *@param stream Socket Output Stream from the client.
   *@param servlet HttpServlet Object from the client.
   *@param request HttpServletRequest Object from the client
   *@exception OZCPException Unexpected errors
   */
  public void fetchMessage(OZDataOutputStream stream, HttpServlet servlet, HttpServletRequest request) throws
    OZCPException {
    
    try {
      cat.debug("Reading Message is successfully completed");
        
      // The monitor is fetched up front; types 414 and 419 read from it.
      ResourceManager rm = ResourceManager.getInstance();
      MonitorLogManager mlm = rm.getMonitor();
      
      // make response
      FrameworkResponseServerInfo doc = new FrameworkResponseServerInfo();

      int type = getType();
      cat.debug("Function Type ["+ getTypeName(type) + "]" );
      doc.setType(type);
      
      // Set Environment
      translateEnv(doc.getEnvironment());
      
      // Translate Request to Response
      switch (type){
          case 411 :
            doc.setVersion(new Versions());
            break;

          case 412 :
            // Runtime.gc only asks the JVM for a collection; nothing is added to the response.
            Runtime.getRuntime().gc();
            cat.info("Did garbage collection!!");
            break;
          
          case 413 :
            doc.setMemoryInfo(new MemoryStatus());
          break;

          case 414 :
            doc.setHandlerCount(mlm.getActiveCount());
          break;

          case 419 :
            doc.setLogContent(mlm.downloadLogFile());
          break;
            
          // Writes the bare response, marks the service OK and returns before the common write at
          // the end, so the response is not sent a second time.
          case 424 : 
            doc.write(stream);
            
            setServiceOK();
            return;
            
          case 431 : 
            // A client reporting a protocol version below this constant is refused before anything
            // is written.
            if(env.getCPYourVersion() < 20060206){
              throw new OZCPException(10903000,
                                      "License infomation requested service is not supported in this version");
            }
            doc.write(stream);
            
            setServiceOK();
            return;
            
          case 432 :
            // Every system property name and its value is copied into the attribute list given to
            // the response.
            OZAttributeList systemProperty = new OZAttributeList();
            Properties sysProp = System.getProperties(); 
            doc.setSystemProperty(systemProperty);
            Enumeration enu = sysProp.propertyNames();
            while(enu.hasMoreElements()){
              String key = (String) enu.nextElement();
              systemProperty.put(key, sysProp.getProperty(key));
            }
              
            // Unlike 424 and 431, this type marks the service OK and then falls through to the
            // common write.
            setServiceOK();
            break;
          
          case 433 :
            String threadDump = null;
            // Any Throwable from the dump is replaced by a message with the running Java version,
            // so a response is still written.
            try{
              threadDump = StringUtil.dumpThreads();
            }catch(Throwable te){
              String errStr = "Thread Dump is available in more than JRE1.5. your jre version is "+System.getProperty("java.version")+".";
              threadDump = errStr+"\r\n";
            }
            doc.setTrreadDump(threadDump);
            break;
          
          default:
            throw new OZCPException(10903000, "Requested service is not supported in this version");
          }
          
          // for responser
          doc.write(stream);
    }
    catch(IOException e){
      // I/O failures get the fixed code 10901000; resource-manager failures below keep their own
      // code.
      cat.error("Exception occured during fetching", e);
      throw new OZCPException(10901000, e.getMessage());
    }catch(ResourceManagerException e){
      cat.error("Exception occured during fetching", e);
      throw new OZCPException(e.getErrorCode(), e.getMessage());
    }
  }
}
