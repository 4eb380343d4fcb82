/*
 * Runs framework requests inside the same process instead of over a socket. Each call writes a
 * request message into a byte buffer, hands those bytes to a ProtocolHandler as if a client had
 * sent them, then rebuilds a response object from the handler's output. One ByteArrayOutputStream
 * serves both directions: the request bytes are copied out, the buffer is reset, and the handler
 * writes its reply into it. Every request begins with the request class name and the shared
 * Environment, then a type number and the item fields. Some fields are present only for certain
 * protocol versions that the environment reports.
 */
package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCDataModule;
import oz.dm.hc.HCDataModuleFactory;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.FrameworkResponseDataModule;
import oz.framework.cp.message.FrameworkResponseParameter;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.cp.message.OZCPResponseAbstract;
import oz.framework.cp.message.repository.OZRepositoryResponseItem;
import oz.framework.log.OZLogManager;
import oz.server.ProtocolHandler;
import oz.server.ResourceManager;
import oz.util.StreamUtils;
import oz.version.OZSERVERFRAMEWORKVER;

public class OZServletAPIImpl {

	/**
	 * Built once in the constructor with user, password and viewer type, and written at the start
	 * of every request this object sends.
	 */
	Environment environment = null;
	private Hashtable attributes = new Hashtable();
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Servlet-API");
	
	/**
	 * Handles every request in process; created from the ResourceManager passed to the
	 * constructor.
	 */
	private ProtocolHandler server;
	
	public OZServletAPIImpl(String userID, String userPass, ResourceManager resourceManager) {
		environment = new Environment();
		environment.setUser(userID);
		environment.setPasswd(userPass);

		environment.setViewerType(65280);
		
		this.server = new ProtocolHandler(resourceManager);		
	}

	/**
	 * Returns the stream carried by a repository item reply for request type 147, sending the
	 * caller's item type and parent name.
	 */
	public InputStream getDirectItem(String name, int type, String parentName, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
		try{
			ByteArrayOutputStream outByte = new ByteArrayOutputStream();
			OZDataOutputStream out = new OZDataOutputStream(outByte); 
			
			out.writeString("oz.framework.cp.message.repository.OZRepositoryRequestItem");
			environment.write(out);
			out.writeInt(147);
			out.writeString(name);
			out.writeInt(type);
			out.writeString(parentName);
			// The trailing long is written only when the protocol version is at least 20040715;
			// here it is always 0, in the slot where getObjStream puts lastModified.
			if(environment.getCPYourVersion()>=20040715) 
				out.writeLong(0);
			out.flush();
			out.close();
			
			// toByteArray returns a copy, so the request bytes survive the reset that follows.
			ByteArrayInputStream inByte = new ByteArrayInputStream(outByte.toByteArray());
			OZDataInputStream in = new OZDataInputStream(inByte);
			// The same buffer now collects the handler's reply.
			outByte.reset();
			OZDataOutputStream out2 = new OZDataOutputStream(outByte);
			// getSession(false) passes null when the request has no session instead of creating
			// one.
			server.handleStandardRequest(10001, in, out2,"client_ip", servlet, request.getSession(false), request, true, false, null);
			outByte.flush();
			
			ByteArrayInputStream inByte2 = new ByteArrayInputStream(outByte.toByteArray());
			// A reply of another class raises ClassCastException, which the IOException handler
			// does not catch.
			OZRepositoryResponseItem ozcpra =(OZRepositoryResponseItem) receiveMessageWithoutCloseSocket(new OZDataInputStream(inByte2));
			return ozcpra.getInputStream();
		} catch (IOException e) {
			logger.error("Error occured during get item direct", e);
			throw new OZCPException(e.getMessage());
		}	
	}

	/**
	 * Request type 142 with the item type fixed at 10000; lastModified is sent only from protocol
	 * 20040715 on.
	 */
	public InputStream getObjStream(String name, String parent, long lastModified, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
		try{
			ByteArrayOutputStream outByte = new ByteArrayOutputStream();
			OZDataOutputStream out = new OZDataOutputStream(outByte);

			out.writeString("oz.framework.cp.message.repository.OZRepositoryRequestItem");
			environment.write(out);
			out.writeInt(142);
			out.writeString(name);
			out.writeInt(10000);
			out.writeString(parent);
			if(environment.getCPYourVersion()>=20040715)
				out.writeLong(lastModified);
			out.flush();
			out.close();

			ByteArrayInputStream inByte = new ByteArrayInputStream(outByte.toByteArray());
			OZDataInputStream in = new OZDataInputStream(inByte);

			outByte.reset();
			OZDataOutputStream out2 = new OZDataOutputStream(outByte);
			
			server.handleStandardRequest(10001, in, out2,"client_ip", servlet, request.getSession(false), request, true, false, null);
			outByte.flush();
			
			ByteArrayInputStream inByte2 = new ByteArrayInputStream(outByte.toByteArray());
			OZRepositoryResponseItem ozcpra =(OZRepositoryResponseItem) receiveMessageWithoutCloseSocket(new OZDataInputStream(inByte2));
			return ozcpra.getInputStream();
		}catch (IOException e) {
			logger.error("Error occured during getObjStream", e);
			throw new OZCPException(e.getMessage());
		}	
	}

	/**
	 * Uses item type 10000, the same value getObjStream and getDataModule send.
	 */
	public Parameter[] getDefaultParameter(String itemName, String parentName, HttpServlet servlet, HttpServletRequest request) throws OZCPException{
		return getDefaultParameter(itemName, parentName, 10000, servlet, request);
	}

	/**
	 * Same request as getDefaultParameter, but with item type 20001.
	 */
	public Parameter[] getDefaultFormParameter(String itemName, String parentName, HttpServlet servlet, HttpServletRequest request) throws OZCPException{
		return getDefaultParameter(itemName, parentName, 20001, servlet, request);
	}

	/**
	 * Request type 381 returns the default parameters the handler reports for the item.
	 */
	public Parameter[] getDefaultParameter(String itemName, String parentName, int itemType, HttpServlet servlet, HttpServletRequest request) throws OZCPException{
		try{
			ByteArrayOutputStream outByte = new ByteArrayOutputStream();
			OZDataOutputStream out = new OZDataOutputStream(outByte);

			out.writeString("oz.framework.cp.message.FrameworkRequestParameter");
			environment.write(out);
			out.writeInt(381);
			out.writeString(itemName);
			out.writeInt(itemType);
			out.writeString(parentName);
			out.flush();
			out.close();
			
			ByteArrayInputStream inByte = new ByteArrayInputStream(outByte.toByteArray());
			OZDataInputStream in = new OZDataInputStream(inByte);
			outByte.reset();
			OZDataOutputStream out2 = new OZDataOutputStream(outByte);
						
			server.handleStandardRequest(10001, in, out2,"client_ip", servlet, request.getSession(false), request, true, false, null);
			outByte.flush();
			
			ByteArrayInputStream inByte2 = new ByteArrayInputStream(outByte.toByteArray());
			FrameworkResponseParameter response = (FrameworkResponseParameter) receiveMessageWithoutCloseSocket(new OZDataInputStream(inByte2));
			return response.getParameters();
		}catch (IOException e) {
			logger.error("Error occured during getDefaultParameter", e);
			throw new OZCPException(e.getMessage());
		} 
	}

	public HCDataModule getDataModule(String itemName, String parentName, Parameter[] params, boolean zipParamter, boolean useCache, int dmType, int reportType,
					String[] invalidDataSets, MaxRowsOfSet[] maxRowSet, int cachedDMType, HttpServlet servlet, HttpServletRequest request) throws OZCPException {
		try{
			// Only data module type 1 is accepted; any other value fails with code 10903000 before
			// any bytes are written.
			if (dmType != 1)
				throw new OZCPException(10903000,"DM_TYPE is not the NORMAL");
						
			ByteArrayOutputStream outByte = new ByteArrayOutputStream();
			OZDataOutputStream out = new OZDataOutputStream(outByte);
			
			out.writeString("oz.framework.cp.message.FrameworkRequestDataModule");
			environment.write(out);
			out.writeInt(380);
			out.writeString(itemName);
			out.writeInt(10000);
			out.writeString(parentName);
			out.writeBoolean(useCache);
			out.writeBoolean(zipParamter);
			// From protocol 20140527 on, an empty string follows the two booleans.
			if (environment.getCPYourVersion() >= 20140527) {
				out.writeString("");
			}
			// from cp protocol 20110224 the parameters may be sent zipped
			if (environment.getCPYourVersion() >= 20110224 && zipParamter == true) {
				ByteArrayOutputStream paramOutByte = new ByteArrayOutputStream();
				OZDataOutputStream paramOut = new OZDataOutputStream(paramOutByte);
				// params, invalidDataSets and maxRowSet must not be null, or NullPointerException is
				// thrown here or below.
				int paramLength = params.length;
				paramOut.writeInt(paramLength);
				for(int i=0;i<paramLength;i++){
					paramOut.writeString(params[i].name);
					paramOut.writeString(params[i].value);
				}
				paramOut.flush();
				ByteArrayInputStream paramInByte = new ByteArrayInputStream(paramOutByte.toByteArray());
				StreamUtils.writeZipItem(out, paramInByte);
				paramInByte.close();
			} else {
				// Unzipped layout is the parameter count followed by a name and value pair for
				// each parameter, written straight into the request.
				int paramLength = params.length;
				out.writeInt(paramLength);
				for(int i=0;i<paramLength;i++){
					out.writeString(params[i].name);
					out.writeString(params[i].value);
				}
			}
			// Fixed trailer order: dmType, cachedDMType, reportType, then the invalid dataset
			// count and names, then the max-row count and each entry written by itself.
			out.writeInt(dmType);
			out.writeInt(cachedDMType);
			out.writeInt(reportType);
			out.writeInt(invalidDataSets.length);
			for(int i=0;i<invalidDataSets.length;i++){
				out.writeString(invalidDataSets[i]);
			}
			out.writeInt(maxRowSet.length);
			for(int i=0;i<maxRowSet.length;i++){
				maxRowSet[i].Write(out);
			}
			out.flush();
			out.close();
			
			ByteArrayInputStream inByte = new ByteArrayInputStream(outByte.toByteArray());
			OZDataInputStream in = new OZDataInputStream(inByte);

			outByte.reset();
			OZDataOutputStream out2 = new OZDataOutputStream(outByte);
			
			server.handleStandardRequest(10001, in, out2, "client_ip",servlet, request.getSession(false), request, true, false, null);
			outByte.flush();
			
			ByteArrayInputStream inByte2 = new ByteArrayInputStream(outByte.toByteArray());
			OZCPResponseAbstract ozcpra = receiveMessageWithoutCloseSocket(new OZDataInputStream(inByte2));
			// Any reply other than a data module fails, with the reply's class as the message.
			if (!(ozcpra instanceof FrameworkResponseDataModule)) {
				if ((Object) ozcpra instanceof OZCPException) {
					throw (OZCPException) (Object) ozcpra;
				}
				throw new OZCPException(ozcpra.getClass().toString());
			}
			FrameworkResponseDataModule response = (FrameworkResponseDataModule) ozcpra;
			HCDataModule dm=null;
			// Only reply type 1 produces a module: for example, reportType 17 is converted, 16
			// gives null here, and any other report type gets null from convertBasicDataModule.
			switch (response.getDmType()) {
				case 1 :
					if (reportType==16) {
						dm= null;
						break;
					}
					dm = convertBasicDataModule(response.getDataModule(),reportType);
					break;
				default :
					break;
			} // end of switch
			return dm;
		} catch (IOException e) {
			logger.error("IO Error occured getting datamodule from server ", e);
			// Unlike the other calls, I/O failures here carry the code 10902000.
			throw new OZCPException(10902000, e.getMessage());
		}
	}
	
	/**
	 * Reads the version int and then the class name, creates that class by reflection, and lets it
	 * read the rest of the stream. A server exception message becomes an OZCPException. Any other
	 * failure while creating or reading is logged and thrown as an OZCPException.
	 */
	public OZCPResponseAbstract receiveMessageWithoutCloseSocket(OZDataInputStream oin) throws IOException, OZCPException {
		logger.debug("Opened a input-stream.");
		OZCPResponseAbstract ozcpra = null;
		String className = null;
		int version = - 1;
		// The reply must start with an int and a class name; the int is only logged and never
		// checked.
		version = oin.readInt();
		className = oin.readString();
		logger.debug("[version:" + version + "][className:" + className+ "]");
		try {
			// The named class needs a no-argument constructor; a class that is not an
			// OZCPResponseAbstract fails the cast and lands in the generic handler.
			ozcpra = (OZCPResponseAbstract) (Class.forName(className).newInstance());
			ozcpra.read(oin);
			if (ozcpra instanceof OZCPExceptionMessage) {
				throw new OZCPException(((OZCPExceptionMessage) ozcpra).getMessage());
			}
		} catch(ClassNotFoundException e) {
			logger.error("Can't find Response message which is send from server in classpath ", e);
			throw new OZCPException(e.getMessage());
		}catch (OZCPException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Can't create or read Response message which is send from server ", e);
			throw new OZCPException(e.getMessage());
		}
		logger.info("Received a message : " + ozcpra);
		return ozcpra;
	}

	/**
	 * Only reportType 17 is handled: it makes a factory module of kind 1, copies the intermediate
	 * module into it, then starts its batch report stream from the source; every other report type
	 * returns null.
	 */
	private static HCDataModule convertBasicDataModule(IDataModule idm,int reportType) throws IOException {
		logger.debug("Run Basic Module Report :::");
		HCDataModule dm=null;
		try {
			switch (reportType) {
				case 17 :
					dm = HCDataModuleFactory.GetInstance(1);
					ConvertI2HC i2hc = new ConvertI2HC(idm,dm);
					i2hc.Transe();
					dm.InitBatchReportStream(idm);
					break;
			}
		} catch (IOException e) {
			logger.debug("Error occured during Basic style datamodule for report");
			throw e;
		}
		return dm;
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns a negative count and returns the total bytes
	 * copied; neither stream is closed.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int count = 0;
        int n = 0;
        while ((n = input.read(buffer)) >= 0) {
        	output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
