/*
 * Serves outside callers of the scheduler: it checks logins and admin rights against the framework
 * server, hands out log files and incremental log tails, and creates, edits, pauses, resumes,
 * lists and removes scheduled tasks. It also runs one-off PDF, export and print jobs and reads
 * execution results back from a result log. Scheduled tasks live in a shared Vector from
 * TaskInfoManager that holds one inner Vector per server, with the ServerInfo at index 0 and
 * TaskInfo entries after it. Each task is also written as a serialized file under the task info
 * directory. Every change to the shared lists happens inside synchronized(tasklists), and
 * additions and edits call notify on that monitor. The one-off jobs first poll until the idle-time
 * flag clears, then stamp the idle time before handing the task to ViewerExecutor.
 */
package oz.scheduler.cp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.framework.log.RecentLogData;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.run.ViewerExecutor;
import oz.scheduler.run.TaskManager;
import oz.scheduler.task.TaskLoader;
import oz.scheduler.task.TaskProperties;
import oz.scheduler.task.TaskInfo;
import oz.scheduler.task.ReportTask;
import oz.scheduler.udl.impl.OZRequestTargetImpl;
import oz.util.SortProperties;
import oz.util.StringUtil;

/**
 * Instances keep no fields of their own: every operation reads or changes static state in
 * PropertiesManager, TaskInfoManager, TaskManager and OZScheduler, so two instances see the same
 * tasks, logs and settings.
 */
public class OutterProcAPI{
	
	/**
	 * General logger for requests, task changes and errors raised by the methods below.
	 */
	private static org.apache.log4j.Category logger 
			= org.apache.log4j.Category.getInstance("OutterProcAPI");
	/**
	 * Separate category that receives only the status lines built by buildStatusLine when
	 * setTaskInfo handles a request.
	 */
	private static org.apache.log4j.Category monitorLogger
			= org.apache.log4j.Category.getInstance("scheduler_monitor");

	/**
	 * Supplies the number that buildFileName puts after the time tag in every generated task file
	 * name.
	 */
	private int getSerialIndex() {
		return PropertiesManager.getSerialIndex();
	}
	
    /**
     * Authenticates against the framework server by building a scheduler client, asking it for a
     * USL and then logging in; returns the login result.
     */
    public boolean login( ServerInfo serverInfo ) throws SchedulerException {
    	try {
			oz.framework.cp.client.OZFrameworkSchedulerAPI ezfForAdminAuth = null;
			// A daemon server is reached by IP and port, and any other server by URL; the ID and
			// password are passed the same way in both cases.
			if (serverInfo.getIsDaemon() == true) ezfForAdminAuth = new oz.framework.cp.client.OZFrameworkSchedulerAPI(serverInfo.getIP(),serverInfo.getPortNo(),serverInfo.getID(), serverInfo.getPWD(), false);
	    	else ezfForAdminAuth = new oz.framework.cp.client.OZFrameworkSchedulerAPI(serverInfo.getURL(), serverInfo.getID(), serverInfo.getPWD(), false);

			String infoId = "";
			String target = "/";
	        	// The USL request, with an empty info ID and the root target, is sent on the same
	        	// client object before loginToServer is called.
	        	ezfForAdminAuth.getUSL(infoId, target, null);
	        	boolean response = ezfForAdminAuth.loginToServer();
	        	// Only a successful login changes the user type; on failure serverInfo is left as
	        	// it was and false is returned.
	        	if (response == true) serverInfo.setUserType('A');

			return response;
    	} catch (oz.framework.cp.OZCPException oe) {
    		throw new oz.scheduler.SchedulerException(20603001, oe.getMessage());
    	}
    }

	public SortProperties getLogConfiguration() throws SchedulerException {
	        return PropertiesManager.getLogConfiguration();
	}

	/**
	 * Returns the whole content of a named file from the directory of the configured log appender,
	 * after checking that the resolved path stays inside that directory.
	 */
	public byte[] getLogFile(String file_name) throws SchedulerException {
		logger.info("Receive request to download log");
		try {
			// The directory is everything up to and including the last '/'. With an appender path
			// "logs/app.log" and file_name "app.log.1" this gives "logs/app.log.1"; with no '/'
			// the index is -1 and log_dir becomes empty.
			int index = PropertiesManager.getLogAppenderFileName().lastIndexOf('/');			
			String log_dir = PropertiesManager.getLogAppenderFileName().substring(0, index+1);
			String log_file = log_dir
											+ file_name;
			if(log_file == null) {
				return "There isn't log file".getBytes(); 
			}
			File k = new File(log_file);
			// An empty directory is checked as ".", so a bare file name is resolved against the
			// working directory. A name such as "../x" resolves outside the directory and is
			// refused with code 20301004.
			if(!isInsideDir(new File(log_dir.length() == 0 ? "." : log_dir), k)) {
				String errorMsg = "[File name : " + file_name + "] Log file is not in the log directory.";
				logger.error(errorMsg);
				throw new SchedulerException(20301004, errorMsg);
			}
			// The buffer is sized from the file length cast to int, and a single read call then
			// fills it.
			byte[] local_data = new byte[(int)(k.length())];
			
			InputStream ins = null;
			try {
				ins = new BufferedInputStream(new FileInputStream(k));
				ins.read(local_data, 0, local_data.length);

				return local_data;
			} finally {
				if(ins != null) {
					try { ins.close(); }
					catch(java.io.IOException e) {}
				}
			}
		} catch (IOException e) {
			// IOException from path canonicalization, opening or reading is rethrown with the same
			// code the directory check uses.
			throw new SchedulerException(20301004, e.getMessage());
		}

	}
	
	/**
	 * Compares canonical paths, so "." and ".." segments and links are resolved first. The
	 * separator is appended to the base so that for a base "/a/log" a file "/a/logs/x" does not
	 * pass merely because its path text starts with "/a/log".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if(!base.endsWith(File.separator)) base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Serves a live log tail in two steps. A call with (-1, -1) returns only the newest file's
	 * timestamp and length; later calls pass those back and receive every byte written since, with
	 * the new position in size and timestamp.
	 */
	public final RecentLogData getRecentLogs(long last_timestamp, int offset, boolean debug_status) throws SchedulerException {		

		if(debug_status) {
			logger.debug(new StringBuffer(512).append("Real-time log request[").append(last_timestamp)
							.append(",").append(offset).append("]").toString());
		}

		RecentLogData logs = new RecentLogData();
		// Only files modified at or after last_timestamp are listed, so the file the client last
		// read is included again and newer rolled files are added after it.
		File[] files = listLogFiles(last_timestamp);
		// Having no matching file at all is an error, not an empty reply.
		if(0 == files.length) {
			String errorMsg = "There is no log file.";
			logger.error(errorMsg);
			throw new SchedulerException(20301004, errorMsg);
		}
		// Ascending order puts the oldest file first, so the offset applies to the file the client
		// was already reading and the newest file ends up last.
		files = sortByModified(files, true);

		// Handshake: no data is copied. The client receives the newest file's length as its
		// starting offset and only sees a start message when debugging.
		if(-1L == last_timestamp && -1 == offset) {
			File latest = files[files.length-1];
			logs.timestamp = latest.lastModified();
			logs.size = (int)(latest.length());
			
			if(true == debug_status)
				logs.data = "Starting real-time log transfer.\n".getBytes();
			else logs.data = new byte[0];
			return logs;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The offset is skipped only in the first file; every later file is copied from its start,
		// because skip_size is reset to 0 after the first pass.
		int copied_size = -1;
		int skip_size = offset;
		for(int i = 0; i < files.length; i++) {
			copied_size = copyFileFrom(files[i], baos, skip_size);
			// size ends up as the position reached in the last file. With files A and B, offset
			// 100 and 50 new bytes in A, size is briefly 150; then B copies 30 bytes and size
			// becomes 30 with B's timestamp, ready for the next call.
			logs.size = copied_size + skip_size;
			logs.timestamp = files[i].lastModified();
			skip_size = 0;
		}

		logs.data = baos.toByteArray();
		if(debug_status) {
			logger.debug(new StringBuffer(512).append("Sending real-time log.")
					.append("[time:").append(logs.timestamp).append(", offset:").append(logs.size)
					.append(", size:").append(logs.data.length).append("]").toString());
		}
		
		return logs; 
	}

	/**
	 * Same two-step tail protocol as getRecentLogs, but on the monitor log files. It reads through
	 * LineNumberInputStream for both the handshake size and the copies, and it always sends the
	 * start message on the handshake.
	 */
	public final RecentLogData getMonRecentLogs(long last_timestamp, int offset, boolean debug_status) 
											throws SchedulerException {		

		if(debug_status) {
			logger.debug(new StringBuffer(512).append("Real-time log request[").append(last_timestamp)
							.append(",").append(offset).append("]").toString());
		}

		RecentLogData logs = new RecentLogData();
		File[] files = listMonitorLogFiles(last_timestamp);
		if(0 == files.length) {
			String errorMsg = "There is no log file.";
			logger.error(errorMsg);
			throw new SchedulerException(20301004, errorMsg);
		}
		files = sortByModified(files, true);

		if(-1L == last_timestamp && -1==offset) {
			File latest = files[files.length-1];
			logs.timestamp = latest.lastModified();
			// The handshake length comes from countBytes, not File.length, so it is counted
			// through the same stream wrapper copyLinesFrom uses and the offset sent back later is
			// in the same units.
			logs.size = countBytes(latest);
			
			logs.data = "Starting real-time monitor log transfer.\n".getBytes();
			return logs;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		//copy lines from specified offset.
		int copied_size = -1;
		int skip_size = offset;
		for(int i = 0; i < files.length; i++) {
			copied_size = copyLinesFrom(files[i], baos, skip_size);
			logs.size = copied_size + skip_size;
			logs.timestamp = files[i].lastModified();
			skip_size = 0;
		}

		logs.data = baos.toByteArray();
		if(debug_status) {
			logger.debug(new StringBuffer(512).append("Sending real-time log.")
					.append("[time:").append(logs.timestamp).append(", offset:").append(logs.size)
					.append(", size:").append(logs.data.length).append("]").toString());
		}
		
		return logs; 
	}

	/**
	 * Bubble sort that reorders the given array in place by lastModified and returns that same
	 * array. It swaps only on a strict difference, so files with equal times keep their listing
	 * order. A null array is rejected, and arrays of fewer than two entries are returned
	 * untouched.
	 */
	private final File[] sortByModified(File[] files, boolean asc_order) {
		if(null == files) throw new IllegalArgumentException("argument must not be null");
		else if(files.length < 2) return files;
		
		for(int i = 0; i < files.length-1; i++) {
			for(int j = 0; j < files.length-1-i; j++) {
				File anchor = files[j];
				File current = files[j+1];

				if(true == asc_order) {
					if(anchor.lastModified() > current.lastModified()) {
						files[j] = current;
						files[j+1] = anchor;
					}
				} else {
					if(anchor.lastModified() < current.lastModified()) {
						files[j] = current;
						files[j+1] = anchor;

					}
				}
			}
		}

		return files;
	}
		
	/**
	 * Appends the file's bytes after the first offset bytes to os and returns how many bytes it
	 * wrote. A missing file yields 0, and an I/O error yields the count written up to that point.
	 */
	private final int copyFileFrom(File file, java.io.OutputStream os, long offset) {
		int total_size = -1;
		BufferedInputStream is = null;

		try {
			total_size = 0;
			try {
				is = new BufferedInputStream(new FileInputStream(file));
			} catch(java.io.FileNotFoundException e) {
				return 0;
			}

			total_size = 0;
			int read_size = -1;
			byte[] loc = new byte[2048];

			// Skips the bytes the client already holds; the returned count covers only what comes
			// after them.
			is.skip(offset);

			// Copies in 2048-byte chunks until read reports no more data.
			while((read_size = is.read(loc)) > 0) {
				os.write(loc, 0, read_size);
				total_size += read_size; 
			}

			return total_size;

		} catch(java.io.IOException e) {
			// A partial count is returned instead of an exception, so getRecentLogs still reports
			// a position that matches the bytes it actually sent.
			return total_size; 
		} finally {
			if(is != null) {
				try { is.close(); }
				catch(java.io.IOException e) {}
			}
		} 
	}
	
	/**
	 * Same contract as copyFileFrom, except that the bytes are read through LineNumberInputStream,
	 * which turns CR, LF and CRLF line ends into a single '\n'. Both the offset and the count
	 * therefore refer to that normalized stream.
	 */
	private final int copyLinesFrom(File file, java.io.OutputStream os, long offset) {
		int total_size = -1;
		BufferedInputStream is = null;

		try {
			total_size = 0;
			try {
				is = new BufferedInputStream(new java.io.LineNumberInputStream(new FileInputStream(file)));
			} catch(java.io.FileNotFoundException e) {
				return 0;
			}

			total_size = 0;
			int read_size = -1;
			byte[] loc = new byte[2048];
			is.skip(offset);
			
			while((read_size = is.read(loc)) > 0) {
				os.write(loc, 0, read_size);
				total_size += read_size; 
			}
			
			return total_size;

		} catch(java.io.IOException e) {
			return total_size; 
		} finally {
			if(is != null) {
				try { is.close(); }
				catch(java.io.IOException e) {}
			}
		} 
	}

	/**
	 * Counts the bytes a file yields through LineNumberInputStream, which can differ from
	 * File.length when lines end in CRLF. Returns 0 for a missing file and the partial count on an
	 * I/O error.
	 */
	private int countBytes(File file) {
		java.io.BufferedInputStream is = null;
		int byte_cnt = -1;
		try {
			byte_cnt = 0;
			try {
				is = new BufferedInputStream(new java.io.LineNumberInputStream(new FileInputStream(file)));
			} catch(java.io.FileNotFoundException e) {
				return byte_cnt;
			}

			byte_cnt = 0;
			int read_cnt = -1;
			byte[] etc = new byte[2048];
			while((read_cnt = is.read(etc)) > 0) {
				byte_cnt += read_cnt; 
			}

			return byte_cnt;
		} catch(java.io.IOException e) {
			return byte_cnt;
		} finally {
			if(is != null) {
				try { is.close(); }
				catch(java.io.IOException e) {}
			}
		} 

	}

	/**
	 * Lists the names of the main log file and its rolled companions. Passing 0 as the minimum
	 * time admits every file, and names come back in directory listing order without sorting.
	 */
	public String[] getLogFileNames() throws SchedulerException {
		File[] tmpFiles = listLogFiles(0);
		String[] fileNames = new String[tmpFiles.length];
		for(int i = 0; i < fileNames.length; i++) {
			fileNames[i] = tmpFiles[i].getName();
		}
		logger.debug("Getting log file list.");
		return fileNames;  	
	}

	/**
	 * Monitor-log counterpart of getLogFileNames, listing files that match the MONITOR.File
	 * setting.
	 */
	public String[] getMonlogFileNames() throws SchedulerException {
		File[] tmpFiles = listMonitorLogFiles(0);
		String[] fileNames = new String[tmpFiles.length];
		for(int i = 0; i < fileNames.length; i++) {
			fileNames[i] = tmpFiles[i].getName();
		}
		logger.debug("Getting monitor log file list.");
		return fileNames;  	
	}

	/**
	 * Finds files in the directory of the ROLLING_FILE.File setting whose names start with that
	 * file's name. For "logs/app.log" this includes "app.log" and "app.log.1"; the filter keeps
	 * only those modified at or after min_mod_time.
	 */
	private File[] listLogFiles(long min_mod_time) throws SchedulerException {
		String prop_src = getLogConfiguration().getProperty("ROLLING_FILE.File");
		int last_index = Math.max(prop_src.lastIndexOf("/"), prop_src.lastIndexOf("\\"));
		File log_file = new File(prop_src);
		File[] log_files = new File(log_file.getParent())
				.listFiles(new MyFileFilter(log_file.getName(), min_mod_time)); 
		// listFiles gives null when the directory cannot be listed; an empty array lets callers
		// test the length instead of checking for null.
		if(null == log_files) log_files = new File[0];

		return log_files;  	
	}

	/**
	 * Same lookup as listLogFiles, driven by the MONITOR.File setting.
	 */
	private File[] listMonitorLogFiles(long min_mod_time) throws SchedulerException {
		String prop_src = getLogConfiguration().getProperty("MONITOR.File");
		int last_index = Math.max(prop_src.lastIndexOf("/"), prop_src.lastIndexOf("\\"));
		File log_file = new File(prop_src);
		File[] log_files = new File(log_file.getParent())
				.listFiles(new MyFileFilter(log_file.getName(), min_mod_time)); 
		if(null == log_files) log_files = new File[0];

		return log_files;  	
	}
	
	/**
	 * File filter that keeps existing files whose names start with a prefix and whose modification
	 * time is not older than a lower bound.
	 */
	private final class MyFileFilter implements FileFilter {
		private String prefix;
		private long modifiedSince = 0;
		
		public MyFileFilter(String prefix, long mod_time) {
			this.prefix = prefix;
			this.modifiedSince = mod_time;
		}

		/**
		 * The time bound is inclusive (>=), so a file modified at exactly the client's last
		 * timestamp is listed again.
		 */
		public boolean accept(File file) {
			return (true == file.exists() && true == file.getName().startsWith(prefix) 
								&& file.lastModified() >= modifiedSince);
		}
	}

	/**
	 * Opens the current appender log file as a raw stream. The caller owns the returned stream and
	 * must close it; the stream is closed here only if opening fails.
	 */
	public InputStream getLogFileStream() throws SchedulerException {
		logger.info("Receive request to download log");

		InputStream ins = null;
		try {
			String log_file = PropertiesManager.getLogAppenderFileName();
			if(log_file == null) {
				return new ByteArrayInputStream("There isn't log file".getBytes());
			}
			File k = new File(log_file);
			int size = (int)(k.length());

			ins = new FileInputStream(k);
			return ins;
			
		} catch (IOException e) {
			if(ins != null) {
				try { ins.close(); }
				catch(IOException e1) {}
			}
			throw new SchedulerException(20301004, e.getMessage());
		}
	}

	/**
	 * Overwrites the log configuration file with the given properties, storing them with an empty
	 * header comment through SortProperties.save.
	 */
	public void setLogConfiguration(SortProperties props) throws SchedulerException {
		try {
			String properties_file = PropertiesManager.getLogCfgFileName();
			java.io.FileOutputStream fos = new java.io.FileOutputStream(properties_file);
			props.save(fos, "");
		} catch (java.io.IOException e) {
			throw new SchedulerException(20301005, e.getMessage());
		}
	}

	/**
	 * Builds a new task file path "parent/group/names_tag_serial". The names are the joined
	 * category names and the tag holds the current time and getSerialIndex. Only the names part is
	 * shortened when the whole path would go over 200 characters.
	 */
	private String buildFileName(String parent, String group, String[] fileNames) {
		StringBuffer header = new StringBuffer().append(parent).append('/').append(group).append('/');
		String post_tag = new java.text.SimpleDateFormat("").format(new java.util.Date());
		String unique_tag = new StringBuffer(20).append("_").append(post_tag)
					.append("_").append(getSerialIndex()).append("").toString();

		// TaskManager joins the report or category names into a single file-name segment.
		String etc = TaskManager.joinCategoryNames(fileNames);

		int maxWindowsFileLength = 200;

		// Worked example: a 40-character header, a 25-character tag and 150 characters of names
		// give 215. The names are cut to 200-40-25 = 135 characters plus "~", so the result is
		// 40+136+25 = 201 characters.
		if((new StringBuffer(header.toString()).append(etc).append(unique_tag).toString()).length() > maxWindowsFileLength) {
			int diff = maxWindowsFileLength - header.length() - unique_tag.length();
			StringBuffer shell = new StringBuffer().append(etc.substring(0, diff)).append("~");
			etc = shell.toString();
		}

		return new StringBuffer(256).append(header).append(etc).append(unique_tag).toString();
	}

	/**
	 * Entry point for saving a scheduled task. It chooses create or modify from cfg.type, records
	 * the choice and the task ID through setTraceUDL, and returns the new or kept task file name.
	 */
	public String setTaskInfo( ServerInfo serverInfo,
						       SortProperties	prop,
						       SortProperties	defaultprop
						     ) throws oz.scheduler.SchedulerException {
		String config_type = null;

		// With cfg.shell set to true, the caller's cfg.type is replaced: the task is "new" if its
		// ID is absent from this server's list and "edit" if it is present.
		if("true".equalsIgnoreCase(prop.getProperty("cfg.shell"))) {
			Vector tasklists = TaskInfoManager.getTaskLists();
			String taskid = prop.getProperty("cfg.task_id");
			synchronized(tasklists) {
				Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
				// The search starts at index 1 because index 0 of every server list holds the
				// ServerInfo. The probe built from the ID is matched through TaskInfo's equals.
				if(tasks.indexOf(TaskInfo.createForPath(taskid),1) == -1)
					prop.put("cfg.type", "new");
				else 
					prop.put("cfg.type", "edit");
			}
		}

		// The type comparison ignores case, and any value other than new or edit is refused with
		// the same code as a missing one.
		config_type = prop.getProperty("cfg.type");
		if (config_type == null) {
			logger.error("'cfg.type' field is not found.");
			throw new oz.scheduler.SchedulerException(20101001, "'cfg.type' field is not found.");
		}
		OZRequestTargetImpl cb = new OZRequestTargetImpl();
		TaskInfo taskinfo = null;
		if (config_type.equalsIgnoreCase("new")) {
			cb.configType = "new";
			taskinfo =  createTask(serverInfo, prop, defaultprop);
		} else if(config_type.equalsIgnoreCase("edit")) {
			cb.configType = "edit";
			taskinfo = modifyTask(serverInfo, prop, defaultprop);
		} else {
			logger.error("The value of 'cfg.type' field is not either 'new' or 'edit'.");
			throw new oz.scheduler.SchedulerException(20101001, "The value of 'cfg.type' field is not either 'new' or 'edit'.");
		}
				
		// A monitor status line is written only when monitorPoint is 1, 3, 5 or 7. It carries the
		// concurrent task count from the semaphore and the queue length.
		if(LogConfigurator.monitorPoint == 1 || LogConfigurator.monitorPoint==3 || LogConfigurator.monitorPoint==5 || LogConfigurator.monitorPoint==7) {
			monitorLogger.info(buildStatusLine(taskinfo.fileName,
				"REQ", TaskManager.semaphore.getConCurrentCount(), OZScheduler.queue.getTaskCount()));
		}

		// The trace object receives the final file name, which for new tasks is generated by
		// createTask rather than taken from the request.
		cb.taskId = taskinfo.fileName;
		PropertiesManager.setTraceUDL(cb);

		return taskinfo.fileName;	
	}

	/**
	 * Builds a task from the request properties and renders it to PDF right away without storing
	 * it. Tasks with mode 1 are refused.
	 */
	public boolean makePDF( ServerInfo serverInfo,
						       SortProperties	prop,
						       SortProperties	defaultprop
						     ) throws oz.scheduler.SchedulerException {
		
		boolean result = false;
		TaskLoader cfactory = TaskLoader.getInstance();
		TaskInfo taskinfo = null;

		String debugmsg = "Can't load Taskinfo. ";
		try {
			taskinfo = cfactory.createTask(serverInfo, prop, defaultprop);
			taskinfo.serverInfo = serverInfo;
		} catch (SchedulerException e) {
			 // Loader failures are logged with their cause and rethrown with the message only.
			 logger.log(org.apache.log4j.Priority.ERROR, debugmsg, e);
		   	 throw new SchedulerException(e.getMessage());
		}

		ViewerExecutor viuer = new ViewerExecutor();
		
		switch (taskinfo.mode) {
			case 1:
				throw new SchedulerException("not supported yet..");
			default:
				// Busy-waits in 100 ms steps while PropertiesManager reports the idle-time flag as
				// active, and sleep interruptions are ignored. It then stamps the current time as
				// the new idle time before running.
				while (true) {
					if (PropertiesManager.getIdleTimeActive()) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {}
					} else
						break;
				}
				PropertiesManager.setIdleTime(System.currentTimeMillis());
					result = viuer.makePdf((ReportTask)taskinfo, prop, defaultprop);
				break;
		}

		return result;	
	}

	/**
	 * Builds a viewer task for an immediate export, gives it a unique file path under this
	 * server's task directory, waits for the idle flag and returns ViewerExecutor's export result.
	 */
	public DirectExportResult export( ServerInfo serverInfo,
					   SortProperties	prop,
					   SortProperties	defaultprop,
					   boolean direct
				   	 ) throws oz.scheduler.SchedulerException {

		    TaskLoader cfactory = TaskLoader.getInstance();
		    TaskInfo taskinfo = null;

		    String debugmsg = "Can't load Taskinfo. ";
		    try {
		        String task_type = prop.getProperty("task_type");
		        // Any task_type other than AViewerTag or viewerTag, compared without case, is
		        // replaced with viewerTag, so the loader always builds a viewer task here.
		        if (  ( task_type == null ) ||
		              (
		                (task_type != null) &&
		                ( !task_type.equalsIgnoreCase("AViewerTag") ) &&
		                ( !task_type.equalsIgnoreCase("viewerTag") )
		              )
		           )
		        {
		            prop.setProperty("task_type", "viewerTag" );
		        }

		        taskinfo = cfactory.createTask(serverInfo, prop, defaultprop);

		        taskinfo.serverInfo = serverInfo;

		        // The report tag is split on ';' into names for the file name, so "a;b" becomes
		        // {"a","b"}.
		        StringTokenizer st = new StringTokenizer(taskinfo.getReportTag(), ";");
		        String[] tmp = new String[st.countTokens()];
		        int i = 0;
		        while ( st.hasMoreTokens() ) {
		            tmp[i] = st.nextToken();
		            i++;
		        }

		        // The group segment is the encoded server directory name, so the path is
		        // taskInfoDir/encoded/names_tag_serial.
		        String dirName = TaskLoader.encodeServerInfo(serverInfo);
		        String fullpath = buildFileName(
		                        PropertiesManager.getTaskInfoDir(),
		                                dirName,
		                                tmp
		                              );

		        taskinfo.setFilePath(fullpath);
		        
		    } catch (SchedulerException e) {
		         logger.log(org.apache.log4j.Priority.ERROR, debugmsg, e);
		         throw new SchedulerException(e.getMessage());
		    }	

		    while (true) {
		        if (PropertiesManager.getIdleTimeActive()) {
		            try {
		                Thread.sleep(100);
		            } catch (Exception e) {}
		        } else
		            break;
		    }
		    PropertiesManager.setIdleTime(System.currentTimeMillis());

		    return
		        (new ViewerExecutor(taskinfo)).export(direct);
	}

	/**
	 * Builds a viewer task for immediate printing, gives it a unique path like export, waits for
	 * the idle flag and returns ViewerExecutor's print result.
	 */
	public DirectPrintResult print(ServerInfo serverInfo, SortProperties prop, SortProperties defaultprop)
			throws SchedulerException {
		TaskLoader cfactory = TaskLoader.getInstance();
		TaskInfo taskinfo = null;
		String debugmsg = "Can't load Taskinfo. ";
		try {
			String task_type = prop.getProperty("task_type");
			// Unlike export, AViewerTag is also replaced here: only viewerTag is kept.
			if ((task_type == null) || (!task_type.equalsIgnoreCase("viewerTag"))) {
				prop.setProperty("task_type", "viewerTag");
			}

			// Every default property whose key contains "export.format" is set to an empty string
			// before the task is built, so the task is created without those defaults.
			@SuppressWarnings("rawtypes")
            Vector whole = defaultprop.propertyNames();
			int vsize = whole.size();
			String element = null;
			for (int i=0; i<vsize; i++) {
				element = (String)whole.get(i);
				if (element.indexOf("export.format") != -1) {
					defaultprop.setProperty(element, "");
				}
			}

			taskinfo = cfactory.createTask(serverInfo, prop, defaultprop);
			taskinfo.serverInfo = serverInfo;
			StringTokenizer st = new StringTokenizer(taskinfo.getReportTag(), ";");
			String[] tmp = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				tmp[i] = st.nextToken();
				i++;
			}

			String dirName = TaskLoader.encodeServerInfo(serverInfo);
			String fullpath = buildFileName(PropertiesManager.getTaskInfoDir(), dirName, tmp);

			taskinfo.setFilePath(fullpath);
		} catch (SchedulerException e) {
			logger.log(org.apache.log4j.Priority.ERROR, debugmsg, e);
			throw new SchedulerException(e.getMessage());
		}

		while (true) {
			if (PropertiesManager.getIdleTimeActive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			} else {
				break;
			}
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());

		return new ViewerExecutor((TaskProperties)taskinfo).print();
	}

	/**
	 * Same steps as export, but the result comes from exportToBytes and is returned as a Hashtable
	 * instead of a DirectExportResult.
	 */
	public Hashtable exortByteArray( ServerInfo serverInfo,
					   SortProperties	prop,
					   SortProperties	defaultprop,
					   boolean direct
				   	 ) throws oz.scheduler.SchedulerException {
		
		    TaskLoader cfactory = TaskLoader.getInstance();
		    TaskInfo taskinfo = null;

		    String debugmsg = "Can't load Taskinfo. ";
		    try {
		        String task_type = prop.getProperty("task_type");
		        if (  ( task_type == null ) ||
		              (
		                (task_type != null) &&
		                ( !task_type.equalsIgnoreCase("AViewerTag") ) &&
		                ( !task_type.equalsIgnoreCase("viewerTag") )
		              )
		           )
		        {
		            prop.setProperty("task_type", "viewerTag" );
		        }

		        taskinfo = cfactory.createTask(serverInfo, prop, defaultprop);

		        taskinfo.serverInfo = serverInfo;

		        StringTokenizer st = new StringTokenizer(taskinfo.getReportTag(), ";");
		        String[] tmp = new String[st.countTokens()];
		        int i = 0;
		        while ( st.hasMoreTokens() ) {
		            tmp[i] = st.nextToken();
		            i++;
		        }

		        String dirName = TaskLoader.encodeServerInfo(serverInfo);
		        String fullpath = buildFileName(
		                        PropertiesManager.getTaskInfoDir(),
		                        dirName,
		                        tmp
		                      );

		        taskinfo.setFilePath(fullpath);
		        
		    } catch (SchedulerException e) {
		         logger.log(org.apache.log4j.Priority.ERROR, debugmsg, e);
		         throw new SchedulerException(e.getMessage());
		    }	

		    while (true) {
		        if (PropertiesManager.getIdleTimeActive()) {
		            try {
		                Thread.sleep(100);
		            } catch (Exception e) {}
		        } else
		            break;
		    }
		    PropertiesManager.setIdleTime(System.currentTimeMillis());

		    return
		        (new ViewerExecutor(taskinfo)).exportToBytes(direct);
	}


	/**
	 * Replaces an existing scheduled task with one built from the request. It validates names and
	 * directories, refuses running tasks, and either deletes or rewrites the task file depending
	 * on the new schedule type. It then swaps the in-memory entry and keeps the old state and last
	 * run time.
	 */
	private TaskInfo modifyTask(	ServerInfo serverInfo,
								SortProperties	prop,
													SortProperties	defaultprop
											) throws oz.scheduler.SchedulerException {
		java.io.FilterOutputStream os = null;
		String taskId = prop.getProperty("cfg.task_id");
		String debugmsg = "[Task ID : " + taskId + "] Can't modify scheduled task. ";

		String report_type = prop.getProperty("task_type", "");

		TaskLoader cfactory = TaskLoader.getInstance();
		
		TaskInfo taskinfo = cfactory.createTask(serverInfo, prop, defaultprop);

		String dirName = TaskLoader.encodeServerInfo(serverInfo);
		// The group directory name is the encoded server name followed directly by the group tag,
		// with no separator between them.
		String dirname = dirName + taskinfo.getTaskGroupTag(); 
		File newdir = new File(PropertiesManager.getTaskInfoDir(), dirname);
		// A missing group directory is created, but only after the group tag passes the
		// invalid-character check; an existing directory skips that check.
		if(!newdir.exists()) {
			//if new category, make directory.
			if (StringUtil.containsAnyChar(TaskInfoManager.invalidGroupChars, taskinfo.getTaskGroupTag())) {
				throw new SchedulerException( 20601001, "Group names can not contain '\\, /, :, *, ?, \u201C, <, >, |'  characters." );
			}
			if (!newdir.mkdirs()) {
				throw new SchedulerException( 20601001, "Failed to create the directory." );
			} else {
				logger.info("[Dir Name : " + taskinfo.getTaskGroupTag() + "] " + "New directory is created.");
			}
		}
		// The task name is checked even when the directory already exists, because it becomes part
		// of the stored path.
		if (StringUtil.containsAnyChar(TaskInfoManager.invalidPathChars, taskinfo.getTaskNameTag())) {
			throw new SchedulerException( 20601001, "Task name can not contain '\\, /, :, *, ?, \u201C, <, >, |'  characters." );
		}
		// An edited task keeps its original ID as its file name, so the existing file is
		// overwritten instead of a new one being generated.
		String fullname = PropertiesManager.getTaskInfoDir()
																					+ '/' + dirName + taskinfo.getTaskGroupTag()
																					+ '/' + taskId;
		taskinfo.setFilePath(fullname);
	
		String report_kind = "";
		Vector tasklists = TaskInfoManager.getTaskLists();
		int index = -1;
		// Lookup, checks, file write and list swap all happen under the shared list's monitor, so
		// no other operation here sees the task half replaced.
		synchronized (tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			index = tasks.indexOf(TaskInfo.createForPath(taskId), 1);
			if (index == -1) {
				debugmsg += "Scheduled task is not exist. ";
				logger.error(debugmsg);
				throw new SchedulerException(20101002, debugmsg);
			}
			TaskInfo jobinfo = (TaskInfo)tasks.elementAt(index);

			// The current in-memory state is copied into the request properties before
			// serialization, so the rewritten file records it.
			prop.put("task_state", new StringBuffer(20).append(jobinfo.state).append("").toString());
			// A running task ('R') cannot be edited.
			if (jobinfo.state == 'R') {
				debugmsg += "Task is runnning.";
				logger.error(debugmsg);
				throw new SchedulerException(20101003, debugmsg);
			} else if (!("viewerTag".equalsIgnoreCase(report_type))
										&& !("NONE".equalsIgnoreCase(report_type))) {
				// For report types other than viewerTag and NONE, the report tag must not change
				// during an edit.
				if (!taskinfo.getReportTag().equals(jobinfo.getReportTag())) {
					debugmsg += " Report name should have been same.";
					logger.error(debugmsg);
					throw new SchedulerException(20101004, debugmsg);
				}
			}

			// Schedule type 0 is stored without a file: switching an existing task to it deletes
			// the file, and a failed delete aborts the edit with code 20101005.
			if ( taskinfo.scheduleType == 0 ) {
			    if( !taskinfo.deleteFile() ) {
			        debugmsg += "Because launch type was changed to 'immediately', tried to delete scheduled task file, but failed.";
			        logger.error(debugmsg);
			        throw new SchedulerException(20101005, debugmsg);
			    } else {
			        logger.info("[File name : " + fullname + "] " +
			        		"Because launch type was changed to 'immediately', scheduled task file was deleted.");
			    }

			} else {

    			//write serialized task to file system
    			try {
    				// Request and default properties are serialized together and overwrite the
    				// task file; the stream is closed in finally whatever the outcome.
    				byte[] data = cfactory.serialize(prop, defaultprop);
    				os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(fullname));
    				os.write(data);
    			} catch (java.io.IOException ioe) {
    				debugmsg += "I/O error occured. ";
    				logger.error(debugmsg, ioe);
    				throw new SchedulerException(20101006, debugmsg + ioe.getMessage());
    			} catch (Exception ioe) {
    			    	logger.error(ioe.getMessage(), ioe);
    				throw new SchedulerException(20101000, ioe.getMessage());
    			} finally {
    				closeStream(os);
    			}
			}

			// The new object takes over the old one's last run time and state, so editing does not
			// reset them.
			taskinfo.lastRunTimeStr = jobinfo.lastRunTimeStr;
			taskinfo.setState(jobinfo.state);
		
			// The old entry is removed and the new one appended, so an edited task moves to the
			// end of the server's list.
			tasks.removeElementAt(index);
			// The list's own ServerInfo at index 0 replaces the caller's, so every task in a list
			// shares one server object.
			ServerInfo sinfo = (ServerInfo)tasks.elementAt(0);
			taskinfo.serverInfo = sinfo;

			tasks.addElement(taskinfo);
			logger.info("[Task ID : " + taskId + "] "
							+ "Schedling information is removed and newly created.");
			// Wakes one thread waiting on the task list monitor to report the change; the lock is
			// still held at this point.
			tasklists.notify();
			
			return taskinfo;
		}
	}
	
	/**
	 * Builds a new scheduled task. It ensures the server and group directories exist, picks a
	 * generated or shell-given file name, writes the task file for scheduled types, and appends
	 * the task to this server's list.
	 */
	private TaskInfo createTask( ServerInfo serverInfo,
						SortProperties	prop,
						SortProperties	defaultprop
				) throws oz.scheduler.SchedulerException {
	        java.io.FilterOutputStream os = null;
		String debugmsg = "Can't create scheduled task. ";

		TaskLoader cfactory = TaskLoader.getInstance();

		TaskInfo taskinfo = cfactory.createTask(serverInfo, prop, defaultprop);
		
		String dirName = TaskLoader.encodeServerInfo(serverInfo);
		// The server directory is created with mkdir, so its parent, the task info directory, must
		// already exist.
		File newdir = new File(PropertiesManager.getTaskInfoDir(), dirName);
		if(!newdir.exists()) {
			if(newdir.mkdir()) {
				logger.info("[Dir Name : " + dirName + "] " + "New directory is created.");
			} 
		} 
		
		// The group directory, like in modifyTask, is the encoded server name followed directly by
		// the group tag.
		String dirname = dirName + taskinfo.getTaskGroupTag(); 
		File groupdir = new File(PropertiesManager.getTaskInfoDir(), dirname);
		if(!groupdir.exists()) {
			//if new category, make directory.
			if (StringUtil.containsAnyChar(TaskInfoManager.invalidGroupChars, taskinfo.getTaskGroupTag())) {
				throw new SchedulerException( 20601001, "Group names can not contain '\\, /, :, *, ?, \u201C, <, >, |'  characters." );
			}
			if (!groupdir.mkdirs()) {
				throw new SchedulerException( 20601001, "Failed to create the directory." );
			} else {
				logger.info("[Dir Name : " + taskinfo.getTaskGroupTag() + "] " + "New directory is created.");
			}
		} 

		if (StringUtil.containsAnyChar(TaskInfoManager.invalidPathChars, taskinfo.getTaskNameTag())) {
			throw new SchedulerException( 20601001, "Task name can not contain '\\, /, :, *, ?, \u201C, <, >, |'  characters." );
		}
		
		String fullname;
		// Outside shell mode the file name is generated by buildFileName; in shell mode the
		// caller's cfg.task_id is used directly under the server directory, without the group
		// part.
		if (!"true".equalsIgnoreCase(prop.getProperty("cfg.shell"))) { 
			StringTokenizer st = null;
			String report_type = prop.getProperty("task_type");
			// The report tag is split unless task_type is present but empty; in that case the ODI
			// name of the ReportTask is split instead.
			if ( (report_type == null) || (report_type != null) && (!report_type.equalsIgnoreCase("")) ) {
				st = new StringTokenizer(taskinfo.getReportTag(), ";");
			} else {
				st = new StringTokenizer(((ReportTask)taskinfo).odiName, ";");
			}
			String[] tmp = new String[st.countTokens()];
			int i = 0;
			while ( st.hasMoreTokens() ) {
				tmp[i] = st.nextToken();
				i++;
			}

			fullname = buildFileName(PropertiesManager.getTaskInfoDir(), 
		                        dirName + taskinfo.getTaskGroupTag(), 
		                        tmp);
		} else {
			fullname = PropertiesManager.getTaskInfoDir()
																					+ '/' + dirName + '/'
																					+ prop.getProperty("cfg.task_id");
		}

		taskinfo.setFilePath(fullname);
	
		// Only scheduled types are written to disk; type 0 tasks exist only in the in-memory list.
		if ( taskinfo.scheduleType != 0 ) {
			//write serialized task to file system
			try {
				byte[] data = cfactory.serialize(prop, defaultprop);
				os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(fullname));
				os.write(data);
			} catch (java.io.IOException ioe) {
				debugmsg += "I/O error occured. ";
				logger.error(debugmsg, ioe);
				throw new SchedulerException(20101005, debugmsg + ioe.getMessage());
			} catch (Exception ioe) {
				throw new SchedulerException(20101000, ioe.getMessage());
			} finally {
				closeStream(os);
			}
		}

		// The task joins its server's list under the monitor and takes on the list's shared
		// ServerInfo.
		Vector tasklists = TaskInfoManager.getTaskLists();
		synchronized (tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			ServerInfo sinfo = (ServerInfo)tasks.elementAt(0);
			taskinfo.serverInfo = sinfo;
			
			tasks.addElement(taskinfo);
			logger.info("[Task ID : " + taskinfo.fileName + "] " + "Scheduled task is newly created.");
			// Wakes one thread waiting on the task list monitor.
			tasklists.notify();
			
			return taskinfo;
		}
	}

	/**
	 * Copies summary fields of every task in this server's list into ScheduledTask objects. The
	 * list is created if it does not exist yet, in which case the result is empty.
	 */
	public ScheduledTask[] getTaskInfoList( 
									   ServerInfo serverInfo
						   ) {
		int mode = 0x41;
		Vector tasklists = TaskInfoManager.getTaskLists();

		int index = 0;
		Vector buf = new Vector();
		synchronized (tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			// Index 0 is the ServerInfo, so tasks start at 1.
			for (int i = 1; i < tasks.size(); i++) {
				TaskInfo jobinfo = (TaskInfo)tasks.elementAt(i);
				
				if ( mode != 0x41 && !serverInfo.getID().equals(jobinfo.userId)
						&& !jobinfo.userId.equals("") ) {
					continue;
				}
				
				ScheduledTask scheduledTask = new ScheduledTask();
				scheduledTask.taskID = jobinfo.fileName;
				scheduledTask.categoryName = jobinfo.getCategoryTag();
				scheduledTask.reportName = jobinfo.getReportTag();
				scheduledTask.schedulingType = jobinfo.scheduleType;
				scheduledTask.schedulingTypeStr = jobinfo.getScheduleTypeName();
				//next execution time
				scheduledTask.nextRunTimeStr = jobinfo.getFormattedNextTime();
				scheduledTask.lastRunTimeStr = jobinfo.lastRunTimeStr;
				scheduledTask.status = jobinfo.state;
				scheduledTask.taskName = jobinfo.getTaskNameTag();
				scheduledTask.taskGroupName = jobinfo.getTaskGroupTag();

				buf.addElement(scheduledTask);
				index++;
			}
		}
		
		// index counts the added entries, so the array is exactly as long as buf.
		ScheduledTask[] result = new ScheduledTask[index];
		buf.copyInto(result);

		logger.info(buf.size() + " scheduled task(s) are returned.");

		return result;
   	}

	/**
	 * Returns the stored properties of one task, read from its file, as a two-element array:
	 * element 0 holds the task properties and element 1 the defaults.
	 */
	public SortProperties[] getTaskInfo( ServerInfo serverInfo,
								String taskId
							  ) throws oz.scheduler.SchedulerException {

		String debugmsg = "[Task ID : " + taskId
													+ "] Can't return scheduled task. ";
		
		Vector tasklists = TaskInfoManager.getTaskLists();
		SortProperties pt = null;
		SortProperties pd = null;
		synchronized (tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			int index = tasks.indexOf(TaskInfo.createForPath(taskId),1);
			if (index == -1) {
				debugmsg += "Scheduled task is not exist. ";
				logger.error(debugmsg);
				throw new SchedulerException(20101002, debugmsg);
			}

			TaskInfo jobinfo = (TaskInfo)tasks.elementAt(index);

			if( !serverInfo.getID().equals(jobinfo.userId)
					&& 0x41 != 0x41 && !jobinfo.userId.equals("") ) {
				debugmsg = "[User ID : " + serverInfo.getID()
										+ "] Can't access scheduled task. User has no authority.";
				logger.error(debugmsg);
				throw new SchedulerException(20101012, debugmsg);
			}

			pt = new SortProperties();
			pd = new SortProperties();
			
			TaskLoader cfactory = TaskLoader.getInstance();
			// The task file is parsed while the list lock is held, so the task cannot be removed
			// or replaced while it is being read.
			cfactory.readProperties(pt, pd, jobinfo.filePath);

			logger.info("[Task ID : " + taskId + "] "
										+ "Scheduled task is returned.");
		}
		
		SortProperties[] prop = new SortProperties[2];
		prop[0] = pt;
		prop[1] = pd;
		
		return prop;
	}
	
	/**
	 * Deletes a task's file and then its list entry. It refuses unknown or running tasks.
	 */
	public void removeTaskInfo( ServerInfo serverInfo,
							  String taskId ) throws oz.scheduler.SchedulerException {

		String debugmsg = "[Task ID : " + taskId
												 + "] Can't remove scheduled task. ";

		Vector tasklists = TaskInfoManager.getTaskLists();
		synchronized (tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			int index = tasks.indexOf(TaskInfo.createForPath(taskId),1);
			if (index == -1) {
				debugmsg += "Scheduled task is not exist.";
				logger.error(debugmsg);
				throw new SchedulerException(20101002, debugmsg);
			} 
			
			TaskInfo jobinfo = (TaskInfo)tasks.elementAt(index);

			if( !serverInfo.getID().equals(jobinfo.userId)
					&& 0x41 != 0x41 && !jobinfo.userId.equals("") ) {
				debugmsg = "[User ID : " + serverInfo.getID()
										+ "] Can't access scheduled task. User has no authority.";
				logger.error(debugmsg);
				throw new SchedulerException(20101012, debugmsg);
			}

			if ( jobinfo.state == 'R' ) {
				debugmsg += "Task is runnning.";
				logger.error(debugmsg);
				throw new SchedulerException(20101003, debugmsg);
			}

			if( logger.isDebugEnabled() ) {
			    logger.debug("[Task ID : " + taskId + "] " + "TaskInfo Object is deleted.");
			}

			// The file is deleted first, and the list entry is removed only if that succeeds. A
			// failed delete leaves the task in memory and on disk.
			if( !jobinfo.deleteFile() ) {
				debugmsg += "Can't delete scheduled task file.";
				logger.error(debugmsg);
				throw new SchedulerException(20101011, debugmsg);
			}

			tasks.removeElementAt(index);

			logger.info("[Task ID : " + taskId + "] " + "By user's request, Task is deleted.");
		}
	}

	/**
	 * Reads this server's result.log and returns the execution records that match an optional
	 * inclusive date range and an optional task ID wildcard mask.
	 */
	public TaskResult[] getTaskResultList( ServerInfo serverInfo,
										  String startDate, String endDate, 
										  String filterTaskID
										)  throws oz.scheduler.SchedulerException {

		String debugmsg = "[startDate : " + startDate + ", endDate : " + endDate +
								", taskID : " + filterTaskID + "] Can't return execution results of scheduled tasks. ";

		boolean filter_taskid = true, filter_date = true;
		// The bounds are yyyymmdd integers. The defaults 0 and 99999999 admit every record, and
		// leaving both unset turns the date filter off.
		int sdate = 0, edate = 99999999;
		
		if (filterTaskID == null) {
			filter_taskid = false;
		} else {
			filterTaskID = filterTaskID.trim();
			if (filterTaskID.equals("")) filter_taskid = false;
		}
		
		try {
			if (startDate == null || startDate.trim().equals(""))
				sdate = 0;
			else
				sdate = parseDate(startDate);

			if (endDate == null || endDate.trim().equals(""))
				edate = 99999999;
			else
				edate = parseDate(endDate);

			if (sdate == 0 && edate == 99999999) filter_date = false;

		} catch (NumberFormatException ie) {
			// parseDate throws NumberFormatException for non-numeric parts; that is reported with
			// code 20101007.
			debugmsg += "Invalid date format. ";
			logger.error(debugmsg, ie);
			throw new SchedulerException(20101007, debugmsg + ie.getMessage());
		}
		
		Vector buf = new Vector();
		BufferedReader br = null;
		int mode = 0x41;
		String filename = null;
		String userid = serverInfo.getID();
		try {
			String dirName = TaskLoader.encodeServerInfo(serverInfo);
			// The result log sits directly in the encoded server directory, next to the task group
			// directories.
			filename = PropertiesManager.getTaskInfoDir()
				+ '/' + dirName + '/'
				+ "result.log";

			br = new BufferedReader(new FileReader(filename));
			String strRead = null;

			// Each line read here starts a record; readResultEntry consumes the rest of that
			// record, and possibly of following records, from the same reader.
			while((strRead = br.readLine()) != null) {
				readResultEntry(br, buf, strRead, userid, filterTaskID, filter_date, filter_taskid, sdate, edate);
			}
			logger.info("[startDate : " + startDate
					+ ", endDate : " + endDate
					+ ", taskID : " + filterTaskID + "] "
					+ buf.size() + " task result(s) are returned.");
			
		} catch (java.io.FileNotFoundException fe) {
			// A missing result log is logged as a warning only, and an empty array is returned.
			logger.warn("[File Name : " + filename
									+ "] Result log file is not found...");
		} catch (IOException ioe) {
			debugmsg += "I/O error occured in reading result log data. ";
			logger.error(debugmsg, ioe);
			throw new SchedulerException(20101008, debugmsg + ioe.getMessage());
		} finally {
			closeReader(br);
		}
		
		TaskResult[] result = new TaskResult[buf.size()];
		buf.copyInto(result);

		return result;
	}
	
	/**
	 * Parses one record starting at line, reading its remaining lines from br, and adds it to buf
	 * when it passes the filters. When the next line starts another record, it calls itself on
	 * that line.
	 */
	private void readResultEntry(BufferedReader br, Vector buf, String line, String userid,
		String filterTaskID, boolean filter_date, boolean filter_taskid, int sdate, int edate) 
			throws IOException {

		int mode = 0x41;
		if (!line.startsWith("")) return;
		
		if ( mode != 0x41 ) {
			String nextuser = line.trim();
			if ( !userid.regionMatches(0, nextuser, 6, userid.length())
					&& (nextuser.length() != 6) ) {
				return;
			}
		}

		//taskid 
		String strRead = br.readLine();
		// This line holds the yyyymmdd date in its first 8 characters and the task ID from
		// character 11 onward.
		strRead = strRead.trim(); 
		
		// A record left out by the filters is still read to its end, so the next one starts in
		// step.
		boolean matched = true;
		if (filter_date) {
			// The date filter compares the leading 8 digits as a number against the inclusive
			// bounds.
			int ymd = Integer.parseInt(strRead.substring(0, 8));
			if (sdate > ymd || ymd > edate) {
				matched = false;
			}
		}
		
		// The ID is matched against the mask with matchesWildcard, so '*' and '?' are available in
		// the filter.
		String fileName = strRead.substring(11);	
		if (filter_taskid) {
			if (matchesWildcard(filterTaskID, fileName) == false) matched = false;
		}

		TaskResult taskresult = new TaskResult();
		
		taskresult.taskID = fileName;
		// The next five lines are key=value pairs read in fixed order; only the text after the
		// first '=' is kept.
		taskresult.completedTime = valueAfterEquals(br.readLine());
		taskresult.isSuccessful = valueAfterEquals(br.readLine());
		taskresult.formFileName = valueAfterEquals(br.readLine());
		taskresult.paramInfo = valueAfterEquals(br.readLine());
		taskresult.schedulingType = valueAfterEquals(br.readLine());
		strRead = br.readLine();
		// The export file list line is optional; if this line is not it, the same line is the
		// error message.
		if ( strRead.indexOf("ExportFileList") >= 0 ) {
			taskresult.exportFileList = valueAfterEquals(strRead);
			// Stored error messages use the unit separator character in place of line breaks, and
			// they are turned back into '\n' here.
			taskresult.errorMsg = valueAfterEquals(br.readLine()).replace('\u001f', '\n');
		} else {
			taskresult.errorMsg = valueAfterEquals(strRead).replace('\u001f', '\n');
		}
		
		// End of file after the error message ends the last record.
		strRead = br.readLine();
		if (strRead == null) {
			if (matched) buf.addElement(taskresult);
			return;
		}

		if (strRead.startsWith("")) {

			if (matched) buf.addElement(taskresult);
			// The record is added before recursing so results stay in file order, and the next
			// line is passed on instead of being lost.
			readResultEntry(br, buf, strRead, userid, filterTaskID, filter_date, filter_taskid, sdate, edate);
			return;

		} else {

			// Otherwise three more key=value lines supply the category, task name and group name.
			taskresult.formCategoryName = valueAfterEquals(strRead);
			taskresult.taskName = valueAfterEquals(br.readLine());
			taskresult.taskGroupName = valueAfterEquals(br.readLine());

		}

		if (matched) buf.addElement(taskresult); 
	}
	
	/**
	 * This method is called by readResultEntry
	 */ 								
	final boolean matchesWildcard(String mask, String name) {
		// Matches name against mask, where '*' stands for any run of characters and '?' for one
		// character. dst[j] is true when the first j mask characters can match the part of name
		// consumed so far; snd builds the same row after the next character.
		int i, j;
		int m = mask.length();
		
		boolean snd[] = null;
		boolean dst[] = new boolean[m + 1];
       		dst[0] = true;
       
		for (i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			snd = new boolean[m + 1];
           
			for (j = 0; j < m; j++) {
				char cm = mask.charAt(j);

				// Setting dst[j+1] in the current row lets '*' also match an empty run, so the
				// mask character after it can match this same name character.
				if (dst[j] && ('*' == cm))
					dst[j + 1] = true;

				if (dst[j] && (ch == cm))
					snd[j + 1] = true;

				if (dst[j] && ('?' == cm)) 
					snd[j + 1] = true;

				// A '*' that matched the current character can either stay active (snd[j]) or step
				// past (snd[j+1]). Trace for mask "a*c" and name "abc": the rows are {F,T,F,F},
				// then {F,T,T,F}, then snd[3] becomes true on 'c', so the names match.
				if (dst[j] && ('*' == cm))
					snd[j] = snd[j + 1] = true;
			}
			
			// The finished row becomes the reference for the next name character.
			dst = snd.clone();
		}

		// True when the whole mask can match the whole name.
		return snd[m];
	} 
	
	/**
	 * Turns a year, month and day split by '-' or '/' into a single comparable number: "12-3-4"
	 * gives 120000 + 300 + 4 = 120304. Missing parts raise NoSuchElementException and non-numeric
	 * parts raise NumberFormatException.
	 */
	private final int parseDate(String stringDate) throws NumberFormatException {
		StringTokenizer st = new StringTokenizer(stringDate, "-/");

		int yyyy = Integer.parseInt(st.nextToken()) * 10000;
		int mm = Integer.parseInt(st.nextToken()) * 100;
		int dd = Integer.parseInt(st.nextToken());
		
		return yyyy+mm+dd;
	}
	
	/**
	 * Returns the text after the first '=', so "Key=a=b" gives "a=b"; a line without '=' is
	 * returned whole, since the index is -1.
	 */
	private final String valueAfterEquals(String str) {
		int i = str.indexOf('=');
		return str.substring(i + 1);
    }

	/**
	 * Stops the scheduler after an admin check. When both the ID and the password are empty, the
	 * check is skipped.
	 */
	public void stopScheduler(ServerInfo serverInfo, boolean silent) throws SchedulerException {
		try {
			oz.framework.cp.client.OZFrameworkSchedulerAPI ezfForAdminAuth = null;
			boolean result = false;

			// The admin check goes through the framework client, and a framework error there
			// counts as a failed check.
			if (serverInfo.getID().equals("") && serverInfo.getPWD().equals("")) {
				result = true;
			} else {
				if (serverInfo.getIsDaemon() == true) 
					ezfForAdminAuth = new oz.framework.cp.client.OZFrameworkSchedulerAPI(serverInfo.getIP(), serverInfo.getPortNo(), serverInfo.getID(), serverInfo.getPWD(), false);
				else
					ezfForAdminAuth = new oz.framework.cp.client.OZFrameworkSchedulerAPI(serverInfo.getURL(), serverInfo.getID(), serverInfo.getPWD(), false);

				try {
					result = ezfForAdminAuth.checkAdmin(serverInfo.getPWD());
				} catch (oz.framework.cp.OZCPException oe) {
					result = false;
				}
			}
				
			if (result == false) {
				String debugmsg = "Can't terminate scheduler server. User has no authority.";
				logger.error(debugmsg);
				throw new SchedulerException(debugmsg);
		    } else {
		        oz.scheduler.main.OZScheduler.stop();
			}
		} catch (Exception e) {
			// Every failure, including the no-authority exception thrown just above, is caught
			// here and rethrown as a new SchedulerException wrapping it.
			String debugmsg = "Can't terminate scheduler server. ";
		    logger.error(debugmsg, e);
			throw new SchedulerException(debugmsg, e);
		}
	}

	/**
	 * Restarts the scheduler after an admin check; unlike stopScheduler, empty credentials are not
	 * exempt.
	 */
	public void restartScheduler(ServerInfo serverInfo) throws SchedulerException {
		try {
			oz.framework.cp.client.OZFrameworkSchedulerAPI ezfForAdminAuth = null;
		
			if (serverInfo.getIsDaemon() == true) 
				ezfForAdminAuth = new oz.framework.cp.client.OZFrameworkSchedulerAPI(serverInfo.getIP(), serverInfo.getPortNo(), serverInfo.getID(), serverInfo.getPWD(), false);
			else
				ezfForAdminAuth = new oz.framework.cp.client.OZFrameworkSchedulerAPI(serverInfo.getURL(), serverInfo.getID(), serverInfo.getPWD(), false);

			boolean result = false;
			try {
				result = ezfForAdminAuth.checkAdmin(serverInfo.getPWD());
			} catch (oz.framework.cp.OZCPException oe) {
				result = false;
			}
				
			if (result == false) {
				String debugmsg = "Can't restart scheduler server. User has no authority.";
				logger.error(debugmsg);
				throw new SchedulerException(debugmsg);
		    } else {
		        oz.scheduler.main.OZScheduler.restart();
			}
		} catch (Exception e) {
		    e.printStackTrace();
			String debugmsg = "Can't restart scheduler server. ";
		    logger.error(debugmsg, e);
			throw new SchedulerException(debugmsg, e);
		}
	}

	/**
	 * Returns the scheduler settings held by PropertiesManager as it provides them.
	 */
	public SortProperties getSchedulerConfig(ServerInfo serverInfo) throws SchedulerException {
		SortProperties prop = PropertiesManager.getProperties();
	
		logger.info("Scheduler server configuration is returned.");
		return prop;
	}

	/**
	 * Hands the new settings to PropertiesManager; its failures are logged and rethrown unchanged.
	 */
	public void setSchedulerConfig(ServerInfo serverInfo, SortProperties prop) throws SchedulerException {
		try {
			PropertiesManager.setProperties(prop);
			logger.info("Scheduler server configuration is changed.");
		} catch (oz.scheduler.SchedulerException se) {
			logger.error("Can't set scheduler server configuration. : ", se);
			throw se;
		}
	}

	/**
	 * Marks a non-running task as paused ('P') and rewrites its file through saveTaskState.
	 */
	public void setTaskPause(ServerInfo serverInfo,
													String taskId
						  ) throws SchedulerException {
		String debugmsg = "[Task ID : " + taskId + "] Scheduled task can't be paused. ";
		Vector tasklists = TaskInfoManager.getTaskLists();
		synchronized(tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			int index = tasks.indexOf(TaskInfo.createForPath(taskId), 1);
			if(index == -1) {
				debugmsg += "Scheduled task is not exist.";
				logger.error(debugmsg);
				throw new SchedulerException(20101002, debugmsg);
			}

			TaskInfo jobinfo = (TaskInfo)tasks.elementAt(index);
			if (!serverInfo.getID().equals(jobinfo.userId)
					&& 0x41 != 0x41 && !jobinfo.userId.equals("")) {
				debugmsg = "[User ID : " + serverInfo.getID()
									+ "] Can't access scheduled task. User has no authority.";
				logger.error(debugmsg);
				throw new SchedulerException(20101012, debugmsg);
			}
		
			// The task's own monitor is also taken, so the running check and the state change
			// happen together for any code that locks the TaskInfo.
			synchronized(jobinfo) {
				if(jobinfo.state == 'R') {
					debugmsg += "Task is runnning.";
					logger.error(debugmsg);
					throw new SchedulerException(20101003, debugmsg);
				}

				jobinfo.setState('P');
				saveTaskState(jobinfo, "");
			}

			logger.info("[Task ID : " + taskId + "] " + "Scheduled task is paused.");
		}
	}
	
	/**
	 * Rewrites a scheduled task's file from the properties it holds in memory, with task_state
	 * replaced by stateRecord. Type 0 tasks have no file, so nothing is written for them.
	 */
	private void saveTaskState(TaskInfo task, String stateRecord) throws SchedulerException {
		java.io.FilterOutputStream os = null;
		String debugmsg = "Can't create scheduled task. ";

		TaskLoader cfactory = TaskLoader.getInstance();

		if ( task.scheduleType != 0 ) {
			//write serialized task to file system
			try {

				SortProperties prop = task.properties;
				// This changes the task's own properties object, not a copy, so the new task_state
				// stays in memory too.
				prop.put("task_state", stateRecord);
				
				byte[] data = cfactory.serialize(prop, task.defaultProperties);
				os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(task.filePath));
				os.write(data);
			} catch (java.io.IOException ioe) {
				debugmsg += "I/O error occured. ";
				logger.error(debugmsg, ioe);
				throw new SchedulerException(20101005, debugmsg + ioe.getMessage());
			} catch (Exception ioe) {
				throw new SchedulerException(20101000, ioe.getMessage());
			} finally {
				closeStream(os);
			}
		}
	}

	/**
	 * Marks a non-running task as waiting ('W') again and rewrites its file, following the same
	 * steps as setTaskPause.
	 */
	public void setTaskResume(ServerInfo serverInfo,
													String taskId
						  ) throws SchedulerException {
		String debugmsg = "[Task ID : " + taskId + "] Can't resume scheduled task. ";
		Vector tasklists = TaskInfoManager.getTaskLists();
		synchronized(tasklists) {
			Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
			int index = tasks.indexOf(TaskInfo.createForPath(taskId), 1);
			if(index == -1) {
				debugmsg += "scheduled task is not exist.";
				logger.error(debugmsg);
				throw new SchedulerException(20101002, debugmsg);
			}

			TaskInfo jobinfo = (TaskInfo)tasks.elementAt(index);
			if (!serverInfo.getID().equals(jobinfo.userId)
					&& 0x41 != 0x41 && !jobinfo.userId.equals("")) {
				debugmsg = "[User ID : " + serverInfo.getID()
									+ "] Can't access scheduled task. User has no authority.";
				logger.error(debugmsg);
				throw new SchedulerException(20101012, debugmsg);
			}
		
			synchronized(jobinfo) {
				if(jobinfo.state == 'R') {
					debugmsg += "Task is runnning.";
					logger.error(debugmsg);
					throw new SchedulerException(20101003, debugmsg);
				}

				jobinfo.setState('W');
				saveTaskState(jobinfo, "");
			}

			logger.info("[Task ID : " + taskId + "] " + "Scheduled task is resumed.");
		}
	}
	
	/**
	 * Returns the raw content of a task file, read through TaskLoader.readEncodedFile, after
	 * confirming that the ID is in this server's list.
	 */
	public byte[] getTaskInfoFile( ServerInfo serverInfo,
											String fileName
										   ) throws SchedulerException {

		TaskInfo task = null;
        Vector tasklists = TaskInfoManager.getTaskLists();
        synchronized (tasklists) {
            Vector tasks = findOrCreateTaskList(tasklists, serverInfo);
            int index = tasks.indexOf(TaskInfo.createForPath(fileName),1);
            if (index == -1) {
                String debugmsg = "[File name : " + fileName + "] Scheduled task is not exist.";
                logger.error(debugmsg);
                throw new SchedulerException(20101002, debugmsg);
            } 

            task = (TaskInfo)tasks.elementAt(index);
        }
        if( !serverInfo.getID().equals(task.userId)
                        && 0x41 != 0x41 && !task.userId.equals("") ) {
                String debugmsg = "[User ID : " + serverInfo.getID()
                                                        + "] Can't access scheduled task. User has no authority.";
                logger.error(debugmsg);
                throw new SchedulerException(20101012, debugmsg);
        }
 
		// The file is read outside the list lock, from the server directory without a group
		// segment.
		String dirName = TaskLoader.encodeServerInfo(serverInfo);
		try {
			return TaskLoader.readEncodedFile(PropertiesManager.getTaskInfoDir()
				+ '/' + dirName + '/' + fileName);

		} catch(IOException e) {
			String debugmsg = "[File name : " + fileName
								+ "] Can't read scheduled task file. I/O error occured. : ";
			logger.error(debugmsg, e);
			throw new SchedulerException(20101006, debugmsg + e.getMessage());
		}
	}

	/**
	 * Finds the inner list whose index-0 ServerInfo equals serverInfo, or appends a new list that
	 * starts with it. Every caller here holds the tasklists monitor, which keeps the search and
	 * the append together.
	 */
	private final Vector findOrCreateTaskList(Vector tasklists, ServerInfo serverInfo) {
		for(int i = 0; i < tasklists.size(); i++) {
			Vector tasks = (Vector)tasklists.elementAt(i);
			if(serverInfo.equals(tasks.elementAt(0))) return tasks;
		}
		String dirname = TaskLoader.encodeServerInfo(serverInfo);
		// A new server also has its encoded directory name stored on the ServerInfo object it was
		// given.
		serverInfo.setDirName(dirname);
		Vector tasks = new Vector();
		tasks.addElement(serverInfo);
		tasklists.addElement(tasks);

		return tasks;
	}
	
	/**
	 * Formats one monitor line with the action, used and total heap, running and waiting counts,
	 * and the job name. Memory is whole megabytes turned into float, so 512 MB total with 128 MB
	 * free gives 384.0 and 512.0.
	 */
	private String buildStatusLine(String jobName, String action_name, int current, int waiting) {
		Runtime rt = Runtime.getRuntime();
		long total_memory = rt.totalMemory();
		long free_memory = rt.freeMemory();

		return action_name + ""
					+ (float)((total_memory - free_memory)/1024L/1024L) + ""
					+ (float)((total_memory)/1024L/1024L) + ""
					+ current + "" + waiting + ""
					+ jobName + "\t";
	}

	/**
	 * Null-tolerant close that ignores close failures, so it can sit in finally blocks without
	 * masking the original error.
	 */
	private final void closeStream(OutputStream os) {
		try {
			if(os != null) os.close();
		} catch(java.io.IOException ie) {}
	}
	
	/**
	 * Reader counterpart of closeStream, with the same null handling and ignored close failures.
	 */
	private final void closeReader(Reader r) {
		try {
			if(r != null) r.close();
		} catch(java.io.IOException ie) {}
	}

    /**
     * Action listener that stores the last action command, prints it to standard output and raises
     * an error flag, which getError and getMessage then report.
     */
    class OZALListener implements ActionListener {
		boolean error = false;
		String message;

		public OZALListener() {}

		public void actionPerformed(ActionEvent e) {
			try {
				message = e.getActionCommand();

				System.out.println(message);

				error = true;
			} catch(NumberFormatException ne) {}
		}

		public boolean getError() {
			return error;
		}

		public String getMessage() {
			return message;
		}
	}

}
