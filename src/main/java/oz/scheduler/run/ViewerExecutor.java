/*
 * Runs one scheduled report task through a report viewer to export files, print, or build a PDF,
 * then reports how the run went. Each entry point (export, exportToBytes, print, makePdf) writes a
 * UTF-8 parameter file of key=value entries joined by a separator token and passes its path to
 * runViewer. It then checks the outcome: files in per-format temp directories, an in-memory table
 * of byte arrays, or printer and page counters parsed from the viewer's output. runViewer holds
 * the shared TaskManager semaphore for each run, and either calls a report API by reflection
 * (viewer type Applet) or starts an external process watched by a timeout thread. Per-run state
 * such as outputLog, viewerTimedOut, byteArrayResults, the page counters and markType is kept on
 * the instance for later steps and the OZEndTarget getters, so one instance serves one task run.
 */
package oz.scheduler.run;

import com.ralreto.util.OZSemaphore;
import com.ralreto.util.OZStreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.odm.OdiDataset;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.SuffixFilter;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.task.TaskProperties;
import oz.scheduler.task.TaskInfo;
import oz.scheduler.task.ReportTask;
import oz.scheduler.task.PropertyReportSource;
import oz.scheduler.task.ExportFormat;
import oz.scheduler.ude.OZSchedulerUDEException;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecute;
import oz.scheduler.ude.OZSchedulerUserDefinedPostTaskExecuteEx;
import oz.scheduler.ude.OZUDEPostTarget;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.SortProperties;
import oz.util.SystemInfoUtil;
import oz.util.StringUtil;
import oz.util.StreamUtils;
import oz.util.file.FilePathUtil;

/**
 *
 *         Export Viewer 호출 객체
 */
public class ViewerExecutor implements OZExecuteTarget, OZEndTarget, OZUDEPostTarget
{
	/** 스케줄러 로그 파일 */
	private static Category exportLogger = Category.getInstance("TaskExport");
	/** 모니터링 로그를 생성하기 위한 클레스 */
	private static Category monitorLogger = Category.getInstance("scheduler_monitor");
	/** 실행 할 작업 객체 */
	private TaskInfo task;
	/** export entries 정보 */
	private Vector exportEntries = null;
	/**
	 * Normalized run name set by runViewer before each run; it fills the last column of the
	 * monitor log lines.
	 */
	private String reportPath;
	/**
	 * Every line the viewer produced, appended with no separator; searched for the error marker
	 * and handed to Ex hooks as logTrace. Print retries clear it, but export retries keep
	 * appending, so export checks see the text of all runs.
	 */
	private StringBuffer outputLog = new StringBuffer();
	/**
	 * Copied from the timeout thread's processRemoved flag after each external-process run; the
	 * Applet branch of runViewer never changes it. Export and print reset it to false before their
	 * one automatic rerun.
	 */
	private boolean viewerTimedOut = false;
	/** byte 배열로 결과를 요청하면 true */
	boolean aViewerMode = false;
	/** Viewer에서 출력 요청된 페이지 수 */
	private int pageCount = 0;
	/**
	 * Printer fields are filled from the printer result block of the viewer output; across several
	 * blocks or runs, copies and pages add up, pageRange is joined with ';', and the names keep
	 * the last value seen.
	 */
	private String printerName = "";
	private int pageCopy = 0;
	private String pageRange = "";
	private String printerDriverName = "";
	/**
	 * Set only by makePdf; it makes getExportFolder return the single exportFolder value, which
	 * nothing here changes from the empty string.
	 */
	private boolean useExportFolder = false;
	private String exportFolder = "";
	/**
	 * Full parameter text of the most recent run, kept for getViewerParamString.
	 */
	private String viewerParamString = "";
	/**
	 * "EXE" while a viewer run is in progress and "END" once an entry point finishes; pushed to
	 * the trace hook with setTraceUDL each time it changes.
	 */
	private String markType = "";
	/**
	 * Last failure text; export copies it into the result's errorMessage and hooks read it through
	 * getErrorMsg.
	 */
	private String errorMsg = "";
	/**
	 * Milliseconds from the start of the last entry point call to its finally block, whether it
	 * succeeded or not.
	 */
	private long executeTime = 0;
	/** exported file에 대한 filename 정보 */
	private Vector exportedFileNames = null;
	/**
	 * "true" or "false" text of the outcome, set only by print and makePdf.
	 */
	private String isSuccessfulText = "";
	/** Applet Viewer에서 바로 생성되는 파일정보 */
	private Hashtable byteArrayResults = null;


	/**
	 * 생성자
	 *
	 * @param task
	 */
	public ViewerExecutor(TaskInfo task)
	{
		// Entry points other than makePdf use task directly, so this constructor must be used
		// before export, exportToBytes or print.
		this.task = task;
	}

	/**
	 * Leaves task null; only makePdf assigns task itself, so this instance fits that path only.
	 */
	public ViewerExecutor()
	{
	}


	/**
	 * A task mode of 6 takes the prepareAViewerExport flow; that branch returns without clearing
	 * byteArrayResults, while the standard flow drops the byte table because callers here only get
	 * the summary result.
	 */
	public DirectExportResult export(boolean isThrow) throws SchedulerException
	{
		if(task.mode == 6)
		{
			return (exportDirectAViewer());
		}

		DirectExportResult res = (exportDirect(isThrow));
		if(byteArrayResults != null)
		{
			byteArrayResults.clear();
		}
		byteArrayResults = null;
		return res;
	}

	/**
	 * aViewerMode is set before the run so that isAppletViewer, checked inside runViewer and
	 * exportDirect, picks the in-memory API when export_file is off and the viewer type is Applet.
	 * The summary result is discarded; failures come back as SchedulerException only if the chosen
	 * flow throws.
	 */
	public Hashtable exportToBytes(boolean isThrow) throws SchedulerException
	{
		aViewerMode = true;
		if(task.mode == 6)
		{
			exportDirectAViewer();
		}
		else
		{
			exportDirect(isThrow);
		}

		// On disk runs, exportDirect has already moved each output into its entry's sourceFile
		// directory, which is where readExportFiles looks.
		if(isAppletViewer() == false)
		{
			return (readExportFiles());
		}

		return (byteArrayResults);
	}

	/**
	 * Builds a table from entry fullPath to file bytes, read from each entry's sourceFile
	 * directory; entries whose sourceFormat is "export" (any case) are skipped, missing files are
	 * left out without error, and two entries with the same fullPath keep the later one.
	 * exportEntries must already be set by a prepare step.
	 */
	public Hashtable readExportFiles()
	{
		Hashtable files = new Hashtable();

		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			if (!"export".equalsIgnoreCase(entry.sourceFormat))
			{
				File file = new File(entry.sourceFile, entry.fullPath);
				if (file.exists())
				{
					FileInputStream fis = null;
					try
					{
						fis = new FileInputStream(file);
						// The stream is read fully into memory before the table is filled, so
						// large exports take their whole size in heap.
						byte bb[] = OZStreamUtil.getBytes(fis);
						files.put(entry.fullPath, bb);
					}
					catch (FileNotFoundException fe)
					{
					}
					finally
					{
						if(fis != null)
						{
							// Close failures are ignored; the table keeps whatever was read
							// before.
							try{fis.close();}catch(IOException ie){}
							fis = null;
						}
					}
				}
			}
		}

		return (files);
	}

	/**
	 * The in-memory path is used only when export_file is off and the viewer type is Applet,
	 * and either byte results are requested or a UDE hook is set.
	 */
	private boolean isAppletViewer()
	{
		boolean exportFile = task.exportFile;
		boolean isApplet = PropertiesManager.getViewerType().equalsIgnoreCase("Applet");
		// Any non-null hook counts, whatever its type.
		boolean hasUDI = task.udeInstance == null ? false : true;

		// Example: export_file off and viewer type "applet" (any case) gives true when called from
		// exportToBytes; the same settings through export() with no hook give false, so output
		// goes to disk.
		if(exportFile == false && isApplet == true && aViewerMode == true)
		{
			return (true);
		}

		if(exportFile == false && isApplet == true && hasUDI == true)
		{
			return (true);
		}

		return (false);
	}

	/**
	 * Runs the standard export: prepareExport writes the parameters and runs the viewer with its
	 * own retries, then a first check per entry may trigger one more full run, and a second check
	 * after any rerun makes missing files fatal. It then normalizes in-memory keys, calls the
	 * post-task hook, removes the parameter file, moves the outputs into the repository and
	 * deletes the temp directories. With isThrow false a failure is logged and returned as a
	 * result with isSuccessful false.
	 */
	public DirectExportResult exportDirect(boolean isThrow) throws SchedulerException
	{
		boolean isSuccessful = false;
		boolean refrechModel = false;
		DirectExportResult res = new DirectExportResult();
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		// Taken once so both check loops and the file move agree on disk versus in-memory mode.
		boolean isAppletViewer = isAppletViewer();

		try
		{
			// The NONE viewer type is refused before any parameter file is written.
			if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			{
				errorMsg = "It's not supported when ViewType is NONE.";
				throw new SchedulerException(errorMsg);
			}

			try
			{
				prepareExport();
				for (int i = 0; i < exportEntries.size(); i++)
				{
					ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
					if (!"export".equalsIgnoreCase(entry.sourceFormat))
					{
						// Each output is expected under the entry's temp directory created by
						// createTempDirs, named by fullPath.
						File file = new File(entry.targetFile, entry.fullPath);
						if (viewerTimedOut == true)
						{
							// After a timeout, a partial file is removed so the checks below treat
							// the entry as missing.
							if (file.exists() == true)
							{
								file.delete();
							}
						}
						else
						{
							if(isAppletViewer == false)
							{
								if (file.exists() == false)
								{
									// hasOutputFiles also accepts any file the SuffixFilter for
									// the entry's format matches, covering viewers that write
									// other names than fullPath.
									if (hasOutputFiles(entry) == false)
									{
										// Export option
										// export.saveall or export.saveonefile
										String errorM = outputLog.toString();
										// The error marker in the log, or any task-level timeout
										// or retry count, makes a missing file fatal here instead
										// of earning an automatic rerun.
										if(errorM.indexOf("oz app error") >= 0 || task.taskTimeout != 0 || task.taskRetryCount != 0)
										{
											errorMsg = "[" + entry.fullPath + "] is not exported properly :" + errorM;
											throw new OZCPException(errorMsg);
										}

										// saveFlags is keyed by the entry label; a "true" value
										// (any case) lets a missing named file pass, as the log
										// line says for the save-all and save-one-file options.
										String saveFlag = (String) ((TaskProperties)task).saveFlags.get(entry.label);
										if(saveFlag != null && "true".equalsIgnoreCase(saveFlag))
										{
											exportLogger.debug("export option is [export.saveonefile] or [ozd.saveall].");
										}
										else
										{
											exportLogger.debug("Retry direct export.");
											// A rerun rebuilds and reruns the whole export, and
											// the loop stops at once; the second check loop below
											// looks at every entry again.
											refrechModel = true;
											prepareExport();
											break;
										}
									}
								}
								else
								{
									// 파일은 생성되었지만 viewer가 에러를 출력한 경우
									String errorM = outputLog.toString();
									// A file that exists still fails the task when the viewer log
									// holds the error marker.
									if(errorM.indexOf("oz app error") >= 0)
									{
										errorMsg = "Making Export files was successful. but the error occurred : " + errorM;
										throw new SchedulerException(errorMsg);
									}
								}
							}
							else
							{
								// In-memory keys are the temp directory path plus the file name,
								// tried first with the platform separator and then with
								// backslashes turned into slashes.
								String entryKey = entry.targetFile + File.separator + entry.fileName;
								boolean isNameKey = byteArrayResults.containsKey(entryKey);
								if(isNameKey == false)
								{
									entryKey = StringUtil.replaceAll(entryKey, "\\", "/");
									isNameKey = byteArrayResults.containsKey(entryKey);
								}

								// A missing key counts only when the table has fewer than two
								// entries, which the code reads as holding nothing but its
								// errorMsg text.
								if(isNameKey == false && byteArrayResults.size() < 2)
								{
									String errorM = (String)byteArrayResults.get("errorMsg");
									if(errorM.indexOf("oz app error") >= 0 || task.taskTimeout != 0 || task.taskRetryCount != 0)
									{
										errorMsg = "[" + entry.fullPath + "] is not exported properly :" + errorM;
										throw new OZCPException(errorMsg);
									}

									String saveFlag = (String) ((TaskProperties)task).saveFlags.get(entry.label);
									if(saveFlag != null && "true".equalsIgnoreCase(saveFlag))
									{
										exportLogger.debug("export option is [export.saveonefile] or [ozd.saveall].");
									}
									else
									{
										exportLogger.debug("Retry direct export.");
										refrechModel = true;
										prepareExport();
										break;
									}
								}
							}
						}
					}
				}

				// Timeout with no task-level timeout or retry: the flag is cleared and one full
				// rerun is made.
				if(viewerTimedOut == true && task.taskTimeout == 0 && task.taskRetryCount == 0)
				{
					exportLogger.debug("Viewer direct export time out. Retry export");
					refrechModel = true;
					viewerTimedOut = false;
					prepareExport();
				}

				// Timeout with task-level settings: no rerun, but the second check below runs and
				// fails any entry still missing.
				if(viewerTimedOut == true && (task.taskTimeout != 0 || task.taskRetryCount != 0))
				{
					refrechModel = true;
				}

				if(refrechModel == true )
				{
					for (int i = 0; i < exportEntries.size(); i++)
					{
						ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
						if (!"export".equalsIgnoreCase(entry.sourceFormat))
						{
							File file = new File(entry.targetFile, entry.fullPath);
							if(isAppletViewer == false)
							{
								if (file.exists() == false)
								{
									if (hasOutputFiles(entry) == false)
									{
										String saveFlag = (String) ((TaskProperties)task).saveFlags.get(entry.label);
										if(saveFlag != null && "true".equalsIgnoreCase(saveFlag))
										{
											exportLogger.debug("export option is [exort.saveonefile] or [ozd.saveall].");
										}
										else
										{
											errorMsg = "[" + entry.fullPath + "] is not exported properly";
											String errorM = outputLog.toString();
											// Example: entry "a.pdf" missing after a timeout with
											// an empty log gives "[a.pdf] is not exported properly
											// : Viewer direct export time out."
											if(viewerTimedOut == true && StringUtil.isEmpty(errorM))
											{
												errorMsg += " : Viewer direct export time out.";
											}

											throw new OZCPException(errorMsg);
										}
									}
								}
							}
							else
							{
								String entryKey = entry.targetFile + File.separator + entry.fileName;
								if(byteArrayResults.containsKey(entryKey) == false)
								{
									entryKey = StringUtil.replaceAll(entryKey, "\\", "/");
									byteArrayResults.containsKey(entryKey);
								}

								// Here the size test alone decides, whatever the key lookup found;
								// a table with at most one entry can still cause another full
								// rerun.
								if(byteArrayResults.size() < 2)
								{
									String errorM = (String)byteArrayResults.get("errorMsg");
									if(errorM.indexOf("oz app error") >= 0 || task.taskTimeout != 0 || task.taskRetryCount != 0)
									{
										errorMsg = "[" + entry.fullPath + "] is not exported properly :" + errorM;
										throw new OZCPException(errorMsg);
									}

									String saveFlag = (String) ((TaskProperties)task).saveFlags.get(entry.label);
									if(saveFlag != null && "true".equalsIgnoreCase(saveFlag))
									{
										exportLogger.debug("export option is [export.saveonefile] or [ozd.saveall].");
									}
									else
									{
										exportLogger.debug("Retry direct export.");
										refrechModel = true;
										prepareExport();
										break;
									}
								}
							}
						}
					}
				}

				// Applet Viewer 인 경우
				if(byteArrayResults != null)
				{
					// Normalizes the in-memory result: drops the errorMsg entry and keys ending in
					// "dont.touch.this.file", and keeps only the text after the last backslash of
					// each key, e.g. "C:\tmp\pdf_t1\a.pdf" becomes "a.pdf". Keys with only forward
					// slashes stay whole.
					byteArrayResults.remove("errorMsg");

					Enumeration enum1 = byteArrayResults.keys();
					while(enum1.hasMoreElements())
					{
						String eeyy = (String)enum1.nextElement();
						if(eeyy.endsWith("dont.touch.this.file"))
						{
							byteArrayResults.remove(eeyy);
							continue;
						}

						byte bbe[] = (byte[])byteArrayResults.get(eeyy);
						byteArrayResults.remove(eeyy);

						eeyy = eeyy.substring(eeyy.lastIndexOf("\\") + 1);

						byteArrayResults.put(eeyy, bbe);
					}
				}
				else
				{
					// Disk runs get an empty table so getByteArray and hooks see a non-null value
					// during the hook call.
					byteArrayResults = new Hashtable();
				}

				// The hook's return value becomes the result; the Ex variant also gets the viewer
				// log under "logTrace". Without a hook the run counts as successful once the
				// checks pass.
				if (task.udeInstance != null)
				{
					if (task.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
					{
						task.defaultProperties.put("logTrace", outputLog.toString());
						isSuccessful = ((OZSchedulerUserDefinedPostTaskExecuteEx) task.udeInstance).postTaskExecuteSuccess(task.properties, task.defaultProperties, this, exportLogger);
					}
					else
					{
						isSuccessful = ((OZSchedulerUserDefinedPostTaskExecute) task.udeInstance).postTaskExecute(task.properties, task.defaultProperties, this, exportLogger);
					}
				}
				else
				{
					isSuccessful = true;
				}
				exportLogger.info("Making Export files was successful.");
			}
			catch (OZCPException ne)
			{
				// Each failure type is wrapped in SchedulerException after errorMsg is set, so the
				// outer catch can copy errorMsg into the result.
				errorMsg = "Fail to create export files. :\n" + ne.getMessage();
				throw (new SchedulerException(errorMsg, ne));
			}
			catch (IOException ee)
			{
				errorMsg = "Fail to create export file." + ee.getMessage();
				throw new SchedulerException(errorMsg, ee);
			}
			catch(OZSchedulerUDEException ue)
			{
				errorMsg = "UDE Error : "+ue.getMessage();
				throw new SchedulerException(errorMsg, ue);
			}
			catch (Exception ee)
			{
				errorMsg = "Fail to create export file." + ee.getMessage();
				throw new SchedulerException(errorMsg, ee);
			}
			finally
			{
				// Runs on success and failure alike; isSuccessful is still false when anything
				// above threw, which removeParamFile uses to decide.
				this.removeParamFile(isSuccessful, task);
			}

			String targetNames = "";
			try
			{
				// Files are moved when saveResultFile is set or output went to disk. In-memory
				// runs without saveResultFile leave nothing to move.
				if(task.saveResultFile == true || isAppletViewer == false)
				{
					// Returns the moved files' absolute paths, each followed by '|'.
					targetNames = replaceRepositoryFiles();
				}
			}
			catch (Exception ee)
			{
				errorMsg = "Fail to create export file." + ee.getMessage();
				throw new SchedulerException(errorMsg, ee);
			}
			finally
			{
				// Temp directories are deleted even when the move throws.
				cleanTempDirs(task.fileName);
			}

			res.isSuccessful = isSuccessful;
			// Drops the trailing '|': "a.pdf|b.xls|" becomes "a.pdf|b.xls".
			res.exportFileList = (targetNames.length() > 0) ? targetNames.substring(0, targetNames.length() - 1) : "";
			endTime = System.currentTimeMillis();
			res.setCompletedTimeConvert(endTime);
			// Whole seconds by integer division: 2500 ms gives "2".
			res.executeTime = ((endTime - startTime) / 1000) + "";
		}
		catch(SchedulerException uee)
		{
			// Failure results carry no file list and the errorMsg text.
			res.isSuccessful = false;
			res.exportFileList = "";
			endTime = System.currentTimeMillis();
			res.setCompletedTimeConvert(endTime);
			res.executeTime = ((endTime - startTime) / 1000) + "";
			res.errorMessage = errorMsg;

			// 실패를 UDE에 알린다 (E-Mail Notification)
			this.notifyFailure(uee);

			// The hook is notified before the decision to rethrow, so it hears of every failure.
			if(isThrow == true)
			{
				throw(uee);
			}
			exportLogger.error("Exception occured during fetching", uee);
		}
		finally
		{
			// Monitor points 4 to 7 log an END line; every exit sets markType to END and pushes
			// this instance to the trace hook.
			if(LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5
			|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
			{
				monitorLogger.info(buildMemoryStatus(this.reportPath, "END", getConcurrentCount(), getWaitQueueCount()));
			}
			markType = "END";
			this.executeTime = (System.currentTimeMillis() - startTime);
			PropertiesManager.setTraceUDL(this);
		}

		// Filled on success and on a swallowed failure; a rethrown failure never reaches here.
		res.taskID = task.fileName;
		res.formName = task.getCategoryTag()+"/"+task.getReportTag();
		res.pageCount = this.pageCount;
		res.formCategoryName = task.getCategoryTag();
		res.taskName = task.getTaskNameTag();
		res.taskGroupName = task.getTaskGroupTag();
		return res;
	}

	/**
	 * Builds the failure text sent to Ex hooks as errorMsgForMail: a rule line, the server's IP
	 * and port when it runs as a daemon or else its URL, the task id, then the message.
	 */
	private String buildLogMessage(String msg)
	{
		StringBuffer logMessage = new StringBuffer();
		ServerInfo taskInfo = task.serverInfo;

		logMessage.append("------------------------------------------------------------------\n");
		logMessage.append("OZ Server Information : ");
		if(taskInfo.getIsDaemon() == true)
		{
			logMessage.append("   IP : ").append(taskInfo.getIP()).append(" , Port : ").append(taskInfo.getPortNo());
		}
		else
		{
			logMessage.append("   URL : ").append(taskInfo.getURL());
		}

		logMessage.append("\nScheduled Task ID : ").append(task.fileName);
		logMessage.append("\n------------------------------------------------------------------\n\n");
		logMessage.append("Detaild Message : \n\n");
		logMessage.append(msg);

		return (logMessage.toString());
	}

	/**
	 * Same shape as exportDirect for the mode-6 flow, with these differences: entries come from
	 * getExportFormats and none are skipped, the error marker is "oza app error", there is no
	 * saveFlags tolerance and no in-memory branch or key normalization, and any failure is
	 * rethrown after notifying the hook.
	 */
	public DirectExportResult exportDirectAViewer() throws SchedulerException
	{
		boolean isSuccessful = false;
		boolean refrechModel = false;
		DirectExportResult res = new DirectExportResult();
		long startTime = System.currentTimeMillis();
		long endTime = 0;

		try
		{
			if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			{
				errorMsg = "It's not supported when ViewType is NONE.";
				throw new SchedulerException(errorMsg);
			}

			try
			{
				prepareAViewerExport();
				for (int i = 0; i < exportEntries.size(); i++)
				{
					ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
					File file = new File(entry.targetFile, entry.fullPath);
					if (viewerTimedOut == true)
					{
						if (file.exists() == true)
						{
							file.delete();
						}
					}
					else
					{
						if (file.exists() == false)
						{
							if (hasOutputFiles(entry) == false)
							{
								// Export option
								// export.saveall or export.saveonefile
								String errorM = outputLog.toString();
								// A missing file is fatal on the marker or any task-level timeout
								// or retry setting; otherwise one full rerun.
								if(errorM.indexOf("oza app error") >= 0 || task.taskTimeout != 0 || task.taskRetryCount != 0)
								{
									errorMsg = "[" + entry.fullPath + "] is not exported properly :" + errorM;
									throw new OZCPException(errorMsg);
								}

								exportLogger.debug("Retry AViewer export.");
								refrechModel = true;
								prepareAViewerExport();
								break;
							}
						}
						else
						{
							// 파일은 생성되었지만 viewer가 에러를 출력한 경우
							String errorM = outputLog.toString();
							if(errorM.indexOf("oza app error") >= 0)
							{
								errorMsg = "Making Export files was successful. but the error occurred : " + errorM;
								throw new SchedulerException(errorMsg);
							}
						}
					}
				}

				if(viewerTimedOut == true && task.taskTimeout == 0 && task.taskRetryCount == 0)
				{
					exportLogger.debug("AViewer direct export time out. Retry export");
					refrechModel = true;
					viewerTimedOut = false;
					prepareAViewerExport();
				}

				if(viewerTimedOut == true && (task.taskTimeout != 0 || task.taskRetryCount != 0))
				{
					refrechModel = true;
				}

				if(refrechModel == true )
				{
					for (int i = 0; i < exportEntries.size(); i++)
					{
						ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
						File file = new File(entry.targetFile, entry.fullPath);
						// After a rerun, any entry still missing fails the task.
						if (file.exists() == false)
						{
							if (hasOutputFiles(entry) == false)
							{
								errorMsg = "[" + entry.fullPath + "] is not exported properly";
								throw new OZCPException(errorMsg);
							}
						}
					}
				}

				if (task.udeInstance != null)
				{
					if (task.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
					{
						task.defaultProperties.put("logTrace", outputLog.toString());
						isSuccessful = ((OZSchedulerUserDefinedPostTaskExecuteEx) task.udeInstance).postTaskExecuteSuccess(task.properties, task.defaultProperties, this, exportLogger);
					}
					else
					{
						isSuccessful = ((OZSchedulerUserDefinedPostTaskExecute) task.udeInstance).postTaskExecute(task.properties, task.defaultProperties, this, exportLogger);
					}
				}
				else
				{
					isSuccessful = true;
				}
				exportLogger.info("AViewer Making Export files was successful.");
			}
			catch (OZCPException ne)
			{
				errorMsg = "Fail to create export files. :\n" + ne.getMessage();
				throw (new SchedulerException(errorMsg, ne));
			}
			catch (IOException ee)
			{
				errorMsg = "Fail to create export file." + ee.getMessage();
				throw new SchedulerException(errorMsg, ee);
			}
			catch(OZSchedulerUDEException ue)
			{
				errorMsg = "UDE Error : "+ue.getMessage();
				throw new SchedulerException(errorMsg, ue);
			}
			catch (Exception ee)
			{
				errorMsg = "Fail to create export file." + ee.getMessage();
				throw new SchedulerException(errorMsg, ee);
			}
			finally
			{
				this.removeParamFile(isSuccessful, task);
			}

			String targetNames = "";
			try
			{
				// isAppletViewer is read after the run, so the move decision follows the current
				// flags.
				if(task.saveResultFile == true || isAppletViewer() == false)
				{
					targetNames = replaceRepositoryFiles();
				}
			}
			catch (Exception ee)
			{
				errorMsg = "Fail to create export file." + ee.getMessage();
				throw new SchedulerException(errorMsg, ee);
			}
			finally
			{
				cleanTempDirs(task.fileName);
			}
			// Result fields are filled only on success; failures leave through the rethrow below.
			res.taskID = task.fileName;
			res.formName = task.getCategoryTag()+"/"+task.getReportTag();
			res.isSuccessful = isSuccessful;
			res.exportFileList = (targetNames.length() > 0) ? targetNames.substring(0, targetNames.length() - 1) : "";
			endTime = System.currentTimeMillis();
			res.setCompletedTimeConvert(endTime);
			res.executeTime = ((endTime - startTime) / 1000) + "";
			res.pageCount = this.pageCount;
			res.formCategoryName = task.getCategoryTag();
			res.taskName = task.getTaskNameTag();
			res.taskGroupName = task.getTaskGroupTag();
		}
		catch(SchedulerException uee)
		{
			// 실패를 UDE에 알린다 (E-Mail Notification)
			this.notifyFailure(uee);
			throw(uee);
		}
		finally
		{
			if(LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5
			|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
			{
				monitorLogger.info(buildMemoryStatus(this.reportPath, "END", getConcurrentCount(), getWaitQueueCount()));
			}
			markType = "END";
			this.executeTime = (System.currentTimeMillis() - startTime);
			PropertiesManager.setTraceUDL(this);
		}

		return res;
	}

	/**
	 * Prepares and runs the standard export. For each entry not of the "export" format it creates
	 * a repository directory named by sourceFormat or dirPath under the repository root. If there
	 * are entries, it creates temp directories, builds the parameter text from each present
	 * section (defaults, then the section's properties prefixed by its name), adds path and
	 * filename per entry, writes the file, runs the viewer and retries.
	 */
	private void prepareExport() throws IOException, OZCPException, Exception
	{
		String repositoryRootDir = PropertiesManager.getRepositoryRootDir();
		exportEntries = ((TaskProperties)task).entries;

		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			if (!"export".equalsIgnoreCase(entry.sourceFormat))
			{
				StringBuffer s = new StringBuffer(repositoryRootDir + File.separator);

				if (entry.hasNoDirectory())
				{
					s.append(entry.sourceFormat);
				}
				else
				{
					s.append(entry.dirPath);
				}

				entry.sourceFile = ensureDirectory(s.toString());
			}
		}

		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			// fullPath is reset to fileName on each call, since one export may call this method
			// more than once.
			entry.fullPath = entry.fileName;
		}

		if (exportEntries.size() > 0)
		{
			createTempDirs(task.fileName);

			StringBuffer sb = new StringBuffer();
			Vector sections = ((TaskProperties)task).sectionNames;
			Hashtable properties = ((TaskProperties)task).sections;
			SortProperties sectionProp = null;
			String sectionName = null;
			for (int j = 0; j < sections.size(); j++)
			{
				sectionName = (String) sections.elementAt(j);
				sectionProp = (SortProperties) properties.get(sectionName);

				if (sectionProp == null)
				{
					continue;
				}

				// The defaults are newline-separated lines; replaceDelimiter turns each into a
				// separator-terminated entry and drops empty lines.
				sb.append(replaceDelimiter(TaskProperties.defaultViewerConfig(sectionName), "\n", "^OZSEP^"));
				// Before the keys are written, a concurrent fetch type with a normal client DM
				// type is turned into memory.
				sectionProp = normalizeFetchType(sectionProp);
				Enumeration propNames = sectionProp.propertyNames().elements();
				while (propNames.hasMoreElements())
				{
					String key = (String) propNames.nextElement();
					// The empty section name means top-level keys, written without a prefix.
					if(sectionName.equals("") == false)
					{
						sb.append(sectionName + ".");
					}
					// Any key ending in export.format gets a value rebuilt from the entries; the
					// configured value is not used.
					if(key.endsWith("export.format"))
					{
						sb.append(this.buildExportFormat(sectionName, key, sectionProp.getProperty(key, "")));
					}
					else
					{
						// The task may replace the configured value for this section and key
						// before it is written.
						sb.append(key + "=" + ((TaskProperties)task).overrideArgument(sectionName, key, sectionProp.getProperty(key, "")));
						sb.append("^OZSEP^");
					}
				}
			}

			for (int i = 0; i < exportEntries.size(); i++)
			{
				ExportFormat one = (ExportFormat) exportEntries.elementAt(i);
				((TaskProperties)task).applyExportTo(one.targetFormat.trim(), one);
				// Each entry tells the viewer its temp directory and file name under its trimmed
				// target format key, e.g. "pdf.path=/tmp/pdf_t1" and "pdf.filename=a.pdf".
				sb.append(one.targetFormat.trim());
				sb.append(".path=");
				sb.append(one.targetFile.getAbsolutePath());
				sb.append("^OZSEP^");
				sb.append(one.targetFormat.trim());
				sb.append(".filename=");
				sb.append(one.fullPath);
				sb.append("^OZSEP^");
			}

			// Always the last entry of the text.
			sb.append("repository_agent.try_license_count_check=true");
			sb.append("^OZSEP^");

			String fullParamPath = getParamFilePath(task.fileName);
            OutputStreamWriter fw = null;

			try
			{
				// The file begins with a U+FEFF byte-order mark followed by the whole parameter
				// text in UTF-8.
				fw = new OutputStreamWriter(new FileOutputStream(fullParamPath), "UTF-8");
				fw.write('\ufeff');
				fw.write(sb.toString());
				fw.flush();
			}
			catch (Exception ed)
			{
				exportLogger.error(ed.getMessage());
				throw new OZCPException("Param file write error : "+ed.getMessage());
			}
            finally
            {
                // fw is null when the stream could not be opened; the resulting exception is
                // swallowed here, after the write error above was already thrown.
                try { fw.close(); } catch (Exception e) { }
            }

			// Kept for getViewerParamString after the text is written.
			viewerParamString = sb.toString();
			// The run name is the task file name, category and report tag; runViewer uses it only
			// as the monitor and trace name.
			runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath);
			// Example: retry count 2 and a first run that times out; at i=0 the viewer reruns, at
			// i=1 the flag is clear and allFilesExported is checked, so there are 2 or 3 runs in
			// all. With a count of 0 there is only the first run.
			int retryCount = task.taskRetryCount;

			// Up to taskRetryCount extra runs. A timed-out run is rerun without checking files.
			// Otherwise the loop stops as soon as every expected file exists.
			for (int i = 0; i < retryCount; i++)
			{
				if(viewerTimedOut == true)
				{
					exportLogger.debug("Viewer export time out. Retry count " + (i + 1));
					runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath);
					continue;
				}

				if(allFilesExported() == true)
				{
					break;
				}
				else
				{
					exportLogger.debug("Viewer export error. Retry count " + (i + 1));
					runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath);
				}
			}

		}
	}

	/**
	 * True when every entry not of the "export" format has its file, a matching output, or a
	 * "true" save flag; the first failing entry sets errorMsg and stops the scan.
	 */
	private boolean allFilesExported()
	{
		boolean tf = true;
		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			if (!"export".equalsIgnoreCase(entry.sourceFormat))
			{
				File file = new File(entry.targetFile, entry.fullPath);
				if (file.exists() == false)
				{
					if (hasOutputFiles(entry) == false)
					{
						String saveFlag = (String) ((TaskProperties)task).saveFlags.get(entry.label);
						if(saveFlag != null && "true".equalsIgnoreCase(saveFlag))
						{
							exportLogger.debug("export option is [exort.saveonefile] or [ozd.saveall].");
							continue;
						}

						tf = false;
						errorMsg = "[" + entry.fullPath + "] is not exported properly";
						break;
					}
				}
			}
		}

		return tf;
	}

	/**
	 * Mode-6 counterpart of prepareExport: every entry gets a repository directory, a dirPath
	 * containing ':' is used as given instead of under the root, and fullPath gets
	 * ".<sourceFormat>" when matchesExtension is false. Parameters are written as numbered
	 * document arguments instead of per-format path keys, and the viewer runs with the AViewer
	 * type.
	 */
	private void prepareAViewerExport() throws IOException, OZCPException, Exception
	{
		String repositoryRootDir = PropertiesManager.getRepositoryRootDir();
		exportEntries = ((PropertyReportSource)task).getExportFormats();

		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			StringBuffer s = new StringBuffer(repositoryRootDir + File.separator);

			if (entry.hasNoDirectory())
			{
				s.append(entry.sourceFormat);
			}
			else if(entry.dirPath.indexOf(":") == -1)
			{
				// Example: dirPath "reports/x" becomes "<root>/reports/x", while "D:/out" is used
				// as it is.
				s.append(entry.dirPath);
			}
			else
			{
				s = new StringBuffer();
				s.append(entry.dirPath);
			}

			entry.sourceFile = ensureDirectory(s.toString());
		}

		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			entry.fullPath = entry.fileName;

			if(entry.matchesExtension() == false)
			{
				// Example: fileName "report" with sourceFormat "pdf" and no matching extension
				// gives "report.pdf".
				entry.fullPath += "." + entry.sourceFormat;
			}
		}

		if (exportEntries.size() > 0)
		{
			createTempDirs(task.fileName);

			StringBuffer sb = new StringBuffer();
			Vector sections = ((PropertyReportSource)task).sectionNames;
			Hashtable properties = ((PropertyReportSource)task).sections;
			SortProperties sectionProp = null;
			String sectionName = null;
			for (int j = 0; j < sections.size(); j++)
			{
				sectionName = (String) sections.elementAt(j);
				sectionProp = (SortProperties) properties.get(sectionName);

				if (sectionProp == null)
				{
					continue;
				}

				sb.append(replaceDelimiter(PropertyReportSource.buildDefaultProperties(sectionName), "\n", "^OZSEP^"));
				((PropertyReportSource)task).runExternalProgram(sectionName);
				Enumeration propNames = sectionProp.propertyNames().elements();
				while (propNames.hasMoreElements())
				{
					String key = (String) propNames.nextElement();
					if(sectionName.equals("") == false)
					{
						sb.append(sectionName + ".");
					}
					sb.append(key + "=" + ((PropertyReportSource)task).resolveArgument(sectionName, key, sectionProp.getProperty(key, "")));
					sb.append("^OZSEP^");
				}
			}

			// The count is the extra document arguments plus two per entry: 3 arguments and 2
			// entries give ozadoc.pcount=7.
			sb.append("ozadoc.pcount=" + (((PropertyReportSource)task).ozadocArgs.size() + (exportEntries.size() * 2)));
			sb.append("^OZSEP^");

			Enumeration rparamNames = ((PropertyReportSource)task).ozadocArgs.keys();
			// Arguments are numbered from 1, the task's own arguments first, then two per entry;
			// in the example above the entries take args4 to args7.
			int index = 1;
			while(rparamNames.hasMoreElements())
			{
				String argName = (String)rparamNames.nextElement();
				String argValue = (String)((PropertyReportSource)task).ozadocArgs.get(argName);
				// Each argument is written as name=value and may be replaced by the task for its
				// numbered key.
				sb.append("ozadoc.args" + index + "=" + ((PropertyReportSource)task).resolveArgument("","ozadoc.args" + (index++), argName + "=" + argValue));
				sb.append("^OZSEP^");
			}

			for (int i = 0; i < exportEntries.size(); i++)
			{
				ExportFormat one = (ExportFormat) exportEntries.elementAt(i);
				((PropertyReportSource)task).applyExportSettings(one.targetFormat.trim(), one);
				sb.append("ozadoc.args" + (index++));
				sb.append("=");
				sb.append(one.targetFormat + ".SaveFileName" + "=" + one.fullPath);
				sb.append("^OZSEP^");
				sb.append("ozadoc.args" + (index++));
				sb.append("=");
				sb.append(one.targetFormat + ".SaveFilePath" + "=" + one.targetFile.getAbsolutePath());
				sb.append("^OZSEP^");
			}

			// The whole parameter text goes to the debug log.
			exportLogger.debug(sb.toString());

			String fullParamPath = getParamFilePath(task.fileName);
            OutputStreamWriter fw = null;

			try
			{
				fw = new OutputStreamWriter(new FileOutputStream(fullParamPath), "UTF-8");
				fw.write('\ufeff');
				fw.write(sb.toString());
				fw.flush();
			}
			catch (Exception ed)
			{
				exportLogger.error(ed.getMessage());
				throw new OZCPException("Param file write error : "+ed.getMessage());
			}
            finally
            {
                try { fw.close(); } catch (Exception e) { }
            }

			viewerParamString = sb.toString();
			// The AViewer type picks the AViewer executable when the viewer type is ActiveX; other
			// viewer types ignore it.
			runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath, "AViewer");
			int retryCount = task.taskRetryCount;

			for (int i = 0; i < retryCount; i++)
			{
				if(viewerTimedOut == true)
				{
					exportLogger.debug("AViewer export time out. Retry count " + (i + 1));
					runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath, "AViewer");
					continue;
				}

				if(allAViewerFilesExported() == true)
				{
					break;
				}
				else
				{
					exportLogger.debug("AViewer export error. Retry count " + (i + 1));
					runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath, "AViewer");
				}
			}

		}
	}

	/**
	 * Like allFilesExported but checks every entry and allows no save-flag exception.
	 */
	private boolean allAViewerFilesExported()
	{
		boolean tf = true;
		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			File file = new File(entry.targetFile, entry.fullPath);
			if (file.exists() == false)
			{
				if (hasOutputFiles(entry) == false)
				{
					tf = false;
					errorMsg = "[" + entry.fullPath + "] is not exported properly";
					break;
				}
			}
		}

		return tf;
	}

	/**
	 * Prints through the viewer: printViaViewer runs it with its own retries, a timeout with no
	 * task-level settings earns one more run, the error marker fails the run even when the error
	 * code was 0, and a hook can turn success into failure. Any failure ends as a
	 * SchedulerException after the hook is notified; the result carries the printer counters.
	 */
	public DirectPrintResult print() throws SchedulerException
	{
		boolean isSuccessful = false;
		DirectPrintResult res = new DirectPrintResult();
		long startTime = System.currentTimeMillis();
		long endTime = 0;

		try
		{
			if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			{
				errorMsg = "It's not supported when ViewType is NONE.";
				throw new SchedulerException(errorMsg);
			}

			try
			{
				isSuccessful = printViaViewer();

				if(viewerTimedOut == true && task.taskTimeout == 0 && task.taskRetryCount == 0)
				{
					exportLogger.debug("Viewer print time out. Retry print");
					// outputLog is not cleared before this rerun, so the marker check below sees
					// the text of both runs.
					viewerTimedOut = false;
					isSuccessful = printViaViewer();
				}
				
				if(outputLog.toString().indexOf("oz app error") >= 0)
				{
					if(isSuccessful == true)
					{
						exportLogger.error("Viewer print partially failed. ["+outputLog.toString()+"]");
					}
					else
					{
						exportLogger.error("Viewer print failed. ["+outputLog.toString()+"]");
					}
					
					isSuccessful = false;
				}

				if(isSuccessful == true && task.udeInstance != null)
				{
					if(task.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
					{
						task.defaultProperties.put("logTrace", outputLog.toString());
						isSuccessful = ((OZSchedulerUserDefinedPostTaskExecuteEx)task.udeInstance).postTaskExecuteSuccess(task.properties, task.defaultProperties, this, exportLogger);
					}
					else
					{
						isSuccessful = ((OZSchedulerUserDefinedPostTaskExecute)task.udeInstance).postTaskExecute(task.properties, task.defaultProperties, this, exportLogger);
					}
				}

				if(isSuccessful == false)
				{
					// This exception is not caught by the inner handlers; it goes to the outer
					// catch, which notifies the hook and rethrows.
					throw new SchedulerException("Viewer print failed."+outputLog.toString());
				}
			}
			catch (OZCPException ne)
			{
				errorMsg = "Fail to print calling. :\n" + ne.getMessage();
				throw (new SchedulerException(errorMsg, ne));
			}
			catch(OZSchedulerUDEException ue)
			{
				errorMsg = "UDE print Error :\n" + ue.getMessage();
				throw (new SchedulerException(errorMsg, ue));
			}
			finally
			{
				this.removeParamFile(isSuccessful, task);
				// Print never returns bytes, so any in-memory table is dropped.
				if(byteArrayResults != null)
				{
					byteArrayResults.clear();
				}
				byteArrayResults = null;
			}
			res.taskID = task.fileName;
			res.formName = task.getCategoryTag()+"/"+task.getReportTag();
			res.isSuccessful = isSuccessful;
			res.pageCount = this.pageCount;
			res.printerName = this.printerName;
			res.pageCopy = this.pageCopy;
			res.pageRange = this.pageRange;
			res.printerDriverName = this.printerDriverName;
			endTime = System.currentTimeMillis();
			res.setCompletedTimeConvert(endTime);
			res.executeTime = ((endTime - startTime) / 1000) + "";
			res.formCategoryName = task.getCategoryTag();
			res.taskName = task.getTaskNameTag();
			res.taskGroupName = task.getTaskGroupTag();
		}
		catch(SchedulerException uee)
		{
			// 실패를 UDE에 알린다 (E-Mail Notification)
			this.notifyFailure(uee);
			throw(uee);
		}
		finally
		{
			if(LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5
			|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
			{
				monitorLogger.info(buildMemoryStatus(this.reportPath, "END", getConcurrentCount(), getWaitQueueCount()));
			}
			markType = "END";
			this.executeTime = (System.currentTimeMillis() - startTime);
			// Set in finally, so it reads "false" for every failed print.
			this.isSuccessfulText = isSuccessful + "";
			PropertiesManager.setTraceUDL(this);
		}

		return res;
	}

	/**
	 * Writes the print parameters (section print defaults, then the section properties as
	 * configured, with no argument override) and runs the viewer; the return value is the error
	 * code parsed from the printer block, true only for "0". Retries clear outputLog first so each
	 * check sees only the latest run, while page and copy counters keep adding up.
	 */
	private boolean printViaViewer() throws OZCPException
	{
		boolean isSuccessful;
		StringBuffer sb = new StringBuffer();
		Vector sections = ((TaskProperties)task).sectionNames;
		Hashtable properties = ((TaskProperties)task).sections;
		SortProperties sectionProp = null;
		String sectionName = null;

		for (int j = 0; j < sections.size(); j++)
		{
			sectionName = (String) sections.elementAt(j);
			sectionProp = (SortProperties) properties.get(sectionName);

			if (sectionProp == null)
			{
				continue;
			}

			sb.append(replaceDelimiter(TaskProperties.defaultPrintConfig(sectionName), "\n", "^OZSEP^"));
			sectionProp = normalizeFetchType(sectionProp);
			Enumeration propNames = sectionProp.propertyNames().elements();
			while (propNames.hasMoreElements())
			{
				String key = (String) propNames.nextElement();
				if(sectionName.equals("") == false)
				{
					sb.append(sectionName + ".");
				}
				sb.append(key + "=" + sectionProp.getProperty(key, ""));
				sb.append("^OZSEP^");
			}
		}

		sb.append("repository_agent.try_license_count_check=true");
		sb.append("^OZSEP^");

		String fullParamPath = getParamFilePath(task.fileName);
        OutputStreamWriter fw = null;

		try
		{
			fw = new OutputStreamWriter(new FileOutputStream(fullParamPath), "UTF-8");
			fw.write('\ufeff');
			fw.write(sb.toString());
			fw.flush();
		}
		catch (Exception ed)
		{
			exportLogger.error(ed.getMessage());
			throw new OZCPException("Param file write error : "+ed.getMessage());
		}
        finally
        {
            try { fw.close(); } catch (Exception e) { }
        }

		viewerParamString = sb.toString();
		// Example: a printer block whose error-code line is "0" gives true; a run with no printer
		// block gives false.
		isSuccessful = this.runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath);
		int retryCount = task.taskRetryCount;

		for (int i = 0; i < retryCount; i++)
		{
			if(viewerTimedOut == true)
			{
				exportLogger.debug("Viewer print time out. Retry count " + (i + 1));
				outputLog.setLength(0);
				isSuccessful = runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath);
				continue;
			}

			// The loop stops on the first clean result. A retry replaces the viewer state and
			// isSuccessful with its own result.
			if(this.checkPrintResult(isSuccessful) == true)
			{
				return (isSuccessful);
			}
			else
			{
				exportLogger.debug("Viewer print error. Retry count " + (i + 1));
				outputLog.setLength(0);
				isSuccessful = runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), fullParamPath);
			}
		}

		return (isSuccessful);
	}

	/**
	 * The error marker in the log forces false; otherwise the value passed in is returned
	 * unchanged.
	 */
	private boolean checkPrintResult(boolean isSuccessful)
	{
		if(outputLog.toString().indexOf("oz app error") >= 0)
		{
			if(isSuccessful == true)
			{
				exportLogger.error("Viewer print partially failed. ["+outputLog.toString()+"]");
			}
			else
			{
				exportLogger.error("Viewer print failed. ["+outputLog.toString()+"]");
			}
			
			isSuccessful = false;
		}

		return (isSuccessful);
	}

	/**
	 * For each key ending in ".fetchtype" (any case) with value "concurrent" (default "batch"),
	 * every key ending in ".clientdmtype" whose value is "normal" is set to "memory". It changes
	 * and returns the same object. Example: connection.fetchtype=CONCURRENT and
	 * connection.clientdmtype=Normal leave clientdmtype as memory.
	 */
	private SortProperties normalizeFetchType(SortProperties sectionProp)
	{
		String key = null;
		String value = null;
		for(Enumeration prop = sectionProp.propertyNames().elements();prop.hasMoreElements();)
		{
			key = (String)prop.nextElement();
			if(key.toLowerCase().endsWith(".fetchtype"))
			{
				value = sectionProp.getProperty(key, "batch");
				String value1;
				for(Enumeration prop1 = sectionProp.propertyNames().elements();prop1.hasMoreElements();)
				{
					key = (String)prop1.nextElement();
					if(key.toLowerCase().endsWith(".clientdmtype"))
					{
						value1 = sectionProp.getProperty(key, "memory");
						if(value.equalsIgnoreCase("concurrent") && value1.equalsIgnoreCase("normal"))
						{
							sectionProp.setProperty(key, "memory");
							exportLogger.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
							exportLogger.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
						}
					}
				}

			}
		}

		return (sectionProp);
	}

	/**
	 * Returns the value of the first key whose lower-cased name ends with the given suffix, or ""
	 * when none does; the suffix must be given in lower case to match.
	 */
	private String findPropertyValue(SortProperties prop, String endWith)
	{
		String key;
		for(Enumeration prop2 = prop.propertyNames().elements();prop2.hasMoreElements();)
		{
			key = (String)prop2.nextElement();
			if(key.toLowerCase().endsWith(endWith))
			{
				return (prop.getProperty(key, ""));
			}
		}

		return ("");
	}

	/**
	 *
	 * <PRE>
	 * 1. MethodName: replaceRepositoryFiles
	 * 2. ClassName: ViewerExecutor
	 * 3. Commnet: exportFiles 파일을 Repository로 이동
	 * </PRE>
	 *      @return String
	 */
	private String replaceRepositoryFiles()
	{
		// For each entry, every file in the temp directory holding its output is moved into the
		// entry's sourceFile directory, replacing a file of the same name; rename falls back to a
		// copy. A file counts as moved only when both the move and the old file's deletion worked.
		// Moved paths are returned '|'-terminated and added to exportedFileNames.
		StringBuffer sb = new StringBuffer();
		File file = null;
		File target = null;
		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);

			File exportDir = new File(entry.targetFile, entry.fullPath).getParentFile();
			// listFiles gives null when the directory is missing; the caller turns the resulting
			// exception into an export failure.
			File[] exportFiles = exportDir.listFiles();
			file = null;
			boolean canDeleteFiles = true;
			for (int m = 0; m < exportFiles.length; m++)
			{
				target = new File(entry.sourceFile, exportFiles[m].getName());
				if(target.exists())
				{
					boolean delRet = target.delete();
					if(delRet == false)
					{
						canDeleteFiles = false;
					}
				}

				// After a copy fallback the temp file stays; the temp directory is deleted later
				// by cleanTempDirs.
				boolean success = exportFiles[m].renameTo(target);
				if(success == false)
				{
					success = StreamUtils.copyFile(exportFiles[m], target);
				}

				if (success == false || canDeleteFiles == false)
				{
					exportLogger.error("Fail to replace [" + target.getName() + "] file to Scheduler Repository. please check permission to file");
				}
				else
				{
					sb.append(target.getAbsolutePath() + "|");
					exportLogger.info(target.getName() + " is replaced to Scheduler Repository");

					if(exportedFileNames == null)
					{
						exportedFileNames = new Vector();
					}

					exportedFileNames.add(target.getAbsolutePath());
				}
			}
		}

		return (sb.toString());
	}

	/**
	 * Deletes each entry's temp directory tree; entries without a temp directory are skipped.
	 */
	private void cleanTempDirs(String taskID)
	{
		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			if (entry.targetFile != null)
			{
				if (entry.targetFile.exists())
				{
					deleteDirectory(entry.targetFile);
				}
			}
		}
	}

	/**
	 * ensures that path is a valid directory name. do not append file
	 * separator. this method recursively create all directories if teh
	 * top-level directory does not exist.
	 *		@param path
	 * @return
	 * @throws IOException
	 */
	private File ensureDirectory(String path) throws IOException
	{
		// A null path gives the current directory.
		if (path == null)
		{
			return new File(".");
		}

		File newDir = null;

		// Handling UNC network Path
		if(path.substring(0, 2).equalsIgnoreCase("\\\\"))
		{
			String netPath = "\\"+FilePathUtil.normalizePath(path.substring(2));
			newDir = new File(netPath);
		}
		else
		{
			newDir = new File(FilePathUtil.normalizePath(path));
		}

		if(!newDir.exists())
		{
			// mkdirs can fail when another thread created the directory at the same moment, so
			// only a directory still missing afterwards is an error.
			if(!newDir.mkdirs())
			{
				if(!newDir.exists())
				{
					throw new IOException(path + ": Can't make directory");
				}
			}
		}

		return newDir;
	}

	/**
	 * Each entry not of the "export" format gets the temp directory "<temp>/<targetFormat>_<task
	 * file name>", e.g. "pdf" and "t1.task" give ".../pdf_t1.task". The same task reuses the same
	 * directories on each run, and a failed mkdirs is not reported here.
	 */
	private void createTempDirs(String filePureName)
	{
		File TEMP_TARGET_DIR = null;
		String dirNameImpl = null;
		for (int i = 0; i < exportEntries.size(); i++)
		{
			ExportFormat entry = (ExportFormat) exportEntries.elementAt(i);
			if (!"export".equalsIgnoreCase(entry.sourceFormat))
			{
				dirNameImpl = PropertiesManager.getTempRepositoryDir() + File.separator + entry.targetFormat + "_" + filePureName;
				dirNameImpl = FilePathUtil.normalizePath(dirNameImpl);
				TEMP_TARGET_DIR = new File(dirNameImpl);
				entry.targetFile = TEMP_TARGET_DIR;

				TEMP_TARGET_DIR.mkdirs();
			}
		}
	}

	/**
	 * The default type selects the regular viewer executable.
	 */
	private boolean runViewer(String runFileNameOrg, String fullParamPath)
	{
		return runViewer(runFileNameOrg, fullParamPath, "default");
	}

	/**
	 * Runs the viewer once. With viewer type Applet it holds the semaphore and calls the report
	 * API in-process, in memory or to files. Otherwise it starts a process from the built command,
	 * reads its output to fill the counters and outputLog, and waits for it. The return value is
	 * true only when a printer block reported error code "0"; export callers check the files
	 * instead.
	 */
	private boolean runViewer(String runFileNameOrg, String fullParamPath, String type)
	{
		boolean isSuccessful = false;

		OZSemaphore semaphore = TaskManager.semaphore;

		// Applet Viewer
		if(PropertiesManager.getViewerType().equalsIgnoreCase("Applet"))
		{
			boolean ret = false;
			try
			{
				// With a memory percentage above 0, the semaphore acquire also gets the logger and
				// that percentage.
				if(PropertiesManager.getMemoryPercentage() > 0)
				{
					semaphore.acquire(exportLogger, PropertiesManager.getMemoryPercentage());
				}
				else
				{
					semaphore.acquire();
				}
				this.reportPath = FilePathUtil.normalizePath(runFileNameOrg);

				// Monitor points 2, 3, 6 and 7 log an EXE line with the running and waiting
				// counts.
				if(LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3
				|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
				{
					monitorLogger.info(buildMemoryStatus(this.reportPath, "EXE", semaphore.getConCurrentCount(), OZScheduler.queue.getTaskCount()));
				}
				markType = "EXE";
				PropertiesManager.setTraceUDL(this);

				// isAppletViewer picks the in-memory API, which fills byteArrayResults, or the API
				// that writes files and returns text output.
				if(isAppletViewer())
				{
					ret = runReportByMemory(fullParamPath);
				}
				else
				{
					ret = runReportViaScheduler(fullParamPath);
				}
				return (ret);
			}
			finally
			{
				// The semaphore is released on every exit from the Applet branch, including
				// exceptions.
				semaphore.release();
				PropertiesManager.setIdleTime(System.currentTimeMillis());
			}
		}

		// ActiveX, sun
		String ozcViewerPath = null;
		String[] viewerArgs;
		ozcViewerPath = buildViewerCommand(type);

		// The command is the viewer prefix, the quoted parameter path, then /token with the quoted
		// separator.
		String cmdLine = ozcViewerPath + "\"" + fullParamPath + "\" /token " + "\"" + "^OZSEP^" + "\"";

		// viewer process의 시간 초과를 감시하고 error stream을 비운다.
		class TimeoutCheckThread extends Thread
		{
			/**
			 * processRemoved is true only when this thread took the process off TaskManager's list
			 * and destroyed it; stopRequested is set by runViewer to end polling.
			 */
			public boolean processRemoved = false;
			public boolean stopRequested = false;
			private Process p;

			TimeoutCheckThread(Process process)
			{
				p = process;
			}

			public void run()
			{
				long ss = System.currentTimeMillis();
				boolean firstCall = false;
				InputStream istr = null;
				try
				{
					// The timeout is in minutes. A non-zero task.taskTimeout replaces the global
					// value.
					int timeout = PropertiesManager.getViewerTimeout();
					// A task timeout above 0 replaces the global value; both are in minutes.
					if(task.taskTimeout > 0)
					{
						timeout = task.taskTimeout;
					}

					// check time out
					if (timeout > 0)
					{
						int txt = timeout * 60;
						// Example: 3 minutes gives 180 s and a 180000 ms limit, checked every 200
						// ms.
						int t = txt * 1000;
						while (true)
						{
							if(stopRequested == true)
							{
								break;
							}

							if (firstCall == false)
							{
								exportLogger.debug("Time out check start...");
								firstCall = true;
							}

							if ((System.currentTimeMillis() - ss) > t)
							{
								exportLogger.debug("Time out process."+p.toString());
								// The process is destroyed only when this thread removed it from
								// TaskManager's list, so it does not act on a process the main
								// path has already handled.
								boolean processRemove = TaskManager.removeProcess(p);
								if (processRemove)
								{
									exportLogger.debug("process is remove.");
									p.destroy();
									p = null;
									// Viewer TimeOut
									processRemoved = true;
								}
								else
								{
									exportLogger.debug("process is not remove.");
								}
								break;
							}
							sleep(200L);
						}
						exportLogger.debug("Time out check finish...");
					}
					else
					{
						// Input Pipe 클리어
						exportLogger.debug("Time out check is false.");
						int i;
						// With no timeout, the thread drains the error stream until the process
						// ends.
						istr = p.getErrorStream();
						while( (i = istr.read()) != -1 )
						{
							//forever
						}

						processRemoved = false;
					}
				}
				catch (Exception ee)
				{
					exportLogger.error("Error:" + ee.getMessage());
				}
				finally
				{
					try
					{
						if(istr != null)
						{
							istr.close();
						}
					}
					catch(Exception ee){}
				}
			}
		}

		Process p = null;
		BufferedReader input = null;
		TimeoutCheckThread checkThread = null;

		try
		{
			PropertiesManager.getViewerType();
			{
				// The external path uses a plain acquire, with no memory-percentage variant.
				semaphore.acquire();

				this.reportPath = FilePathUtil.normalizePath(runFileNameOrg);

				if(LogConfigurator.monitorPoint == 2 || LogConfigurator.monitorPoint == 3
				|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
				{
					monitorLogger.info(buildMemoryStatus(this.reportPath, "EXE", semaphore.getConCurrentCount(), OZScheduler.queue.getTaskCount()));
				}
				markType = "EXE";
				PropertiesManager.setTraceUDL(this);

				// JRE1.5 from
				double jreVersion = SystemInfoUtil.getJavaVersion();
				// Newer runtimes get the command as an argument array from buildViewerArgs; older
				// ones get the single command string.
				if(jreVersion > 1.5)
				{
					viewerArgs = buildViewerArgs(cmdLine, fullParamPath);
					p = Runtime.getRuntime().exec(viewerArgs);
				}
				else
				{
					p = Runtime.getRuntime().exec(cmdLine);
				}

				checkThread = new TimeoutCheckThread(p);
				checkThread.start();

				// Registered so the timeout thread and the finally block below can each remove it
				// exactly once.
				TaskManager.addProcess(p);
				int printerBlock = 0;
				int exportBlock = 0;
				int aviewerBlock = 0;
				boolean printerCheck = false;
				boolean exportCheck = false;
				boolean aviewerCheck = false;
				try
				{
					input = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line = null;
					while( (line = input.readLine()) != null )
					{
						// Lines are appended with no separator between them.
						outputLog.append(line);

						// 인쇄결과 시작을 찾는다.
						if(printerCheck == false && line.indexOf("oz printer") >= 0)
						{
							printerCheck = true;
							printerBlock = 0;
						}

						if(printerCheck == true && line.indexOf("/oz printer") >= 0)
						{
							printerCheck = false;
						}

						if(printerCheck == true)
						{
							switch(printerBlock)
							{
								case 2: // ERROR_CODE
									if ("0".equals(line))
									{
										isSuccessful = true;
									}
									else
									{
										isSuccessful = false;
									}
									break;
								case 4: // PRINTER_NAME
									printerName = line;
									break;
								case 5: // NUM_OF_COPIES
									// Unparsable copies and pages add 0.
									pageCopy += StringUtil.parseIntOrDefault(line, 0);
									break;
								case 6: // NUM_OF_PAGES
									pageCount += StringUtil.parseIntOrDefault(line, 0);
									break;
								case 7: // PAGE_RANGE
									if(pageRange != null && pageRange.length() > 0)
									{
										pageRange += (";" + line);
									}
									else
									{
										pageRange = line;
									}
									break;
								case 9: // PRINTER_DRIVER_NAME
									printerDriverName = line;
									break;
							}
						}

						printerBlock++;

						// export 결과 시작을 찾는다.
						if(exportCheck == false && line.indexOf("oz export") >= 0)
						{
							exportCheck = true;
							exportBlock = 0;
						}

						if(exportCheck == true && line.indexOf("/oz export") >= 0)
						{
							exportCheck = false;
						}

						if(exportCheck == true)
						{
							switch(exportBlock)
							{
								case 4: // NUM_OF_PAGES
									pageCount += StringUtil.parseInt(line);
								break;
							}
						}

						exportBlock++;

						// AViewer export 결과 시작을 찾는다.
						if(aviewerCheck == false && line.indexOf("oza export") >= 0)
						{
							aviewerCheck = true;
							aviewerBlock = 0;
						}

						// AViewer export 결과가 끝나면 읽기를 멈춘다.
						if(aviewerCheck == true && line.indexOf("/oza export") >= 0)
						{
							aviewerCheck = false;
							break;
						}

						if(aviewerCheck == true)
						{
							switch(aviewerBlock)
							{
								case 1:
									String s1 = line;
									break;
								case 2:
									String s2 = line;
									break;
								case 3:
									String s3 = line;
									break;
								case 4: // PAGE_COUNT
									pageCount += StringUtil.parseInt(line);
									break;
								case 5:
									String s5 = line;
									break;
							}
						}

						aviewerBlock++;
					}
				}
				catch (Exception ee)
				{
					exportLogger.error("Error : " + ee.getMessage());
				}
				finally
				{
					try
					{
						input.close();
					}
					catch(Exception ee)
					{
					}
				}

				// Waits for the process to exit after its output is closed.
				p.waitFor();
			}
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// removeProcess succeeding means the timeout thread had not handled the process,
				// so it is destroyed here.
				boolean processRemove = TaskManager.removeProcess(p);
				if (processRemove)
				{
					p.destroy();
				}
				p = null;
				Runtime.getRuntime().gc();
				// The semaphore is released after process cleanup, even when starting the process
				// failed.
				semaphore.release();
				if(checkThread != null)
				{
					// The timeout result for this run is copied before the thread is told to stop.
					this.viewerTimedOut = checkThread.processRemoved;
					checkThread.stopRequested = true;
				}
				checkThread = null;
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());
		return isSuccessful;
	}

	/**
	 * Builds "<temp dir with forward slashes>/<name up to its last dot>.param"; e.g. "t1.task"
	 * gives ".../t1.param". The name must contain a dot.
	 */
	private final String getParamFilePath(String filePureName)
	{
		StringBuffer fullParamPath = new StringBuffer();
		fullParamPath.append(PropertiesManager.getTempRepositoryDir().replace('\\', '/'));
		fullParamPath.append("/" + filePureName.substring(0, filePureName.lastIndexOf("."))+".param");

		return (fullParamPath.toString());
	}

	/**
	 * Rebuilds an export.format value from the entries. A section named "child..." takes entries
	 * whose targetFormat starts with "<section>."; any other section takes entries whose
	 * targetFormat has no dot. Source formats are joined with '/' and end with the separator.
	 * Example: targetFormats "pdf" and "excel" with sources "pdf" and "xls" give
	 * "export.format=pdf/xls".
	 */
	private String buildExportFormat(String sectionName, String key, String exportFormat)
	{
		StringBuffer exportFormatParam = new StringBuffer(key+"=");
		ExportFormat oneExportInfo;
		String targetKey = "";

		if(sectionName.startsWith("child") == true)
		{
			targetKey = sectionName + ".";
			for(int i = 0; i < exportEntries.size();i++)
			{
				oneExportInfo = (ExportFormat)exportEntries.elementAt(i);
				if(oneExportInfo.targetFormat.startsWith(targetKey) == true)
				{
					exportFormatParam.append(oneExportInfo.sourceFormat+"/");
				}
			}
		}
		else
		{
			for(int i = 0; i < exportEntries.size();i++)
			{
				oneExportInfo = (ExportFormat)exportEntries.elementAt(i);
				if(oneExportInfo.targetFormat.indexOf(".") < 0)
				{
					if(oneExportInfo.targetFormat.startsWith(targetKey) == true)
					{
						exportFormatParam.append(oneExportInfo.sourceFormat+"/");
					}
				}
			}
		}

		exportFormat = exportFormatParam.toString();
		if(exportFormat.endsWith("/"))
		{
			exportFormat = exportFormat.substring(0, exportFormat.length() - 1);
		}
		exportFormat += "^OZSEP^";

		return (exportFormat);
	}

	/**
	 * Splits the command into five arguments around the last "file \"<param path>\"". Example:
	 * "viewer/x.exe /file \"p\" ..." gives "viewer/x.exe", "/file", "\"p\"", "/token" and the
	 * quoted separator. The program part is everything before the " /" preceding "file".
	 */
	private String[] buildViewerArgs(String cmdLine, String fullParamPath)
	{
		String viewerArgs[] = new String[5];
		int idxOfFILE = cmdLine.lastIndexOf("file \"" + fullParamPath + "\"");
		viewerArgs[0] = cmdLine.substring(0, idxOfFILE - 2);
		viewerArgs[1] = cmdLine.substring(idxOfFILE - 1, idxOfFILE + 4);
		viewerArgs[2] = "\"" + fullParamPath + "\"";
		viewerArgs[3] = "/token";
		viewerArgs[4] = "\"^OZSEP^\"";

		return (viewerArgs);
	}

	/**
	 * Builds the command prefix ending in " /file ". For ActiveX it uses the local "aviewer/" or
	 * "viewer/" folder when the executable is there, else the configured directory, cutting off a
	 * trailing executable name and adding a missing '/'. For Sun1.3 it runs JavaW with the jar on
	 * the class path. Any other viewer type gives "".
	 */
	private String buildViewerCommand(String type)
	{
		StringBuffer s = new StringBuffer();
		String ozcViewerPath = null;
		String viewerType = PropertiesManager.getViewerType();
		String VIEWER_HOME = PropertiesManager.getViewerDir();
		if (viewerType.equalsIgnoreCase("ActiveX"))
		{
			if(type.equalsIgnoreCase("AViewer"))
			{
				String aviewerName = "OZAViewer.exe";
				String AVIEWER_HOME = PropertiesManager.getAViewerDir();
				File aviewerFile = new File("aviewer/" + aviewerName);
				if (aviewerFile.exists())
				{
					ozcViewerPath = "aviewer/";
					s.append(ozcViewerPath);
				}
				else
				{
					// 가변 PATH 지원
					if (AVIEWER_HOME == null || AVIEWER_HOME.length() <= 0)
					{
						s.append("");
					}
					else if(AVIEWER_HOME.toLowerCase().endsWith(aviewerName.toLowerCase()))
					{
						// Example: a configured value of "C:/tools/" plus the executable name
						// gives "C:/tools/".
						s.append(AVIEWER_HOME.substring(0, AVIEWER_HOME.length() - aviewerName.length()));
					}
					else if (AVIEWER_HOME.endsWith("/") == false)
					{
						s.append(AVIEWER_HOME + "/");
					}
					else
					{
						s.append(AVIEWER_HOME);
					}
				}

				s.append(aviewerName + " /file ");
			}
			else
			{
				File file = new File("viewer/ozcViewer.exe");
				if (file.exists())
				{
					ozcViewerPath = "viewer/";
					s.append(ozcViewerPath);
				}
				else
				{
					// 가변 PATH 지원
					if (VIEWER_HOME == null || VIEWER_HOME.length() <= 0)
					{
						s.append("");
					}
					else if(VIEWER_HOME.toLowerCase().endsWith("ozcviewer.exe"))
					{
						s.append(VIEWER_HOME.substring(0, VIEWER_HOME.length() - "ozcViewer.exe".length()));
					}
					else if (VIEWER_HOME.endsWith("/") == false)
					{
						s.append(VIEWER_HOME + "/");
					}
					else
					{
						s.append(VIEWER_HOME);
					}
				}

				s.append("ozcViewer.exe /file ");
			}
		}
		else if (viewerType.equalsIgnoreCase("Sun1.3"))
		{
			String jreHome = System.getProperty("java.home");
			String binPath = "";
			if(jreHome == null || jreHome.length() < 1)
			{
				binPath = "";
			}
			else if(jreHome.endsWith("jre"))
			{
				// Example: java.home "/opt/jdk/jre" gives "/opt/jdk/bin\"; a java.home not ending
				// in "jre" leaves binPath empty, so JavaW is looked up on the path.
				binPath = jreHome.substring(0, jreHome.length() - 3)+"bin\\";
			}

			ozcViewerPath = "";
			File f = new File("viewer/oz13app.jar");
			if (f.exists())
			{
				// exist
				s.append(binPath);
				s.append("JavaW -cp viewer/oz13app.jar oz.application.OZIEApplication");
				s.append(" /ozpath viewer/");
			}
			else
			{
				// 가변 PATH 지원
				if(VIEWER_HOME != null && VIEWER_HOME.length() > 0)
				{
					if(VIEWER_HOME.toLowerCase().endsWith("oz13app.jar"))
					{
						ozcViewerPath = VIEWER_HOME;
					}
					else if (VIEWER_HOME.endsWith("/") == false)
					{
						ozcViewerPath = VIEWER_HOME + "/oz13app.jar";
					}
					else
					{
						ozcViewerPath = VIEWER_HOME+"oz13app.jar";
					}
				}
				else
				{
					ozcViewerPath = "oz13app.jar";
				}
				s.append(binPath);
				s.append("JavaW -cp "+ozcViewerPath+" oz.application.OZIEApplication");
			}

			s.append(" /slp false /file ");
		}

		ozcViewerPath = s.toString();
		s = null;

		return (ozcViewerPath);
	}

	/**
	 * Deletes the tree depth-first; failed deletions are ignored. dir must be an existing
	 * directory.
	 */
	private void deleteDirectory(File dir)
	{
		File[] list = dir.listFiles();
		for (int n = 0; n < list.length; n++)
		{
			if (list[n].isDirectory())
			{
				deleteDirectory(list[n]);
			}
			else
			{
				list[n].delete();
			}
		}
		dir.delete();
	}

	/**
	 * Makes one PDF for a ReportTask. It finds the task's pdf/pdf export entry, writes a parameter
	 * file built by hand (server lines, report name, scheduled data path, fixed viewer flags, DM
	 * types limited to allowed values, output path and name, entry settings, form and data-source
	 * arguments), runs the viewer with retries and checks the file with checkPdfFile, which also
	 * calls the hook and moves the PDF into the repository.
	 */
	public boolean makePdf(ReportTask desc, SortProperties params, SortProperties properties) throws SchedulerException
	{
		boolean isSuccessful = false;
		long startTime = System.currentTimeMillis();
		useExportFolder = true;
		ExportFormat pdfDesc;
		Vector entries;
		try
		{
			try
			{
				boolean isDebugMode = PropertiesManager.getDebugMode();
				this.task = desc;

				// Applied before any parameter is read from the task.
				desc.applyFixedTime();

				desc.defaultProperties = properties;
				entries = desc.variables;
				pdfDesc = new ExportFormat();
				pdfDesc.setFormats("pdf", "pdf");
				// The lookup depends on ExportFormat equality for the pdf/pdf format pair. Without
				// such an entry, the task fails.
				if (entries.contains(pdfDesc))
				{
					pdfDesc = (ExportFormat) entries.elementAt(entries.indexOf(pdfDesc));
				}
				else
				{
					errorMsg = "There is no export options for PDF";
					throw new SchedulerException(errorMsg);
				}

				// PDF 파일은 temp directory에 생성한다.
				pdfDesc.sourceFile = new File(PropertiesManager.getTempRepositoryDir() + File.separator + pdfDesc.sourceFormat);
				ensureDirectory(pdfDesc.sourceFile.getAbsolutePath());

				Parameter inputParams[] = desc.getInputParams();
				StringBuffer paramLine = new StringBuffer();
				String reportFileName = desc.getReportTag();
				if (reportFileName.endsWith(".ozr"))
				{
					// Example: "sales.ozr" becomes "sales"; other names are left as they are.
					reportFileName = reportFileName.substring(0, reportFileName.length() - 4);
				}


				paramLine.append(replaceDelimiter(((TaskInfo) desc).serverName, "\n", "^OZSEP^"));
				paramLine.append("reportName = ");
				if(desc.getCategoryTag().endsWith("/"))
				{
					paramLine.append(desc.getCategoryTag());
				}
				else
				{
					paramLine.append(desc.getCategoryTag());
					paramLine.append("/");
				}
				paramLine.append(desc.getReportTag());
				paramLine.append("^OZSEP^");
				// Viewer에서 Scheduled Data를 사용하도록 한다.
				paramLine.append("connection.usescheduleddata = ");
				paramLine.append(desc.getFullPath());
				paramLine.append("^OZSEP^");
				// Debug mode runs the viewer in preview mode instead of export mode.
				if(isDebugMode)
				{
					paramLine.append("applet.mode = preview");
					paramLine.append("^OZSEP^");
				}
				else
				{
					paramLine.append("applet.mode = export");
					paramLine.append("^OZSEP^");
				}

				// progress bar 사용 안 함
				paramLine.append("applet.useprogressbar = false");
				paramLine.append("^OZSEP^");

				// multi frame 허용 옵션
				paramLine.append("applet.allowmultiframe = true");
				paramLine.append("^OZSEP^");

				paramLine.append("export.mode = silent");
				paramLine.append("^OZSEP^");

				// CONNECTION.FETCHTYPE에 따라 CLIENTDMTYPE 조정
				SortProperties newProp = normalizeFetchType(params);
				paramLine.append("connection.fetchtype = ");
				String str = findPropertyValue(newProp, ".fetchtype");
				// Only "concurrent" (any case) passes through; any other or missing value becomes
				// batch.
				if(str.equalsIgnoreCase("concurrent"))
				{
					paramLine.append(str);
				}
				else
				{
					paramLine.append("batch");
				}
				paramLine.append("^OZSEP^");

				paramLine.append("connection.serverdmtype = ");
				str = findPropertyValue(newProp, ".serverdmtype");
				// serverdmtype keeps only "file" and otherwise becomes memory; clientdmtype keeps
				// "file" or "normal" and otherwise becomes memory.
				if(str.equalsIgnoreCase("file"))
				{
					paramLine.append(str);
				}
				else
				{
					paramLine.append("memory");
				}

				paramLine.append("^OZSEP^");
				paramLine.append("connection.clientdmtype = ");
				str = findPropertyValue(newProp, ".clientdmtype");
				if(str.equalsIgnoreCase("file") || str.equalsIgnoreCase("normal"))
				{
					paramLine.append(str);
				}
				else
				{
					paramLine.append("memory");
				}

				paramLine.append("^OZSEP^");

				paramLine.append("export.confirmsave = false");
				paramLine.append("^OZSEP^");
				paramLine.append("viewer.errorcommand = true");
				paramLine.append("^OZSEP^");
				paramLine.append("information.debug = debug");
				paramLine.append("^OZSEP^");
				paramLine.append("applet.showerrormessage=false");
				paramLine.append("^OZSEP^");
				paramLine.append("export.format =pdf");
				paramLine.append("^OZSEP^");
				paramLine.append(pdfDesc.targetFormat.trim());
				paramLine.append(".path=");
				paramLine.append(pdfDesc.sourceFile.getAbsolutePath());
				paramLine.append("^OZSEP^");
				paramLine.append(pdfDesc.targetFormat.trim());
				paramLine.append(".filename=");
				paramLine.append(pdfDesc.fileName);
				paramLine.append("^OZSEP^");
				paramLine.append("repository_agent.try_license_check=true");
				paramLine.append("^OZSEP^");
				paramLine.append(replaceDelimiter(pdfDesc.settingsBuffer.toString(), "\n", "^OZSEP^"));
				paramLine.append(buildOdiParams(desc, reportFileName, inputParams));

				// param 파일로 모두 작성한다.
				String paramFilePath;
				OutputStreamWriter fw = null;

				// The name ends with a dot so getParamFilePath can strip it: "pdf123." becomes
				// "pdf123.param".
				paramFilePath = this.getParamFilePath(pdfDesc.sourceFormat + (System.currentTimeMillis() + "."));

				try
				{
					fw = new OutputStreamWriter(new FileOutputStream(paramFilePath), "UTF-8");
					fw.write('\ufeff');
					fw.write(paramLine.toString());
					fw.flush();
				}
				catch (Exception ed)
				{
					exportLogger.error(ed.getMessage());
					throw new OZCPException("Param file write error : "+ed.getMessage());
				}
	            finally
	            {
	                try { fw.close(); } catch (Exception e) { }
	            }

				viewerParamString = paramLine.toString();
				// Taken before the run so the error text and the param file cleanup use the same
				// mode.
				boolean useApplet = isAppletViewer();
				runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), paramFilePath);
				int retryCount = this.task.taskRetryCount;

				for (int i = 0; i < retryCount; i++)
				{
					if(viewerTimedOut == true)
					{
						exportLogger.debug("Viewer Make PDF time out. Retry count " + (i + 1));
						runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), paramFilePath);
						continue;
					}

					// 파일 존재 확인.
					if(checkPdfFile(desc, pdfDesc.sourceFile.getAbsolutePath(), pdfDesc.fileName) == true)
					{
						isSuccessful = true;
						break;
					}
					else
					{
						exportLogger.debug("Viewer Make PDF error. Retry count " + (i + 1));
						runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), paramFilePath);
					}
				}

				boolean refrechModel = false;
				// The || avoids a second check after the loop succeeded, since the file has
				// already been moved.
				isSuccessful = isSuccessful || checkPdfFile(desc, pdfDesc.sourceFile.getAbsolutePath(), pdfDesc.fileName);
				if(isSuccessful == false)
				{
					// Timeout with no task-level settings gives one more run without clearing the
					// timeout flag first.
					if(viewerTimedOut == true && task.taskTimeout == 0 && task.taskRetryCount == 0)
					{
						exportLogger.debug("Viewer Make PDF export time out. Retry export");
						refrechModel = true;
						runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), paramFilePath);
					}
					else
					{
						String errorM = null;
						if(useApplet == true)
						{
							errorM = (String)byteArrayResults.get("errorMsg");
						}
						else
						{
							errorM = outputLog.toString();
						}
						// The marker or any task-level timeout or retry setting makes the failure
						// final; otherwise one more run is made.
						if(errorM.indexOf("oz app error") >= 0 || this.task.taskTimeout != 0 || this.task.taskRetryCount != 0)
						{
							errorMsg = "[" + pdfDesc.fileName + "] is not exported properly :" + errorM;
							throw new OZCPException(errorMsg);
						}

						exportLogger.debug("Retry make pdf export.");
						refrechModel = true;
						runViewer(task.fileName+task.getCategoryTag() + "/" + task.getReportTag(), paramFilePath);
					}
				}

				if(refrechModel == true)
				{
					// After the extra run, the outcome is one more file check.
					isSuccessful = checkPdfFile(desc, pdfDesc.sourceFile.getAbsolutePath(), pdfDesc.fileName);
				}

				// The parameter file is removed only after a success outside in-memory mode;
				// in-memory runs keep it.
				if(isSuccessful && useApplet == false)
				{
					try
					{
						(new File(paramFilePath)).delete();
					}
					catch(Exception ee)
					{
						this.exportLogger.error("Make PDF temp param file is not deleted...");
					}
				}
				else if(useApplet == false)
				{
					isSuccessful = false;
				}
			}
			catch(OZCPException ze)
			{
				// Parameter and server failures and other failures are wrapped with two different
				// numeric codes, keeping the cause's message.
				errorMsg = "during get OZ Data info from server"+ze.getMessage();
				exportLogger.error(errorMsg, ze);
				throw new SchedulerException(20603002, ze.getMessage());
			}
			catch(OZSchedulerUDEException ue)
			{
				errorMsg = "during UDE use OZPDFManager"+ue.getMessage();
				exportLogger.error(errorMsg, ue);
				throw new SchedulerException(20401001, ue.getMessage());
			}
			catch(Exception ze)
			{
				errorMsg = "during use OZPDFManager"+ze.getMessage();
				exportLogger.error(errorMsg, ze);
				throw new SchedulerException(20401001, ze.getMessage());
			}
		}
		catch(SchedulerException uee)
		{
			// 실패를 UDE에 알린다 (E-Mail Notification)
			this.notifyFailure(uee);
			throw(uee);
		}
		finally
		{
			if(LogConfigurator.monitorPoint == 4 || LogConfigurator.monitorPoint == 5
			|| LogConfigurator.monitorPoint == 6 || LogConfigurator.monitorPoint == 7)
			{
				monitorLogger.info(buildMemoryStatus(this.reportPath, "END", getConcurrentCount(), getWaitQueueCount()));
			}
			markType = "END";
			this.executeTime = (System.currentTimeMillis() - startTime);
			this.isSuccessfulText = isSuccessful + "";
			PropertiesManager.setTraceUDL(this);
		}

		return isSuccessful;
	}

	/**
	 * Builds the argument entries. Inputs named "[FORM].<x>" become connection.argsN=<x>=<value>
	 * counted from 1, then connection.pcount. For each data source the server lists, inputs named
	 * "<source>.<x>" become odi.<source>.argsN entries with their own pcount, and odi.odinames
	 * lists all sources. Example: "[FORM].a"=1 and "sales.y"=5 with source "sales" give
	 * connection.args1=a=1, connection.pcount=1, odi.sales.args1=y=5, odi.sales.pcount=1,
	 * odi.odinames=sales.
	 */
	private String buildOdiParams(ReportTask desc, String reportFileName, Parameter[] inputParams) throws OZCPException
	{
		StringBuffer params = new StringBuffer();
		int formParamCount = 0;
		String formHead = "[FORM].";
		for (int i = 0; i < inputParams.length; i++)
		{
			if (inputParams[i].name.startsWith(formHead))
			{
				formParamCount++;
				params.append("connection.args" + formParamCount + "=" + inputParams[i].name.substring(formHead.length()) + "=" + inputParams[i].value + "^OZSEP^");
			}
		}

		params.append("connection.pcount=" + formParamCount + "^OZSEP^");

		// Asks the server for the report's data sources; a failure here throws OZCPException.
		OdiDataset odis[] = desc.createApi(false).getODIList(desc.getReportTag(), desc.getCategoryTag());
		int totalOdiParam = 0;
		int odiParamCount = 0;
		for (int i = 0; i < odis.length; i++)
		{
			odiParamCount = 0;
			for (int m = 0; m < inputParams.length; m++)
			{
				if (inputParams[m].name.startsWith(odis[i].name + "."))
				{
					odiParamCount++;
					params.append("odi." + odis[i].name + ".args" + odiParamCount + "=" + inputParams[m].name.substring((odis[i].name.length() + 1)) + "=" + inputParams[m].value + "^OZSEP^");
				}
			}
			params.append("odi." + odis[i].name + ".pcount=" + odiParamCount + "^OZSEP^");
		}

		if (odis.length > 0)
		{
			params.append("odi.odinames=" + odis[0].name);
			for (int i = 1; i < odis.length; i++)
			{
				params.append("," + odis[i].name);
			}
			params.append("^OZSEP^");
		}

		return (params.toString());
	}

	/**
	 * 파일 존재 확인
	 * 	return true : 에러 없이 생성됨.
	 * 	return false : 에러 존재
	 */
	private boolean checkPdfFile(ReportTask desc, String path, String fileName) throws Exception
	{
		File f = null, fo = null, ff = null;

		if (isAppletViewer())
		{
			path = FilePathUtil.normalizePath(path);
			fileName = FilePathUtil.normalizePath(fileName);
			String entryKey = path + File.separator + fileName;
			entryKey = StringUtil.replaceAll(entryKey, "\\", "/");
			boolean isNameKey = byteArrayResults.containsKey(entryKey);
			if(isNameKey == false)
			{
				entryKey = StringUtil.replaceAll(entryKey, "/", "\\");
				isNameKey = byteArrayResults.containsKey(entryKey);
			}

			if( isNameKey == false)
			{
				exportLogger.debug("[" + entryKey + "] is not exported properly");
				return (false);
			}
		}
		else
		{
			path = FilePathUtil.normalizePath(path);
			fileName = FilePathUtil.normalizePath(fileName);
			String repositoryPath = PropertiesManager.getRepositoryRootDir();
			String repositoryFile = FilePathUtil.normalizePath(repositoryPath+"/pdf/");
			f = new File(path, fileName);
			fo = new File(repositoryFile);
			ff = new File(fo, fileName);
			if (this.viewerTimedOut == true)
			{
				if (f.exists() == true)
				{
					f.delete();
				}
				return (false);
			}
			else if (f.exists() == false)
			{
				exportLogger.debug("[" + f.getAbsoluteFile() + "] is not exported properly");
				return (false);
			}
		}

		if(isAppletViewer())
		{
			if(byteArrayResults != null)
			{
				byteArrayResults.remove("errorMsg");

				Enumeration enum1 = byteArrayResults.keys();
				while(enum1.hasMoreElements())
				{
					String eeyy = (String)enum1.nextElement();
					if(eeyy.endsWith("dont.touch.this.file"))
					{
						byteArrayResults.remove(eeyy);
						continue;
					}

					byte bbe[] = (byte[])byteArrayResults.get(eeyy);
					byteArrayResults.remove(eeyy);

					eeyy = eeyy.substring(eeyy.lastIndexOf("\\") + 1);

					byteArrayResults.put(eeyy, bbe);
				}
			}
			else
			{
				byteArrayResults = new Hashtable();
			}
		}

		// When called from makePdf, desc and task are the same object.
		if (desc.udeInstance != null)
		{
			if (task.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
			{
				task.defaultProperties.put("logTrace", outputLog.toString());
				((OZSchedulerUserDefinedPostTaskExecuteEx) task.udeInstance).postTaskExecuteSuccess(task.properties, task.defaultProperties, this, exportLogger);
			}
			else
			{
				((OZSchedulerUserDefinedPostTaskExecute) task.udeInstance).postTaskExecute(task.properties, task.defaultProperties, this, exportLogger);
			}
		}

		// Applet Viewer 인 경우
		if(byteArrayResults != null)
		{
			byteArrayResults.clear();
		}
		byteArrayResults = null;
		exportLogger.info("Making Export files was successful.");

		// The byte table is null by now, so this test comes down to the viewer settings.
		if(isAppletViewer() == false)
		{
			fo.mkdirs();
			boolean oldFileDeleted = true;
			if(ff.exists())
			{
				boolean delRet = ff.delete();
				if(delRet == false)
				{
					oldFileDeleted = false;
				}
			}

			// The rename result is not checked; only a failed delete of the old file is logged as
			// an error.
			f.renameTo(ff);

			if (oldFileDeleted == true)
			{
				exportLogger.info(ff.getName() + " is replaced to Scheduler Repository");
			}
			else
			{
				exportLogger.error("Fail to replace [" + ff.getName() + "] file to Scheduler Repository. please check permission to file");
			}
		}

		return (true);
	}



	/**
	 *
	 * <PRE>
	 * 1. MethodName: replaceDelimiter
	 * 2. ClassName: ViewerExecutor
	 * 3. Commnet: String의 delimiter를 변환한다.
	 * </PRE>
	 *      @param org
	 *      @param delim
	 *      @param newDelim
	 *      @return String
	 */
	private String replaceDelimiter(String org, String delim, String newDelim)
	{
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(org, delim);
		String sTemp = null;
		while (st.hasMoreTokens())
		{
			sb.append(st.nextToken());
			sb.append(newDelim);
		}

		return (sb.toString());
	}

	/**
	 *
	 * <PRE>
	 * 1. MethodName: buildMemoryStatus
	 * 2. ClassName: ViewerExecutor
	 * 3. Commnet: 설정된 상태정보를 String로 반환한다.
	 * </PRE>
	 *      @param reportname
	 *      @param status
	 *      @param conCurrentCount
	 *      @param waitCount
	 *      @return
	 */
	private String buildMemoryStatus(String reportname, String status, int conCurrentCount, int waitCount)
	{
		Runtime rt = Runtime.getRuntime();
		long totalMem = rt.totalMemory();
		long freeMem = rt.freeMemory();

		StringBuffer sb = new StringBuffer();
		sb.append(status);
		sb.append("\t | ");
		// Megabytes come from integer division before the float cast, so they are whole: 512 MB
		// total and 200 MB free give "312.0MB".
		sb.append((float)((totalMem - freeMem)/1024/1024));
		sb.append("MB\t | ");
		sb.append((float)(totalMem/1024/1024));
		sb.append("MB\t | ");
		sb.append(conCurrentCount);
		sb.append("\t | ");
		sb.append(waitCount);
		sb.append("\t | ");
		sb.append(reportname);
		sb.append("\t");

		return(sb.toString());
	}

	/**
	 * Calls the report API's in-memory method by reflection with the parameter path, separator,
	 * logger and an id, the hash of the time plus the thread name with ':' replaced. Its table
	 * becomes byteArrayResults. Any failure is logged and gives false, leaving byteArrayResults as
	 * it was.
	 */
	private boolean runReportByMemory(String paramFilePath)
	{
		boolean ret = false;
		try
		{
			Class classImpl = Class.forName("oz.api.OZReportAPI");
			Object obj = classImpl.newInstance();
			Method mtd = obj.getClass().getMethod("runToSchedulerByMemory", new Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.Object"), Class.forName("java.lang.String")});
			String threadName = Thread.currentThread().getName().replace(':', '_');
			String uniqueId = System.currentTimeMillis()+"_"+threadName;
			byteArrayResults = (Hashtable)mtd.invoke(obj, new Object[]{paramFilePath, "^OZSEP^", exportLogger, uniqueId.hashCode()+""});
			ret = true;
		}
		catch(Throwable ee)
		{
			Throwable ue = ee;
			// Reflection wraps the API's own exception; it is unwrapped so the log shows the real
			// cause.
			if(ue instanceof InvocationTargetException)
			{
				if(((InvocationTargetException)ue).getTargetException() != null)
				{
					ue = ((InvocationTargetException)ue).getTargetException();
				}
			}
			exportLogger.error("Applet Viewer ClassLoader Exception ="+ue.getLocalizedMessage(), ue);
		}

		return (ret);
	}

	/**
	 * Calls the report API's file-writing method by reflection and parses its text output the same
	 * way as process output, for printer and export blocks only. Empty lines are skipped by the
	 * tokenizer, so block offsets count only non-empty lines. A failed call gives false without
	 * parsing.
	 */
	private boolean runReportViaScheduler(String paramFilePath)
	{
		String output = "";
		try
		{
			Class classImpl = Class.forName("oz.api.OZReportAPI");
			Object obj = classImpl.newInstance();
			Method mtd = obj.getClass().getMethod("runToScheduler", new Class[] {Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.Object"), Class.forName("java.lang.String")});
			String threadName = Thread.currentThread().getName().replace(':', '_');
			String uniqueId = System.currentTimeMillis()+"_"+threadName;
			output = (String)mtd.invoke(obj, new Object[]{paramFilePath, "^OZSEP^", exportLogger, uniqueId.hashCode()+""});
		}
		catch(Throwable ee)
		{
			Throwable ue = ee;
			if(ue instanceof InvocationTargetException)
			{
				if(((InvocationTargetException)ue).getTargetException() != null)
				{
					ue = ((InvocationTargetException)ue).getTargetException();
				}
			}
			exportLogger.error("Applet Viewer ClassLoader Exception ="+ue.getLocalizedMessage(), ue);

			return (false);
		}

		boolean isSuccessful = false;
		int printerBlock = 0;
		int exportBlock = 0;

		boolean printerCheck = false;
		boolean exportCheck = false;

		StringTokenizer stllll = new StringTokenizer(output, "\n");
		while(stllll.hasMoreTokens())
		{
			String line = stllll.nextToken();
			outputLog.append(line);
			// 인쇄결과 시작을 찾는다.
			if(printerCheck == false && line.indexOf("oz printer") >= 0)
			{
				printerCheck = true;
				printerBlock = 0;
			}

			if(printerCheck == true && line.indexOf("/oz printer") >= 0)
			{
				printerCheck = false;
			}

			if(printerCheck == true)
			{
				switch(printerBlock)
				{
					case 2: // ERROR_CODE
						if ("0".equals(line))
						{
							isSuccessful = true;
						}
						else
						{
							isSuccessful = false;
						}
						break;
					case 4: // PRINTER_NAME
						printerName = line;
						break;
					case 5: // NUM_OF_COPIES
						pageCopy += StringUtil.parseIntOrDefault(line, 0);
						break;
					case 6: // NUM_OF_PAGES
						pageCount += StringUtil.parseIntOrDefault(line, 0);
						break;
					case 7: // PAGE_RANGE
						if(pageRange != null && pageRange.length() > 0)
						{
							pageRange += (";" + line);
						}
						else
						{
							pageRange = line;
						}
						break;
					case 9: // PRINTER_DRIVER_NAME
						printerDriverName = line;
						break;
				}
			}

			printerBlock++;

			// export 결과 시작을 찾는다.
			if(exportCheck == false && line.indexOf("oz export") >= 0)
			{
				exportCheck = true;
				exportBlock = 0;
			}

			if(exportCheck == true && line.indexOf("/oz export") >= 0)
			{
				exportCheck = false;
			}

			if(exportCheck == true)
			{
				switch(exportBlock)
				{
					case 4: // NUM_OF_PAGES
						pageCount += StringUtil.parseInt(line);
					break;
				}
			}

			exportBlock++;
		}

		return (isSuccessful);
	}

	/**
	 * True when the entry's temp directory holds at least one name the SuffixFilter for its
	 * sourceFormat accepts; a missing directory gives null from list and so false.
	 */
	private boolean hasOutputFiles(ExportFormat entry)
	{
		File fTemp = entry.targetFile;
		String[] fileNames = fTemp.list(new SuffixFilter(entry.sourceFormat));
		if(fileNames == null)
		{
			return (false);
		}
		else
		{
			if(fileNames.length > 0)
			{
				return (true);
			}

			return (false);
		}
	}

	/**
	 * A remove setting of 2 or more keeps every parameter file, 1 deletes it after success or
	 * failure, and any lower value deletes it only after success. Example: setting 0 and a failed
	 * run keep it. The path comes from task.fileName, so it matches the file written by the export
	 * and print paths.
	 */
	private void removeParamFile(boolean success, TaskInfo task)
	{
		int removeFlag = PropertiesManager.isRemoveParamFile();
		if(removeFlag >= 2)
		{
			return;
		}

		if(success == false && removeFlag != 1)
		{
			return;
		}
		File paramFile = new File(this.getParamFilePath(task.fileName));
		if(paramFile.exists() == true)
		{
			if(paramFile.delete())
			{
				exportLogger.debug("Remove parameter file :"+paramFile.getAbsolutePath());
			}
			else
			{
				exportLogger.debug("Fail to remove parameter file :"+paramFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Pairs the ';'-separated category and report tags by position into normalized
	 * "<category>/<report>" paths; null when the category split gives null. The report tag list
	 * must be at least as long as the category list.
	 */
	public String[] getReportFiles()
	{
		String[] reportNames = StringUtil.splitTokens(task.getCategoryTag(), ";");
		String[] taskNames = StringUtil.splitTokens(task.getReportTag(), ";");
		String[] returnValue = null;

		if(reportNames != null)
		{
			returnValue = new String[reportNames.length];

			for(int i = 0; i < reportNames.length; i++)
			{
				returnValue[i] = FilePathUtil.normalizePath(reportNames[i]+"/"+taskNames[i]);
			}

			return (returnValue);
		}
		return returnValue;
	}


	public String getSchedulingType()
	{
		return (task.getScheduleTypeName());
	}

	public String getViewerParamString()
	{
		return viewerParamString;
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getConcurrentCount()
	 */
	public int getConcurrentCount()
	{
		// Live count from the shared semaphore, not a value saved at the end of the run.
		return (TaskManager.semaphore.getConCurrentCount());
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getFreeMemory()
	 */
	public long getFreeMemory()
	{
		Runtime rt = Runtime.getRuntime();
		long freeMem = rt.freeMemory();

		return (freeMem);
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getMarkType()
	 */
	public String getMarkType()
	{
		return (markType);
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getServiceTime()
	 */
	public long getServiceTime()
	{
		// Returns the current clock time on each call.
		return (System.currentTimeMillis());
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getTaskID()
	 */
	public String getTaskID()
	{
		return (task.fileName);
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getTotalMemory()
	 */
	public long getTotalMemory()
	{
		Runtime rt = Runtime.getRuntime();
		long totalMem = rt.totalMemory();

		return (totalMem);
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getWaitQueueCount()
	 */
	public int getWaitQueueCount()
	{
		return (OZScheduler.queue.getTaskCount());
	}


	/**
	 * @see oz.scheduler.udl.OZEndTarget#getErrorMsg()
	 */
	public String getErrorMsg()
	{
		return(errorMsg);
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getExecuteTime()
	 */
	public long getExecuteTime()
	{
		return(executeTime);
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getExportedFileName()
	 */
	public String[] getExportedFileName()
	{
		// Returns a copy of the moved file paths, or null when none were recorded.
		if(exportedFileNames != null && exportedFileNames.size() > 0)
		{
			String[] fileNames = new String[exportedFileNames.size()];
			exportedFileNames.copyInto(fileNames);

			return (fileNames);
		}
		else
		{
			return (null);
		}
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#isSuccessfulString()
	 */
	public String isSuccessfulString()
	{
		return (isSuccessfulText);
	}
	/** OZEndTarget Interface implements */
	public String[] getExportFolder()
	{
		// In makePdf mode it returns only exportFolder; otherwise the entries' temp directories,
		// which export deletes before it returns.
		if(useExportFolder)
		{
			return (new String[]{exportFolder});
		}
		else if(exportEntries != null)
		{
			String[] targets = new String[exportEntries.size()];
			for(int i = 0; i < exportEntries.size(); i++)
			{
				targets[i] = ((ExportFormat)exportEntries.elementAt(i)).targetFile.getAbsolutePath();
			}

			return (targets);
		}
		else
		{
			return (new String[0]);
		}
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getPageCopy()
	 */
	public int getPageCopy()
	{
		return (pageCopy);
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getPageCount()
	 */
	public int getPageCount()
	{
		return (pageCount);
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getPageRange()
	 */
	public String getPageRange()
	{
		return (pageRange);
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getPrinterDriverName()
	 */
	public String getPrinterDriverName()
	{
		return (printerDriverName);
	}
	/**
	 * @see oz.scheduler.udl.OZEndTarget#getPrinterName()
	 */
	public String getPrinterName()
	{
		return (printerName);
	}

	/**
	 * @see oz.scheduler.udl.OZEndTarget#getByteArray()
	 */
	public Hashtable getByteArray()
	{
		// In memory mode it returns the table, which export and print may already have set to
		// null; otherwise it reads the moved files back from disk.
		if(isAppletViewer())
		{
			return (byteArrayResults);
		}

		return (readExportFiles());
	}

	// 실패를 UDE에 알린다 (E-Mail Notification)
	private void notifyFailure(SchedulerException uee)
	{
		// Only Ex hooks hear of failures; they get the server, task and message text under
		// errorMsgForMail, and a hook's own exception is logged so the original failure still
		// propagates.
		if(task.udeInstance instanceof OZSchedulerUserDefinedPostTaskExecuteEx)
		{
			task.defaultProperties.put("errorMsgForMail", this.buildLogMessage(uee.getMessage()));
			try
			{
				((OZSchedulerUserDefinedPostTaskExecuteEx)task.udeInstance).postTaskExecuteFail(task.properties, task.defaultProperties, this, exportLogger);
			}
			catch(OZSchedulerUDEException ue)
			{
				exportLogger.error(ue.getMessage(), ue);
			}
		}
	}
}
