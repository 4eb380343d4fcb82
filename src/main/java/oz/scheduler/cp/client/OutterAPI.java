package oz.scheduler.cp.client;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import org.apache.log4j.BasicConfigurator;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.lga.LogReceiver;
import oz.framework.cp.lga.LogBuffer;
import oz.framework.odm.OdiDataset;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.message.OZSCHDRequestControl;
import oz.scheduler.cp.message.OZSCHDRequestFile;
import oz.scheduler.cp.message.OZSCHDRequestLog;
import oz.scheduler.cp.message.OZSCHDRequestProperty;
import oz.scheduler.cp.message.OZSCHDRequestStopScheduler;
import oz.scheduler.cp.message.OZSCHDRequestTaskHoliday;
import oz.scheduler.cp.message.OZSCHDRequestTaskInfo;
import oz.scheduler.cp.message.OZSCHDRequestTaskResult;
import oz.scheduler.cp.message.OZSCHDRequestUser;
import oz.scheduler.cp.message.OZSCHDResponseControl;
import oz.scheduler.cp.message.OZSCHDResponseFile;
import oz.scheduler.cp.message.OZSCHDResponseLog;
import oz.scheduler.cp.message.OZSCHDResponseProperty;
import oz.scheduler.cp.message.OZSCHDResponseTaskHoliday;
import oz.scheduler.cp.message.OZSCHDResponseTaskInfo;
import oz.scheduler.cp.message.OZSCHDResponseTaskResult;
import oz.scheduler.cp.message.OZSCHDResponseUser;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.util.OZMap;
import oz.util.SortProperties;

/**
 * Client for the scheduler server. Every method except getRealTimeLog uses a new socket per call
 * through one shared SCHDTCPChannel.
 */
public class OutterAPI {
	private String serverHost;
	private int serverPort;
	private SCHDTCPChannel tcpChannel;
	
	/**
	 * Host and port are fixed for the lifetime of this object; the channel is created here but
	 * does not connect until a method is called.
	 */
	public OutterAPI(String serverHost, int serverPort) {
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.tcpChannel = new SCHDTCPChannel(this.serverHost, this.serverPort);
	}

	/**
	 * TASK ODI LIST
	 * 
	 * @param serverinfo
	 * @param item
	 * @param category
	 * @param group
	 * @return
	 * @throws SchedulerException
	 */
	public OdiDataset[] getODIList(ServerInfo serverinfo, String item, String category, String group) throws SchedulerException {
		OdiDataset[] odiList = null;
		// Each call opens its own connection, sends one request and reads one reply; the finally
		// block returns the socket to the channel even when send or receive throws.
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
			// The type number selects the server operation; each request class is paired with a
			// fixed response class, and the cast of the reply fails with ClassCastException if the
			// server answers with another type.
			request.setType(38); // ODI LIST
			request.setServerInfo(serverinfo);
			request.setItemName(item);
			request.setCategoryName(category);
			request.setGroupName(group);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskInfo response = (OZSCHDResponseTaskInfo) tcpChannel.receiveMessage(socket);
			odiList = response.getODIList();
		}catch(SchedulerException sE) {
			throw sE;
		}finally {
			tcpChannel.releaseSocket(socket);
		}
		return odiList;		
	}
	
	
	/**
	 * 로그인인증
	 */
	public boolean login(ServerInfo serverinfo) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestUser request = new OZSCHDRequestUser();
			request.setType(34); // 로그인
			request.setServerInfo(serverinfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive tcpChannel
			OZSCHDResponseUser response = (OZSCHDResponseUser) tcpChannel.receiveMessage(socket);
			return response.getIsLogin();
		}catch(SchedulerException sE) {
			throw sE;
		}finally {
			tcpChannel.releaseSocket(socket);
		}
	}

	
	/**
	 * 로그파일 내용 조회
	 * @param serverInfo
	 * @return
	 * @throws SchedulerException
	 */
	public SortProperties getLogConfiguration(ServerInfo serverInfo) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestLog request = new OZSCHDRequestLog();
			request.setType(35); //로그파일 내용조회
			request.setServerInfo(serverInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseLog response = (OZSCHDResponseLog) tcpChannel.receiveMessage(socket);
			return response.getProperty();
		}catch(SchedulerException sE) {
			throw sE;
		}finally {
			tcpChannel.releaseSocket(socket);
		}
	}

	/**
	 * 로그파일 조회
	 * @param serverInfo
	 * @param filename
	 * @return
	 * @throws SchedulerException
	 */
	public byte[] getLogFile(ServerInfo serverInfo, String filename) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestLog request = new OZSCHDRequestLog();
			request.setType(37); //파일조회
			request.setServerInfo(serverInfo);
			request.setFileName(filename);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive tcpChannel
			OZSCHDResponseLog response = null;
			response = (OZSCHDResponseLog) tcpChannel.receiveMessage(socket);
			return response.getLogFile();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 로그 Setting값 수정
	 * @param serverInfo
	 * @param property
	 * @throws SchedulerException
	 */
	public void setLogConfiguration(ServerInfo serverInfo, SortProperties property) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestLog request = new OZSCHDRequestLog();
			request.setType(36); //로그파일 설정
			request.setServerInfo(serverInfo);
			request.setProperty(property);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive tcpChannel
			OZSCHDResponseLog response = null;
			// The reply is read only to wait for the server to finish; its contents are ignored.
			response = (OZSCHDResponseLog) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * TASK 정보 설정 
	 * @param serverInfo
	 * @param taskInfo
	 * @param exportInfo
	 * @return Task ID
	 * @throws SchedulerException
	 */
	public String setTaskInfo(ServerInfo serverInfo, SortProperties taskInfo, SortProperties exportInfo) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//DM서버 사용여부 설정이 있으면 체크한다.
			if(taskInfo.getProperty("task_type") != null && taskInfo.getProperty("task_type").equalsIgnoreCase("SDM")) {
				taskInfo.setProperty("dm_server_check", "check");
			}
			//SDM인 경우 export 설정이 없으면 빈 설정을 만든다.
			if(exportInfo == null 
					&& taskInfo.getProperty("task_type") != null 
					&& taskInfo.getProperty("task_type").equalsIgnoreCase("SDM")) {
				exportInfo = new SortProperties();
			}
			
			
			//Serialize Object			
			OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
			request.setType(23); //정보 설정
			request.setServerInfo(serverInfo);
			request.setProperty(taskInfo);
			request.setExportProperty(exportInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskInfo response = (OZSCHDResponseTaskInfo) tcpChannel.receiveMessage(socket);
			return response.getTaskId();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * TASK 정보 조회
	 */
	public SortProperties[] getTaskInfo(ServerInfo serverInfo, String key) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestProperty request = new OZSCHDRequestProperty();
			request.setType(16); //TASK정보
			request.setServerInfo(serverInfo);
			request.setTaskId(key);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseProperty response = (OZSCHDResponseProperty) tcpChannel.receiveMessage(socket);
			return response.getProperties();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * TASK 정보 리스트 조회
	 */
	public ScheduledTask[] getTaskInfoList(ServerInfo serverInfo) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
			request.setType(24);
			request.setServerInfo(serverInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskInfo response = (OZSCHDResponseTaskInfo) tcpChannel.receiveMessage(socket);
			return response.getTaskList();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * TASK 실행결과 조회
	 * @param serverInfo
	 * @param startDate
	 * @param endDate
	 * @param key
	 * @return
	 * @throws SchedulerException
	 */
	public TaskResult[] getTaskResultList(ServerInfo serverInfo, String startDate, String endDate, String key) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskResult request = new OZSCHDRequestTaskResult();
			request.setServerInfo(serverInfo);
			request.setStartDate(startDate);
			request.setEndDate(endDate);
			request.setTaskId(key);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskResult response = (OZSCHDResponseTaskResult) tcpChannel.receiveMessage(socket);
			return response.getResultList();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * TASK 파일 조회
	 */
	public byte[] getTaskInfoFile(ServerInfo serverInfo, String filename) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestFile request = new OZSCHDRequestFile();
			request.setType(13); //TASK 파일
			request.setServerInfo(serverInfo);
			request.setFileName(filename);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseFile response = (OZSCHDResponseFile) tcpChannel.receiveMessage(socket);
			return response.getBytes();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * TASK 정보 삭제
	 */
	public void removeTaskInfo(ServerInfo serverInfo, String key) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
			request.setType(22); //TASK정보 삭제
			request.setServerInfo(serverInfo);
			request.setTaskId(key);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskInfo response = (OZSCHDResponseTaskInfo) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 스케쥴러 중지
	 */
	public void stopScheduler(ServerInfo serverInfo, boolean isForce) throws SchedulerException {
		// No reply is read for stop; the method returns as soon as the request is written.
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestStopScheduler request = new OZSCHDRequestStopScheduler();
			request.setServerInfo(serverInfo);
			request.setForcyStop(isForce);
			request.setType(100);
			//Send
			tcpChannel.sendMessage(socket, request);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 스케줄러 재시작
	 * @param serverInfo
	 * @throws SchedulerException
	 */
	public void restartScheduler(ServerInfo serverInfo) throws SchedulerException{
		// Restart reuses the stop request class with type 101 and, like stop, does not wait for a
		// reply.
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestStopScheduler request = new OZSCHDRequestStopScheduler();
			request.setServerInfo(serverInfo);
			request.setType(101);
			//Send
			tcpChannel.sendMessage(socket, request);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}		
	}
	
	/**
	 * 스케줄러 설정 정보 조회
	 */
	public SortProperties getSchedulerConfig(ServerInfo serverInfo) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestProperty request = new OZSCHDRequestProperty();
			request.setType(17); //스케줄러 설정
			request.setServerInfo(serverInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseProperty response = (OZSCHDResponseProperty) tcpChannel.receiveMessage(socket);
			return response.getProperty();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 스케줄러 설정 수정
	 * @param serverInfo
	 * @param prop
	 * @throws SchedulerException
	 */
	public void setSchedulerConfig(ServerInfo serverInfo, SortProperties prop) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(27); //스케줄러 설정 수정
			request.setServerInfo(serverInfo);
			request.setProperty(prop);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 해당작업 중지하기
	 * @param serverInfo
	 * @param key
	 */
	public void setTaskPause(ServerInfo serverInfo, String key) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(28); //해당 작업 중지
			request.setServerInfo(serverInfo);
			request.setTaskId(key);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 해당작업 다시 시작하기
	 * @param serverInfo
	 * @param key
	 */
	public void setTaskResume(ServerInfo serverInfo, String key) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(30); //해당 작업 다시시작
			request.setServerInfo(serverInfo);
			request.setTaskId(key);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * PDF 변환
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return boolean
	 * @throws SchedulerException
	 */
	public boolean makePDFByPooling(ServerInfo serverInfo,
							 SortProperties reportProperty,
							 SortProperties taskProperty) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(33); //즉석작업에 pdf를 만들어 내는 작업
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getResult();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}	
	
	/**
	 * PDF 변환
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return boolean
	 * @throws SchedulerException
	 */
	public boolean makePDF(ServerInfo serverInfo,
							 SortProperties reportProperty,
							 SortProperties taskProperty) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(32); //pdf로 export(변환)
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getResult();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 문서 Save
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return boolean
	 * @throws SchedulerException
	 */
	public boolean export(ServerInfo serverInfo,
							 SortProperties reportProperty,
							 SortProperties taskProperty) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(40); //문서를 export
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getResult();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 문서 Save ( 값 직접 획득 )
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return DirectExportResult
	 * @throws SchedulerException
	 */
	public DirectExportResult directExport(ServerInfo serverInfo,
							 SortProperties reportProperty,
							 SortProperties taskProperty) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(81); //문서를 즉석 export
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getDirectExportResult();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	/**
	 * 문서 Save ( 값 직접 획득 + Exception 직접 처리 )
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return DirectExportResult
	 */
	public DirectExportResult directExportResult(ServerInfo serverInfo,
							 SortProperties reportProperty,
							 SortProperties taskProperty){
		Socket socket = null;
		// Start time is taken before connect so a connect failure still yields an elapsed time;
		// executeTime is whole seconds, truncated, e.g. 2999 ms gives "2".
		long startTimeMillsec = System.currentTimeMillis();
		try {
			// Connect is inside the try, unlike most methods here, so a failed connect is also
			// turned into a failure result instead of being thrown; socket may then still be null
			// when released.
			socket = tcpChannel.connect();
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(95); //문서를 즉석 export
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getDirectExportResult();
		} catch(Throwable th) {
			DirectExportResult result = new DirectExportResult();
			result.errorMessage = th.getMessage();
			//report name을 구한다.
			String reportNameWithPath = taskProperty.getProperty("connection.reportName", "");
			String categoryPath = null;
			String reportName = null;
			//path 가 있는 경우만 추출해 낸다.
			if(reportNameWithPath.indexOf("//") < 0) {
				categoryPath = "/";
				reportName = reportNameWithPath;
			} else {
				// The category is everything before the first "//".
				categoryPath = reportNameWithPath.substring(0, reportNameWithPath.indexOf("//"));
				// The cut is one past the index, so the report name keeps a leading "/"; e.g.
				// "a/b//r.ozr" gives category "a/b" and name "/r.ozr".
				reportName = reportNameWithPath.substring(reportNameWithPath.indexOf("//")+1);
			}
			result.taskID = "";
			result.formName = reportName;
			result.isSuccessful = false;
			//예외 발생
			result.exportFileList = "";
			long endTimeMillsec = System.currentTimeMillis();
			result.setCompletedTimeConvert(endTimeMillsec);
			result.executeTime = (((endTimeMillsec-startTimeMillsec)/1000L))+"";
			result.pageCount = 0;
			result.formCategoryName = categoryPath;
			// Task name and group come from reportProperty, while the report name came from
			// taskProperty.
			result.taskName = reportProperty.getProperty("task_name", "");
			result.taskGroupName = reportProperty.getProperty("task_group", "/");
			return result;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 문서 print
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return
	 * @throws SchedulerException
	 */
	public boolean print(ServerInfo serverInfo,
			 SortProperties reportProperty,
			 SortProperties taskProperty) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(47); //문서를 print
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getResult();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		
	}
	
	/**
	 * 문서 print (값 직접 획득)
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return
	 * @throws SchedulerException
	 */
	public DirectPrintResult directPrint(ServerInfo serverInfo,
			 SortProperties reportProperty,
			 SortProperties taskProperty) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setType(82); //문서를 즉석 print
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getDirectPrintResult();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}		
	}
	
	/**
	 * Set only by getRealTimeLog; null until that method has succeeded.
	 */
	protected LogReceiver lgc = null;
	
	protected LogBuffer da = null;
	
	public LogReceiver getLogAgent(){
		return lgc;
	}
	
	/**
	 * 실시간 로그 조회
	 * @param serverInfo
	 * @return LogBuffer
	 */
	public LogBuffer getRealTimeLog(ServerInfo serverInfo) throws SchedulerException {
		// The socket is opened before the try and is never released in this method, whether the
		// call succeeds or fails, because the log agent keeps reading from it.
		Socket socket = tcpChannel.connect();
		// da is replaced on every call, so a previous LogBuffer is no longer reachable
		// through this object.
		da = new LogBuffer();
		
		// 소켓은 로그 에이전트가 계속 사용하므로 여기서 해제하지 않는다.
		try {
			//Serialize Object		
			OZSCHDRequestLog request = new OZSCHDRequestLog();
			request.setType(39); //실시간 로그 연결
			request.setServerInfo(serverInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//set
			OZDataInputStream in = null;
			OZDataOutputStream out = null;
			//Receive
			in = new OZDataInputStream(socket.getInputStream());
			out = new OZDataOutputStream(socket.getOutputStream());
			OZSCHDResponseLog response = (OZSCHDResponseLog) tcpChannel.receiveMessageWithoutCloseSocket(in);
			// lgc is replaced on every call; an earlier agent is not stopped here and remains
			// running on its own socket.
			lgc = new LogReceiver(da, in, out);
			lgc.start();
			return da;
		} catch(IOException e) {
			throw new SchedulerException(e.getMessage());
		} catch(SchedulerException sE) {
			throw sE;
		}
	}
	
	/**
	 * 서버 연결상태 확인(Ping)
	 */
	public boolean ping() {
		// socket starts null so releaseSocket still runs when connect itself fails.
		Socket socket = null;
		boolean pingSuccess = false;
		try {
			socket = tcpChannel.connect();
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			// Ping sends an empty ServerInfo, so no credentials are involved; any failure at all,
			// including a failed connect, reports false instead of throwing.
			ServerInfo info = new ServerInfo();
			request.setServerInfo(info);
			request.setType(51); //Ping
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			@SuppressWarnings("unused")
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			pingSuccess = true;
		} catch(Throwable th) {
			pingSuccess = false;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		return pingSuccess;
	}

	/**
	 * 휴일정보 리스트 반환 
	 * @return
	 */
	public OZMap getTaskHolidayInfoList() throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			// Holiday requests carry a fresh empty ServerInfo rather than caller credentials.
			request.setServerInfo(new ServerInfo());
			request.setType(61); //Task 휴일정보 리스트를 반환
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
			return response.getTaskHolidayInfoList();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 휴일 그룹 정보 리스트 반환
	 * @return TaskHolidayGroupInfo List
	 * @throws SchedulerException
	 */
	public OZMap getTaskHolidayGroupInfoList() throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(62); //Task 휴일 그룹 정보 리스트를 반환
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
			return response.getTaskHolidayGroupInfoList();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * 휴일정보 정보 추가
	 * @param taskHolidayInfo
	 * @throws SchedulerException
	 */
	public boolean addTaskHoliday(TaskHolidayInfo taskHolidayInfo) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(71); //휴일 정보 추가
			request.setTaskHolidayInfo(taskHolidayInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		// true is returned whenever no exception was thrown; the server reply is not inspected.
		return true;		
	}
	
	/**
	 * 휴일정보 정보 수정
	 * @param infoName
	 * @param taskHolidayInfo
	 * @throws SchedulerException
	 */
	public boolean modifyTaskHoliday(String infoName, TaskHolidayInfo taskHolidayInfo) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(72); //휴일 정보 수정
			request.setInfoName(infoName);
			request.setTaskHolidayInfo(taskHolidayInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		return true;		
	}
	
	/**
	 * 휴일정보 정보 삭제
	 * @param infoName
	 * @throws SchedulerException
	 */
	public boolean deleteTaskHoliday(String[] infoName) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(73); //휴일 정보 삭제
			request.setInfoNames(infoName);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		return true;		
	}
	
	/**
	 * 휴일 그룹정보 추가
	 * @param taskHolidayGroupInfo
	 * @throws SchedulerException
	 */
	public boolean addTaskHolidayGroup(TaskHolidayGroupInfo taskHolidayGroupInfo) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(74); // 휴일 그룹 정보 추가
			request.setTaskHolidayGroupInfo(taskHolidayGroupInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);			
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		return true;		
	}
	
	/**
	 * 휴일 그룹 정보수정
	 * @param infoName
	 * @param taskHolidayGroupInfo
	 * @throws SchedulerException
	 */
	public boolean modifyTaskHolidayGroup(String infoName, TaskHolidayGroupInfo taskHolidayGroupInfo) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(75); //휴일 그룹 정보 수정
			request.setInfoName(infoName);
			request.setTaskHolidayGroupInfo(taskHolidayGroupInfo);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		return true;		
	}
	
	/**
	 * 휴일 그룹정보 삭제 
	 * @param infoName
	 * @throws SchedulerException
	 */
	public boolean deleteTaskHolidayGroup(String infoName) throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(76); //휴일 그룹 정보 삭제
			request.setInfoName(infoName);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
		return true;		
	}
	
	/**
	 * 휴일정보 수동으로 저장
	 * @throws SchedulerException
	 */
	public void saveTaskHoliday() throws SchedulerException{
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object
			OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
			request.setServerInfo(new ServerInfo());
			request.setType(79); //휴일정보 수동으로 저장
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskHoliday response = (OZSCHDResponseTaskHoliday) tcpChannel.receiveMessage(socket);
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * SEP 형식의 설정 파일이 있는지 확인
	 * @param path
	 * @return
	 */
	public String[] getOZSList(String path) {
		Socket socket = null;
		try {
			//Serialize Object		
			socket = tcpChannel.connect();
			OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
			request.setServerInfo(new ServerInfo());
			request.setType(52); //SEP 설정파일 경로 확인
			request.setOldFilePath(path);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskInfo response = (OZSCHDResponseTaskInfo) tcpChannel.receiveMessage(socket);
			return response.getOldOZSList();
		} catch(Throwable th) {
			// Any failure, including a failed connect, yields an empty array rather than null or
			// an exception.
			return new String[0]; // 오류 시 빈 목록
		} finally{
			tcpChannel.releaseSocket(socket);
		}
	}

	/**
	 * SEP 형식의 설정 파일을 XML 형식으로 변환하는 작업
	 * @param oldPath SEP 설정 파일 경로
	 * @param newPath XML 설정 파일 경로
	 * @throws SchedulerException
	 */
	public void ozsVerConv(String oldPath, String newPath) throws SchedulerException{
		Socket socket = null;
		try {
			//Serialize Object		
			socket = tcpChannel.connect();
			OZSCHDRequestTaskInfo request = new OZSCHDRequestTaskInfo();
			request.setServerInfo(new ServerInfo());
			request.setType(53); //SEP -> XML 로 변환하는 작업
			request.setOldFilePath(oldPath);
			request.setNewFilePath(newPath);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseTaskInfo response = (OZSCHDResponseTaskInfo) tcpChannel.receiveMessage(socket);
		} finally{
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * Scheduler Version 정보 가져오는 작업
	 * @return SortProperties
	 */
	public SortProperties getSchedulerVersions() throws SchedulerException{
		Socket socket = null;
		try {
			//Serialize Object		
			socket = tcpChannel.connect();
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setServerInfo(new ServerInfo());
			request.setType(80); //SchedulerVersion 작업
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getSchedulerVersions();
		} finally{
			tcpChannel.releaseSocket(socket);
		}
	}

	/**
	 * AdminShell에서 Logging 정보를 요청하는 작업
	 */
	public void getAdminShellSchedulerLogTrace() throws SchedulerException{
		Socket socket = null;
		try {
			//Serialize Object		
			socket = tcpChannel.connect();
			OZSCHDRequestLog request = new OZSCHDRequestLog();
			request.setServerInfo(new ServerInfo());
			request.setType(83); //shell 에서 시작하는 정보
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			tcpChannel.receiveMessage(socket);
		} finally{
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * Thread Dump를 뜨는 작업 
	 * @return thread dump
	 * @throws SchedulerException
	 */
	public String getThreadDump() throws SchedulerException{
		Socket socket = null;
		try {
			//Serialize Object		
			socket = tcpChannel.connect();
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			request.setServerInfo(new ServerInfo());
			request.setType(85); //Thread Dump Text 로 전송해 주는 작업
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getThreadDump();
		} finally{
			tcpChannel.releaseSocket(socket);
		}
	}
	
	
	/**
	 * 변환하는 작업 - 결과값을 Hashtable로 받는다.
	 * @param serverInfo
	 * @param reportProperty
	 * @param taskProperty
	 * @return
	 * @throws SchedulerException
	 */
	public Hashtable directExportByteArray(ServerInfo serverInfo,
			 SortProperties reportProperty,
			 SortProperties taskProperty) throws SchedulerException {
		Socket socket = tcpChannel.connect();
		try {
			//Serialize Object		
			OZSCHDRequestControl request = new OZSCHDRequestControl();
			// Type 98 returns the export output as a Hashtable instead of a result object.
			request.setType(98); //문서를 즉석 export하고 ByteArray 형태로 받음.
			request.setServerInfo(serverInfo);
			request.setProperty(reportProperty);
			request.setExportProperty(taskProperty);
			//Send
			tcpChannel.sendMessage(socket, request);
			//Receive
			OZSCHDResponseControl response = (OZSCHDResponseControl) tcpChannel.receiveMessage(socket);
			return response.getDirectExportByteArray();
		} catch(SchedulerException sE) {
			throw sE;
		} finally {
			tcpChannel.releaseSocket(socket);
		}
	}
	
	/**
	 * test Main
	 * @param args
	 */
	public static void main(String[] args){
		BasicConfigurator.configure();
		// Test entry point only; it builds a ServerInfo and a task setting but sends no request.
		OutterAPI cpC = new OutterAPI("127.0.0.1", 9521);
		
		ServerInfo info = new ServerInfo();
		info.setID("admin");
		info.setPWD("admin");
		info.setIP("127.0.0.1");
		info.setPortNo(8004);
		info.setIsDaemon(true);
		
		
		SortProperties taskInfo = new SortProperties();
		taskInfo.setProperty("report_name", "DateScript.ozr");
		taskInfo.setProperty("pdf_output_check", "check");
		taskInfo.setProperty("pdf_output_name", "testpdf.pdf");
		taskInfo.setProperty("launch_type", "immediately");
		taskInfo.setProperty("cfg.type", "new");
		// parameter_count must match the number of parameter_name_N and parameter_value_N pairs,
		// numbered from 1.
		taskInfo.setProperty("parameter_count", "3");
		taskInfo.setProperty("parameter_name_1", "DateScript1.sql");
		taskInfo.setProperty("parameter_name_2", "DateScript1.p1");
		taskInfo.setProperty("parameter_name_3", "DateScript1.p2");
		
		taskInfo.setProperty("parameter_value_1", "select * from ganttest");
		taskInfo.setProperty("parameter_value_2", "30");
		taskInfo.setProperty("parameter_value_3", "-1");

		taskInfo.setProperty("group_name", "/");
		taskInfo.setProperty("category_name", "/");
		

		taskInfo.setProperty("pdf_encoding2", "UniKS-UCS2-H");
		taskInfo.setProperty("pdf_encoding1", "host");
		taskInfo.setProperty("pdf_font2", "HYGoThic-Medium");
		taskInfo.setProperty("pdf_font1", "Helvetica");
		

	}
}
