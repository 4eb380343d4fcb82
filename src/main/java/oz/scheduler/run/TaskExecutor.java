/*
 * Runs each task on its own thread through three reported steps: an optional scheduled data
 * module, the export chosen by task.mode, and the result mail. The reporter's final status sets
 * the timer flag, the error mail and the result record. The finally block always writes the
 * record, then reschedules or drops the task, then gives back the semaphore slot; export may give
 * the slot back sooner when a viewer runs. Every executor shares taskGroups and resultLock, so
 * list edits and log writes are synchronized on them.
 */
package oz.scheduler.run;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.mail.MessagingException;

import org.apache.log4j.Category;

import com.ralreto.util.OZStreamUtil;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;

import oz.dm.Parameter;
import oz.framework.cp.client.OZDMaker;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.SchedulerConstants;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.ExportFormat;
import oz.scheduler.task.ExternalProgramTask;
import oz.scheduler.task.MultiReportTask;
import oz.scheduler.task.ReportArguments;
import oz.scheduler.task.ReportTask;
import oz.scheduler.task.TaskInfo;
import oz.scheduler.task.TaskLoader;
import oz.scheduler.task.TaskProperties;

/**
 * Runs one task that the dispatcher took from the queue: the scheduled data module on the OZ
 * server, the export files, the mail of the result, and one record in the result log of the
 * task's server. The dispatcher holds a viewer slot of TaskManager.semaphore for the run; it is
 * released when the run ends, or handed to the viewer, which takes its own slot.
 */
public class TaskExecutor extends Thread {

	private static Category logger = Category.getInstance("TaskExecutor");
	private static Category monitorLogger = Category.getInstance("scheduler_monitor");
	/**
	 * Shared by all executors, so two runs never interleave their records, and the log is never
	 * rolled while another thread appends to it.
	 */
	private static final Object resultLock = new Object();
	/**
	 * initialize replaces this with the caller's vector itself, not a copy, so removals in
	 * reschedule change the lists the caller holds.
	 */
	private static Vector taskGroups = new Vector();

	private TaskInfo task;
	private StatusReporter reporter = new StatusReporter();
	/**
	 * True while this thread owns a permit. Both export and run call releaseSlot, and this flag
	 * makes sure only the first call releases.
	 */
	private boolean slotHeld = true;

	/**
	 * Keeps the task lists of TaskManager, so that a task that will not run again leaves them.
	 */
	public static void initialize(Vector groups) {
		taskGroups = groups;
	}

	public TaskExecutor(TaskInfo task) {
		this.task = task;
	}

	public void run() {
		String exportFiles = "";
		String message = "";
		task.startTimer();
		try {
			// The reporter advances before each step. Its status after the run feeds stopTimer,
			// the error mail subject and the IsSuccessful line.
			reporter.nextStep();
			// Mode 3 report tasks, and report tasks with dmServerStore set, build the data module
			// before exporting.
			if (task instanceof ReportTask && (task.mode == 3 || ((ReportTask) task).dmServerStore)) {
				createScheduledData((ReportTask) task);
			}
			reporter.nextStep();
			exportFiles = export();
			reporter.nextStep();
			if (task.mailEnabled) {
				sendResultMail(exportFiles);
			}
			reporter.finish();
		} catch (Throwable t) {
			logger.error("[" + task.fileName + "] " + t.getMessage(), t);
			// String.valueOf turns a null message into the text null, so the replace calls in
			// writeResult never meet null.
			message = String.valueOf(t.getMessage());
			// The error mail needs mail enabled and either the task's own error flag or the global
			// one. A failure to send it is only logged, and the record is still written.
			if (task.mailEnabled && (task.mailNotifyError || PropertiesManager.isErrorNotify())) {
				try {
					sendMail(reporter.getStatus() + " : " + task.mailSubject, reporter.buildReport(task, message), false, new Vector());
				} catch (Exception e) {
					logger.error("[" + task.fileName + "] Can't send the error notification mail.", e);
				}
			}
		} finally {
			task.stopTimer(!"Succeeded".equals(reporter.getStatus()));
			writeResult(exportFiles, message);
			if ((LogConfigurator.monitorPoint & 4) != 0) {
				monitorLogger.info("END\t | " + TaskManager.semaphore.getConCurrentCount() + "\t | "
						+ OZScheduler.queue.getTaskCount() + "\t | " + task.fileName + "\t");
			}
			reschedule();
			releaseSlot();
		}
	}

	private void releaseSlot() {
		if (slotHeld) {
			slotHeld = false;
			TaskManager.semaphore.release();
		}
	}

	/**
	 * An immediate or one-time task leaves the lists (a one-time task with its file); a periodic
	 * one moves past the minute it ran in.
	 */
	private void reschedule() {
		// Locks the shared list vector, so other threads holding that lock wait while the task is
		// removed or advanced.
		synchronized (taskGroups) {
			// Only type 2 stays listed and is advanced; every other type is removed from each
			// list, and type 1 also has its file deleted first. If the delete fails, that is
			// logged and the removal still happens.
			if (task.scheduleType == 2) {
				task.advanceTime(false);
			} else {
				if (task.scheduleType == 1 && !task.deleteFile()) {
					logger.error("[fileName : " + task.filePath + "] Can't delete a task-info file.");
				}
				for (int i = 0; i < taskGroups.size(); i++) {
					((Vector) taskGroups.elementAt(i)).remove(task);
				}
			}
			task.setState('W');
		}
	}

	/** Binds the data module of the ODI on the OZ server and saves it there as the task's SDM file. */
	private void createScheduledData(ReportTask t) throws Exception {
		t.applyFixedTime();
		t.createApi(false).setSettingScheduledDM(true, t.odiGroupName, t.odiCategoryName, t.odiName, t.getOutputParams(), t.getFullPath());
		logger.info("[" + task.fileName + "] Scheduled data module " + t.getFullPath() + " is created.");
	}

	/** Makes the export files of the task and returns them as "path|path". */
	private String export() throws Exception {
		// Modes 1 and 6 export through a viewer, 4 prints, 2 saves an OZU, 5 saves an OZD, and 0
		// makes a PDF only when PDF is among its formats. Any other mode, or mode 0 without PDF,
		// yields an empty list. Each viewer path releases the slot just before the viewer starts.
		switch (task.mode) {
		case 1:
		case 6:
			// Only a TaskProperties task runs its external programs, one per section name in
			// order; an exception from any of them stops the export.
			if (task instanceof TaskProperties) {
				TaskProperties p = (TaskProperties) task;
				for (int i = 0; i < p.sectionNames.size(); i++) {
					p.runExternalProgram((String) p.sectionNames.elementAt(i));
				}
			}
			releaseSlot();
			DirectExportResult res = new ViewerExecutor(task).export(true);
			if (!res.isSuccessful) {
				throw new SchedulerException(res.errorMessage);
			}
			return res.exportFileList;
		case 4:
			releaseSlot();
			DirectPrintResult printed = new ViewerExecutor(task).print();
			if (!printed.isSuccessful) {
				throw new SchedulerException("Printing failed. " + printed.errorMessage);
			}
			return "";
		case 2:
			return exportOzu((ExternalProgramTask) task);
		case 5:
			return exportOzd((MultiReportTask) task);
		case 0:
			ReportTask r = (ReportTask) task;
			// When dmServerStore is set, createScheduledData has already applied the fixed time in
			// this run, so it is not applied a second time.
			if (!r.dmServerStore) {
				r.applyFixedTime();
			}
			if (contains(r.exportFormats, "PDF")) {
				releaseSlot();
				if (!new ViewerExecutor().makePdf(r, r.properties, r.defaultProperties)) {
					throw new SchedulerException("[" + r.getReportTag() + "] PDF is not made.");
				}
				ExportFormat pdf = new ExportFormat();
				pdf.setFormats("pdf", "pdf");
				// indexOf compares with equals, so this probe with formats pdf/pdf finds the
				// task's own pdf entry, whose folder and file name form the returned path.
				pdf = (ExportFormat) r.variables.elementAt(r.variables.indexOf(pdf));
				return new File(pdf.sourceFile, pdf.fileName).getPath() + "|";
			}
		}
		return "";
	}

	/** Saves the OZU application of an OZU task under the repository root. */
	private String exportOzu(ExternalProgramTask t) throws Exception {
		t.runProgram("");
		OZDMaker maker = t.createMaker(false);
		for (int i = 0; i < t.odis.size(); i++) {
			ReportArguments odi = (ReportArguments) t.odis.elementAt(i);
			java.util.Hashtable values = new java.util.Hashtable();
			for (int j = 0; j < odi.getArgCount(); j++) {
				// Null names mark unused argument slots. Each resolved argument is split at its
				// first '=': a=1 gives key a and value 1, and a=b=c gives key a and value b=c.
				if (odi.argNames[j] != null) {
					String arg = t.resolveParameter("", odi.prefix + ".args" + (j + 1), odi.argNames[j] + "=" + odi.argValues[j]);
					values.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
				}
			}
			maker.addODIParameter(odi.prefix, odi.category + "/" + odi.item, "", values);
		}
		String[] urls = new String[t.urls.size()];
		t.urls.copyInto(urls);
		ExportFormat ozu = (ExportFormat) t.programs.elementAt(0);
		return save(maker.getOZU(t.getReportTag(), t.getCategoryTag(), urls), t.expandDatePattern(ozu.fileName), ozu);
	}

	/** Saves the OZD document of the reports of a task that needs no viewer. */
	private String exportOzd(MultiReportTask t) throws Exception {
		t.applyFixedTime();
		OZDMaker maker = t.createMaker(false);
		Parameter[] params = t.getInputParams();
		for (int i = 0; i < params.length; i++) {
			maker.addParameter(params[i].name, params[i].value);
		}
		// Categories and report names are parallel semicolon lists: c1;c2 with r1;r2 adds c1/r1
		// and then c2/r2. So there must be at least as many categories as names.
		String[] categories = t.getCategoryTag().split(";");
		String[] names = t.getReportTag().split(";");
		for (int i = 0; i < names.length; i++) {
			maker.addReport(categories[i], names[i]);
		}
		// The document is read into memory once, and each format entry saves it through a fresh
		// stream over the same bytes.
		byte[] document = OZStreamUtil.getBytes(maker.getOZD());
		StringBuffer files = new StringBuffer();
		for (int i = 0; i < t.variables.size(); i++) {
			ExportFormat ozd = (ExportFormat) t.variables.elementAt(i);
			files.append(save(new java.io.ByteArrayInputStream(document), t.expandDatePattern(ozd.fileName), ozd));
		}
		return files.toString();
	}

	private String save(InputStream in, String fileName, ExportFormat entry) throws IOException {
		// The target folder is the repository root plus /sourceFormat when the entry has no
		// folder, otherwise the root plus its dirPath. For example, root /repo with format pdf
		// gives /repo/pdf. Missing folders are created, and an existing file is overwritten.
		String dir = PropertiesManager.getRepositoryRootDir() + (entry.hasNoDirectory() ? "/" + entry.sourceFormat : entry.dirPath);
		File target = new File(dir, fileName);
		target.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(OZStreamUtil.getBytes(in));
		} finally {
			out.close();
		}
		logger.info(target.getName() + " is saved to Scheduler Repository");
		return target.getAbsolutePath() + "|";
	}

	private void sendResultMail(String exportFiles) throws Exception {
		Vector attach = new Vector();
		// A file is attached only when its extension (the text after the last dot) matches one of
		// the argNames converted to an extension. For example, /out/a.pdf gives pdf. A file that
		// matches two names is attached twice.
		String[] files = exportFiles.split("\\|");
		for (int i = 0; i < files.length; i++) {
			String ext = files[i].substring(files[i].lastIndexOf('.') + 1);
			for (int j = 0; task.argNames != null && j < task.argNames.length; j++) {
				if (ext.equalsIgnoreCase(ExportFormat.toFileExtension(task.argNames[j].trim()))) {
					attach.add(new File(files[i]));
				}
			}
		}
		if (task.mailAttachZip && attach.size() > 0) {
			attach = zip(attach);
		}
		sendMail(task.mailSubject, task.mailText.replaceAll("\\\\n", "\n"), task.mailHtmlComment, attach);
	}

	/** Packs the attachments into the task's zip file, locked with its zip password if it has one. */
	private Vector zip(Vector files) throws IOException, SchedulerException {
		// Without a zip name, the task file name plus .zip is used. The returned vector holds only
		// the zip, which replaces the attachment list.
		String name = task.mailZipFileName.length() > 0 ? task.expandDatePattern(task.mailZipFileName) : task.fileName + ".zip";
		File zip = new File(PropertiesManager.getTempRepositoryDir(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			if (task.mailZipPassword.length() > 0) {
				out.setPassword(task.mailZipPassword.getBytes("UTF-8"));
			}
			for (int i = 0; i < files.size(); i++) {
				File f = (File) files.elementAt(i);
				out.putNextEntry(new ZipEntry(f.getName()));
				out.write(java.nio.file.Files.readAllBytes(f.toPath()));
				out.closeEntry();
			}
		} finally {
			out.close();
		}
		Vector zipped = new Vector();
		zipped.add(zip);
		return zipped;
	}

	/** Sends one mail to the task's recipients, again as many times as the settings allow. */
	private void sendMail(String subject, String text, boolean html, Vector files) throws Exception {
		String[] info = PropertiesManager.getMailInfo();
		// Builds a new sender on every try and retries only MessagingException. With a retry count
		// of 2 there are up to three tries, with the retry period in seconds slept between them.
		// Other exceptions end the loop at once.
		for (int retry = 0;; retry++) {
			try {
				MailSender sender = new MailSender(info[0], info[1], PropertiesManager.getSMTPAuthenticator(), PropertiesManager.enableSSL());
				sender.setFrom(info[2]);
				if (task.mailTo.length() > 0) sender.addRecipients(MailSender.TYPE_TO, task.mailTo);
				if (task.mailCc.length() > 0) sender.addRecipients(MailSender.TYPE_CC, task.mailCc);
				if (task.mailBcc.length() > 0) sender.addRecipients(MailSender.TYPE_BCC, task.mailBcc);
				sender.setSubject(PropertiesManager.getSubjectPrefix() + subject);
				sender.addTextPart(text, !html);
				for (int i = 0; i < files.size(); i++) {
					sender.attachFile((File) files.elementAt(i), null);
				}
				sender.send();
				logger.info("[" + task.fileName + "] Mail is sent to " + task.mailTo);
				return;
			} catch (MessagingException e) {
				if (retry >= PropertiesManager.getMailSendRetryCount()) {
					throw e;
				}
				logger.warn("[" + task.fileName + "] Mail sending failed, it is tried again. " + e.getMessage());
				Thread.sleep(PropertiesManager.getMailSendRetryPeriodTime() * 1000L);
			}
		}
	}

	/**
	 * Appends the run to result.log of the task's server directory, in the record layout that
	 * OutterProcAPI reads: a user line, the date and task ID, then one key=value line a field.
	 */
	private void writeResult(String exportFiles, String message) {
		Date now = new Date();
		StringBuffer params = new StringBuffer();
		// Only report tasks list their input parameters, in the form a=1,b=2; other tasks record
		// an empty ParamInfo.
		if (task instanceof ReportTask) {
			Parameter[] p = ((ReportTask) task).getInputParams();
			for (int i = 0; i < p.length; i++) {
				params.append(i > 0 ? "," : "").append(p[i].name).append('=').append(p[i].value);
			}
		}
		synchronized (resultLock) {
			File dir = new File(PropertiesManager.getTaskInfoDir(), TaskLoader.encodeServerInfo(task.serverInfo));
			File log = new File(dir, SchedulerConstants.RESULT_LOG);
			// An IOException is only logged, so a log that cannot be written never stops the rest
			// of run's finally block.
			try {
				dir.mkdirs();
				rollResultLog(log);
				PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(log, true), "UTF-8"));
				out.println("#USER=" + task.userId);
				out.println(new SimpleDateFormat("yyyyMMdd").format(now) + " : " + task.fileName);
				out.println("CompletedTime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
				out.println("IsSuccessful=" + reporter.getStatus());
				// Collapses a trailing double slash: cat/ with rpt gives cat/rpt, cat gives
				// cat/rpt, and an empty category gives /rpt.
				out.println("FormFileName=" + (task.getCategoryTag() + "/").replaceFirst("//$", "/") + task.getReportTag());
				out.println("ParamInfo=" + params);
				out.println("SchedulingType=" + task.getScheduleTypeName());
				out.println("ExportFileList=" + exportFiles);
				// Dropping carriage returns and turning line feeds into U+001F keeps the message
				// on its single key=value line.
				out.println("ErrorMsg=" + message.replace("\r", "").replace('\n', '\u001f'));
				out.close();
			} catch (IOException e) {
				logger.error("[" + log + "] Can't write the task result.", e);
			}
		}
	}

	/** Rolls result.log by size (RollingFile) or by the date pattern (DailyRollingFile). */
	private void rollResultLog(File log) {
		if (!log.exists()) {
			return;
		}
		// DailyRollingFile renames the log to log.<stamp> when its last-modified time and the
		// current time format differently under the date pattern. Any other appender type rolls by
		// size.
		if ("DailyRollingFile".equalsIgnoreCase(PropertiesManager.getResultAppenderType())) {
			SimpleDateFormat f = new SimpleDateFormat(PropertiesManager.getResultDatePattern());
			String last = f.format(new Date(log.lastModified()));
			if (!last.equals(f.format(new Date()))) {
				log.renameTo(new File(log.getPath() + "." + last));
			}
		} else if (log.length() > PropertiesManager.getMaxResultFileSize()) {
			int max = PropertiesManager.getMaxResultBackupIndex();
			new File(log.getPath() + "." + max).delete();
			for (int i = max - 1; i >= 1; i--) {
				new File(log.getPath() + "." + i).renameTo(new File(log.getPath() + "." + (i + 1)));
			}
			log.renameTo(new File(log.getPath() + ".1"));
		}
	}

	private static boolean contains(String[] list, String value) {
		for (int i = 0; list != null && i < list.length; i++) {
			// A null list gives false. Entries are trimmed and matched ignoring case, so ' pdf '
			// counts as PDF.
			if (list[i].trim().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
}
