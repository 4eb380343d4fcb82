/*
 * Turns a stored task definition into a scheduler task object. loadTask reads a file through
 * readEncodedFile and readProperties, while createTask takes two ready property maps. Both store
 * the maps and a new task object in instance fields, then call buildTask, which dispatches on the
 * task_type code to one of six builders. Each builder casts the shared task field to its own
 * class, reads settings such as state, group, mail and attachments from the two maps through the
 * inherited property helpers, and for launch_type 2 parses a periodic schedule and calls
 * computeNextTime. Static helpers map server connection data to and from a directory name, and
 * serialize picks a writer class by the same type codes.
 */
package oz.scheduler.task;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

/**
 * Works on one shared set of state: the inherited properties and task fields plus
 * configProperties. A load therefore runs as fill the maps, create the task object, build it, and
 * every builder reads whatever the last entry point stored.
 */
public class TaskLoader extends TaskManager {
	/**
	 * Second map next to properties. In loadTask it collects the file lines whose key starts with
	 * "expArg", with that prefix and one more character removed. In createTask it is the caller's
	 * extProps. Builders read ODI names, program settings, export sections and viewer.mode from
	 * it, and it ends up as TaskInfo.defaultProperties.
	 */
	private SortProperties configProperties;
	
	/**
	 * Private, so getInstance is the only way to obtain a loader.
	 */
	private TaskLoader() {
		
	}
	
	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static TaskLoader instance = null;
	
	/**
	 * The first call creates the loader and every later call returns that same object. Callers
	 * therefore share the instance fields that loadTask and createTask overwrite.
	 */
	public static TaskLoader getInstance() {
		if (instance == null) {
			instance = new TaskLoader();
		}
		
		return instance;
	}

	/**
	 * Synchronized because each step writes the instance fields properties, configProperties and
	 * task and later steps read them back. Two overlapping calls on the shared instance would
	 * otherwise build one task from another task's maps. Besides returning the task, it also
	 * writes the server id and password from the file into the caller's serverInfo.
	 */
	public synchronized TaskInfo loadTask(ServerInfo serverInfo, String fullFileName) throws SchedulerException {
		// Fresh maps on every call, so keys from a previously loaded file cannot leak into this
		// one.
		this.properties = new SortProperties();
		this.configProperties = new SortProperties();

		// Fills both maps and applies defaults such as fetch_mode and the end date. This has to
		// happen before getTaskType and the builders read them.
		readProperties(properties, configProperties, fullFileName);

		// Codes from getTaskType: viewerTag 1, OZU 2, SDM 3, NONE 5, AViewerTag 6, anything else
		// 0.
		int type = this.getTaskType(properties);
		
		// The class created for a code must match the cast in the builder that buildTask picks for
		// the same code. For example, code 2 creates an ExternalProgramTask and buildViewerTask
		// casts task to exactly that. Changing one side alone ends in a ClassCastException.
		switch (type) {
		case 1:
			this.task = new TaskProperties();
			break;
		case 2:
			this.task = new ExternalProgramTask();
			break;
		case 6:
			this.task = new PropertyReportSource();
			break;
		case 3:
			this.task = new ExtendedCommandTask();
			break;
		case 5:
			this.task = new MultiReportTask();
			break;
		// Code 0 and any unlisted code get a ReportTask. Only this class reads the fetch mode and
		// both dm types here. When loading from a file, readProperties has already supplied values
		// for those keys if fetch_mode was empty.
		default :
			this.task = new ReportTask();
			((ReportTask)this.task).loadFetchMode(properties);
			((ReportTask)this.task).loadClientDmType(properties);
			((ReportTask)this.task).loadServerDmType(properties);
			break;
		}

		// Only the file-based path records a file path; createTask has no file.
		this.task.setFilePath(fullFileName);

		// Direction is file to serverInfo here, the reverse of createTask. The id goes through
		// getTrimmedProperty and the password through getPropertyValue with false.
		serverInfo.setID(this.getTrimmedProperty("server_id"));
		serverInfo.setPWD(this.getPropertyValue("server_pwd", false));

		// The type code is passed along so buildTask uses the same code that chose the class
		// above.
		TaskInfo ret = buildTask(serverInfo, type);
		// initUde runs on the finished task with the full task map. defaultProperties then keeps
		// the expArg map for later use.
		ret.initUde(properties);
		ret.defaultProperties = configProperties;

		return ret;
	}
	
	/**
	 * Uses the caller's maps as they are, without the readProperties defaults. Keys like
	 * fetch_mode or end_year may therefore be missing unless the caller set them. It is
	 * synchronized for the same shared-field reason as loadTask.
	 */
	public synchronized TaskInfo createTask(ServerInfo serverInfo, SortProperties taskProps, SortProperties extProps) throws SchedulerException {
		// Stores the caller's objects themselves, so the puts below change the caller's taskProps
		// map.
		this.properties = taskProps;
		this.configProperties = extProps;
		
		// Direction is serverInfo to map, so the builders' reads of server_id and server_pwd see
		// the connection's credentials.
		this.properties.put("server_id", serverInfo.getID());
		this.properties.put("server_pwd", serverInfo.getPWD());
		
		// Same code table and class choice as loadTask. The two switch statements must stay in
		// step with each other and with buildTask.
		int type = this.getTaskType(properties);
		
		switch (type) {
		case 1:
			this.task = new TaskProperties();
			break;
		case 2:
			this.task = new ExternalProgramTask();
			break;
		case 6:
			this.task = new PropertyReportSource();
			break;
		case 3:
			this.task = new ExtendedCommandTask();
			break;
		case 5:
			this.task = new MultiReportTask();
			break;
		default :
			this.task = new ReportTask();
			((ReportTask)this.task).loadFetchMode(properties);
			((ReportTask)this.task).loadClientDmType(properties);
			((ReportTask)this.task).loadServerDmType(properties);
			break;
		}

		// No setFilePath call on this path, so the task keeps whatever file path its constructor
		// leaves.
		TaskInfo ret = buildTask(serverInfo, type);
		ret.initUde(properties);
		ret.defaultProperties = extProps;
		
		return ret;
	}

	/**
	 * Type 2 is built by buildViewerTask, which expects an ExternalProgramTask. Type 6 is built by
	 * buildViewerTask2 on a PropertyReportSource. Anything else falls through to loadReportTask.
	 */
	private TaskInfo buildTask(ServerInfo serverInfo, int type) throws SchedulerException {
		switch (type) {
		case 2:
			return buildViewerTask(serverInfo);
		case 6:
			return buildViewerTask2(serverInfo);
		case 1:
			return buildRetryTask(serverInfo);
		case 3:
			return loadOdiTask(serverInfo);
		case 5:
			// Calls the one-argument overload further down, which builds a MultiReportTask. It is
			// not a recursive call to this method.
			return buildTask(serverInfo);
		}
		
		// Reached for code 0, the only other value getTaskType returns, so a plain report task is
		// the fallback.
		return loadReportTask(serverInfo);
	}

	/**
	 * Builds an ExternalProgramTask from both maps. Its required parts come from configProperties:
	 * ozu.filename, oza.category and oza.item for the main program, then one ReportArguments per
	 * ODI name, then URLs, then every config entry registered as a program setting. launch_type
	 * then selects a one-time or periodic schedule.
	 */
	private ExternalProgramTask buildViewerTask(ServerInfo serverInfo) throws SchedulerException {
		// The comparison ignores case, so "none" or "None" is rejected as well.
		if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			throw new SchedulerException("Does not support ViewerTag task type when viwerType is None.");
		
		ExternalProgramTask rptTask = (ExternalProgramTask)this.task;

		rptTask.userId = this.getTrimmedProperty("server_id");
		rptTask.password = this.getPropertyValue("server_pwd", false);

		// Daemon servers give two lines, "connection.server = <ip>" and "connection.port =
		// <port>". Servlet servers give one line, "connection.servlet = <url>". Each line ends in
		// "\n", so the text reads like a small properties block.
		String svr = "";
		if (serverInfo.getIsDaemon()) {
			svr += "connection.server" + " = " + serverInfo.getIP()  + "\n";
			svr += "connection.port" + " = " + serverInfo.getPortNo()  + "\n";
		} else {
			svr += "connection.servlet" + " = " + serverInfo.getURL()  + "\n";
		}
		
		// The field is named serverName but holds the whole connection text built above.
		rptTask.serverName = svr;

		// Only "P", in either case, changes the state. Any other value, including an empty one,
		// leaves the state the task object started with.
		if (this.getTrimmedProperty("task_state").equalsIgnoreCase("P"))
			rptTask.setState('P');

		rptTask.setTaskNameText(this.getTrimmedProperty("task_name"));

		// An empty group becomes the root "/". Unlike the other builders, this one keeps the
		// literal text "null" as the group name.
		String tmp = this.getTrimmedProperty("task_group");
		if (tmp.equalsIgnoreCase(""))
			tmp = "/";
		rptTask.setTaskGroup(tmp);

		// A missing or blank value counts as "true". Only "false", in any case, turns saving off,
		// so "no" or "0" still leave it on.
		tmp = this.getTrimmedProperty("save_result_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		// Same rule for the export flag below: blank means on, and only "false" means off.
		rptTask.saveResultFile = !"false".equalsIgnoreCase(tmp);

		tmp = this.getTrimmedProperty("export_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.exportFile = !"false".equalsIgnoreCase(tmp);

		// Mail fields are read only when mail_check is "check". Otherwise they stay at the task's
		// own defaults.
		if ("check".equalsIgnoreCase(this.getTrimmedProperty("mail_check"))) {
			rptTask.mailEnabled = true;

			rptTask.mailNotifyError = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_notify_error_check")); 
			rptTask.mailTo = this.getTrimmedProperty("mail_recipient_to");
			rptTask.mailCc = this.getTrimmedProperty("mail_recipient_cc");
			rptTask.mailBcc = this.getTrimmedProperty("mail_recipient_bcc");

			// This reads through this.task, which is the same object as rptTask. The three address
			// fields were just set, so all three empty makes the total 0 and the load fails, while
			// one non-empty field is enough.
			if (this.task.mailTo.length() + this.task.mailCc.length() + this.task.mailBcc.length() == 0)
				throw new SchedulerException("There is no recipient.");

			rptTask.mailSubject = this.getTrimmedProperty("mail_subject");

			rptTask.mailText = this.getTrimmedProperty("mail_text_message");

			rptTask.mailHtmlComment = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_html_comment"));

			rptTask.htmlMailContent = "check".equalsIgnoreCase(this.getTrimmedProperty("html_mail_content"));

			rptTask.mailAttachZip = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_attach_zipcheck"));

			rptTask.mailZipFileName = this.getTrimmedProperty("mail_attach_zipfilename");
			rptTask.mailZipPassword = this.getTrimmedProperty("mail_attach_zippassword");
		}

		try {
			String[] argNames = null;
			String paramsStr = this.getTrimmedProperty("mail_attach_list");

			// A blank list gives a zero-length array rather than null.
			if (paramsStr != null && !paramsStr.equals("")) {
				// only the first token is kept, and only when it is "ozu"
				argNames = new String[1];

				StringTokenizer tok = new StringTokenizer(paramsStr, "/");

				String argType = null, argName = null;

				// Example: "ozu/pdf" gives {"ozu"}, while "pdf/ozu" gives {null}. A list made only
				// of "/" characters has no token, so nextToken throws NoSuchElementException, and
				// the catch turns that into a SchedulerException.
				for (int i = 0; i < argNames.length; i++) {
					 argName = tok.nextToken();

					if (argName.equalsIgnoreCase("ozu"))
						argNames[i] = argName;
				}
			} else {
				argNames = new String[0];
			}

			rptTask.argNames = argNames;
		} catch (Exception e) {
			throw new SchedulerException("Error occured during loading task infomation. " + e.getMessage());
		}

		// The main program needs a non-empty file name.
		String fname = configProperties.getProperty("ozu.filename");
		if (fname == null || fname.length() == 0) {
			throw new SchedulerException("Error occured during loading task infomation. no ozu file name");
		}

		// Category and item only have to be present; empty strings pass this check.
		String category = configProperties.getProperty("oza.category");
		String item = configProperties.getProperty("oza.item");
		if (category == null || item == null)
			throw new SchedulerException("Error occured during loading task infomation. item or category is null");

		rptTask.addProgram(category, item, fname);

		// For an ODI name N, the keys N.category and N.item must both be present in
		// configProperties, or the load fails. ReportArguments then reads its own arguments from
		// the same map.
		String[] odinames = getOdiNames();		
		int cnt = configProperties.propertyNames().size();

		for (int i=0; i<odinames.length; i++) {
			category = configProperties.getProperty(odinames[i]+".category");
			item = configProperties.getProperty(odinames[i]+".item");

			if (item == null || category == null)
				throw new SchedulerException("Error occured during loading task infomation. item or category is null");
			ReportArguments oTag = new ReportArguments(odinames[i], category, item);
			oTag.loadArgs(configProperties);
			rptTask.addOdi(oTag);
		}

		// A missing count means 0. An unparsable one also quietly becomes 0, because the catch is
		// empty, so no URLs are added in that case.
		int u_count = 0;
		try {
			u_count = Integer.parseInt(configProperties.getProperty("ucount", "0"));
		} catch (Exception e) {}

		category = null;
		// Keys run from urls.args1 to urls.argsN, 1-based; a missing key adds an empty string.
		for (int i=0; i<u_count; i++) {
			rptTask.addUrl(configProperties.getProperty("urls.args" + (i+1), ""));
		}
		
		// Each key is registered lower-cased, but its value is fetched with the key as stored, so
		// the lookup still finds it.
		Vector nlist = configProperties.propertyNames();
		int ncount = nlist.size();
		
		String name = null;
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			rptTask.registerProgram(name.toLowerCase(), configProperties.getProperty(name));
		}
		
		// Among the task keys, only external_program_check counts. The command is registered under
		// the fixed name "external_program_command" when that check holds "check".
		nlist = properties.propertyNames();
		ncount = nlist.size();
		
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			
			if (name.equalsIgnoreCase("external_program_check")) {
				if (properties.getProperty("external_program_check").equalsIgnoreCase("check"))
					rptTask.registerProgram("external_program_command", properties.getProperty("external_program_command"));
			}
		}

		// launch_type 1 builds a single run time as "<year>-<month>-<day>/<hour>:<min>". Code 2
		// builds a periodic schedule. Any other code parses no schedule and skips computeNextTime.
		int startType = this.parseLaunchType(this.getRequiredProperty("launch_type"));

		if (startType == 1) {
			this.parseExecutionTime(this.getRequiredProperty("execution_year") + "-"
					+ this.getRequiredProperty("execution_month") + "-"
					+ this.getRequiredProperty("execution_day") + "/"
					+ this.getRequiredProperty("execution_hour") + ":"
					+ this.getRequiredProperty("execution_min"));
		} else if (startType == 2) {

			this.parseStartDate(this.getRequiredProperty("start_year") + "-"
					+ this.getRequiredProperty("start_month") + "-"
					+ this.getRequiredProperty("start_day"));

			// End parts come through getEndProperty. From a file, readProperties has filled 9999,
			// 12 and 31 when end_year was empty.
			String endDate = this.getEndProperty("end_year") + "-"
				+ this.getEndProperty("end_month") + "-"
				+ this.getEndProperty("end_day");

			// Adding " 23:59:59" makes the end bound cover the whole last day.
			this.parseEndTime(endDate + " 23:59:59");

			// The holiday key is set on the shared task field, which is this same object.
			this.task.setHolidayKey(this.getTrimmedProperty("task_holiday"));

			// The day pattern is daily, weekly or monthly, compared without case. Any other value
			// ends the load with an exception that names the allowed values.
			String subType = this.getRequiredProperty("periodically_execution_day_type");

			if (subType.equalsIgnoreCase("daily")) {
				subType = this.getRequiredProperty("daily_type");

				if (subType.equalsIgnoreCase("weekday")) {
					// "weekday" passes the fixed text "0" to the same parser that "specific_day"
					// feeds with daily_every_days.
					this.parseDailyEveryDays("0");
				} else if (subType.equalsIgnoreCase("specific_day")) {
					this.parseDailyEveryDays(this.getRequiredProperty("daily_every_days"));
				} else {
					throw new SchedulerException("The value("
							+ subType
							+ ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
				}
			} else if (subType.equalsIgnoreCase("weekly")) {
				this.parseWeeklyEveryWeeks(this.getRequiredProperty("weekly_every_weeks"));

				// Days are collected in a fixed order from Sunday as '1' to Saturday as '7'. With
				// Monday and Friday checked the text is "26". With nothing checked, an empty
				// string goes to parseWeekDays.
				String days = "";
				String dayVal = "check";

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_sunday_check")))
					days += '1';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_monday_check")))
					days += '2';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_tuesday_check")))
					days += '3';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_wednesday_check")))
					days += '4';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_thursday_check")))
					days += '5';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_friday_check")))
					days += '6';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_saturday_check")))
					days += '7';

				// The order of the checks above decides the digit order, so the text is always
				// ascending.
				this.parseWeekDays(days);
			} else if (subType.equalsIgnoreCase("monthly")) {
				this.parseMonthlyEveryMonths(this.getRequiredProperty("monthly_every_months"));

				subType = this.getRequiredProperty("monthly_type");

				if (subType.equalsIgnoreCase("specific_day")) {
					this.parseMonthlyDay(this.getRequiredProperty("monthly_days"));
				} else if (subType.equalsIgnoreCase("day_of_week")) {
					// Week and weekday are joined with no separator; for example "2" and "3" give
					// "23".
					this.parseMonthlyDay(this.getRequiredProperty("monthly_which_week") + 
							this.getRequiredProperty("monthly_which_week_day"));
				} else if (subType.equalsIgnoreCase("user_defined")) {
					this.parseMonthlyUserDays(this.getRequiredProperty("monthly_user_defined_days"));
				} else {
					throw new SchedulerException("The value("
						+ subType
						+ ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
				}
			} else {
				throw new SchedulerException("The value("
						+ subType
						+ ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");
			}

			subType = this.getRequiredProperty("periodically_execution_time_type");

			// The time pattern is once, repeat or user_defined. It is parsed after the day pattern
			// and before computeNextTime.
			if (subType.equalsIgnoreCase("once")) {
				this.parseOnceTime(this.getRequiredProperty("once_hour") + ":"
						+ this.getRequiredProperty("once_min"));
			} else if (subType.equalsIgnoreCase("repeat")) {
				// Example: every 1 hour 30 minutes from 9:00 to 18:00 gives "1:30,9:0-18:0", using
				// the digits exactly as stored.
				this.parseRepeatPeriod(this.getRequiredProperty("repeat_every_hours") + ":"
						+ this.getRequiredProperty("repeat_every_minutes") + "," + this.getRequiredProperty("repeat_start_hour") + ":"
						+ this.getRequiredProperty("repeat_start_minute") + "-" + this.getRequiredProperty("repeat_end_hour") + ":"
						+ this.getRequiredProperty("repeat_end_minute"));
			} else if (subType.equalsIgnoreCase("user_defined")) {
				this.parseUserDefinedTimes(this.getRequiredProperty("user_defined_time"));
			} else {
				throw new SchedulerException("The value("
						+ subType
						+ ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
			}

			// Runs only after all day and time parts are parsed, because the next time depends on
			// them. One-time tasks skip it.
			rptTask.computeNextTime();
		}

		return rptTask;
	}

	/**
	 * Splits odinames on commas. StringTokenizer skips empty pieces, so "a,,b" gives {"a","b"}.
	 * Pieces are not trimmed, so "a, b" yields " b" and the lookups then use " b.category". A
	 * missing key gives an empty array.
	 */
	private String[] getOdiNames() {
		String names = configProperties.getProperty("odinames", "");
		
		// Counting tokens before reading them sizes the array exactly.
		StringTokenizer tok = new StringTokenizer(names, ",");
		
		String[] ret = new String[tok.countTokens()];
		
		for (int i=0; i<ret.length; i++)
			ret[i] = tok.nextToken();
		
		return ret;
	}

	/**
	 * Builds a TaskProperties for code 1. The layout follows buildViewerTask without the ozu
	 * program, ODI list or URLs. It adds timeout and retry count, keeps every attachment token,
	 * copies each config entry into both the external program table and the task settings, and
	 * applies viewer.mode at the end.
	 */
	private TaskProperties buildRetryTask(ServerInfo serverInfo) throws SchedulerException {
		if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			throw new SchedulerException("Does not support ViewerTag task type when viwerType is None.");

		// The cast holds because the loaders create a TaskProperties for code 1.
		TaskProperties rptTask = (TaskProperties)this.task;

		if (this.getTrimmedProperty("task_state").equalsIgnoreCase("P"))
			rptTask.setState('P');

		rptTask.setTaskNameText(this.getTrimmedProperty("task_name"));

		String tmp = this.getTrimmedProperty("task_group");
		if (tmp.equalsIgnoreCase(""))
			tmp = "/";

		// The literal text "null" is also treated as no group, in addition to an empty value.
		if (tmp.equalsIgnoreCase("null"))
			tmp = "/";
 	
		rptTask.setTaskGroup(tmp);

		// An empty or non-numeric task_timeout or task_retry_count becomes 0.
		tmp = this.getTrimmedProperty("task_timeout");
		// Example: "30" gives 30, while "", missing or "abc" give 0. A negative number such as
		// "-5" parses and is kept as -5.
		try {
			if (tmp == null || tmp.equals(""))
				tmp = "0";

			rptTask.taskTimeout = Integer.parseInt(tmp);
		} catch (NumberFormatException ex) {
			rptTask.taskTimeout = 0;
		}

		// Same fallback for the retry count: blank or unparsable values become 0.
		tmp = this.getTrimmedProperty("task_retry_count");
		try {
			if (tmp == null || tmp.equals(""))
				tmp = "0";

			rptTask.taskRetryCount = Integer.parseInt(tmp);
		} catch (NumberFormatException ex) {
			rptTask.taskRetryCount = 0;
		}
		
		tmp = this.getTrimmedProperty("save_result_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.saveResultFile = !"false".equalsIgnoreCase(tmp);

		tmp = this.getTrimmedProperty("export_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.exportFile = !"false".equalsIgnoreCase(tmp);

		String svr = "";
		if (serverInfo.getIsDaemon()) {
			svr += "connection.server" + " = " + serverInfo.getIP()  + "\n";
			svr += "connection.port" + " = " + serverInfo.getPortNo()  + "\n";
		} else {
			svr += "connection.servlet" + " = " + serverInfo.getURL()  + "\n";
		}
		
		rptTask.serverName = svr;

		if ("check".equalsIgnoreCase(this.getTrimmedProperty("mail_check"))) {
			rptTask.mailEnabled = true;

			rptTask.mailNotifyError = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_notify_error_check")); 
			rptTask.mailTo = this.getTrimmedProperty("mail_recipient_to");
			rptTask.mailCc = this.getTrimmedProperty("mail_recipient_cc");
			rptTask.mailBcc = this.getTrimmedProperty("mail_recipient_bcc");

			if (this.task.mailTo.length() + this.task.mailCc.length() + this.task.mailBcc.length() == 0)
				throw new SchedulerException("There is no recipient.");

			rptTask.mailSubject = this.getTrimmedProperty("mail_subject");

			rptTask.mailText = this.getTrimmedProperty("mail_text_message");

			rptTask.mailHtmlComment = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_html_comment"));

			rptTask.htmlMailContent = "check".equalsIgnoreCase(this.getTrimmedProperty("html_mail_content"));

			rptTask.mailAttachZip = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_attach_zipcheck"));

			rptTask.mailZipFileName = this.getTrimmedProperty("mail_attach_zipfilename");
			rptTask.mailZipPassword = this.getTrimmedProperty("mail_attach_zippassword");
		}

		try {
			String[] argNames = null;
			String paramsStr = this.getTrimmedProperty("mail_attach_list");

			if (paramsStr != null && !paramsStr.equals("")) {
				// Every token is kept: "pdf/xls" gives {"pdf","xls"}, and "//pdf" gives {"pdf"}
				// because empty pieces are skipped.
				StringTokenizer tok = new StringTokenizer(paramsStr, "/");

				argNames = new String[tok.countTokens()];

				for (int i = 0; i < argNames.length; i++)
					argNames[i] = tok.nextToken();
			} else {
				argNames = new String[0];
			}

			rptTask.argNames = argNames;
		} catch (Exception e) {
			throw new SchedulerException("Error occured during loading task infomation. " + e.getMessage());
		}
		
		// Each config key is stored lower-cased twice, as an external program entry and as a task
		// property.
		Vector nlist = configProperties.propertyNames();
		int ncount = nlist.size();
		
		String name = null;
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			rptTask.registerExternalProgram(name.toLowerCase(), configProperties.getProperty(name));
			rptTask.setProperty(name.toLowerCase(), configProperties.getProperty(name));
		}
		
		// A second pass, so markDone runs only after the first loop has registered and stored
		// every key.
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			rptTask.markDone(name.toLowerCase(), configProperties.getProperty(name));
		}
		
		nlist = properties.propertyNames();
		ncount = nlist.size();
		
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			
			if (name.equalsIgnoreCase("external_program_check")) {
				if (properties.getProperty("external_program_check").equalsIgnoreCase("check"))
					rptTask.registerExternalProgram("external_program_command", properties.getProperty("external_program_command"));
			}
		}

		// The schedule block below matches the other builders: required parts joined into text and
		// handed to the inherited parsers.
		int startType = this.parseLaunchType(this.getRequiredProperty("launch_type"));

		if (startType == 1) {
			this.parseExecutionTime(this.getRequiredProperty("execution_year") + "-"
					+ this.getRequiredProperty("execution_month") + "-"
					+ this.getRequiredProperty("execution_day") + "/"
					+ this.getRequiredProperty("execution_hour") + ":"
					+ this.getRequiredProperty("execution_min"));
		} else if (startType == 2) {

			this.parseStartDate(this.getRequiredProperty("start_year") + "-"
					+ this.getRequiredProperty("start_month") + "-"
					+ this.getRequiredProperty("start_day"));

			String endDate = this.getEndProperty("end_year") + "-"
				+ this.getEndProperty("end_month") + "-"
				+ this.getEndProperty("end_day");

			this.parseEndTime(endDate + " 23:59:59");

			this.task.setHolidayKey(this.getTrimmedProperty("task_holiday"));

			String subType = this.getRequiredProperty("periodically_execution_day_type");

			if (subType.equalsIgnoreCase("daily")) {
				subType = this.getRequiredProperty("daily_type");

				if (subType.equalsIgnoreCase("weekday")) {
					this.parseDailyEveryDays("0");
				} else if (subType.equalsIgnoreCase("specific_day")) {
					this.parseDailyEveryDays(this.getRequiredProperty("daily_every_days"));
				} else {
					throw new SchedulerException("The value("
							+ subType
							+ ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
				}
			} else if (subType.equalsIgnoreCase("weekly")) {
				this.parseWeeklyEveryWeeks(this.getRequiredProperty("weekly_every_weeks"));

				String days = "";
				String dayVal = "check";

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_sunday_check")))
					days += '1';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_monday_check")))
					days += '2';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_tuesday_check")))
					days += '3';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_wednesday_check")))
					days += '4';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_thursday_check")))
					days += '5';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_friday_check")))
					days += '6';

				if (dayVal.equalsIgnoreCase(this.getTrimmedProperty("weekly_saturday_check")))
					days += '7';

				this.parseWeekDays(days);
			} else if (subType.equalsIgnoreCase("monthly")) {
				this.parseMonthlyEveryMonths(this.getRequiredProperty("monthly_every_months"));

				subType = this.getRequiredProperty("monthly_type");

				if (subType.equalsIgnoreCase("specific_day")) {
					this.parseMonthlyDay(this.getRequiredProperty("monthly_days"));
				} else if (subType.equalsIgnoreCase("day_of_week")) {
					this.parseMonthlyDay(this.getRequiredProperty("monthly_which_week") + 
							this.getRequiredProperty("monthly_which_week_day"));
				} else if (subType.equalsIgnoreCase("user_defined")) {
					this.parseMonthlyUserDays(this.getRequiredProperty("monthly_user_defined_days"));
				} else {
					throw new SchedulerException("The value("
						+ subType
						+ ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
				}
			} else {
				throw new SchedulerException("The value("
						+ subType
						+ ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");
			}

			subType = this.getRequiredProperty("periodically_execution_time_type");

			if (subType.equalsIgnoreCase("once")) {
				this.parseOnceTime(this.getRequiredProperty("once_hour") + ":"
						+ this.getRequiredProperty("once_min"));
			} else if (subType.equalsIgnoreCase("repeat")) {
				this.parseRepeatPeriod(this.getRequiredProperty("repeat_every_hours") + ":"
						+ this.getRequiredProperty("repeat_every_minutes") + "," + this.getRequiredProperty("repeat_start_hour") + ":"
						+ this.getRequiredProperty("repeat_start_minute") + "-" + this.getRequiredProperty("repeat_end_hour") + ":"
						+ this.getRequiredProperty("repeat_end_minute"));
			} else if (subType.equalsIgnoreCase("user_defined")) {
				this.parseUserDefinedTimes(this.getRequiredProperty("user_defined_time"));
			} else {
				throw new SchedulerException("The value("
						+ subType
						+ ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
			}

			rptTask.computeNextTime();
		}
		
		// Only "print", in any case, sets mode 4. Any other or missing value leaves the mode
		// unchanged.
		String mode = configProperties.getProperty("viewer.mode");
		if (mode != null && mode.equalsIgnoreCase("print"))
			rptTask.setMode(4);

		return rptTask;
	}

  // Fills the current task as a viewer task from the loaded task properties.
  private PropertyReportSource buildViewerTask2(ServerInfo serverInfo)
        throws SchedulerException
  {
     // Builds a PropertyReportSource for code 6. It follows buildRetryTask step by step, with
     // putSetting and handleMailFlag instead of setProperty and markDone.
     if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")) {
      throw new SchedulerException("Does not support ViewerTag task type when viwerType is None.");
    }
    String attr = null;
    String ipAndPort = null;

    PropertyReportSource viewerTask = (PropertyReportSource)task;

    String task_state = getTrimmedProperty("task_state");
    if (task_state.equalsIgnoreCase("P")) {
      viewerTask.setState('P');
    }

    viewerTask.setTaskNameText(getTrimmedProperty("task_name"));
    attr = getTrimmedProperty("task_group");

    if (attr.equalsIgnoreCase("")) {
      attr = "/";
    }
    // The literal "null" also maps to the root group, as in buildRetryTask.
    if (attr.equalsIgnoreCase("null")) {
      attr = "/";
    }
    viewerTask.setTaskGroup(attr);

    // Blank timeout or retry values mean 0, and unparsable ones fall back to 0 instead of failing.
    attr = getTrimmedProperty("task_timeout");
    try {
      if ((attr == null) || (attr.equals("")))
      {
        attr = "0";
      }
      viewerTask.taskTimeout = Integer.parseInt(attr);
    }
    catch (NumberFormatException nfe) {
      viewerTask.taskTimeout = 0;
    }

    attr = getTrimmedProperty("task_retry_count");
    try {
      if ((attr == null) || (attr.equals(""))) {
        attr = "0";
      }
      viewerTask.taskRetryCount = Integer.parseInt(attr);
    } catch (NumberFormatException nfe) {
      viewerTask.taskRetryCount = 0;
    }
    attr = getTrimmedProperty("save_result_file");

    if(attr == null || attr.equals("")) attr = "true";

    viewerTask.saveResultFile = !"false".equalsIgnoreCase(attr);

    attr = getTrimmedProperty("export_file");

    if(attr == null || attr.equals("")) attr = "true";

    viewerTask.exportFile = !"false".equalsIgnoreCase(attr);

    // Same connection text layout as the other builders: two lines for a daemon, one for a
    // servlet.
    ipAndPort = "";
    if (serverInfo.getIsDaemon())
    {
      ipAndPort = ipAndPort + "connection.server" + " = " + serverInfo.getIP() + "\n";
      ipAndPort = ipAndPort + "connection.port" + " = " + serverInfo.getPortNo() + "\n";
    }
    else
    {
      ipAndPort = ipAndPort + "connection.servlet" + " = " + serverInfo.getURL() + "\n";
    }
    viewerTask.serverName = ipAndPort;

    // Mail settings are read only when mail_check is "check", and at least one recipient field
    // must be non-empty.
    if ("check".equalsIgnoreCase(getTrimmedProperty("mail_check"))) {
      viewerTask.mailEnabled = true;
      viewerTask.mailNotifyError = "check".equalsIgnoreCase(getTrimmedProperty("mail_notify_error_check"));
      viewerTask.mailTo = getTrimmedProperty("mail_recipient_to");
      viewerTask.mailCc = getTrimmedProperty("mail_recipient_cc");
      viewerTask.mailBcc = getTrimmedProperty("mail_recipient_bcc");
      if (task.mailTo.length() + task.mailCc.length() + task.mailBcc.length() == 0)
      {
        throw new SchedulerException("There is no recipient.");
      }
      viewerTask.mailSubject = getTrimmedProperty("mail_subject");
      viewerTask.mailText = getTrimmedProperty("mail_text_message");
      viewerTask.mailHtmlComment = "check".equalsIgnoreCase(getTrimmedProperty("mail_html_comment"));
      viewerTask.htmlMailContent = "check".equalsIgnoreCase(getTrimmedProperty("html_mail_content"));
      viewerTask.mailAttachZip = "check".equalsIgnoreCase(getTrimmedProperty("mail_attach_zipcheck"));
      viewerTask.mailZipFileName = getTrimmedProperty("mail_attach_zipfilename");
      viewerTask.mailZipPassword = getTrimmedProperty("mail_attach_zippassword");
    }

    try {
      String argFileNames = null;
      argFileNames = getTrimmedProperty("mail_attach_list");

      if ((argFileNames == null) || (argFileNames.equals("")))
      {
        viewerTask.argNames = new String[0];
      } else {
        // All tokens are kept here, unlike the single-slot list in buildViewerTask.
        StringTokenizer argFileNamesTokinizer = new StringTokenizer(argFileNames, "/");

        int argFileNamesCount = argFileNamesTokinizer.countTokens();
        String[] argNames = new String[argFileNamesCount];
        for (int i = 0; i < argNames.length; i++) {
          argNames[i] = argFileNamesTokinizer.nextToken();
        }

        viewerTask.argNames = argNames;
      }
    } catch (Exception e) {
        throw new SchedulerException("Error occured during loading task infomation. " + e.getMessage());
    }
    // The first pass registers and stores every config entry lower-cased. The second pass gives
    // each entry to handleMailFlag only after that.
    int count = 0;
    Vector settings = configProperties.propertyNames();
    count = settings.size();
    String tmp = null;
    for (int i = 0; i < count; i++) {
      tmp = (String)settings.get(i);
      viewerTask.registerExternalProgram(tmp.toLowerCase(), configProperties.getProperty(tmp));
      viewerTask.putSetting(tmp.toLowerCase(), configProperties.getProperty(tmp));
    }
    // Separate loop, so handleMailFlag sees every setting already stored by putSetting.
    for (int i = 0; i < count; i++) {
      tmp = (String)settings.get(i);
      viewerTask.handleMailFlag(tmp.toLowerCase(), configProperties.getProperty(tmp));
    }

    // Only external_program_check with value "check" registers the command.
    Vector commands = properties.propertyNames();
    count = commands.size();
    for (int i = 0; i < count; i++) {
      tmp = (String)commands.get(i);
      if ((tmp.equalsIgnoreCase("external_program_check")) && 
        (properties.getProperty("external_program_check").equalsIgnoreCase("check"))) {
        viewerTask.registerExternalProgram("external_program_command", properties.getProperty("external_program_command"));
      }
    }

    // Schedule handling is the same as in the other builders: code 1 once, code 2 periodic, other
    // codes leave the task without a parsed schedule.
    int launchType = parseLaunchType(getRequiredProperty("launch_type"));

    if (launchType == 1) {
      parseExecutionTime(getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour") + ":" + getRequiredProperty("execution_min"));
    }
    else if (launchType == 2) {
      parseStartDate(getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day"));
      String dateEnd = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day");

      // The end time is built from separate pieces but gives the same " 23:59:59" suffix as
      // elsewhere.
      parseEndTime(dateEnd + " " + "23" + ":" + "59" + ":" + "59");
      this.task.setHolidayKey(getTrimmedProperty("task_holiday"));
      tmp = getRequiredProperty("periodically_execution_day_type");

      if (tmp.equalsIgnoreCase("daily")) {
        tmp = getRequiredProperty("daily_type");

        if (tmp.equalsIgnoreCase("weekday")) {
          parseDailyEveryDays("0");
        } else if (tmp.equalsIgnoreCase("specific_day")) {
          parseDailyEveryDays(getRequiredProperty("daily_every_days"));
        }
        else {
          throw new SchedulerException("The value(" + tmp + ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
        }
      }
      else if (tmp.equalsIgnoreCase("weekly")) {
        parseWeeklyEveryWeeks(getRequiredProperty("weekly_every_weeks"));

        String weekdays = "";
        String enable = "check";
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_sunday_check")))
        {
          weekdays = weekdays + '1';
        }
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_monday_check")))
        {
          weekdays = weekdays + '2';
        }
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_tuesday_check")))
        {
          weekdays = weekdays + '3';
        }
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_wednesday_check")))
        {
          weekdays = weekdays + '4';
        }
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_thursday_check")))
        {
          weekdays = weekdays + '5';
        }
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_friday_check")))
        {
          weekdays = weekdays + '6';
        }
        if (enable.equalsIgnoreCase(getTrimmedProperty("weekly_saturday_check")))
        {
          weekdays = weekdays + '7';
        }
        parseWeekDays(weekdays);
      }
      else if (tmp.equalsIgnoreCase("monthly")) {
        parseMonthlyEveryMonths(getRequiredProperty("monthly_every_months"));
        tmp = getRequiredProperty("monthly_type");

        if (tmp.equalsIgnoreCase("specific_day")) {
          parseMonthlyDay(getRequiredProperty("monthly_days"));
        } else if (tmp.equalsIgnoreCase("day_of_week")) {
          parseMonthlyDay(getRequiredProperty("monthly_which_week") + getRequiredProperty("monthly_which_week_day"));
        }
        else if (tmp.equalsIgnoreCase("user_defined")) {
          parseMonthlyUserDays(getRequiredProperty("monthly_user_defined_days"));
        }
        else {
          throw new SchedulerException("The value(" + tmp + ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
        }
      }
      else {
        throw new SchedulerException("The value(" + tmp + ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");
      }
      tmp = getRequiredProperty("periodically_execution_time_type");

      if (tmp.equalsIgnoreCase("once")) {
        parseOnceTime(getRequiredProperty("once_hour") + ":" + getRequiredProperty("once_min"));
      }
      else if (tmp.equalsIgnoreCase("repeat")) {
        parseRepeatPeriod(getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," + getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") + "-" + getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute"));
      }
      else if (tmp.equalsIgnoreCase("user_defined")) {
        parseUserDefinedTimes(getRequiredProperty("user_defined_time"));
      } else {
        throw new SchedulerException("The value(" + tmp + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
      }

      viewerTask.computeNextTime();
    }
    // viewer.mode "print" sets mode 4, as in buildRetryTask.
    tmp = configProperties.getProperty("viewer.mode");
    if ((tmp != null) && 
      (tmp.equalsIgnoreCase("print"))) {
      viewerTask.setMode(4);
    }

    return viewerTask;
  }

  
  /**
   * Builds a ReportTask for code 0. Beyond the common fields it reads optional ODI output
   * parameters, image URLs, option pairs, attachment and export lists, and export sections grouped
   * from the config map, then input parameters, the external program and the schedule. Unparsable
   * count values here end the load instead of falling back to 0.
   */
  private ReportTask loadReportTask(oz.scheduler.ServerInfo serverInfo) throws oz.scheduler.SchedulerException {
    ReportTask t = (ReportTask)task;
    String s = "";
    //general
    t.name = getRequiredProperty("report_name");//보고서 명
    t.path = getTrimmedProperty("category_name");//보고서 분류 명
    t.groupName = getTrimmedProperty("group_name");//보고서 그룹 명
    t.userId = getTrimmedProperty("server_id");//DM 서버 아이디
    t.password = getPropertyValue("server_pwd", false);//DM 서버 비밀번호
    t.odiName = getTrimmedProperty("odi_name");//ODI 그룹 명
    t.odiCategoryName = getTrimmedProperty("odi_category_name");//ODI 그룹 분류명
    t.odiGroupName = getTrimmedProperty("odi_group_name");//ODI 그룹 그룹 명

    // Only "P", ignoring case, suspends; any other value keeps the initial state.
    s = getTrimmedProperty("task_state"); //active(A) suspend(P)
    if(s.equalsIgnoreCase("P")){
      t.setState('P');
    }
  
    s = getTrimmedProperty("task_name");
    t.setTaskNameText(s);

    // Empty and literal "null" groups both become "/".
    s = getTrimmedProperty("task_group");
    if(s.equalsIgnoreCase(""))
      s = "/";
    if(s.equalsIgnoreCase("null"))
      s = "/";
    t.setTaskGroup(s);

    // Timeout and retry count fall back to 0 when blank or not a number.
    s = getTrimmedProperty("task_timeout");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.taskTimeout = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.taskTimeout = 0;
    }

    s = getTrimmedProperty("task_retry_count");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.taskRetryCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.taskRetryCount = 0;
    }

    s = getTrimmedProperty("save_result_file");//실행 결과 파일 저장부분 생성
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.saveResultFile = !"false".equalsIgnoreCase(s);

    s = getTrimmedProperty("export_file");
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.exportFile = !"false".equalsIgnoreCase(s);

    
    // Connection text: daemon gives server and port lines, servlet gives one URL line.
    String serverName = "";
    if(serverInfo.getIsDaemon()){
      serverName += "connection.server" + " = " + serverInfo.getIP() + "\n";
      serverName += "connection.port" + " = " + serverInfo.getPortNo() + "\n";
    }else{
      serverName += "connection.servlet" + " = " + serverInfo.getURL() + "\n";
    }
    t.serverName = serverName;

    // The block runs only when the box holds "check". The dm_server_name value goes to setCommand,
    // and the ODI parameter pairs are added as outputs.
    s = getTrimmedProperty("dm_server_check");//자료 지시자 생성부분 생성
    if("check".equalsIgnoreCase(s)){
      t.dmServerStore = true;
      String ziServerName = getTrimmedProperty("dm_server_name");
      t.setCommand(ziServerName);

      int totalCount, sparameter;
      try{
        s = getTrimmedProperty("odi_parameter_count");
        if(s == null || s.equals(""))
          s = "0";
        // A blank count means 0. Otherwise it must be an integer, or the load fails with a message
        // quoting the stored value.
        totalCount = Integer.parseInt(s);
      }catch(NumberFormatException ex){
          // The value is read again here only to put it into the message.
          String message = "The value(" + getRequiredProperty("odi_parameter_count") + ") of 'odi_parameter_count' is invalid number format.";
          throw new oz.scheduler.SchedulerException(message);
      }
      
      for(sparameter = 1; sparameter <= totalCount; sparameter++)
        t.addOutput(getRequiredProperty("odi_parameter_name_" + sparameter), getPropertyOrEmpty("odi_parameter_value_" + sparameter));
    }

    // Unlike timeout and retry count, an unparsable image count stops the load instead of becoming
    // 0.
    int totalCount, sycount;
    try{
      s = getTrimmedProperty("image_url_size");
      if(s == null || s.equals(""))
        s = "0";
      totalCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
        String message = "The value(" + getRequiredProperty("image_url_size") + ") of 'image_url_size' is invalid number format.";
        throw new oz.scheduler.SchedulerException(message);
    }
    
    // Keys are 1-based: a count of 2 reads image_url_1 and image_url_2, both required.
    for(sycount = 1; sycount <= totalCount; sycount++)
      t.addImageUrl(getRequiredProperty("image_url_" + sycount));
      
    try{
      s = getTrimmedProperty("option_properties_size");
      if(s == null || s.equals(""))
        s = "0";
      totalCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
        String message = "The value(" + getRequiredProperty("option_properties_size") + ") of 'option_properties_size' is invalid number format.";
        throw new oz.scheduler.SchedulerException(message);
    }
    
    // Option pairs option_property_name_i and option_property_value_i, 1-based, go into the task
    // settings.
    for(sycount = 1; sycount <= totalCount; sycount++)
      t.putSetting(getTrimmedProperty("option_property_name_" + sycount), getTrimmedProperty("option_property_value_" + sycount));

    s = getTrimmedProperty("mail_check");
    if("check".equalsIgnoreCase(s)){
      t.mailEnabled = true;

      s = getTrimmedProperty("mail_notify_error_check");
      t.mailNotifyError = "check".equalsIgnoreCase(s);
      t.mailTo = getTrimmedProperty("mail_recipient_to");
      t.mailCc = getTrimmedProperty("mail_recipient_cc");
      t.mailBcc = getTrimmedProperty("mail_recipient_bcc");
      // This reads through the shared task field, which is t itself. At least one of to, cc and
      // bcc must be non-empty.
      if(task.mailTo.length() + task.mailCc.length() + task.mailBcc.length() == 0)
        throw new oz.scheduler.SchedulerException("There is no recipient.");
      t.mailSubject = getTrimmedProperty("mail_subject");
      t.mailText = getTrimmedProperty("mail_text_message");
      s = getTrimmedProperty("mail_html_comment");
      t.mailHtmlComment = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("html_mail_content");
      t.htmlMailContent = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("mail_attach_zipcheck");
      t.mailAttachZip = "check".equalsIgnoreCase(s);
      t.mailZipFileName = getTrimmedProperty("mail_attach_zipfilename");
      t.mailZipPassword = getTrimmedProperty("mail_attach_zippassword");
    }

    try{
      String[] names = null;
      
      s =  getTrimmedProperty("mail_attach_list");
      if(s != null && !s.equals("")){
        StringTokenizer st = new StringTokenizer(s, "/");
        names = new String[st.countTokens()];
        int i = 0;
        while(i < names.length){
          names[i] = st.nextToken();
          i++;
        }
      }else{
        names = new String[0];
      }
      t.argNames = names;

      // containHWP records whether any export token, after trimming and ignoring case, is "hwp".
      // It decides how "hml" sections are labelled below.
      boolean containHWP = false;
      names = null;
      s = getTrimmedProperty("file_export_list");
      if(s != null && !s.equals("")){
        StringTokenizer st = new StringTokenizer(s, "/");
        names = new String[st.countTokens()];
        int i = 0;
        while(i < names.length){
          names[i] = st.nextToken();
          // The trim applies only to this check; the stored token keeps its spaces.
          if("hwp".equalsIgnoreCase(names[i].trim()))
            containHWP = true;
          i++;
        }
      }else{
        names = new String[0];
      }

      //       viewer Type이 None일때 실행시키면 OZD만 나와야 한다.
      String viewerType = oz.scheduler.main.PropertiesManager.getViewerType();
      // Example: "OZD/pdf" fails on "pdf", while "ozd" alone passes because case is ignored.
      if(viewerType.equalsIgnoreCase("NONE")){
        for(int i=0; i<names.length; i++){
          if(!"OZD".equalsIgnoreCase(names[i])){
            throw new oz.scheduler.SchedulerException("Does not support "+names[i]+" export format when viwerType is None.");
          }
        }
      }
      // Set only after the viewer check, so a rejected list never reaches the task.
      t.exportFormats = names;

      // Each non-print key is grouped into an ExportFormat by its prefix. An existing section is
      // reused when the key starts with that section's targetFormat.
      Vector allPropertyKeys = configProperties.propertyNames();
      String propertyKey = null;
      String outputFile = null;
      ExportFormat task_section = null;
      Vector sections = new Vector();
      TextBuffer printSections = null;
      for(int i = 0; i < allPropertyKeys.size(); i++) {
        propertyKey = (String)allPropertyKeys.elementAt(i);
        // Only lower-case "print" and upper-case "PRINT" prefixes go to the print buffer. A key
        // such as "Print.x" is treated as an export key.
        if (!(propertyKey.startsWith("print") || propertyKey.startsWith("PRINT")))
        {
          // Linear search over the sections seen so far; the first one whose targetFormat prefixes
          // the key wins.
          for (int j = 0; j < sections.size(); j++)
          {
            ExportFormat task_query = (ExportFormat)sections.elementAt(j);
            if (propertyKey.startsWith(task_query.targetFormat))
            {
              task_section = task_query;
              break;
            }
          }

          // No match creates a new section and appends it, so later keys with the same prefix can
          // find it.
          if (task_section == null)
          {
            task_section = new ExportFormat();
            // The file type is the text before the first dot, so "pdf.filename" gives "pdf". A key
            // with no dot makes indexOf return -1, substring throws, and the catch below reports
            // it as a load error.
            String fileType = propertyKey.substring(0, propertyKey.indexOf("."));
            // An "hml" prefix is labelled hwp only when hwp was listed for export; otherwise the
            // type maps through toFileExtension.
            if (("hml".equalsIgnoreCase(fileType)) && (containHWP))
              task_section.setFormats("hwp", "hwp");
            else {
              task_section.setFormats(ExportFormat.toFileExtension(fileType), fileType);
            }
            sections.add(task_section);
          }

          // Keys are taken from this same map, so the "" fallback only applies when the stored
          // value is missing.
          outputFile = configProperties.getProperty(propertyKey, "");
          // A key ending in ".filename" sets the section's output path, even when empty. Other
          // keys add "key=value" lines, and empty values are skipped.
          if (propertyKey.trim().endsWith(".filename"))
            task_section.setFullPath(outputFile);
          else if ((outputFile != null) && (!outputFile.equals(""))) {
            task_section.settingsBuffer.append(propertyKey + "=" + outputFile + "\n");
          }
          // The reset makes the next key search the list again. Without it, every later key would
          // be written into this section.
          task_section = null;
        }
        else {
          // Every key starting with print or PRINT is recorded, and the scan goes on to the
          // keys after it.
          if (printSections == null) {
            // Created lazily on the first print key, so the buffer exists only when one was found.
            printSections = new TextBuffer();
          }
          // Print lines are kept even when the value is empty, unlike export settings.
          outputFile = configProperties.getProperty(propertyKey, "");
          printSections.buffer.append(propertyKey + "=" + outputFile + "\n");
        }
      }
      // Sections keep the order in which their first key appeared in the config map.
      t.variables = sections;
      // This stays null when no print key was seen.
      t.printSettings = printSections;

    }catch(Exception ex){
      throw new oz.scheduler.SchedulerException("Error occured during loading task infomation. " + ex.getMessage());
    }
    
    //parameters
    int th;
    try{
      // parameter_count is required and must be an integer. The message on failure quotes the
      // stored text.
      th = Integer.parseInt(getRequiredProperty("parameter_count"));
    }catch(NumberFormatException ex){
        String message = "The value(" + getRequiredProperty("parameter_count") + ") of 'parameter_count' is invalid number format.";
        throw new oz.scheduler.SchedulerException(message);
    }

    // Inputs are 1-based name and value pairs. Names go through getRequiredProperty, and values go
    // through getPropertyValue with false.
    for(int ij = 1; ij <= th; ij++){
      t.addInput(getRequiredProperty("parameter_name_" + ij), getPropertyValue("parameter_value_" + ij, false));
    }
    
    s = getTrimmedProperty("external_program_check");
    if("check".equalsIgnoreCase(s)){
      // The command is required only when external_program_check holds "check".
      t.program = getRequiredProperty("external_program_command");
    }
    
    
    // Schedule layout as in the other builders, with the end bound closing at 23:59:59 on the end
    // day.
    int launchType = parseLaunchType(getRequiredProperty("launch_type"));
    if(launchType == 1){
      s = getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour") +
        ":" + getRequiredProperty("execution_min");
      parseExecutionTime(s);
    }else if(launchType == 2){
      s = getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day");
      parseStartDate(s);
      s = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day") + " 23:59:59";
      parseEndTime(s);
      
      // The holiday key is set on the shared task field, which is t.
      task.setHolidayKey(getTrimmedProperty("task_holiday"));

      s = getRequiredProperty("periodically_execution_day_type");
      if(s.equalsIgnoreCase("daily")){
        s = getRequiredProperty("daily_type");
        if(s.equalsIgnoreCase("weekday")){
          parseDailyEveryDays("0");
        }else if(s.equalsIgnoreCase("specific_day")){
          s = getRequiredProperty("daily_every_days");
          parseDailyEveryDays(s);
        }else
          throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
      }else if(s.equalsIgnoreCase("weekly")){
        s = getRequiredProperty("weekly_every_weeks");
        parseWeeklyEveryWeeks(s);
        // itself holds the text compared with each weekday box; matching boxes add '1' for Sunday
        // through '7' for Saturday.
        String week_days = "", itself = "check";
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_sunday_check")))
          week_days += '1';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_monday_check")))
          week_days += '2';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_tuesday_check")))
          week_days += '3';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_wednesday_check")))
          week_days += '4';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_thursday_check")))
          week_days += '5';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_friday_check")))
          week_days += '6';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_saturday_check")))
          week_days += '7';
        parseWeekDays(week_days);
      }else if(s.equalsIgnoreCase("monthly")){
        s = getRequiredProperty("monthly_every_months");
        parseMonthlyEveryMonths(s);
        s = getRequiredProperty("monthly_type");
        if(s.equalsIgnoreCase("specific_day")){
          s = getRequiredProperty("monthly_days");
          parseMonthlyDay(s);
        }else if(s.equalsIgnoreCase("day_of_week")){
          s = getRequiredProperty("monthly_which_week") + getRequiredProperty("monthly_which_week_day");
          parseMonthlyDay(s);
        }else if(s.equalsIgnoreCase("user_defined")){
          s = getRequiredProperty("monthly_user_defined_days");
          parseMonthlyUserDays(s);
        }else
          throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
      }else
        throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");
        
      s = getRequiredProperty("periodically_execution_time_type");
      if(s.equalsIgnoreCase("once")){
        s = getRequiredProperty("once_hour") + ":" + getRequiredProperty("once_min");
        parseOnceTime(s);
      }else if(s.equalsIgnoreCase("repeat")){
        s = getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," + getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") +
          "-" + getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute");
        parseRepeatPeriod(s);
      }else if(s.equalsIgnoreCase("user_defined")){
        s = getRequiredProperty("user_defined_time");
        parseUserDefinedTimes(s);
      }else
        throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
      // Computed only for periodic tasks, after both patterns are parsed.
      t.computeNextTime();
    }
    return t;
  }
  
  /**
   * Same layout as the report loader without image URLs, options or exports. task must already be
   * an ExtendedCommandTask.
   */
  private ExtendedCommandTask loadOdiTask(oz.scheduler.ServerInfo serverInfo) throws oz.scheduler.SchedulerException {
    // The cast relies on code 3 creating an ExtendedCommandTask in both loaders.
    ExtendedCommandTask t = (ExtendedCommandTask)task;
    String s = "";
    //general
    t.name = getRequiredProperty("odi_name");
    t.path = getTrimmedProperty("odi_category_name");
    t.groupName = getTrimmedProperty("odi_group_name");
    t.userId = getTrimmedProperty("server_id");//DM 서버 아이디
    t.password = getPropertyValue("server_pwd", false);//DM 서버 비밀번호
    t.odiName = getTrimmedProperty("odi_name");//ODI 그룹 명
    t.odiCategoryName = getTrimmedProperty("odi_category_name");//ODI 그룹 분류명
    t.odiGroupName = getTrimmedProperty("odi_group_name");//ODI 그룹 그룹 명

    s = getTrimmedProperty("task_state"); //active(A) suspend(P)
    if(s.equalsIgnoreCase("P")){
      t.setState('P');
    }
    
    s = getTrimmedProperty("task_name");
    t.setTaskNameText(s);

    s = getTrimmedProperty("task_group");
    if(s.equalsIgnoreCase(""))
      s = "/";
    if(s.equalsIgnoreCase("null"))
      s = "/";
    t.setTaskGroup(s);

    s = getTrimmedProperty("task_timeout");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.taskTimeout = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.taskTimeout = 0;
    }

    s = getTrimmedProperty("task_retry_count");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.taskRetryCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.taskRetryCount = 0;
    }

    s = getTrimmedProperty("save_result_file");//실행 결과 파일 저장부분 생성
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.saveResultFile = !"false".equalsIgnoreCase(s);

    s = getTrimmedProperty("export_file");
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.exportFile = !"false".equalsIgnoreCase(s);

    
    String serverName = "";
    if(serverInfo.getIsDaemon()){
      serverName += "connection.server" + " = " + serverInfo.getIP() + "\n";
      serverName += "connection.port" + " = " + serverInfo.getPortNo() + "\n";
    }else{
      serverName += "connection.servlet" + " = " + serverInfo.getURL() + "\n";
    }
    t.serverName = serverName;

    // The ODI output block follows loadReportTask: it runs only on "check", and an unparsable
    // count stops the load.
    s = getTrimmedProperty("dm_server_check");//자료 지시자 생성부분 생성
    if("check".equalsIgnoreCase(s)){
      t.dmServerStore = true;
      String ziServerName = getTrimmedProperty("dm_server_name");
      t.setCommand(ziServerName);

      int totalCount, sparameter;
      try{
        s = getTrimmedProperty("odi_parameter_count");
        if(s == null || s.equals(""))
          s = "0";
        totalCount = Integer.parseInt(s);
      }catch(NumberFormatException ex){
          String message = "The value(" + getRequiredProperty("odi_parameter_count") + ") of 'odi_parameter_count' is invalid number format.";
          throw new oz.scheduler.SchedulerException(message);
      }

      // Outputs are 1-based. Names are required, and values come from getPropertyOrEmpty.
      for(sparameter = 1; sparameter <= totalCount; sparameter++){
        t.addOutput(getRequiredProperty("odi_parameter_name_" + sparameter), getPropertyOrEmpty("odi_parameter_value_" + sparameter));
      }
    }

    s = getTrimmedProperty("mail_check");
    if("check".equalsIgnoreCase(s)){
      t.mailEnabled = true;

      s = getTrimmedProperty("mail_notify_error_check");
      t.mailNotifyError = "check".equalsIgnoreCase(s);
      t.mailTo = getTrimmedProperty("mail_recipient_to");
      t.mailCc = getTrimmedProperty("mail_recipient_cc");
      t.mailBcc = getTrimmedProperty("mail_recipient_bcc");
      if(task.mailTo.length() + task.mailCc.length() + task.mailBcc.length() == 0)
        throw new oz.scheduler.SchedulerException("There is no recipient.");
      t.mailSubject = getTrimmedProperty("mail_subject");
      t.mailText = getTrimmedProperty("mail_text_message");
      s = getTrimmedProperty("mail_html_comment");
      t.mailHtmlComment = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("html_mail_content");
      t.htmlMailContent = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("mail_attach_zipcheck");
      t.mailAttachZip = "check".equalsIgnoreCase(s);
      t.mailZipFileName = getTrimmedProperty("mail_attach_zipfilename");
      t.mailZipPassword = getTrimmedProperty("mail_attach_zippassword");
    }

    
    // Attachment, export and section lists are set to empty values rather than left as they were,
    // since this kind reads no such keys.
    t.argNames = new String[0];
    t.exportFormats = new String[0];
    t.variables = new Vector();

    s = getTrimmedProperty("external_program_check");
    if("check".equalsIgnoreCase(s)){
      // The program command is required only when its check box holds "check".
      t.program = getRequiredProperty("external_program_command");
    }
    
    
    int launchType = parseLaunchType(getRequiredProperty("launch_type"));
    if(launchType == 1){
      s = getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour") +
        ":" + getRequiredProperty("execution_min");
      parseExecutionTime(s);
    }else if(launchType == 2){
      s = getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day");
      parseStartDate(s);
      s = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day") + " 23:59:59";
      parseEndTime(s);
      
      task.setHolidayKey(getTrimmedProperty("task_holiday"));

      s = getRequiredProperty("periodically_execution_day_type");
      if(s.equalsIgnoreCase("daily")){
        s = getRequiredProperty("daily_type");
        if(s.equalsIgnoreCase("weekday")){
          parseDailyEveryDays("0");
        }else if(s.equalsIgnoreCase("specific_day")){
          s = getRequiredProperty("daily_every_days");
          parseDailyEveryDays(s);
        }else
          throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
      }else if(s.equalsIgnoreCase("weekly")){
        s = getRequiredProperty("weekly_every_weeks");
        parseWeeklyEveryWeeks(s);
        String week_days = "", itself = "check";
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_sunday_check")))
          week_days += '1';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_monday_check")))
          week_days += '2';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_tuesday_check")))
          week_days += '3';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_wednesday_check")))
          week_days += '4';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_thursday_check")))
          week_days += '5';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_friday_check")))
          week_days += '6';
        if(itself.equalsIgnoreCase(getTrimmedProperty("weekly_saturday_check")))
          week_days += '7';
        parseWeekDays(week_days);
      }else if(s.equalsIgnoreCase("monthly")){
        s = getRequiredProperty("monthly_every_months");
        parseMonthlyEveryMonths(s);
        s = getRequiredProperty("monthly_type");
        if(s.equalsIgnoreCase("specific_day")){
          s = getRequiredProperty("monthly_days");
          parseMonthlyDay(s);
        }else if(s.equalsIgnoreCase("day_of_week")){
          s = getRequiredProperty("monthly_which_week") + getRequiredProperty("monthly_which_week_day");
          parseMonthlyDay(s);
        }else if(s.equalsIgnoreCase("user_defined")){
          s = getRequiredProperty("monthly_user_defined_days");
          parseMonthlyUserDays(s);
        }else
          throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
      }else
        throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");
        
      s = getRequiredProperty("periodically_execution_time_type");
      if(s.equalsIgnoreCase("once")){
        s = getRequiredProperty("once_hour") + ":" + getRequiredProperty("once_min");
        parseOnceTime(s);
      }else if(s.equalsIgnoreCase("repeat")){
        s = getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," + getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") +
          "-" + getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute");
        parseRepeatPeriod(s);
      }else if(s.equalsIgnoreCase("user_defined")){
        s = getRequiredProperty("user_defined_time");
        parseUserDefinedTimes(s);
      }else
        throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
      t.computeNextTime();
    }
    return t;
  }

    /**
     * Builds a MultiReportTask for code 5. The parent's own settings are read first: path,
     * credentials, common flags, report count, image URLs, options, mail, attachments, OZD-only
     * exports and parameters. Then one child per extra report reads its keys under the "childN."
     * prefix, and the parent's schedule comes last.
     */
    private MultiReportTask buildTask(ServerInfo serverInfo) throws SchedulerException {
        MultiReportTask event = (MultiReportTask) task;
        // The parent's report name starts the path list; each child's name is appended below with
        // the same ";" separator.
        event.addPath(getRequiredProperty("reportname"), ";");
        // Credentials are written through the shared task field, the same object as event.
        task.userId = getTrimmedProperty("server_id");
        task.password = getPropertyValue("server_pwd", false);

        if (getTrimmedProperty("task_state").equalsIgnoreCase("P"))
            event.setState('P');

        event.setTaskNameText(getTrimmedProperty("task_name"));

        String groupName = getTrimmedProperty("task_group");

        if (groupName.equalsIgnoreCase(""))
            groupName = "/";

        if (groupName.equalsIgnoreCase("null"))
            groupName = "/";

        event.setTaskGroup(groupName);

        String timeout = getTrimmedProperty("task_timeout");
        try {
            if (timeout == null || timeout.equals(""))
                timeout = "0";
            event.taskTimeout = Integer.parseInt(timeout);
        }
        catch (NumberFormatException e) {
            event.taskTimeout = 0;
        }

        String retryCount = getTrimmedProperty("task_retry_count");
        try {
            if (retryCount == null || retryCount.equals(""))
                retryCount = "0";
            event.taskRetryCount = Integer.parseInt(retryCount);
        }
        catch (NumberFormatException e) {
            event.taskRetryCount = 0;
        }

        String save_result_file = getTrimmedProperty("save_result_file");
        if (save_result_file == null || save_result_file.equals(""))
            save_result_file = "true";
        event.saveResultFile = !"false".equalsIgnoreCase(save_result_file);

        String export_file = getTrimmedProperty("export_file");
        if (export_file == null || export_file.equals(""))
            export_file = "true";
        event.exportFile = !"false".equalsIgnoreCase(export_file);

        // The display name, not report_name, becomes the task name.
        event.name = getTrimmedProperty("displayname");

        String serverProps = "";
        if (serverInfo.getIsDaemon()) {
            serverProps += "connection.server" + " = " + serverInfo.getIP() + "\n";
            serverProps += "connection.port" + " = " + serverInfo.getPortNo() + "\n";
        }
        else {
            serverProps += "connection.servlet" + " = " + serverInfo.getURL() + "\n";
        }

        task.serverName = serverProps;

        // A blank reportcount means 1, a single report with no children. The count includes the
        // parent, so 3 gives child1 and child2.
        int reportCount;
        try {
            String sourceCount = getTrimmedProperty("reportcount");
            if (sourceCount == null || sourceCount.equals(""))
                sourceCount = "1";
            reportCount = Integer.parseInt(sourceCount);
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("reportcount_size") + ") of 'reportcount_size' is invalid number format.");
        }

        // The report count is stored in the priority field.
        event.priority = reportCount;

        int imageCount;
        try {
            String countSize = getTrimmedProperty("image_url_size");
            if (countSize == null || countSize.equals(""))
                countSize = "0";
            imageCount = Integer.parseInt(countSize);
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("image_url_size") + ") of 'image_url_size' is invalid number format.");
        }

        // Image URLs are 1-based and required up to the count; an unparsable count ends the load.
        for (int imageIndex = 1; imageIndex <= imageCount; imageIndex++) {
            event.addImageUrl(getRequiredProperty("image_url_" + imageIndex));
        }

        int optionCount;
        try {
            String optionSize = getTrimmedProperty("option_properties_size");
            if (optionSize == null || optionSize.equals(""))
                optionSize = "0";
            optionCount = Integer.parseInt(optionSize);
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("option_properties_count") + ") of 'option_properties_count' is invalid number format.");
        }

        for (int optionIndex = 1; optionIndex <= optionCount; optionIndex++) {
            // Option pairs are 1-based; names and values are both read trimmed.
            event.putSetting(getTrimmedProperty("option_property_name_" + optionIndex), getTrimmedProperty("option_property_value_" + optionIndex));
        }

        if ("check".equalsIgnoreCase(getTrimmedProperty("mail_check"))) {
            event.mailEnabled = true;
            event.mailNotifyError = "check".equalsIgnoreCase(getTrimmedProperty("mail_notify_error_check"));
            event.mailTo = getTrimmedProperty("mail_recipient_to");
            event.mailCc = getTrimmedProperty("mail_recipient_cc");
            event.mailBcc = getTrimmedProperty("mail_recipient_bcc");

            if (task.mailTo.length() + task.mailCc.length() + task.mailBcc.length() == 0) {
                throw new SchedulerException("There is no recipient.");
            }

            event.mailSubject = getTrimmedProperty("mail_subject");
            event.mailText = getTrimmedProperty("mail_text_message");
            event.mailHtmlComment = "check".equalsIgnoreCase(getTrimmedProperty("mail_html_comment"));
            event.htmlMailContent = "check".equalsIgnoreCase(getTrimmedProperty("html_mail_content"));
            event.mailAttachZip = "check".equalsIgnoreCase(getTrimmedProperty("mail_attach_zipcheck"));
            event.mailZipFileName = getTrimmedProperty("mail_attach_zipfilename");
            event.mailZipPassword = getTrimmedProperty("mail_attach_zippassword");
        }

        try {
            String[] argNames = null;
            String atts = getTrimmedProperty("mail_attach_list");
            // Blank attachment text gives an empty array; otherwise each "/"-separated token is
            // kept.
            if (atts == null || atts.equals(""))
                argNames = new String[0];
            else {
                StringTokenizer st = new StringTokenizer(atts, "/");
                argNames = new String[st.countTokens()];

                for (int i = 0; i < argNames.length; i++)
                    argNames[i] = st.nextToken();
            }
            event.argNames = argNames;

            String[] args = null;
            String attfmt = getTrimmedProperty("file_export_list");
            if (attfmt == null || attfmt.equals(""))
                args = new String[0];
            else {
                StringTokenizer st = new StringTokenizer(attfmt, "/");
                args = new String[st.countTokens()];

                for (int i = 0; i < args.length; i++)
                    args[i] = st.nextToken();
            }

            // Every export token must be "OZD", ignoring case, whatever the viewer type; an empty
            // list passes.
            for (int i = 0; i < args.length; i++)
                if ("OZD".equalsIgnoreCase(args[i]) == false)
                    throw new SchedulerException("Does not support " + args[i] + " export format when viwerType is None.");

            event.args = args;

            Vector list = configProperties.propertyNames();
            ExportFormat destination, saveSettings;
            String fileType = null, key, value;
            Vector bundles = new Vector();
            saveSettings = destination = null;

            // Sections are built only for OZD keys. A new section is created only when the text
            // before the first dot is "OZD", ignoring case, and keys of other types are skipped
            // unless an existing section's targetFormat prefixes them.
            for (int i = 0; i < list.size(); i++) {
                key = (String) (list.elementAt(i));

                // This reuses an existing bundle whose format is a prefix of the key, so all
                // "OZD.*" keys share one ExportFormat.
                for (int k = 0; k < bundles.size(); k++) {
                    destination = (ExportFormat) (bundles.elementAt(k));
                    if (key.startsWith(destination.targetFormat)) {
                        saveSettings = destination;
                        break;
                    }
                }

                // Computed for every key, so a config key without a dot throws here and ends up in
                // the catch below.
                fileType = key.substring(0, key.indexOf("."));

                if (saveSettings == null) {
                    // Other file types create nothing, so their keys fall through with
                    // saveSettings still null.
                    if (fileType.equalsIgnoreCase("OZD")) {
                        saveSettings = new ExportFormat();
                        saveSettings.setFormats(ExportFormat.toFileExtension(fileType), fileType);
                        bundles.add(saveSettings);
                    }
                }

                // ".filename" keys set the output path; other keys add "key=value" lines when the
                // value is non-empty.
                if (saveSettings != null) {
                    value = configProperties.getProperty(key, "");

                    if (key.trim().endsWith(".filename"))
                        saveSettings.setFullPath(value);
                    else if (value != null && !value.equals(""))
                        saveSettings.settingsBuffer.append(key + "=" + value + "\n");

                    // The reset is needed because the null test above decides whether the next key
                    // may create a section.
                    saveSettings = null;
                }
            }

            // Only OZD sections end up here.
            event.variables = bundles;
        }
        catch (Exception e) {
            throw new SchedulerException("Error occured during loading task infomation. " + e.getMessage());
        }

        // parameter_count is required for the parent, as in loadReportTask.
        int paramCount;
        try {
            paramCount = Integer.parseInt(getRequiredProperty("parameter_count"));
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("parameter_count") + ") of 'parameter_count' is invalid number format.");
        }

        for (int paramIndex = 1; paramIndex <= paramCount; paramIndex++) {
            event.addInput(getRequiredProperty("parameter_name_" + paramIndex), getPropertyValue("parameter_value_" + paramIndex, false));
        }

        if ("check".equalsIgnoreCase(getTrimmedProperty("external_program_check"))) {
            event.program = getRequiredProperty("external_program_command");
        }

        // Starts at 1 and stops below reportCount, so the parent counts as report 0. Keys for
        // child N carry the prefix "childN.".
        for (int childIndex = 1; childIndex < reportCount; childIndex++) {
            String key = "child" + childIndex;
            // The child object comes from the parent by its key; this loop fills it and does not
            // add it anywhere.
            MultiReportTask childTask = event.getChild(key);

            SortProperties childProperties = new SortProperties();
            String childKey;

            // Only keys ending in frameworkurl or characterset are copied, with "childN." removed:
            // "child1.frameworkurl" becomes "frameworkurl".
            Vector list = properties.propertyNames();
            for (int j = 0; j < list.size(); j++) {
                childKey = (String) list.get(j);
                if (childKey.startsWith(key)) {
                    if (childKey.endsWith("frameworkurl"))
                        childProperties.put(childKey.substring(key.length() + 1), getTrimmedProperty(childKey));
                    if (childKey.endsWith("characterset"))
                        childProperties.put(childKey.substring(key.length() + 1), getTrimmedProperty(childKey));
                }
            }

            // These copied keys are the only map the child's initUde sees.
            childTask.initUde(childProperties);
            childTask.name = getTrimmedProperty(key + ".displayname");
            // The child's report name goes onto the parent's path list, keeping the reports in
            // index order.
            event.addPath(getTrimmedProperty(key + ".reportname"), ";");

            int childParamCount;
            try {
                // Each child needs its own parameter_count under its prefix.
                childParamCount = Integer.parseInt(getRequiredProperty(key + ".parameter_count"));
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("The value(" + getRequiredProperty(key + ".parameter_count") + ") of 'parameter_count' is invalid number format.");
            }

            for (int childParamIndex = 1; childParamIndex <= childParamCount; childParamIndex++) {
                childTask.addInput(getRequiredProperty(key + ".parameter_name_" + childParamIndex), getPropertyValue(key + ".parameter_value_" + childParamIndex, false));
            }

            int childImageCount;
            try {
                String childSize = getTrimmedProperty(key + ".image_url_size");
                if (childSize == null || childSize.equals(""))
                    childSize = "0";
                childImageCount = Integer.parseInt(childSize);
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("The value(" + getRequiredProperty(key + ".image_url_size") + ") of 'image_url_size' is invalid number format.");
            }

            for (int childImageIndex = 1; childImageIndex <= childImageCount; childImageIndex++) {
                childTask.addImageUrl(getRequiredProperty(key + ".image_url_" + childImageIndex));
            }

            int childOptionCount;
            try {
                String childSize = getTrimmedProperty(key + ".option_properties_size");
                if (childSize == null || childSize.equals(""))
                    childSize = "0";
                childOptionCount = Integer.parseInt(childSize);
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("The value(" + getRequiredProperty(key + ".option_properties_count") + ") of 'option_properties_count' is invalid number format.");
            }

            for (int childOptionIndex = 1; childOptionIndex <= childOptionCount; childOptionIndex++) {
                childTask.putSetting(getTrimmedProperty(key + ".option_property_name_" + childOptionIndex), getTrimmedProperty(key + ".option_property_value_" + childOptionIndex));
            }

            if ("check".equalsIgnoreCase(getTrimmedProperty(key + ".external_program_check"))) {
                childTask.program = getRequiredProperty(key + ".external_program_command");
            }

            // Children get empty attachment, export and section lists; only the parent carries
            // those.
            childTask.argNames = new String[0];
            childTask.args = new String[0];

            childTask.variables = new Vector();
        }

        // Only the parent gets a schedule; the children have none parsed.
        int type = parseLaunchType(getRequiredProperty("launch_type"));

        if (type == 1) {
            // Execution Time
            String execTime = getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" +
                    getRequiredProperty("execution_hour") + ":" + getRequiredProperty("execution_min");

            parseExecutionTime(execTime);
        }
        else if (type == 2) {
            // Start Date
            String startTime = getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day");

            parseStartDate(startTime);

            // End Date
            startTime = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day");

            String endTime = startTime + " 23:59:59";

            parseEndTime(endTime);

            task.setHolidayKey(getTrimmedProperty("task_holiday"));

            // Pattern
            String dayType = getRequiredProperty("periodically_execution_day_type");
            if (dayType.equalsIgnoreCase("daily")) {
                String scheduleType = getRequiredProperty("daily_type");
                if (scheduleType.equalsIgnoreCase("weekday")) {
                    String pattern = "0";
                    parseDailyEveryDays(pattern);
                }
                else if (scheduleType.equalsIgnoreCase("specific_day")) {
                    String pattern = getRequiredProperty("daily_every_days");
                    parseDailyEveryDays(pattern);
                }
                else
                    throw new SchedulerException("The value(" + scheduleType + ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
            }
            else if (dayType.equalsIgnoreCase("weekly")) {
                String pattern = getRequiredProperty("weekly_every_weeks");
                parseWeeklyEveryWeeks(pattern);

                pattern = "";

                String flag = "check";

                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_sunday_check")))
                    pattern += '1';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_monday_check")))
                    pattern += '2';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_tuesday_check")))
                    pattern += '3';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_wednesday_check")))
                    pattern += '4';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_thursday_check")))
                    pattern += '5';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_friday_check")))
                    pattern += '6';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_saturday_check")))
                    pattern += '7';

                parseWeekDays(pattern);
            }
            else if (dayType.equalsIgnoreCase("monthly")) {
                String pattern = getRequiredProperty("monthly_every_months");
                parseMonthlyEveryMonths(pattern);

                String scheduleType = getRequiredProperty("monthly_type");

                if (scheduleType.equalsIgnoreCase("specific_day")) {
                    pattern = getRequiredProperty("monthly_days");
                    parseMonthlyDay(pattern);
                }
                else if (scheduleType.equalsIgnoreCase("day_of_week")) {
                    pattern = getRequiredProperty("monthly_which_week") +
                            getRequiredProperty("monthly_which_week_day");
                    parseMonthlyDay(pattern);
                }
                else if (scheduleType.equalsIgnoreCase("user_defined")) {
                    pattern = getRequiredProperty("monthly_user_defined_days");
                    parseMonthlyUserDays(pattern);
                }
                else
                    throw new SchedulerException("The value(" + scheduleType + ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
            }
            else
                throw new SchedulerException("The value(" + dayType + ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");

            // Interval
            String intervalType = getRequiredProperty("periodically_execution_time_type");

            if (intervalType.equalsIgnoreCase("once")) {
                String pattern = getRequiredProperty("once_hour") + ":" + getRequiredProperty("once_min");
                parseOnceTime(pattern);
            }
            else if (intervalType.equalsIgnoreCase("repeat")) {
                String pattern = getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," +
                        getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") + "-" +
                        getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute");

                parseRepeatPeriod(pattern);
            }
            else if (intervalType.equalsIgnoreCase("user_defined")) {
                String pattern = getRequiredProperty("user_defined_time");
                parseUserDefinedTimes(pattern);
            }
            else
                throw new SchedulerException("The value(" + intervalType + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");

            // Next time is computed on the parent after the day and time patterns are set.
            event.computeNextTime();
        }

        return event;
    }

    /**
     * Despite the parameter name, the argument is a file name: it goes to readEncodedFile and into
     * the error message. Lines starting with "expArg" go to the second map and the rest to the
     * first, and the defaults at the end fill gaps left by the file.
     */
    public void readProperties(SortProperties _properties, SortProperties _configProperties, String encryptedText) throws SchedulerException {
        try {
            // Bytes become text with the platform default charset, and entries are separated by
            // the character with code 7, not by newlines.
            StringTokenizer tokenizer = new StringTokenizer(new String(readEncodedFile(encryptedText)), "\7");
            String line;
            int index;

            // The prefix length lets the substring below drop "expArg" plus the one character
            // after it.
            int prefixLength = "expArg".length();

            while (tokenizer.hasMoreTokens()) {
                line = tokenizer.nextToken();

                // StringTokenizer never returns empty tokens, so charAt(0) always has a character
                // to read.
                if (line.charAt(0) == '#')
                    continue;

                // Entries without '=' are skipped. The first '=' splits key from value, so a value
                // may itself contain '='.
                index = line.indexOf('=');
                if (index == -1)
                    continue;

                // Keys are trimmed but values are not: "a = b" stores key "a" with value " b". A
                // later line with the same key replaces the earlier one.
                if (line.startsWith("expArg"))
                    _configProperties.put(line.substring(prefixLength + 1, index).trim(), line.substring(index + 1));
                else
                    _properties.put(line.substring(0, index).trim(), line.substring(index + 1));
            }
        }
        catch (IOException e) {
            // Only IOException is wrapped here; other exceptions from reading pass through
            // unchanged.
            throw new SchedulerException(20101006, "[File Name : " + encryptedText + "] Can't load properties from file.", e);
        }

        // Defaults for entries missing from the file
        if (_properties.getProperty("fetch_mode", "").equals("")) {
            // This block runs only when fetch_mode is missing or empty, and it then writes all
            // three data-mode keys together.
            _properties.put("fetch_mode", _properties.getProperty("fetch_mode", "batch"));
            _properties.put("client_dm_type", _properties.getProperty("client_dm_type", "memory"));
            _properties.put("server_dm_type", _properties.getProperty("server_dm_type", "memory"));
        }

        // The end date is filled as a group, only when end_year is missing or empty.
        if (_properties.getProperty("end_year", "").equals("")) {
            _properties.put("end_year", _properties.getProperty("end_year", "9999"));
            _properties.put("end_month", _properties.getProperty("end_month", "12"));
            _properties.put("end_day", _properties.getProperty("end_day", "31"));
        }

        // This leaves the key present with an empty value.
        if (_properties.getProperty("task_holiday", "").equals(""))
            _properties.put("task_holiday", "");

        // Same for task_name: a missing name is stored as an empty string.
        if (_properties.getProperty("task_name", "").equals(""))
            _properties.put("task_name", "");

        if (_properties.getProperty("task_group", "").equals(""))
            _properties.put("task_group", "/");

        // Because the fallback passed here is "0", the put happens only when getProperty returns
        // an empty string.
        if (_properties.getProperty("task_timeout", "0").equals(""))
            _properties.put("task_timeout", "0");

        if (_properties.getProperty("task_retry_count", "0").equals(""))
            _properties.put("task_retry_count", "0");
    }

    // Maps the task_type property to the task type code used by serialize.
    private int getTaskType(SortProperties _properties) {
        // A missing task_type reads as "default" and falls through to 0.
        String taskType = _properties.getProperty("task_type", "default");
        // Matching ignores case. Code 4 is never returned, so the switch statements have no case
        // for it.
        if (taskType.equalsIgnoreCase("viewerTag"))
            return 1;
        else if (taskType.equalsIgnoreCase("OZU"))
            return 2;
        else if (taskType.equalsIgnoreCase("SDM"))
            return 3;
        else if (taskType.equalsIgnoreCase("NONE"))
            return 5;
        else if (taskType.equalsIgnoreCase("AViewerTag"))
            return 6;
        else
            return 0;
    }

    // Directory name: "[D]" + ip + "%3A" + port for a daemon, "[S]" + escaped URL for a servlet.
    public static String encodeServerInfo(ServerInfo info) {
        // The port follows "%3A" directly. On the servlet side, ':' and '/' in the URL are escaped
        // so the name holds no path separators.
        if (info.getIsDaemon())
            return "[D]" + info.getIP() + "%3A" + info.getPortNo();
        else
            return "[S]" + replace(replace(info.getURL(), ":", "%3A"), "/", "%2F");
    }

    /**
     * Inverse of encodeServerInfo. A "[D]" name splits at the first "%3A" into IP and port, and a
     * "[S]" name must begin with an escaped http or https scheme before its escapes are undone.
     * Any other prefix, a missing "%3A" or a non-numeric port ends in a SchedulerException.
     */
    public static ServerInfo decodeServerInfo(String directoryName) throws SchedulerException {
        ServerInfo serverInfo = new ServerInfo();
        // The directory name is stored exactly as given, before any parsing.
        serverInfo.setDirName(directoryName);

        if (directoryName.startsWith("[D]")) {
            String value = directoryName.substring(3);
            // The first "%3A" ends the IP part; everything after it must parse as the port.
            int idx = value.indexOf("%3A");
            if (idx == -1)
                throw new SchedulerException("[" + value + "] Directory name starts with '[D]' but has no '%3A' - Port No is not specified.");
            serverInfo.setIsDaemon(true);
            serverInfo.setIP(value.substring(0, idx));
            try {
                // Skips the three characters of "%3A": "<ip>%3A8003" gives port 8003.
                serverInfo.setPortNo(Integer.parseInt(value.substring(idx + 3)));
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("[" + value + "] Directory name starts with '[D]' but Port No is invalid number format.");
            }
        }
        else if (directoryName.startsWith("[S]")) {
            String value = directoryName.substring(3);
            serverInfo.setIsDaemon(false);
            // Both escapes are undone everywhere in the value, not just in the scheme.
            if (value.startsWith("http%3A%2F%2F") || value.startsWith("https%3A%2F%2F"))
                value = replace(replace(value, "%3A", ":"), "%2F", "/");
            else
                throw new SchedulerException("[" + value + "] URL doesn't start with 'http%3A%2F%2F'.");
            serverInfo.setURL(value);
        }
        else {
            throw new SchedulerException("[" + directoryName + "] Directory name starts with neither '[S]' nor '[D]'.");
        }
        return serverInfo;
    }

    private static String replace(String target, String src, String desc) {
        // pointer marks where the next search starts, so each match is replaced once and left to
        // right: replace("a:b:c", ":", "%3A") gives "a%3Ab%3Ac".
        int pointer = 0;
        int idx;
        StringBuffer sb = new StringBuffer();
        int len = src.length();
        // Matches are found in the original text and never in the replacement, so a replacement
        // containing src is not scanned again.
        while ((idx = target.indexOf(src, pointer)) != -1) {
            sb.append(target.substring(pointer, idx)).append(desc);
            pointer = idx + len;
        }
        sb.append(target.substring(pointer));
        return sb.toString();
    }

    public byte[] serialize(SortProperties _properties, SortProperties _configProperties) throws Exception {
        // Uses the same type codes as loading, so each task kind is written by the builder that
        // matches its class.
        switch (getTaskType(_properties)) {
            case 1:
                return new TaskConfigBuilder().buildConfigBytes(_properties, _configProperties);
            case 2:
                return new OzuTaskConfigBuilder().buildConfigText(_properties, _configProperties);
            case 3:
                return new TaskFileBuilder().buildTaskFile(_properties);
            case 5:
                return new TaskFileBuilder().buildTaskFileContent(_properties, _configProperties);
            case 6:
                return new TaskConfigBuilder().buildTaskConfig(_properties, _configProperties);
            default:
                // Code 0, the plain report kind, goes to TaskConfigWriter.
                return new TaskConfigWriter().buildConfigFile(_properties, _configProperties);
        }
    }
}
