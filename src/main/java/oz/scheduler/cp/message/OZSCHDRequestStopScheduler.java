/*
 * Decodes and runs a client request to stop (type 100) or restart (type 101) a scheduler server
 * through the ClientManager singleton. read and write share one layout: base header, type code,
 * server info, then a force flag only for type 100. fetchMessage acts on the decoded fields and
 * writes nothing to the stream it is given.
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
  * Convert the Stop Message which needed to monitor the Scheduler Server's status into OZDataInputStream format and read it
  * This class is created when the client connection requires the necessary information for the monitoring.
*/
public class OZSCHDRequestStopScheduler  extends OZSCHDRequestAbstract implements IMessageConst {
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestStopScheduler");

	/** Constructor */
	public OZSCHDRequestStopScheduler() {
		setClassName(OZSCHDRequestStopScheduler.class.getName());
	}

	private ServerInfo serverInfo;
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(ServerInfo value) {
		serverInfo = value;
	}
	
	/**
	 * Read from and written to the stream only for type 100. For a restart it keeps its default of
	 * false.
	 */
	private boolean forceStop;
	public boolean getForcyStop() {
		return forceStop;
	}
	public void setForcyStop(boolean value) {
		forceStop = value;
	}
	
	private int type;
	public int getType() {
		return type;
	}
	public void setType(int value) {
		type = value;
	}
	
	public void read(OZDataInputStream in) throws IOException {
		try {
			super.read(in);
			type = in.readInt();
			serverInfo = new ServerInfo();
			serverInfo.read(in);
			// Type 101 carries nothing after the server info, so read consumes no more bytes for
			// it. The same holds for any unlisted type.
			switch(type) {
				case 100 :
					forceStop = in.readBoolean();
					break;
				case 101 :
					break;
			}
		} catch (IOException ioe) {
			logger.error("Error occured during reading Message via network", ioe);
			throw ioe;
		}
	}

	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		serverInfo.write(out);
		switch(type) {
			case 100 :
				out.writeBoolean(forceStop);
				break;
		}
	}

	/**
	 * Success is shown only by returning normally. A SchedulerException from the manager is logged
	 * and rethrown as is.
	 */
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");

			ClientManager manager = ClientManager.getInstance();
			// Types other than 100 and 101 do nothing.
			switch(type) {
				case 100 :
					logger.debug("Function Type [STOP SCHEDULER]");
					manager.stopScheduler(serverInfo, forceStop);
					break;
				case 101 :
					logger.debug("Function Type [RESTART SCHEDULER]");
					manager.restartScheduler(serverInfo);
					break;
			}
		} catch (SchedulerException oe) {
			logger.error("Exception occured during fetching", oe);
			throw oe;
		}
	}
}
