/*
 * Carries a client's request for task or scheduler properties and answers it. read and write use
 * the same field order: base header, type code, ServerInfo, then the task id. fetchMessage asks
 * the ClientManager singleton for a task's properties (type 16) or the scheduler configuration
 * (type 17). It writes the result in an OZSCHDResponseProperty that carries the request's version
 * and type.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;

/**
  * Convert the Property Message of the Task which needed to monitor the Scheduler Server's status into OZDataInputStream format and read it
  * This class is created when the client connection requires the necessary information for the monitoring.
*/
public class OZSCHDRequestProperty extends OZSCHDRequestAbstract implements IMessageConst {
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestProperty");

	public OZSCHDRequestProperty() {
		setClassName(OZSCHDRequestProperty.class.getName());
	}

	private ServerInfo serverInfo;
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(ServerInfo value) {
		serverInfo = value;
	}
	
	/**
	 * Starts empty rather than null, so a request built without setTaskId still has a string to
	 * write.
	 */
	private String taskId = "";
	private int type;
	
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String value) {
		taskId = value;
	}
	public int getType() {
		return type;
	}
	public void setType(int value) {
		type = value;
	}
	
	/**
	 * The field order here must match write exactly, or every field after the first mismatch is
	 * decoded from the wrong bytes. An IOException is logged and then rethrown unchanged.
	 */
	public void read(OZDataInputStream in) throws IOException {
		try {
			super.read(in);
			type = in.readInt();
			serverInfo = new ServerInfo();
			serverInfo.read(in);
			taskId = in.readString();
		} catch (IOException ioe) {
			logger.error("Error occured during reading Message via network", ioe);
			throw ioe;
		}
	}

	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		serverInfo.write(out);
		out.writeString(taskId);
		out.flush();
	}

	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");
			OZSCHDResponseProperty res = new OZSCHDResponseProperty();
			res.setVersion(getVersion());
			res.setType(getType());
			ClientManager manager = ClientManager.getInstance();
			logger.debug("Function Type ["+getTypeName(getType())+"]");
			// Any type other than 16 or 17 falls through, and the response is sent with only its
			// version and type set.
			switch(type) {
				case 16 :
					res.setProperties(manager.getTaskInfo(serverInfo, taskId));
					break;
				case 17 :
					res.setProperty(manager.getSchedulerConfig(serverInfo));
					break;
			}
			res.write(out);
			out.flush();
		} catch (SchedulerException oe) {
			logger.error("Exception occured during fetching", oe);
			throw oe;
		} catch(IOException e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(20701000, e.getMessage());
		}	
	}
}
