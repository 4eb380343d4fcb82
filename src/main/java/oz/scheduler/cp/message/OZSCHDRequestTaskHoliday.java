/*
 * Decodes, encodes and runs client requests that read or change the task holiday items and groups
 * held by the TaskHolidayManager singleton. The type code read after the base header selects the
 * payload layout in read and write and the manager call in fetchMessage, so all three switches
 * must agree on each code. fetchMessage rejects every type while the task-holiday property is off.
 * Otherwise it answers with an OZSCHDResponseTaskHoliday that carries the request's version and
 * type. That response holds a list only for the two query types, 61 and 62.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.main.PropertiesManager;

public class OZSCHDRequestTaskHoliday extends OZSCHDRequestAbstract implements IMessageConst {
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestTaskHoliday");

	/** Constructor */
	public OZSCHDRequestTaskHoliday() {
		setClassName(OZSCHDRequestTaskHoliday.class.getName());
	}
	
	private ServerInfo serverInfo;
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(ServerInfo value) {
		serverInfo = value;
	}
	
	protected int type;
	public int getType() {
		return type;
	}
	public void setType(int value) {
		type = value;
	}
	
	/**
	 * Decoded for types 71 (add) and 72 (update). Other types leave it null unless it was set.
	 */
	protected TaskHolidayInfo info = null;
	public TaskHolidayInfo getTaskHolidayInfo() {
		return info;
	}
	public void setTaskHolidayInfo(TaskHolidayInfo info) {
		this.info = info;
	}
	
	/**
	 * Decoded for types 74 (add group) and 75 (update group).
	 */
	protected TaskHolidayGroupInfo ginfo = null;
	public TaskHolidayGroupInfo getTaskHolidayGroupInfo() {
		return ginfo;
	}
	public void setTaskHolidayGroupInfo(TaskHolidayGroupInfo ginfo) {
		this.ginfo = ginfo;
	}
	
	/**
	 * Name argument for types 72 and 75–78. It is sent before any info, group or reference
	 * payload.
	 */
	protected String infoName = null;
	public String getInfoName() {
		return infoName;
	}
	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}
	
	/**
	 * List of names for type 73, sent as a count followed by that many strings.
	 */
	protected String[] infoNames = null;
	public String[] getInfoNames() {
		return infoNames;
	}
	public void setInfoNames(String[] infoNames) {
		this.infoNames = infoNames;
	}
	
	/**
	 * Reference list for types 77 and 78, after infoName.
	 */
	protected String[] refs = null;
	public String[] getRefs() {
		return refs;
	}
	public void setRefs(String[] refs) {
		this.refs = refs;
	}
	
	public void read(OZDataInputStream in) throws IOException {
		try {
			super.read(in);
			type = in.readInt();
			// Types 61, 62 and 79 have no payload, so nothing past the type code is read for them.
			switch(type) {
				case 71 :
					info = new TaskHolidayInfo("");
					info.read(in);
					setTaskHolidayInfo(info);
					break;
					
				case 72 :
					infoName = in.readString();
					info = new TaskHolidayInfo("");
					info.read(in);
					setTaskHolidayInfo(info);
					break;
					
				case 73 :
					int itemLen = in.readInt();
					infoNames = new String[itemLen];
					for (int i = 0; i < itemLen ; i++) {
						infoNames[i] = in.readString();
					}
					break;
					
				case 74 :
					ginfo = new TaskHolidayGroupInfo("");
					ginfo.read(in);
					setTaskHolidayGroupInfo(ginfo);
					break;
					
				case 75 :
					infoName = in.readString();
					ginfo = new TaskHolidayGroupInfo("");
					ginfo.read(in);
					setTaskHolidayGroupInfo(ginfo);
					break;
					
				case 76 :
					infoName = in.readString();
					break;
					
				// Types 77 and 78 share one layout: a name, a count, then that many strings. For
				// example, a count of 3 reads three strings into refs.
				case 77 :
					// nobreak
				case 78 :
					infoName = in.readString();
					itemLen = in.readInt();
					refs = new String[itemLen];
					for (int i = 0; i < itemLen ; i++) {
						refs[i] = in.readString();
					}
					break;
			}
		} catch (IOException ioe) {
			logger.error("Error occured during reading Message via network", ioe);
			throw ioe;
		} catch (SchedulerException ie) {
			logger.error("Error occured during reading Message because Invalid data", ie);
			throw new IllegalArgumentException(ie.getMessage());
		}
	}
	
	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		// Mirrors read case by case. Types with no payload write only the type code.
		switch(this.type) {
			case 71 :
				info.write(out);
				break;
				
			case 72 :
				out.writeString(infoName);
				info.write(out);
				break;
				
			case 73 :
				out.writeInt(infoNames.length);
				for (int i = 0; i < infoNames.length; i++) {
					out.writeString(infoNames[i]);
				}
				break;
				
			case 74 :
				ginfo.write(out);
				break;
					
			case 75 :
				out.writeString(infoName);
				ginfo.write(out);
				break;
					
			case 76 :
				out.writeString(infoName);
				break;
			case 77 :
				// nobreak
			case 78 :
				out.writeString(infoName);
				out.writeInt(refs.length);
				for(int i = 0; i < refs.length; i++)
					out.writeString(refs[i]);
				break;
		}
	}
	
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");
			OZSCHDResponseTaskHoliday res = new OZSCHDResponseTaskHoliday();
			res.setVersion(getVersion());
			res.setType(getType());

			logger.debug("Function Type ["+getTypeName(getType())+"]");
			// This throws code 20101010, but the SchedulerException catch below catches it. The
			// caller then receives code 20703000 with the message "TaskHoliday function property
			// is false.".
			if(!PropertiesManager.isTaskHoliday())
				throw new SchedulerException(20101010, "TaskHoliday function property is false.");
			
			TaskHolidayManager manager = TaskHolidayManager.getInstance();
			
			// Types 61 and 62 hand the manager's items and groups fields straight to the response.
			// Types 71–78 apply the decoded payload, and 79 calls save. Any other type changes
			// nothing but is still answered.
			switch(type) {
				case 61 :
					res.setTaskHolidayInfoList(manager.items);
					break;
					
				case 62 :
					res.setTaskHolidayGroupInfoList(manager.groups);
					break;
					
				case 71 :
					manager.addItem(this.info);
					break;
					
				case 72 :
					manager.updateItem(this.getInfoName(), this.info);
					break;
					
				case 73 :
					manager.removeItems(this.getInfoNames());
					break;
					
				case 74 :
					manager.addGroup(this.ginfo);
					break;
					
				case 75 :
					manager.updateGroup(this.getInfoName(), this.ginfo);
					break;
					
				case 76 :
					manager.removeGroup(infoName);
					break;
					
				case 77 :
					manager.setGroupReferences(infoName, refs);
					break;
					
				case 78 :
					manager.removeGroupReferences(infoName, refs);
					break;
					
				case 79 :
					manager.save();
					break;
			}
			res.write(out);
			out.flush();
		} catch (SchedulerException oe) {
			logger.error("Exception occured during fetching", oe);
			throw new SchedulerException(20703000, oe.getMessage());
		} catch(IOException e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(e.getMessage());
		}	
	}
}
