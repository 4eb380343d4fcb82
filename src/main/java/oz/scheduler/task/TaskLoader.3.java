package oz.scheduler.task;

import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

/**
 * Fills the ScheduledTask held in task from configProperties, one loader method per task type;
 * each method casts task to its own subtype and returns that same object.
 */
public class TaskLoader {
  private ScheduledTask task;
  private SortProperties configProperties;
  
  /**
   * task must already be a ReportTask, or the cast throws ClassCastException before any property
   * is read.
   */
  private ReportTask loadReportTask(oz.scheduler.ServerInfo serverInfo) throws oz.scheduler.SchedulerException {
    ReportTask t = (ReportTask)task;
    String s = "";
    //general
    t.name = getRequiredProperty("report_name");//보고서 명
    t.category = getTrimmedProperty("category_name");//보고서 분류 명
    t.group = getTrimmedProperty("group_name");//보고서 그룹 명
    t.userId = getTrimmedProperty("server_id");//DM 서버 아이디
    t.password = getPropertyValue("server_pwd", false);//DM 서버 비밀번호
    t.odiName = getTrimmedProperty("odi_name");//ODI 그룹 명
    t.odiCategory = getTrimmedProperty("odi_category_name");//ODI 그룹 분류명
    t.odiGroup = getTrimmedProperty("odi_group_name");//ODI 그룹 그룹 명

    s = getTrimmedProperty("task_state"); //active(A) suspend(P)
    if(s.equalsIgnoreCase("P")){
      t.setState('P');
    }
  
    s = getTrimmedProperty("task_name");
    t.setWorkingDir(s);

    s = getTrimmedProperty("task_group");
    // An empty group or the literal text "null" both map to the root group "/".
    if(s.equalsIgnoreCase(""))
      s = "/";
    if(s.equalsIgnoreCase("null"))
      s = "/";
    t.setTaskGroup(s);

    s = getTrimmedProperty("task_timeout");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.retryCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.retryCount = 0;
    }

    s = getTrimmedProperty("task_retry_count");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.retryLimit = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.retryLimit = 0;
    }

    s = getTrimmedProperty("save_result_file");//실행 결과 파일 저장부분 생성
    if(s == null || s.equals("")) {
        s = "true";
    }
    // Only an explicit "false" (any case) turns this off; a missing or empty value counts as true.
    t.verbose = !"false".equalsIgnoreCase(s);

    s = getTrimmedProperty("export_file");
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.ignoreErrors = !"false".equalsIgnoreCase(s);

    
    String serverName = "";
    // A daemon server is written as two key = value lines (server IP, then port); otherwise a
    // single servlet URL line is written. Each line ends with "\n".
    if(serverInfo.getIsDaemon()){
      serverName += "connection.server" + " = " + serverInfo.getIP() + "\n";
      serverName += "connection.port" + " = " + serverInfo.getPortNo() + "\n";
    }else{
      serverName += "connection.servlet" + " = " + serverInfo.getURL() + "\n";
    }
    t.serverName = serverName;

    s = getTrimmedProperty("dm_server_check");//자료 지시자 생성부분 생성
    // The data-server block and its parameters are read only when dm_server_check is "check".
    if("check".equalsIgnoreCase(s)){
      t.ready = true;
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
      
      // Parameter indexes run from 1 to the count inclusive, so a count of 0 adds nothing. Each
      // name is required, but its value may be empty.
      for(sparameter = 1; sparameter <= totalCount; sparameter++)
        t.addOutput(getRequiredProperty("odi_parameter_name_" + sparameter), getPropertyOrEmpty("odi_parameter_value_" + sparameter));
    }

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
    
    // Same 1-based numbering: a size of 3 reads image_url_1, image_url_2 and image_url_3, and each
    // one is required.
    for(sycount = 1; sycount <= totalCount; sycount++)
      t.addArg(getRequiredProperty("image_url_" + sycount));
      
    try{
      s = getTrimmedProperty("option_properties_size");
      if(s == null || s.equals(""))
        s = "0";
      totalCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
        String message = "The value(" + getRequiredProperty("option_properties_size") + ") of 'option_properties_size' is invalid number format.";
        throw new oz.scheduler.SchedulerException(message);
    }
    
    for(sycount = 1; sycount <= totalCount; sycount++)
      t.putSetting(getTrimmedProperty("option_property_name_" + sycount), getTrimmedProperty("option_property_value_" + sycount));

    s = getTrimmedProperty("mail_check");
    if("check".equalsIgnoreCase(s)){
      t.enabled = true;

      s = getTrimmedProperty("mail_notify_error_check");
      t.suspended = "check".equalsIgnoreCase(s);
      t.title = getTrimmedProperty("mail_recipient_to");
      t.label = getTrimmedProperty("mail_recipient_cc");
      t.runAs = getTrimmedProperty("mail_recipient_bcc");
      // At least one of to, cc or bcc must be non-empty. task and t are the same object here, so
      // reading task sees the values just set.
      if(task.title.length() + task.label.length() + task.runAs.length() == 0)
        throw new oz.scheduler.SchedulerException("There is no recipient.");
      t.secret = getTrimmedProperty("mail_subject");
      t.owner = getTrimmedProperty("mail_text_message");
      s = getTrimmedProperty("mail_html_comment");
      t.paused = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("html_mail_content");
      t.finished = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("mail_attach_zipcheck");
      t.loggedOnce = "check".equalsIgnoreCase(s);
      t.comment = getTrimmedProperty("mail_attach_zipfilename");
      t.lastMessage = getTrimmedProperty("mail_attach_zippassword");
    }

    try{
      String[] names = null;
      
      s =  getTrimmedProperty("mail_attach_list");
      if(s != null && !s.equals("")){
        // StringTokenizer drops empty tokens, so "a//b/" gives two names, "a" and "b".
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

      boolean containHWP = false;
      names = null;
      s = getTrimmedProperty("file_export_list");
      if(s != null && !s.equals("")){
        StringTokenizer st = new StringTokenizer(s, "/");
        names = new String[st.countTokens()];
        int i = 0;
        while(i < names.length){
          names[i] = st.nextToken();
          // Remembered here so that an "hml" export section below can be given the hwp format.
          if("hwp".equalsIgnoreCase(names[i].trim()))
            containHWP = true;
          i++;
        }
      }else{
        names = new String[0];
      }

      //       viewer Type이 None일때 실행시키면 OZD만 나와야 한다.
      String viewerType = oz.scheduler.main.PropertiesManager.getViewerType();
      // When the viewer type is NONE, every export token must be OZD. The exception thrown here is
      // caught below and rethrown with the loading-error prefix added.
      if(viewerType.equalsIgnoreCase("NONE")){
        for(int i=0; i<names.length; i++){
          if(!"OZD".equalsIgnoreCase(names[i])){
            throw new oz.scheduler.SchedulerException("Does not support "+names[i]+" export format when viwerType is None.");
          }
        }
      }
      t.tokens = names;

      // Each non-print key is grouped into an ExportSection by its prefix. An existing section is
      // reused when the key starts with that section's targetFormat.
      Vector allPropertyKeys = configProperties.propertyNames();
      String propertyKey = null;
      String outputFile = null;
      ExportSection task_section = null;
      Vector sections = new Vector();
      PrintSection printSections = null;
      for(int i = 0; i < allPropertyKeys.size(); i++) {
        propertyKey = (String)allPropertyKeys.elementAt(i);
        if (!(propertyKey.startsWith("print") || propertyKey.startsWith("PRINT")))
        {
          for (int j = 0; j < sections.size(); j++)
          {
            ExportSection task_query = (ExportSection)sections.elementAt(j);
            if (propertyKey.startsWith(task_query.targetFormat))
            {
              task_section = task_query;
              break;
            }
          }

          if (task_section == null)
          {
            task_section = new ExportSection();
            // The file type is the text before the first dot. A key with no dot makes substring
            // throw, and the catch below turns that into a SchedulerException.
            String fileType = propertyKey.substring(0, propertyKey.indexOf("."));
            if (("hml".equalsIgnoreCase(fileType)) && (containHWP))
              task_section.setFormats("hwp", "hwp");
            else {
              task_section.setFormats(ExportSection.toFileExtension(fileType), fileType);
            }
            sections.add(task_section);
          }

          outputFile = configProperties.getProperty(propertyKey, "");
          // A key ending in ".filename" sets the section path. Any other key with a non-empty
          // value is appended as a "key=value\n" line.
          if (propertyKey.trim().endsWith(".filename"))
            task_section.setFullPath(outputFile);
          else if ((outputFile != null) && (!outputFile.equals(""))) {
            task_section.nameBuffer.append(propertyKey + "=" + outputFile + "\n");
          }
          // Reset so the next key searches the section list again instead of reusing this section.
          task_section = null;
        }
        else {
          // Only the first key starting with print or PRINT is recorded. The break ends the scan,
          // so keys after it are not read.
          if (printSections == null) {
            printSections = new PrintSection();
          }
          outputFile = configProperties.getProperty(propertyKey, "");
          printSections.buffer.append(propertyKey + "=" + outputFile + "\n");
          break;
        }
      }
      t.sections = sections;
      // This stays null when no print key was seen before the scan ended.
      t.sectionNames = printSections;

    }catch(Exception ex){
      throw new oz.scheduler.SchedulerException("Error occured during loading task infomation. " + ex.getMessage());
    }
    
    //parameters
    int th;
    try{
      // Unlike the counts above, parameter_count is required and has no default, so a missing or
      // empty value fails the load.
      th = Integer.parseInt(getRequiredProperty("parameter_count"));
    }catch(NumberFormatException ex){
        String message = "The value(" + getRequiredProperty("parameter_count") + ") of 'parameter_count' is invalid number format.";
        throw new oz.scheduler.SchedulerException(message);
    }

    for(int ij = 1; ij <= th; ij++){
      t.addInput(getRequiredProperty("parameter_name_" + ij), getPropertyValue("parameter_value_" + ij, false));
    }
    
    s = getTrimmedProperty("external_program_check");
    if("check".equalsIgnoreCase(s)){
      t.program = getRequiredProperty("external_program_command");
    }
    
    
    // Launch type 1 is a single run at one date and time, built as "year-month-day/hour:min". Type
    // 2 is periodic. Any other value sets no schedule and does not compute a next time.
    int launchType = parseLaunchType(getRequiredProperty("launch_type"));
    if(launchType == 1){
      s = getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour") +
        ":" + getRequiredProperty("execution_min");
      parseExecutionTime(s);
    }else if(launchType == 2){
      s = getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day");
      parseStartDate(s);
      // The end date is given the time 23:59:59 so that the whole last day is included.
      s = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day") + " 23:59:59";
      parseEndTime(s);
      
      task.setHolidayKey(getTrimmedProperty("task_holiday"));

      s = getRequiredProperty("periodically_execution_day_type");
      if(s.equalsIgnoreCase("daily")){
        s = getRequiredProperty("daily_type");
        if(s.equalsIgnoreCase("weekday")){
          // The weekday option is passed as an every-days value of "0".
          parseDailyEveryDays("0");
        }else if(s.equalsIgnoreCase("specific_day")){
          s = getRequiredProperty("daily_every_days");
          parseDailyEveryDays(s);
        }else
          throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
      }else if(s.equalsIgnoreCase("weekly")){
        s = getRequiredProperty("weekly_every_weeks");
        parseWeeklyEveryWeeks(s);
        // The digits follow Sunday=1 through Saturday=7 in ascending order. For example, Monday
        // and Friday checked give "26", and nothing checked gives an empty string.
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
          // The week number and the weekday are joined with no separator, so week 2 and weekday 3
          // give "23".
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
        // The string has the shape "every H:M,start H:M-end H:M". For example, every 1:30 from 9:0
        // to 18:0 gives "1:30,9:0-18:0".
        s = getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," + getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") +
          "-" + getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute");
        parseRepeatPeriod(s);
      }else if(s.equalsIgnoreCase("user_defined")){
        s = getRequiredProperty("user_defined_time");
        parseUserDefinedTimes(s);
      }else
        throw new oz.scheduler.SchedulerException("The value(" + s + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");
      // Must run after the start, end, day and time rules have all been parsed, since the next run
      // time is derived from them.
      t.computeNextTime();
    }
    return t;
  }
  
  /**
   * Same layout as the report loader without image URLs, options or exports. task must already be
   * an OdiTask.
   */
  private OdiTask loadOdiTask(oz.scheduler.ServerInfo serverInfo) throws oz.scheduler.SchedulerException {
    OdiTask t = (OdiTask)task;
    String s = "";
    //general
    t.name = getRequiredProperty("odi_name");
    t.category = getTrimmedProperty("odi_category_name");
    t.group = getTrimmedProperty("odi_group_name");
    t.userId = getTrimmedProperty("server_id");//DM 서버 아이디
    t.password = getPropertyValue("server_pwd", false);//DM 서버 비밀번호
    t.odiName = getTrimmedProperty("odi_name");//ODI 그룹 명
    t.odiCategory = getTrimmedProperty("odi_category_name");//ODI 그룹 분류명
    t.odiGroup = getTrimmedProperty("odi_group_name");//ODI 그룹 그룹 명

    s = getTrimmedProperty("task_state"); //active(A) suspend(P)
    if(s.equalsIgnoreCase("P")){
      t.setState('P');
    }
    
    s = getTrimmedProperty("task_name");
    t.setWorkingDir(s);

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
      t.retryCount = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.retryCount = 0;
    }

    s = getTrimmedProperty("task_retry_count");
    try{
      if(s == null || s.equals(""))
        s = "0";
      t.retryLimit = Integer.parseInt(s);
    }catch(NumberFormatException ex){
      t.retryLimit = 0;
    }

    s = getTrimmedProperty("save_result_file");//실행 결과 파일 저장부분 생성
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.verbose = !"false".equalsIgnoreCase(s);

    s = getTrimmedProperty("export_file");
    if(s == null || s.equals("")) {
        s = "true";
    }
    t.ignoreErrors = !"false".equalsIgnoreCase(s);

    
    String serverName = "";
    if(serverInfo.getIsDaemon()){
      serverName += "connection.server" + " = " + serverInfo.getIP() + "\n";
      serverName += "connection.port" + " = " + serverInfo.getPortNo() + "\n";
    }else{
      serverName += "connection.servlet" + " = " + serverInfo.getURL() + "\n";
    }
    t.serverName = serverName;

    s = getTrimmedProperty("dm_server_check");//자료 지시자 생성부분 생성
    if("check".equalsIgnoreCase(s)){
      t.ready = true;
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

      for(sparameter = 1; sparameter <= totalCount; sparameter++){
        t.addOutput(getRequiredProperty("odi_parameter_name_" + sparameter), getPropertyOrEmpty("odi_parameter_value_" + sparameter));
      }
    }

    s = getTrimmedProperty("mail_check");
    if("check".equalsIgnoreCase(s)){
      t.enabled = true;

      s = getTrimmedProperty("mail_notify_error_check");
      t.suspended = "check".equalsIgnoreCase(s);
      t.title = getTrimmedProperty("mail_recipient_to");
      t.label = getTrimmedProperty("mail_recipient_cc");
      t.runAs = getTrimmedProperty("mail_recipient_bcc");
      // task and t are the same object, so this sees the recipients just read; at least one of
      // them must be non-empty.
      if(task.title.length() + task.label.length() + task.runAs.length() == 0)
        throw new oz.scheduler.SchedulerException("There is no recipient.");
      t.secret = getTrimmedProperty("mail_subject");
      t.owner = getTrimmedProperty("mail_text_message");
      s = getTrimmedProperty("mail_html_comment");
      t.paused = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("html_mail_content");
      t.finished = "check".equalsIgnoreCase(s);
      s = getTrimmedProperty("mail_attach_zipcheck");
      t.loggedOnce = "check".equalsIgnoreCase(s);
      t.comment = getTrimmedProperty("mail_attach_zipfilename");
      t.lastMessage = getTrimmedProperty("mail_attach_zippassword");
    }

    
    // These are set to empty values rather than left null, because an ODI task has no attachments,
    // exports or sections.
    t.argNames = new String[0];
    t.tokens = new String[0];
    t.sections = new Vector();

    s = getTrimmedProperty("external_program_check");
    if("check".equalsIgnoreCase(s)){
      t.program = getRequiredProperty("external_program_command");
    }
    
    
    // The scheduling rules match the report loader: type 1 is a single run, type 2 is periodic,
    // and any other value sets no schedule.
    int launchType = parseLaunchType(getRequiredProperty("launch_type"));
    if(launchType == 1){
      s = getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" + getRequiredProperty("execution_hour") +
        ":" + getRequiredProperty("execution_min");
      parseExecutionTime(s);
    }else if(launchType == 2){
      s = getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day");
      parseStartDate(s);
      // The end date is given the time 23:59:59 so that the last day is included.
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
        // Digits run Sunday=1 through Saturday=7. Nothing checked gives an empty string.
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
      // Runs only after every periodic rule above has been parsed.
      t.computeNextTime();
    }
    return t;
  }
  
}
