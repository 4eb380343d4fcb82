/*
 * Carries control commands to the scheduler. After the shared header, read takes a function type
 * and a ServerInfo, then a payload whose shape depends on the type; write emits the same
 * type-dependent layout. fetchMessage dispatches the type to the ClientManager singleton and
 * answers with an OZSCHDResponseControl that copies this request's version and type. Types outside
 * the switch cases carry nothing after the server info. SchedulerException is logged and rethrown,
 * while IOException is logged and wrapped with code 20701000.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

public class OZSCHDRequestControl extends OZSCHDRequestAbstract implements IMessageConst
{
	private static final Category logger = Category.getInstance("oz.OZSCHDRequestControl");

	public OZSCHDRequestControl()
	{
		setClassName("oz.scheduler.cp.message.OZSCHDRequestControl");
	}
	
	private oz.scheduler.ServerInfo serverInfo;
	public oz.scheduler.ServerInfo getServerInfo(){
		return serverInfo;
	}
	public void setServerInfo(oz.scheduler.ServerInfo info){
		this.serverInfo = info;
	}
	
	private String taskId = "";
	public String getTaskId(){
		return taskId;
	}
	public void setTaskId(String id){
		this.taskId = id;
	}
	
	private int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}	
	
	/**
	 * This settings map is filled for type 27 alone, and together with exportMap for the two-map
	 * types.
	 */
	private SortProperties property;
	public SortProperties getProperty(){	
		return property;
	}
	public void setProperty(SortProperties prop){
		this.property = prop;
	}
	
	protected SortProperties exportMap;
	public SortProperties getExportProperty(){	
		return exportMap;
	}
	public void setExportProperty(SortProperties prop){
		this.exportMap = prop;
	}
	
	public void read(OZDataInputStream in) throws IOException
	{
		try {
			super.read(in);
			this.type = in.readInt();
			this.serverInfo = new ServerInfo();
			serverInfo.read(in);
			
			// Type 27 carries one map, types 28 and 30 a task id string, and the listed two-map
			// types a settings map followed by an export map. This order must match write below.
			switch (this.type) {
				case 27:
					this.property = readProperties(in);
					break;
				case 28:
				case 30:
					this.taskId = in.readString();
					break;
				case 32:
				case 33:
				case 40:
				case 47:
				case 81:
				case 82:
				case 95:
				case 98:
					this.property = readProperties(in);
					this.exportMap = readProperties(in);
					break;
			}
		} catch (IOException ex) {
			logger.error("Error occured during reading Message via network", ex);
			throw ex;
		}
	}
	public void write(OZDataOutputStream out) throws IOException
	{
		super.write(out);
		
		out.writeInt(type);
		// serverInfo must be set before write is called, since it is written for every type.
		this.serverInfo.write(out);
		
		switch (this.type) {
			case 27:
				writeProperties(out, this.property);
				break;
			case 28:
			case 30:
				out.writeString(taskId);
				break;
			case 32:
			case 33:
			case 40:
			case 47:
			case 81:
			case 82:
			case 95:
			case 98:
				writeProperties(out, property);
				writeProperties(out, exportMap);
				break;
		}
	}

	public void fetchMessage(OZDataOutputStream out)
		throws oz.scheduler.SchedulerException
	{

		try {
			logger.debug("Reading Message is successfully completed");	
			OZSCHDResponseControl schdResponse = new OZSCHDResponseControl();
			schdResponse.setVersion(this.getVersion());
			schdResponse.setType(this.getType());
			logger.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(this.getType()) + "]");
			ClientManager manager = ClientManager.getInstance();
			switch (this.type) {
				case 27:
					manager.setSchedulerConfig(this.serverInfo, this.property);
					break;
				
				case 28:
					manager.setTaskPause(serverInfo, taskId);
					break;
					
				case 30:
					manager.setTaskResume(serverInfo, taskId);
					break;
					
				case 32:
					boolean isSuccess = manager.makePDF(this.serverInfo, this.property, this.exportMap);
					schdResponse.setResult(isSuccess);
					break;
					
				// Types 40 and 81 both export with the flag true: 40 returns only the success
				// flag, while 81 returns the whole result object. Type 95 differs from 81 only by
				// passing false.
				case 40:
					isSuccess = manager.export(this.serverInfo, this.property, exportMap, true).isSuccessful;
					schdResponse.setResult(isSuccess);
					break;
					
				case 47:
					isSuccess = manager.print(this.serverInfo, this.property, exportMap).isSuccessful;
					schdResponse.setResult(isSuccess);
					break;
					
				case 80:
					SortProperties versionProp = new SortProperties();
					versionProp.setProperty("os.name", System.getProperty("os.name"));
					versionProp.setProperty("os.version", System.getProperty("os.version"));
					versionProp.setProperty("java.vendor", System.getProperty("java.vendor"));
					versionProp.setProperty("java.version", System.getProperty("java.version"));
					versionProp.setProperty("scheduler.version", OZSCHEDULERVER.getVersion());

					// availableProcessors is looked up by reflection. If the lookup or the call
					// fails, the exception is swallowed and cpu.count is simply left out of the
					// reply.
					try {
						Runtime runtime = Runtime.getRuntime();
						java.lang.reflect.Method availableProcessors = 
							runtime.getClass().getMethod(
							"availableProcessors", new Class[0]);
						versionProp.setProperty("cpu.count",
								availableProcessors.invoke(runtime, new Object[0]).toString());
					} catch (Exception ex) {
					}
					
					schdResponse.setSchedulerVersions(versionProp);
					break;
					
				case 81:
					schdResponse.setDirectExportResult(manager.export(this.serverInfo, this.property, exportMap, true));
					break;
					
				case 82:
					schdResponse.setDirectPrintResult(manager.print(this.serverInfo, this.property, exportMap));
					break;
					
				case 85:
					String responseString = null;
					// Throwable is caught, not just Exception, so any failure of the dump, errors
					// included, still yields a reply text naming the running Java version.
					try{
						responseString = StringUtil.dumpThreads();
					}catch(Throwable e){
						responseString = "Thread Dump is available in more than JRE1.5. your jre version is " + System.getProperty("java.version") + ".";
						responseString += "\r\n";
					}
					schdResponse.setThrreadDumpLog(responseString);
					break;
					
				case 86:
					schdResponse.setUDEClass(oz.scheduler.main.PropertiesManager.getUDEClass());
					break;
					
				case 95:
					schdResponse.setDirectExportResult(manager.export(this.serverInfo, this.property, exportMap, false));
					break;
					
				case 98:
					java.util.Hashtable buf = manager.exortByteArray(this.serverInfo, this.property, exportMap, true);
					schdResponse.setDirectExportByteArray(buf);
					break;
			}
			// The response is written and flushed for every type, including those with no matching
			// case.
			schdResponse.write(out);
			out.flush();
		} catch (oz.scheduler.SchedulerException cpex) {
			logger.error("Exception occured during fetching", cpex);
			throw cpex;
		} catch (IOException ioex) {
			logger.error("Exception occured during fetching", ioex);
			throw new oz.scheduler.SchedulerException(20701000,ioex.getMessage());
		}
	}
}
