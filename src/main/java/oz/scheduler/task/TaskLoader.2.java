package oz.scheduler.task;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

public class TaskLoader {
  private ScheduledTask task;
  private SortProperties properties;
  private SortProperties configProperties;

  private static TaskLoader instance;

  // Fills the current task as a viewer task from the loaded task properties.
  private ViewerTask buildViewerTask2(ServerInfo serverInfo)
        throws SchedulerException
  {
     if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")) {
      throw new SchedulerException("Does not support ViewerTag task type when viwerType is None.");
    }
    String attr = null;
    String ipAndPort = null;

    ViewerTask viewerTask = (ViewerTask)task;

    String task_state = getTrimmedProperty("task_state");
    if (task_state.equalsIgnoreCase("P")) {
      viewerTask.setState('P');
    }

    viewerTask.setOutputDir(getTrimmedProperty("task_name"));
    attr = getTrimmedProperty("task_group");

    // An empty group or the literal text "null" both map to the root group "/".
    if (attr.equalsIgnoreCase("")) {
      attr = "/";
    }
    if (attr.equalsIgnoreCase("null")) {
      attr = "/";
    }
    viewerTask.setTaskGroup(attr);

    attr = getTrimmedProperty("task_timeout");
    // A missing, empty or non-numeric value becomes 0 instead of failing the load.
    try {
      if ((attr == null) || (attr.equals("")))
      {
        attr = "0";
      }
      viewerTask.retryCount = Integer.parseInt(attr);
    }
    catch (NumberFormatException nfe) {
      viewerTask.retryCount = 0;
    }

    attr = getTrimmedProperty("task_retry_count");
    try {
      if ((attr == null) || (attr.equals(""))) {
        attr = "0";
      }
      viewerTask.retryLimit = Integer.parseInt(attr);
    } catch (NumberFormatException nfe) {
      viewerTask.retryLimit = 0;
    }
    attr = getTrimmedProperty("save_result_file");

    // An absent or empty value counts as "true"; only a literal "false", in any case, turns the
    // flag off.
    if(attr == null || attr.equals("")) attr = "true";

    viewerTask.verbose = !"false".equalsIgnoreCase(attr);

    attr = getTrimmedProperty("export_file");

    if(attr == null || attr.equals("")) attr = "true";

    viewerTask.ignoreErrors = !"false".equalsIgnoreCase(attr);

    // Builds a properties-style text block. A daemon server gives two lines, for example
    // "connection.server = <ip>" and "connection.port = <port>"; any other server gives a single
    // "connection.servlet = <url>" line.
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

    // The recipient, subject, message and zip fields are read only when "mail_check" is "check";
    // otherwise they keep whatever values the task already had.
    if ("check".equalsIgnoreCase(getTrimmedProperty("mail_check"))) {
      viewerTask.enabled = true;
      viewerTask.suspended = "check".equalsIgnoreCase(getTrimmedProperty("mail_notify_error_check"));
      viewerTask.title = getTrimmedProperty("mail_recipient_to");
      viewerTask.label = getTrimmedProperty("mail_recipient_cc");
      viewerTask.runAs = getTrimmedProperty("mail_recipient_bcc");
      // Reads the same fields through the base task reference, since viewerTask and task are the
      // same object. Fails when the to, cc and bcc values are all empty after trimming.
      if (task.title.length() + task.label.length() + task.runAs.length() == 0)
      {
        throw new SchedulerException("There is no recipient.");
      }
      viewerTask.secret = getTrimmedProperty("mail_subject");
      viewerTask.owner = getTrimmedProperty("mail_text_message");
      viewerTask.paused = "check".equalsIgnoreCase(getTrimmedProperty("mail_html_comment"));
      viewerTask.finished = "check".equalsIgnoreCase(getTrimmedProperty("html_mail_content"));
      viewerTask.loggedOnce = "check".equalsIgnoreCase(getTrimmedProperty("mail_attach_zipcheck"));
      viewerTask.comment = getTrimmedProperty("mail_attach_zipfilename");
      viewerTask.lastMessage = getTrimmedProperty("mail_attach_zippassword");
    }

    try {
      String argFileNames = null;
      argFileNames = getTrimmedProperty("mail_attach_list");

      if ((argFileNames == null) || (argFileNames.equals("")))
      {
        viewerTask.argNames = new String[0];
      } else {
        // The list is split on "/", and empty tokens are dropped, so "a.pdf//b.pdf" gives two
        // names. An empty or missing value gives a zero-length array, never null.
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
    int count = 0;
    Vector settings = configProperties.propertyNames();
    count = settings.size();
    String tmp = null;
    for (int i = 0; i < count; i++) {
      tmp = (String)settings.get(i);
      viewerTask.registerExternalProgram(tmp.toLowerCase(), configProperties.getProperty(tmp));
      viewerTask.putSetting(tmp.toLowerCase(), configProperties.getProperty(tmp));
    }
    // Runs in a second pass, so every setting from the first loop is already registered and stored
    // before any mail flag is handled.
    for (int i = 0; i < count; i++) {
      tmp = (String)settings.get(i);
      viewerTask.handleMailFlag(tmp.toLowerCase(), configProperties.getProperty(tmp));
    }

    Vector commands = properties.propertyNames();
    count = commands.size();
    for (int i = 0; i < count; i++) {
      tmp = (String)commands.get(i);
      if ((tmp.equalsIgnoreCase("external_program_check")) && 
        (properties.getProperty("external_program_check").equalsIgnoreCase("check"))) {
        viewerTask.registerExternalProgram("external_program_command", properties.getProperty("external_program_command"));
      }
    }

    int launchType = parseLaunchType(getRequiredProperty("launch_type"));

    // Launch type 1 sets a single run time from one date and time; type 2 sets a periodic
    // schedule. Any other value skips scheduling here.
    if (launchType == 1) {
      parseExecutionTime(getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour") + ":" + getRequiredProperty("execution_min"));
    }
    else if (launchType == 2) {
      parseStartDate(getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day"));
      // The end date is read through getEndProperty, not getRequiredProperty, and is closed at
      // 23:59:59, so the task can still run on the last day.
      String dateEnd = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day");

      parseEndTime(dateEnd + " " + "23" + ":" + "59" + ":" + "59");
      this.task.setHolidayKey(getTrimmedProperty("task_holiday"));
      tmp = getRequiredProperty("periodically_execution_day_type");

      if (tmp.equalsIgnoreCase("daily")) {
        tmp = getRequiredProperty("daily_type");

        if (tmp.equalsIgnoreCase("weekday")) {
          // "weekday" is passed on as a day interval of "0"; "specific_day" passes the configured
          // interval instead.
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

        // Builds one digit for each checked day, from '1' for Sunday to '7' for Saturday, always
        // in that order. For example, Monday plus Friday gives "26", and no checked day gives "".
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
          // Joins the week number and the weekday with no separator. For example, week "2" and day
          // "3" give "23" for parseMonthlyDay.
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
        // Packs the repeat rule as "every,start-end". For example, every 1:30 from 9:00 to 18:00
        // gives "1:30,9:00-18:00".
        parseRepeatPeriod(getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," + getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") + "-" + getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute"));
      }
      else if (tmp.equalsIgnoreCase("user_defined")) {
        parseUserDefinedTimes(getRequiredProperty("user_defined_time"));
      } else {
        throw new SchedulerException("The value(" + tmp + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
      }

      // Runs only after the start date, end time, day rule and time rule are all set, because the
      // next run time depends on every one of them.
      viewerTask.computeNextTime();
    }
    // Sets print mode only when "viewer.mode" is "print", ignoring case; any other value leaves
    // the mode as it was.
    tmp = configProperties.getProperty("viewer.mode");
    if ((tmp != null) && 
      (tmp.equalsIgnoreCase("print"))) {
      viewerTask.setMode(4);
    }

    return viewerTask;
  }

  
}
