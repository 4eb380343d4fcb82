package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.RecentLogData;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;
import oz.util.StringUtil;

/**
  * Convert the Log Message needed to monitor the Scheduler Server's status into OZDataInputStream format and read it
  * This class is created when the client connection requires the necessary information for the monitoring.
*/
public class OZSCHDRequestLog  extends OZSCHDRequestAbstract implements IMessageConst {
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestLog");
	
	public OZSCHDRequestLog() {
		setClassName(OZSCHDRequestLog.class.getName());
	}
	
	private ServerInfo serverInfo;
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(ServerInfo value) {
		serverInfo = value;
	}
	
	private int type;

	private SortProperties property;
	protected String _fileName;
	protected String _MonfileName;
	protected long _lastSentTime;
	protected int _offset;
	protected byte[] _data;
	protected RecentLogData _logData;
	protected String[] _logList;

	/**
	 * The Mon fields hold the same read state for the monitoring log. Only types 44 and 46 use
	 * them.
	 */
	protected long m_lastSentTime;
	protected int m_offset;
	protected byte[] m_data;
	protected RecentLogData m_logData;
	protected String[] m_logList;


	public int getType() {
		return type;
	}
	public void setType(int value) {
		type = value;
	}
	public SortProperties getProperty() {
		return property;
	}
	public void setProperty(SortProperties value) {
		property = value;
	}

	/** Set the latest log information */
	public void setRecentLogData(RecentLogData logData) {
		_logData = logData;
	}
	/** Set the last time when the information is send of Recent Log */
	public void setLastSentTime(long time) {
		_lastSentTime = time;
	}
	/** Set the last information of Recent Log Starting point of reading the information */
	public void setOffset(int offset) {
		_offset = offset;
	}
	/** Set the log data */
	public void setData(byte[] data) {
		_data = data;
	}
	/** Returns the latest log information */
	public RecentLogData getRecentLogData() {
		return _logData;
	}
	/** Returns the last time when the information of Recent Log was sent */
	public long getLastSentTime() {
		return _lastSentTime;
	}
	/** Returns the starting point of reading the information of Recent Log */
	public int getOffset() {
		return _offset;
	}
	/** Returns the log data */
	public byte[] getData() {
		return _data;
	}
	
	
	/** Set the latest log information */
	public void setMonRecentLogData(RecentLogData m_logData) { this.m_logData = m_logData; }
	/** Set the last time when the information is send of Recent Log */
	public void setMonLastSentTime(long time) { m_lastSentTime = time; }
	/** Set the last information of Recent Log Starting point of reading the information */
	public void setMonOffset(int offset) { m_offset = offset; }
	/** Set the log data */
	public void setMonData(byte[] data) { m_data = data; }
	/** Returns the latest log information */
	public RecentLogData getMonRecentLogData() { return m_logData; }
	/** Returns the last time when the information of Recent Log was sent */
	public long getMonLastSentTime() { return m_lastSentTime; }
	/** Returns the starting point of reading the information of Recent Log */
	public int getMonOffset() { return m_offset; }
	/** Returns the log data */
	public byte[] getMonData() { return m_data; }
	
	public void setLogList(String[] list) {
		_logList = list;
	}
	public String[] getLogList() {
		return _logList;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}
	public String getFileName() {
		return _fileName;
	}
	public void setMonFileName(String fileName) {
		_MonfileName = fileName;
	}
	public String getMonFileName() {
		return _MonfileName;
	}

	/**
	 * Reads the common header, the type and the server info, then only the fields that type
	 * carries: 36 a property set, 37 and 44 a file name, 45 and 46 a sent time and an offset. Any
	 * other type carries nothing more.
	 */
	public void read(OZDataInputStream in) throws IOException {
		try {
			super.read(in);
			type = in.readInt();
			serverInfo = new ServerInfo();
			serverInfo.read(in);
			// Each case must read the same fields, in the same order, as the matching case in
			// write. Otherwise every later read on the stream is shifted.
			switch(type) {
				case 36 :
					property = this.readProperties(in);
					break;
				case 37 :
					this.setFileName(in.readString());
					break;
				case 44 :
					this.setMonFileName(in.readString());
					break;
				case 45 :
					this.setLastSentTime(in.readLong());
					this.setOffset(in.readInt());
					break;
				case 46 :
					this.setMonLastSentTime(in.readLong());
					this.setMonOffset(in.readInt());
					break;
				default :
			}
		} catch (IOException ioe) {
			logger.error("Error occured during reading Message via network", ioe);
			throw ioe;
		}
	}

	/**
	 * Mirror of read. serverInfo is written for every type, so it must be set before writing.
	 */
	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		serverInfo.write(out);
		switch(type) {
			case 36 :
				writeProperties(out, property);
				break;
			case 37 :
				out.writeString(this.getFileName());
				break;
			case 44 :
				out.writeString(this.getMonFileName());
				break;
			case 45 :
				out.writeLong(this.getLastSentTime());
				out.writeInt(this.getOffset());
				break;
			case 46 :
				out.writeLong(this.getMonLastSentTime());
				out.writeInt(this.getMonOffset());
				break;
			default :
		}
	}

	/**
	 * Builds the response for the request type. Types 35, 42, 43, 85 and 39 need nothing beyond
	 * the header, and any other type returns a response with only version and type set.
	 */
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");
			OZSCHDResponseLog res = new OZSCHDResponseLog();
			res.setVersion(getVersion());
			res.setType(getType());
			logger.debug("Function Type ["+getTypeName(getType())+"]");
			ClientManager manager = ClientManager.getInstance();
			switch(type) {
				case 35 :
					res.setProperty(manager.getLogConfiguration());
					break;
				case 36 :
					manager.setLogConfiguration(getProperty());
					break;
				case 37 :
					byte[] logData = manager.getLogFile(this.getFileName());
					res.setLogFile(logData);
					break;
				case 42 :
					res.setLogList(manager.getLogFileNames());
					break;
				case 43 :
					res.setMonLogList(manager.getMonLogFileNames());
					break;
				// If the thread dump cannot be produced, the request fails with 20701000 and a
				// message naming the running Java version. An empty dump is never sent.
				case 85 :
					String dump = "";
					try {
						dump = StringUtil.dumpThreads();
					} catch(Throwable t) {
						dump = "Thread Dump is available in more than JRE1.5. your jre version is " +System.getProperty("java.version") +".";
						throw new SchedulerException(20701000, dump);
					}
					res.setThreadDumpLog(dump);
					break;
				case 44 :
					byte[] monLogData = manager.getLogFile(this.getMonFileName());
					res.setMonLogFile(monLogData);
					break;
				case 45 :
					// The client sends back the time and offset it already holds, and the manager
					// picks up from that point.
					RecentLogData recentLog = manager.getRecentLogs(getLastSentTime(), getOffset(), true);
					res.setRecentLogData(recentLog);
					break;
				case 46 :
					RecentLogData monRecentLog = manager.getMonRecentLogs(getMonLastSentTime(), getMonOffset(), true);
					res.setMonRecentLogData(monRecentLog);
					break;
				// Writes the bare response and returns early. The result is the same as breaking
				// to the write below.
				case 39 :
					res.write(out);
					return;
				default :
					break;
			}
			res.write(out);
		} catch (SchedulerException oe) {
			logger.error("Exception occured during fetching", oe);
			throw oe;
		} catch(IOException e) {
			logger.error("Exception occured during fetching", e);
			if (e.getMessage() != null && e.getMessage().indexOf("There is no log file.")>= 0)
				throw new SchedulerException(20301004, e.getMessage());
			else 
				throw new SchedulerException(20701000, e.getMessage());
		}
	}
}
