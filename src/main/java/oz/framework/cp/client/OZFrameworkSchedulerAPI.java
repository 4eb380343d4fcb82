/*
 * Client calls that each connect through the inherited channel, put the channel's user into a
 * request message and set a numeric request type. Each one then sends the message, casts the
 * single reply to the response class it expects and returns one field from that reply. Every
 * request method releases the connection in a finally block and ignores any IOException from that
 * release, so a failed release never hides the result or the error being thrown. IOExceptions from
 * connect, send or receive are rethrown as OZCPException carrying only their message.
 */
package oz.framework.cp.client;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;

import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.framework.cp.OZCPException;
import oz.framework.cp.message.FrameworkRequestSchedulerCM;
import oz.framework.cp.message.FrameworkResponseScheduler;
import oz.framework.cp.message.OZCPRequestAbstract;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.cp.message.repository.OZRepositoryConst;
import oz.framework.cp.message.repository.OZRepositoryRequestItemCM;
import oz.framework.cp.message.repository.OZRepositoryRequestUserID;
import oz.framework.cp.message.repository.OZRepositoryRequestUserLogin;
import oz.framework.cp.message.repository.OZRepositoryRequestUserPwdCM;
import oz.framework.cp.message.repository.OZRepositoryResponseItem;
import oz.framework.cp.message.repository.OZRepositoryResponseUserID;
import oz.framework.cp.message.repository.OZRepositoryResponseUserLogin;
import oz.framework.cp.message.repository.OZRepositoryResponseUserPwd;
import oz.framework.log.OZLogManager;
import oz.framework.odm.OdiDataset;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Scheduler API 
 * 
 */
public class OZFrameworkSchedulerAPI extends OZAPIChannel implements
		OZFrameworkConst, OZRepositoryConst {
	/**
	 * Logger name is the framework log version plus a fixed suffix; only checkAdmin and getODIList
	 * write to it.
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Scheduler-API");
	/**
	 * Both constructors pass every connection and credential setting to the parent channel
	 * unchanged; they differ only in giving the server as host and port or as one url.
	 */
	public OZFrameworkSchedulerAPI(String host, int port, String user,
			String password, boolean autoLogin) throws OZCPException {
		super(host, port, user, password, autoLogin);
	}

	public OZFrameworkSchedulerAPI(String url, String user,
			String password, boolean autoLogin) throws OZCPException {
		super(url, user, password, autoLogin);
	}
	/**
	 * for Scheduler
	 * register Scheduler
	 */
	public IDataModule setSettingScheduledDM(boolean isLocalSave, String groupName,String categoryName, String reportName,Parameter[] parameters, String userResultFileName) throws OZCPException {
		// Request type 603 registers a scheduled data module from the report location, the
		// parameters and the result file name.
		FrameworkRequestSchedulerCM msg = new FrameworkRequestSchedulerCM();
		try {
			connect();
			setUserInMessage(msg);
			msg.setType(603);
			msg.setIsLocalSave(isLocalSave);
			msg.setGroupName(groupName);
			msg.setCategoryName(categoryName);
			msg.setReportName(reportName);
			msg.setParameter(parameters);// parameter
			msg.setUserResultFileName(userResultFileName);//sdm-Name
			sendMessage(msg);
			// A reply of any other class raises ClassCastException, which the IOException handler
			// does not catch.
			FrameworkResponseScheduler response = (FrameworkResponseScheduler) receiveMessage();
			return response.getDataModule();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try {
				// Runs on success and on failure alike, so each call connects and releases exactly
				// once.
				release();
			} catch (IOException e) {}
		}
	}

	public boolean loginToServer() throws OZCPException {
		OZCPRequestAbstract msg = new OZRepositoryRequestUserLogin();
		try {
			connect();
			setUserInMessage(msg);
			// Request type 177 carries only the user fields; the answer is the boolean login check
			// from the reply.
			msg.setType(177);
			sendMessage(msg);
			OZRepositoryResponseUserLogin response = (OZRepositoryResponseUserLogin) receiveMessage();
			return response.getCheckLogin();
		}catch(IOException e){
			throw new OZCPException(e.getMessage());
		}finally{
			try {
				release();
			} catch (IOException e) {
			}
		}
	}
	
	public boolean checkAdmin(String password) throws OZCPException {
		OZRepositoryRequestUserPwdCM msg;
		msg = new OZRepositoryRequestUserPwdCM();
		try {
			connect();
			setUserInMessage(msg);
			msg.setType(102);
			// The user id sent is the fixed value 1048576, not one taken from the channel user, so
			// the password is checked against that id.
			msg.setUserId(1048576);
			msg.setPassword(password);
			sendMessage(msg);
			OZRepositoryResponseUserPwd response = (OZRepositoryResponseUserPwd) receiveMessage();
			return response.getCheckPwd();		
		} catch (IOException e) {
			// This method logs the failure before wrapping it; the other calls here wrap without
			// logging.
			logger.error("Error occured during check user password",e);
			throw new OZCPException(e.getMessage());
		}finally{
			try {
				release();
			} catch (IOException e) {
			}
		}
	}
	
	public int getUserIdFromName(String userName) throws OZCPException {
		OZRepositoryRequestUserID msg = new OZRepositoryRequestUserID();
		try {
			connect();
			setUserInMessage(msg);
			// Request type 110 looks up the numeric id for a user name; whatever id the server
			// returns is passed back unchanged.
			msg.setType(110);
			msg.setUserName(userName);
			sendMessage(msg);
			OZRepositoryResponseUserID response = (OZRepositoryResponseUserID)receiveMessage();
			return response.getUserId();
		} catch (IOException e) {
			throw new OZCPException(e.getMessage());
		}finally{
			try {
				release();
			} catch (IOException e) {
			}
		}
	}
	
	public OdiDataset[] getODIList(String reportName,String parentName) throws OZCPException{
		OZCPRequestAbstract msg = null;
		msg = new OZRepositoryRequestItemCM();
		setUserInMessage(msg);
		OZRepositoryResponseItem response = null;
		try{
			connect();
			setUserInMessage(msg);
			// Request type 178 sends the report name as the item name and parentName as the
			// category, and returns the ODI dataset list from the reply.
			msg.setType(178);
			((OZRepositoryRequestItemCM)msg).setItemName(reportName);
			((OZRepositoryRequestItemCM)msg).setCategoryName(parentName);
			sendMessage(msg);
			response = (OZRepositoryResponseItem) receiveMessage();
			return response.getODIList();
		}catch(IOException e){
			logger.error("IO Error occured getting OZ Report from server ", e);
			throw new OZCPException(e.getMessage());
		}finally{
			try {
				release();
			} catch (IOException e) {
			}
		}
	}
	
	public static void main(String[] args) {
		try{
			// Example run against a local port with three parameters; any OZCPException is
			// swallowed, so a failed run prints nothing.
			OZFrameworkSchedulerAPI api = new OZFrameworkSchedulerAPI("127.0.0.1", 8004,"admin", "admin", false);
			Parameter[] params = new Parameter[3];
			params[0] = new Parameter("sql","select * from ganttest");
			params[1] = new Parameter("p1","30");
			params[2] = new Parameter("p2","-1");
			api.setSettingScheduledDM(true, "/", "/","DateScript1.odi",params,"DateScript.sdm");
		}catch(OZCPException e){
		}
	}
}
