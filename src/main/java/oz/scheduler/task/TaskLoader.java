package oz.scheduler.task;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

/**
 * Builds scheduler tasks from property sets. The single shared instance keeps the current task and
 * both property sets in fields, so every call overwrites them, and the build methods read those
 * fields rather than taking them as parameters.
 */
public class TaskLoader {
	private SchedulerTask task;
	private SortProperties properties;
	private SortProperties configProperties;
	
	private TaskLoader() {
		
	}
	
	private static TaskLoader instance = null;
	
	/**
	 * Returns the one shared loader, creating it on first use.
	 */
	public static TaskLoader getInstance() {
		if (instance == null) {
			instance = new TaskLoader();
		}
		
		return instance;
	}

	/**
	 * Reads a task file into fresh property sets, picks the task class from the type, and copies
	 * the server id and password from the file into serverInfo before building.
	 */
	public SchedulerTask loadTask(ServerInfo serverInfo, String fullFileName) throws SchedulerException {
		this.properties = new SortProperties();
		this.configProperties = new SortProperties();

		readProperties(properties, configProperties, fullFileName);

		// This switch and the one in buildTask must map each type to the same class, because the
		// build methods cast this.task to the class they expect. A mismatch throws
		// ClassCastException.
		int type = this.getTaskType(properties);
		
		switch (type) {
		case 1:
			this.task = new RetryTask();
			break;
		case 2:
			this.task = new ExternalProgramTask();
			break;
		case 6:
			this.task = new ViewerTask();
			break;
		case 3:
			this.task = new OdiTask();
			break;
		case 5:
			this.task = new TransferTask();
			break;
		// Any unlisted type, including a parse result outside 1, 2, 3, 5 and 6, becomes a report
		// task. Its fetch and data-module settings are loaded here, before buildTask runs.
		default :
			this.task = new ReportTask();
			((ReportTask)this.task).loadFetchMode(properties);
			((ReportTask)this.task).loadClientDmType(properties);
			((ReportTask)this.task).loadServerDmType(properties);
			break;
		}

		this.task.setFilePath(fullFileName);

		// This must happen before buildTask, because the build code reads server_id and server_pwd
		// from the same properties.
		serverInfo.setID(this.getTrimmedProperty("server_id"));
		serverInfo.setPWD(this.getPropertyValue("server_pwd", false));

		SchedulerTask ret = buildTask(serverInfo, type);
		ret.initUde(properties);
		// The config properties are attached after the build, so the build methods only see them
		// through the configProperties field.
		ret.defaultProperties = configProperties;

		return ret;
	}
	
	/**
	 * Takes prepared property sets instead of a file. The server id and password are written into
	 * taskProps, so the build code finds them in the same keys a file would supply. This changes
	 * the caller's map.
	 */
	public synchronized SchedulerTask createTask(ServerInfo serverInfo, SortProperties taskProps, SortProperties extProps) throws SchedulerException {
		this.properties = taskProps;
		this.configProperties = extProps;
		
		this.properties.put("server_id", serverInfo.getID());
		this.properties.put("server_pwd", serverInfo.getPWD());
		
		int type = this.getTaskType(properties);
		
		switch (type) {
		case 1:
			this.task = new RetryTask();
			break;
		case 2:
			this.task = new ExternalProgramTask();
			break;
		case 6:
			this.task = new ViewerTask();
			break;
		case 3:
			this.task = new OdiTask();
			break;
		case 5:
			this.task = new TransferTask();
			break;
		default :
			this.task = new ReportTask();
			((ReportTask)this.task).loadFetchMode(properties);
			((ReportTask)this.task).loadClientDmType(properties);
			((ReportTask)this.task).loadServerDmType(properties);
			break;
		}

		SchedulerTask ret = buildTask(serverInfo, type);
		ret.initUde(properties);
		ret.defaultProperties = extProps;
		
		return ret;
	}

	/**
	 * Type 2 is built by buildViewerTask, which expects an ExternalProgramTask. Type 6 is built by
	 * buildViewerTask2 on a ViewerTask. Anything else falls through to loadReportTask.
	 */
	private SchedulerTask buildTask(ServerInfo serverInfo, int type) throws SchedulerException {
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
			return buildTask(serverInfo);
		}
		
		return loadReportTask(serverInfo);
	}

	/**
	 * Builds an external-program task from the current properties. It fails when the viewer type
	 * is NONE, when mail is enabled with no recipients, or when the ozu file name, category or
	 * item is missing.
	 */
	private ExternalProgramTask buildViewerTask(ServerInfo serverInfo) throws SchedulerException {
		if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			throw new SchedulerException("Does not support ViewerTag task type when viwerType is None.");
		
		ExternalProgramTask rptTask = (ExternalProgramTask)this.task;

		rptTask.userId = this.getTrimmedProperty("server_id");
		rptTask.password = this.getPropertyValue("server_pwd", false);

		// A daemon connection records both host and port. Otherwise only the servlet URL is
		// recorded.
		String svr = "";
		if (serverInfo.getIsDaemon()) {
			svr += "connection.server" + " = " + serverInfo.getIP()  + "\n";
			svr += "connection.port" + " = " + serverInfo.getPortNo()  + "\n";
		} else {
			svr += "connection.servlet" + " = " + serverInfo.getURL()  + "\n";
		}
		
		rptTask.serverName = svr;

		if (this.getTrimmedProperty("task_state").equalsIgnoreCase("P"))
			rptTask.setState('P');

		rptTask.setTaskNameText(this.getTrimmedProperty("task_name"));

		// An empty group means the root group "/".
		String tmp = this.getTrimmedProperty("task_group");
		if (tmp.equalsIgnoreCase(""))
			tmp = "/";
		rptTask.setTaskGroup(tmp);

		// A missing or empty value counts as true. Only the literal "false", in any case, turns
		// the flag off.
		tmp = this.getTrimmedProperty("save_result_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.verbose = !"false".equalsIgnoreCase(tmp);

		tmp = this.getTrimmedProperty("export_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.ignoreErrors = !"false".equalsIgnoreCase(tmp);

		if ("check".equalsIgnoreCase(this.getTrimmedProperty("mail_check"))) {
			rptTask.enabled = true;

			rptTask.suspended = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_notify_error_check")); 
			rptTask.title = this.getTrimmedProperty("mail_recipient_to");
			rptTask.label = this.getTrimmedProperty("mail_recipient_cc");
			rptTask.runAs = this.getTrimmedProperty("mail_recipient_bcc");

			// this.task is the same object as rptTask. The check fails only when To, Cc and Bcc
			// are all empty.
			if (this.task.title.length() + this.task.label.length() + this.task.runAs.length() == 0)
				throw new SchedulerException("There is no recipient.");

			rptTask.secret = this.getTrimmedProperty("mail_subject");

			rptTask.owner = this.getTrimmedProperty("mail_text_message");

			rptTask.paused = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_html_comment"));

			rptTask.finished = "check".equalsIgnoreCase(this.getTrimmedProperty("html_mail_content"));

			rptTask.loggedOnce = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_attach_zipcheck"));

			rptTask.comment = this.getTrimmedProperty("mail_attach_zipfilename");
			rptTask.lastMessage = this.getTrimmedProperty("mail_attach_zippassword");
		}

		try {
			String[] argNames = null;
			String paramsStr = this.getTrimmedProperty("mail_attach_list");

			// The array always has length 1 here. If the first token is not "ozu", the slot stays
			// null. A value made only of "/" has no tokens, so nextToken throws, and the exception
			// is rethrown as a SchedulerException.
			if (paramsStr != null && !paramsStr.equals("")) {
				// only the first token is kept, and only when it is "ozu"
				argNames = new String[1];

				StringTokenizer tok = new StringTokenizer(paramsStr, "/");

				String argType = null, argName = null;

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

		String fname = configProperties.getProperty("ozu.filename");
		if (fname == null || fname.length() == 0) {
			throw new SchedulerException("Error occured during loading task infomation. no ozu file name");
		}

		String category = configProperties.getProperty("oza.category");
		String item = configProperties.getProperty("oza.item");
		if (category == null || item == null)
			throw new SchedulerException("Error occured during loading task infomation. item or category is null");

		rptTask.addProgram(category, item, fname);

		// Each name listed in "odinames" must have both a .category and an .item entry, or loading
		// stops with an exception.
		String[] odinames = getOdiNames();		
		int cnt = configProperties.propertyNames().size();

		for (int i=0; i<odinames.length; i++) {
			category = configProperties.getProperty(odinames[i]+".category");
			item = configProperties.getProperty(odinames[i]+".item");

			if (item == null || category == null)
				throw new SchedulerException("Error occured during loading task infomation. item or category is null");
			OdiTag oTag = new OdiTag(odinames[i], category, item);
			oTag.loadArgs(configProperties);
			rptTask.addItem(oTag);
		}

		// A missing or non-numeric "ucount" is treated as 0. Entries are read as urls.args1
		// through urls.argsN, and a missing entry is added as "".
		int u_count = 0;
		try {
			u_count = Integer.parseInt(configProperties.getProperty("ucount", "0"));
		} catch (Exception e) {}

		category = null;
		for (int i=0; i<u_count; i++) {
			rptTask.addCommand(configProperties.getProperty("urls.args" + (i+1), ""));
		}
		
		// Every config key is registered in lower case, so later lookups must use lower-case
		// names.
		Vector nlist = configProperties.propertyNames();
		int ncount = nlist.size();
		
		String name = null;
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			rptTask.registerProgram(name.toLowerCase(), configProperties.getProperty(name));
		}
		
		nlist = properties.propertyNames();
		ncount = nlist.size();
		
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			
			// The external command is registered only when external_program_check is "check". It
			// uses the same key name for every task.
			if (name.equalsIgnoreCase("external_program_check")) {
				if (properties.getProperty("external_program_check").equalsIgnoreCase("check"))
					rptTask.registerProgram("external_program_command", properties.getProperty("external_program_command"));
			}
		}

		// Launch type 1 runs once at a fixed time. Launch type 2 runs periodically. Any other
		// value skips all schedule parsing and computeNextTime.
		int startType = this.parseLaunchType(this.getRequiredProperty("launch_type"));

		if (startType == 1) {
			// The parsed string looks like "year-month-day/hour:min", for example
			// "2030-3-5/14:30".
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

			// The end date covers its whole last day, because the time is fixed at 23:59:59.
			this.parseEndTime(endDate + " 23:59:59");

			this.task.setHolidayKey(this.getTrimmedProperty("task_holiday"));

			String subType = this.getRequiredProperty("periodically_execution_day_type");

			if (subType.equalsIgnoreCase("daily")) {
				subType = this.getRequiredProperty("daily_type");

				if (subType.equalsIgnoreCase("weekday")) {
					// For the "weekday" daily type, the interval is passed as "0" instead of a day
					// count.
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

				// Each checked day adds its digit, with Sunday as 1 through Saturday as 7. For
				// example, Monday and Friday give "26". No checked days gives "".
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
					// The week number and weekday are joined with no separator. For example, "2"
					// and "3" give "23".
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
				// The format is "every h:m,start h:m-end h:m". For example, 1 hour 30 minutes from
				// 9:00 to 18:00 gives "1:30,9:0-18:0".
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

			// The next run time is computed only for periodic tasks, after every schedule part is
			// parsed.
			rptTask.computeNextTime();
		}

		return rptTask;
	}

	/**
	 * Splits "odinames" on commas. StringTokenizer skips empty pieces, so "a,,b" gives two names,
	 * and a missing key gives an empty array.
	 */
	private String[] getOdiNames() {
		String names = configProperties.getProperty("odinames", "");
		
		StringTokenizer tok = new StringTokenizer(names, ",");
		
		String[] ret = new String[tok.countTokens()];
		
		for (int i=0; i<ret.length; i++)
			ret[i] = tok.nextToken();
		
		return ret;
	}

	/**
	 * Builds a retry task. It shares the mail, server and schedule handling with buildViewerTask,
	 * but keeps every token of mail_attach_list.
	 */
	private RetryTask buildRetryTask(ServerInfo serverInfo) throws SchedulerException {
		if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE"))
			throw new SchedulerException("Does not support ViewerTag task type when viwerType is None.");

		RetryTask rptTask = (RetryTask)this.task;

		if (this.getTrimmedProperty("task_state").equalsIgnoreCase("P"))
			rptTask.setState('P');

		rptTask.setPrefix(this.getTrimmedProperty("task_name"));

		String tmp = this.getTrimmedProperty("task_group");
		if (tmp.equalsIgnoreCase(""))
			tmp = "/";

		// The literal text "null" is also treated as the root group.
		if (tmp.equalsIgnoreCase("null"))
			tmp = "/";
 	
		rptTask.setTaskGroup(tmp);

		// task_timeout feeds retryCount, and task_retry_count feeds retryLimit. An empty or
		// non-numeric value becomes 0.
		tmp = this.getTrimmedProperty("task_timeout");
		try {
			if (tmp == null || tmp.equals(""))
				tmp = "0";

			rptTask.retryCount = Integer.parseInt(tmp);
		} catch (NumberFormatException ex) {
			rptTask.retryCount = 0;
		}

		tmp = this.getTrimmedProperty("task_retry_count");
		try {
			if (tmp == null || tmp.equals(""))
				tmp = "0";

			rptTask.retryLimit = Integer.parseInt(tmp);
		} catch (NumberFormatException ex) {
			rptTask.retryLimit = 0;
		}
		
		tmp = this.getTrimmedProperty("save_result_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.verbose = !"false".equalsIgnoreCase(tmp);

		tmp = this.getTrimmedProperty("export_file");
		if (tmp == null || tmp.equals(""))
			tmp = "true";
		rptTask.ignoreErrors = !"false".equalsIgnoreCase(tmp);

		String svr = "";
		if (serverInfo.getIsDaemon()) {
			svr += "connection.server" + " = " + serverInfo.getIP()  + "\n";
			svr += "connection.port" + " = " + serverInfo.getPortNo()  + "\n";
		} else {
			svr += "connection.servlet" + " = " + serverInfo.getURL()  + "\n";
		}
		
		rptTask.serverName = svr;

		if ("check".equalsIgnoreCase(this.getTrimmedProperty("mail_check"))) {
			rptTask.enabled = true;

			rptTask.suspended = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_notify_error_check")); 
			rptTask.title = this.getTrimmedProperty("mail_recipient_to");
			rptTask.label = this.getTrimmedProperty("mail_recipient_cc");
			rptTask.runAs = this.getTrimmedProperty("mail_recipient_bcc");

			if (this.task.title.length() + this.task.label.length() + this.task.runAs.length() == 0)
				throw new SchedulerException("There is no recipient.");

			rptTask.secret = this.getTrimmedProperty("mail_subject");

			rptTask.owner = this.getTrimmedProperty("mail_text_message");

			rptTask.paused = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_html_comment"));

			rptTask.finished = "check".equalsIgnoreCase(this.getTrimmedProperty("html_mail_content"));

			rptTask.loggedOnce = "check".equalsIgnoreCase(this.getTrimmedProperty("mail_attach_zipcheck"));

			rptTask.comment = this.getTrimmedProperty("mail_attach_zipfilename");
			rptTask.lastMessage = this.getTrimmedProperty("mail_attach_zippassword");
		}

		try {
			String[] argNames = null;
			String paramsStr = this.getTrimmedProperty("mail_attach_list");

			if (paramsStr != null && !paramsStr.equals("")) {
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
		
		Vector nlist = configProperties.propertyNames();
		int ncount = nlist.size();
		
		String name = null;
		for (int i=0; i<ncount; i++) {
			name = (String)nlist.get(i);
			rptTask.registerExternalProgram(name.toLowerCase(), configProperties.getProperty(name));
			rptTask.setProperty(name.toLowerCase(), configProperties.getProperty(name));
		}
		
		// markDone runs in a second pass, so every key is already registered and set before the
		// first one is marked.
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
		
		// Only a "viewer.mode" of "print", in any case, switches the task to mode 4.
		String mode = configProperties.getProperty("viewer.mode");
		if (mode != null && mode.equalsIgnoreCase("print"))
			rptTask.setMode(4);

		return rptTask;
	}

}
