package oz.scheduler.task;

import java.util.Vector;
import oz.util.PathUtils;
import java.util.StringTokenizer;
import oz.util.SortProperties;

/**
 * Builds the text form of a scheduler task definition. Lines are separated by the BEL
 * character ('\007').
 */
public class TaskFileBuilder {
/**
 * Holds the task settings read by the builder. buildTaskFile takes its source as an argument, so
 * it reads only what is passed in, not this field.
 */
private SortProperties properties;
private SortProperties configProperties;

  /**
   * Writes every setting as one key=value line ending in BEL, always in the same fixed order, so
   * the key set does not depend on which options are checked. A disabled option still gets its key
   * line, just with an empty value.
   */
  byte[] buildTaskFile(SortProperties properties) throws Exception {
    StringBuffer sb = new StringBuffer(4000);
    String buf;
    // Header
    sb.append(
        "##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark).").append('\007').append('\007');
    // SDM Information
    sb.append("############ SDM Information : ############").append('\007');
    // ODI_name
    sb.append("report_name=").append(properties.getProperty("odi_name")).append('\007');
    // ODI_group_name
    sb.append("group_name=").append(properties.getProperty("odi_group_name")).append('\007');
    // ODI_category_name
    sb.append("category_name=").append(properties.getProperty("odi_category_name")).append('\007');
    // Task_type
    sb.append("task_type=").append(properties.getProperty("task_type")).append('\007');
    // ODI_NAME
    sb.append("odi_name=").append(properties.getProperty("odi_name")).append('\007');
    // ODI_GROUP_NAME
    sb.append("odi_group_name=").append(properties.getProperty("odi_group_name")).append('\007');
    // ODI_CATEGORY_NAME
    sb.append("odi_category_name=").append(properties.getProperty("odi_category_name")).append('\007');
    sb.append('\007');
    sb.append("## ID & Password of target OZ server").append('\007');
    sb.append("server_id=").append(properties.getProperty("server_id")).append('\007');
    sb.append("server_pwd=").append(properties.getProperty("server_pwd")).append('\007');
    sb.append("task_state=").append(properties.getProperty("task_state", "")).append('\007');
    sb.append("task_name=").append(properties.getProperty("task_name", "")).append('\007');
    sb.append("task_group=").append(properties.getProperty("task_group", "/")).append('\007');
    sb.append("task_timeout=").append(properties.getProperty("task_timeout", "0")).append('\007');
    sb.append("task_retry_count=").append(properties.getProperty("task_retry_count", "0")).append('\007');
    sb.append("save_result_file=").append(properties.getProperty("save_result_file", "true")).append('\007');
    sb.append("export_file=").append(properties.getProperty("export_file", "true")).append('\007');
    sb.append('\007');
    sb.append("## Data Module Server Store").append('\007');
    boolean dm_server_check = false;
    buf = properties.getProperty("dm_server_check", "");
    // Only the exact word "check", in any case, turns the data module server on. Any other value,
    // including an empty one, leaves dm_server_name empty while the raw value is still written
    // back.
    dm_server_check = buf.equalsIgnoreCase("check");
    sb.append("dm_server_check=").append(buf).append('\007');
    // A value is only written when its option is on. When the option is on but the key is missing,
    // getProperty with no default returns null, and StringBuffer.append writes it as the four
    // letters "null".
    sb.append("dm_server_name=").append(dm_server_check ? properties.getProperty("dm_server_name") : "").append(
    '\007');
    // The return value is discarded, so this line has no effect on the output.
    properties.getProperty("dm_server_name");
    sb.append('\007');

    sb.append('\007');
    sb.append("############ Information for Sending an email : ############").append('\007');
    sb.append(
        "##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields.").append(
    '\007');
    sb.append("##** If you want to insert a line separator in mail message, you should write '\\n'.")
					.append(
    '\007');
    // send email
    boolean send_email = false;
    buf = properties.getProperty("mail_check", "");
    // Every mail_* line below takes its value only when mail_check is "check". Otherwise each key
    // is written with an empty value.
    send_email = buf.equalsIgnoreCase("check");
    sb.append("mail_check=").append(buf).append('\007');
    sb.append("mail_notify_error_check=").append(send_email ? properties.getProperty(
        "mail_notify_error_check", "") : "").append('\007');
    sb.append("mail_recipient_to=").append(send_email ? properties.getProperty(
        "mail_recipient_to", "") : "").append('\007');
    sb.append("mail_recipient_cc=").append(send_email ? properties.getProperty(
        "mail_recipient_cc", "") : "").append('\007');
    sb.append("mail_recipient_bcc=").append(send_email ? properties.getProperty(
        "mail_recipient_bcc", "") : "").append('\007');
    sb.append("mail_subject=").append(send_email ? properties.getProperty("mail_subject", "") : "").append(
    '\007');
    sb.append("mail_text_message=").append(send_email ? properties.getProperty(
        "mail_text_message", "") : "").append('\007');
    sb.append("mail_html_comment=").append(send_email ? properties.getProperty(
        "mail_html_comment", "") : "").append('\007');
    sb.append("html_mail_content=").append(send_email ? properties.getProperty(
        "html_mail_content", "") : "").append('\007');
    // Unlike the mail fields above, these three zip fields have no default. A missing key with
    // mail on is written as "null".
    sb.append("mail_attach_zipcheck=").append(send_email ? properties.getProperty(
        "mail_attach_zipcheck") : "").append('\007');
    sb.append("mail_attach_zipfilename=").append(send_email ? properties.getProperty(
        "mail_attach_zipfilename") : "").append('\007');
    sb.append("mail_attach_zippassword=").append(send_email ? properties.getProperty(
        "mail_attach_zippassword") : "").append('\007');
    String className = properties.getProperty("ude.classname", "");
    // With no UDE class name, only an empty ude.classname line is written, and all other ude.*
    // keys are dropped.
    if ("".equals(className)) sb.append("ude.classname=").append('\007');
    else {
      sb.append("ude.classname=").append(className).append('\007');
      // Copies every other ude.* key after the class name, in the order propertyNames returns
      // them. The key "ude.classname" is skipped here because it was already written above.
      Vector keys = properties.propertyNames();
      for (int i = 0; i < keys.size(); i++) {
        String key = (String)keys.get(i);
        // Keys that do not start with "ude." are skipped. The class name key is skipped as well so
        // it never appears twice.
        if ((!key.startsWith("ude.")) || (key.equals("ude.classname")))
          continue;
        String value = properties.getProperty(key, "");
        sb.append(key).append("=").append(value).append('\007');
      }
    }
    sb.append('\007');

    // ODI Parameter
    sb.append(
        "\007############ ODI Parameter : ############").append('\007');
    sb.append("##** odi_parameter_count = i").append('\007');
    sb.append("##** odi_parameter_name_1 = .....").append('\007');
    sb.append("##** odi_parameter_value_1 = .....").append('\007');
    sb.append("##**           :").append('\007');
    sb.append("##** parameter_name_i = .....").append('\007');
    sb.append("##** parameter_value_i = .....").append('\007');
    // A missing or empty count becomes "0", so no name/value pairs are written.
    String paramnames = properties.getProperty("odi_parameter_count");
    if ((paramnames == null) || paramnames.equals("")) paramnames = "0";
    sb.append("odi_parameter_count=").append(paramnames).append('\007');
    // The count is parsed again on every loop test. A value that is not a number throws
    // NumberFormatException out of the method, which declares throws Exception. Pairs are numbered
    // from 1, so a count of 3 writes odi_parameter_name_1 through odi_parameter_value_3. A missing
    // name or value is written as "null".
    for (int i = 1; i <= Integer.parseInt(paramnames); i++) {
      sb.append("odi_parameter_name_").append(i).append('=').append(properties.getProperty(
          "odi_parameter_name_" + i)).append('\007');
      sb.append("odi_parameter_value_").append(i).append('=').append(properties.getProperty(
          "odi_parameter_value_" + i)).append('\007');
    }

    // External program execution.
    sb.append('\007');
    sb.append("## External Program").append('\007');
    boolean external_program_check = false;
    buf = properties.getProperty("external_program_check", "");
    // The command is written only when external_program_check is "check". Otherwise it is written
    // empty.
    external_program_check = buf.equalsIgnoreCase("check");
    sb.append("external_program_check=").append(buf).append('\007');
    sb.append("external_program_command=").append(external_program_check ? properties.getProperty(
        "external_program_command") : "").append('\007');
    sb.append('\007');

    // Schedule Time
    sb.append('\007');
    sb.append("############ Schedule Time : ############").append('\007');
    sb.append("##** launch_type = immediately / once / periodically").append('\007');
    // launch_type decides which schedule group below gets values. "once" fills the execution_*
    // keys and "periodically" fills start_*, end_* and every nested day and time block. Any other
    // value, such as "immediately", leaves all of them empty.
    String launch_type = properties.getProperty("launch_type", "");
    sb.append("launch_type=").append(launch_type).append('\007');

    // ExecutionTime
    sb.append('\007');
    sb.append("## Once Execetion").append('\007');
    boolean startTypeOnce = false;
    // Once mode fills only the execution_* fields. Missing ones are written as "null" because no
    // default is given.
    startTypeOnce = launch_type.equalsIgnoreCase("once");
    sb.append("execution_year=").append(startTypeOnce ? properties.getProperty("execution_year") : "").append(
    '\007');
    sb.append("execution_month=").append(startTypeOnce ? properties.getProperty("execution_month") : "").append(
    '\007');
    sb.append("execution_day=").append(startTypeOnce ? properties.getProperty("execution_day") : "").append(
    '\007');
    sb.append("execution_hour=").append(startTypeOnce ? properties.getProperty("execution_hour") : "").append(
    '\007');
    sb.append("execution_min=").append(startTypeOnce ? properties.getProperty("execution_min") : "").append(
    '\007');
    sb.append('\007');

    // Periodically Execution
    sb.append("## Periodically Execution").append('\007');
    boolean startTypePeriodically = false;
    // Every periodic field below is combined with this flag. A day or time type only takes effect
    // when launch_type is also "periodically".
    startTypePeriodically = launch_type.equalsIgnoreCase("periodically");
    // Start Date
    sb.append('\007');
    sb.append(
        "#### Periodically Execution - Start Date Configuration").append('\007');
    sb.append("start_year=").append(startTypePeriodically ? properties.getProperty("start_year") : "").append(
    '\007');
    sb.append("start_month=").append(startTypePeriodically ? properties.getProperty("start_month") : "").append(
    '\007');
    sb.append("start_day=").append(startTypePeriodically ? properties.getProperty("start_day") : "").append(
    '\007');
    sb.append('\007');
    // End Date
    sb.append("#### Periodically Execution - End Date Configuration").append(
    '\007');
    // The end date and the holiday fields default to empty, while a missing start date field is
    // written as "null".
    sb.append("end_year=").append(startTypePeriodically ? properties.getProperty("end_year", "") : "").append(
    '\007');
    sb.append("end_month=").append(startTypePeriodically ? properties.getProperty("end_month", "") : "").append(
    '\007');
    sb.append("end_day=").append(startTypePeriodically ? properties.getProperty("end_day", "") : "").append(
    '\007');
    sb.append('\007');
    // Task Holiday
    sb.append("#### Periodically Execution - Task Holiday").append('\007');
    sb.append("task_holiday=").append(startTypePeriodically ? properties.getProperty(
        "task_holiday", "") : "").append('\007');
    sb.append('\007');
    // Days Configuration
    sb.append("#### Periodically Execution - Days Configuration").append(
    '\007');
    sb.append("##** periodically_execution_day_type = daily / weekly / monthly").append(
    '\007');
    String periodically_execution_day_type = properties.getProperty(
        "periodically_execution_day_type", "");
    // The day type is read whether or not the launch is periodic, but it is only written when the
    // launch is periodic. It then selects exactly one of the daily, weekly or monthly blocks.
    sb.append("periodically_execution_day_type=").append(startTypePeriodically ? periodically_execution_day_type
        : "")
					.append('\007');
    sb.append('\007');
    // Days Configuration - Daily
    sb.append(
        "###### Periodically Execution - Days Configuration - Daily").append(
    '\007');
    sb.append("##** daily_type = specific_day[daily_every_days] / weekday").append('\007');
    // daily_type (specific_day / weekday)
    String daily_type = properties.getProperty("daily_type", "");
    boolean dailyExecType = false;
    dailyExecType = startTypePeriodically && periodically_execution_day_type.equalsIgnoreCase(
        "daily");
    sb.append("daily_type=").append(dailyExecType ? daily_type : "").append('\007');
    // daily_every_days (specific_day[daily_every_days])
    boolean dailySpecificDayType = false;
    // daily_every_days needs three conditions together: periodic launch, daily day type, and
    // daily_type equal to "specific_day". With the "weekday" type it stays empty.
    dailySpecificDayType = dailyExecType && daily_type.equalsIgnoreCase("specific_day");
    sb.append("daily_every_days=").append(dailySpecificDayType ? properties.getProperty(
        "daily_every_days") : "").append('\007');
    sb.append('\007');
    // Days Configuration - Weekly
    sb.append(
        "###### Periodically Execution - Days Configuration - Weekly").append(
    '\007');
    // weekly_every_weeks
    boolean weeklyExecType = false;
    weeklyExecType = startTypePeriodically && periodically_execution_day_type.equalsIgnoreCase(
        "weekly");
    // All weekly fields default to empty, so a weekly task without any day keys writes blank day
    // flags rather than "null".
    sb.append("weekly_every_weeks=").append(weeklyExecType ? properties.getProperty(
        "weekly_every_weeks", "") : "").append('\007');
    // Weekly_sunday_check
    sb.append("weekly_sunday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_sunday_check", "") : "").append('\007');
    // weekly_monday_check
    sb.append("weekly_monday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_monday_check", "") : "").append('\007');
    // weekly_tuesday_check
    sb.append("weekly_tuesday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_tuesday_check", "") : "").append('\007');
    // weekly_wednesday_check
    sb.append("weekly_wednesday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_wednesday_check", "") : "").append('\007');
    // weekly_thursday_check
    sb.append("weekly_thursday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_thursday_check", "") : "").append('\007');
    // weekly_friday_check
    sb.append("weekly_friday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_friday_check", "") : "").append('\007');
    // weekly_saturday_check
    sb.append("weekly_saturday_check=").append(weeklyExecType ? properties.getProperty(
        "weekly_saturday_check", "") : "").append('\007');
    sb.append('\007');
    // Days Configuration - Monthly
    sb.append(
        "###### Periodically Execution - Days Configuration - Monthly").append(
    '\007');
    // monthly_every_months
    boolean monthlyExecType = false;
    monthlyExecType = startTypePeriodically && periodically_execution_day_type.equalsIgnoreCase(
        "monthly");
    sb.append("monthly_every_months=").append(monthlyExecType ? properties.getProperty(
        "monthly_every_months") : "").append('\007');
    // These lines are appended as a String "\007" rather than the char '\007', but they produce
    // the same separator.
    sb.append("##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]").append("\007");
    sb.append("##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)").append("\007");
    sb.append("##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)").append("\007");
    // monthly_type (specific_day / day_of_week / user_defined)
    String monthly_type = properties.getProperty("monthly_type", "");
    // Specific day monthly (monthly_days)
    boolean monthlySpecificDayType = false;
    // monthly_type picks one of three field sets, and the other two are left empty. For example,
    // "day_of_week" fills only monthly_which_week and monthly_which_week_day.
    monthlySpecificDayType = monthlyExecType && monthly_type.equalsIgnoreCase(
        "specific_day");
    sb.append("monthly_type=").append(monthlyExecType ? monthly_type : "").append(
    '\007');
    sb.append("monthly_days=").append(monthlySpecificDayType ? properties.getProperty(
        "monthly_days") : "").append('\007');
    // Day-of-week monthly (monthly_which_week, monthly_which_week_day)
    boolean monthlyDayOfWeekType = false;
    monthlyDayOfWeekType = monthlyExecType && monthly_type.equalsIgnoreCase(
        "day_of_week");
    sb.append("monthly_which_week=").append(monthlyDayOfWeekType ? properties.getProperty(
        "monthly_which_week") : "").append('\007');
    sb.append("monthly_which_week_day=").append(monthlyDayOfWeekType ? properties.getProperty(
        "monthly_which_week_day") : "").append('\007');
    // User defined monthly (monthly_user_defined_days)
    boolean monthlyUserDefinedType = false;
    monthlyUserDefinedType = monthlyExecType && monthly_type.equalsIgnoreCase(
        "user_defined");
    sb.append("monthly_user_defined_days=").append(monthlyUserDefinedType ? properties.getProperty(
        "monthly_user_defined_days") : "").append('\007');
    sb.append('\007');
    // Time Configuration
    sb.append("#### Periodically Execution - Time Configuration").append(
    '\007');
    String periodically_execution_time_type = properties.getProperty(
        "periodically_execution_time_type", "");
    // The time type chooses among the once, repeat and user_defined blocks in the same way as the
    // day type, and it only counts when the launch is periodic.
    sb.append("periodically_execution_time_type=").append(startTypePeriodically ? periodically_execution_time_type
        : "")
					.append('\007');
    // Time Configuration - once
    sb.append('\007');
    sb.append(
        "###### Periodically Execution - Time Configuration - Once").append(
    '\007');
    boolean onceTimeType = false;
    // Here "once" is compared against the time type, not the launch type. It is a separate flag
    // from startTypeOnce.
    onceTimeType = startTypePeriodically && periodically_execution_time_type.equalsIgnoreCase(
        "once");
    // once_hour
    sb.append("once_hour=").append(onceTimeType ? properties.getProperty("once_hour") : "").append(
    '\007');
    // once_min
    sb.append("once_min=").append(onceTimeType ? properties.getProperty("once_min") : "").append(
    '\007');
    sb.append('\007');
    // Time Configuration - repeat
    sb.append(
        "###### Periodically Execution - Time Configuration - Repeat").append(
    '\007');
    boolean repeatTimeType = false;
    // The six repeat_* fields are filled only for the "repeat" time type. Missing ones are written
    // as "null".
    repeatTimeType = startTypePeriodically && periodically_execution_time_type.equalsIgnoreCase(
        "repeat");
    sb.append("repeat_every_hours=").append(repeatTimeType ? properties.getProperty(
        "repeat_every_hours") : "").append('\007');
    sb.append("repeat_every_minutes=").append(repeatTimeType ? properties.getProperty(
        "repeat_every_minutes") : "").append('\007');
    sb.append("repeat_start_hour=").append(repeatTimeType ? properties.getProperty(
        "repeat_start_hour") : "").append('\007');
    sb.append("repeat_start_minute=").append(repeatTimeType ? properties.getProperty(
        "repeat_start_minute") : "").append('\007');
    sb.append("repeat_end_hour=").append(repeatTimeType ? properties.getProperty(
        "repeat_end_hour") : "").append('\007');
    sb.append("repeat_end_minute=").append(repeatTimeType ? properties.getProperty(
        "repeat_end_minute") : "").append('\007');
    sb.append('\007');
    // Time Configuration - user_defined
    sb.append(
        "###### Periodically Execution - Time Configuration - User_Defined").append(
    '\007');
    boolean userDefinedTimeType = false;
    userDefinedTimeType = startTypePeriodically && periodically_execution_time_type.equalsIgnoreCase(
        "user_defined");
    sb.append("##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)").append('\007');
    sb.append("user_defined_time=").append(userDefinedTimeType ? properties.getProperty(
        "user_defined_time") : "").append('\007');
    // The finished text goes to encode to become bytes. The BEL-separated layout built above is
    // its input.
    return TaskManager.encode(sb.toString());
  }

	/**
	 * Builds the content of a task file for a task whose viewer type is NONE,
	 * from the task properties and the export properties.
	 * Only the OZD export format is accepted.
	 */
	byte[] buildTaskFileContent(SortProperties sp, SortProperties exportProperties) throws Exception{
		StringBuffer tf_sb = new StringBuffer(4000);

		//add note and basic information
		tf_sb.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark).").append("\u0007").append("\u0007");
		tf_sb.append(
				"############ Basic Information : ############"
			).append("\u0007");

		//add task information
		//task type
		tf_sb.append("task_type=NONE").append("\u0007");
		//category
		String category_sb = sp.getProperty("reportname");
		tf_sb.append("reportname=").append(category_sb).append("\u0007");
		
		String[] names = PathUtils.split(category_sb);
		if(names[0].trim().length() == 0)
			names[0] = "/";
		tf_sb.append("report_name=").append(names[1]).append("\u0007");
		tf_sb.append("category_name=").append(names[0]).append("\u0007");

		//task state
		String task_state = sp.getProperty("task_state", "");
		tf_sb.append("task_state=").append(task_state).append("\u0007");
		//task name
		String task_name = sp.getProperty("task_name", "");
		tf_sb.append("task_name=").append(task_name).append("\u0007");

		//task group
		String task_group = sp.getProperty("task_group", "/");
		tf_sb.append("task_group=").append(task_group).append("\u0007");

		//task timeout
		String task_timeout = sp.getProperty("task_timeout", "0");
		tf_sb.append("task_timeout=").append(task_timeout).append("\u0007");

		//task retry count
		String task_retry_count = sp.getProperty("task_retry_count", "0");
		tf_sb.append("task_retry_count=").append(task_retry_count).append("\u0007");

		//save result file
		String save_result_file = sp.getProperty("save_result_file", "true");
		tf_sb.append("save_result_file=").append(save_result_file).append("\u0007");

		String export_file = sp.getProperty("export_file", "true");
		tf_sb.append("export_file=").append(export_file).append("\u0007");
		
		//report count
		String reportcount = sp.getProperty("reportcount");
		if(reportcount == null || reportcount.equals(""))
			reportcount = "1";
		tf_sb.append("reportcount=").append(reportcount).append("\u0007");

		//display name
		String displayname = sp.getProperty("displayname", "");
		tf_sb.append("displayname=").append(displayname).append("\u0007");

		//add user information
		{
			String svr_field = "server_id";
			String svr_val   = sp.getProperty(svr_field);
			tf_sb.append("\u0007").append("## ID & Password of target OZ server").append("\u0007");
			tf_sb.append(svr_field).append("=").append(svr_val).append("\u0007");

			String pwd_field = "server_pwd";
			String pwd_val   = sp.getProperty(pwd_field);
			tf_sb.append(pwd_field).append("=").append(pwd_val).append("\u0007");
		}
		tf_sb.append("fetch_mode=").append(sp.getProperty("fetch_mode", "batch")).append("\u0007");
		tf_sb.append("client_dm_type=").append(sp.getProperty("client_dm_type", "memory")).append("\u0007");
		tf_sb.append("server_dm_type=").append(sp.getProperty("server_dm_type", "memory")).append("\u0007");

		//add image url
		{
			String imgurl_size = sp.getProperty("image_url_size");
			if(imgurl_size == null || imgurl_size.equals("")) //defult value
				imgurl_size = "0";

			tf_sb.append("\u0007").append("############ Image URL : ############").append("\u0007");
			tf_sb.append("image_url_size=").append(imgurl_size).append("\u0007");

			int imgurl_cnt = Integer.parseInt(imgurl_size);
			for(int i = 1; i <= imgurl_cnt; i++) {
				String imgurl_field = "image_url_"+i;
				String imgurl_value = sp.getProperty(imgurl_field);
				tf_sb.append(imgurl_field).append('=').append(imgurl_value).append("\u0007");
			}
		}

		//add an option properties
		{
			String option_size = sp.getProperty("option_properties_size");
			if(option_size == null || option_size.equals("")) //defult value
				option_size = "0";

			tf_sb.append("\u0007").append("############ Option Properties : ############").append("\u0007");
			tf_sb.append("option_properties_size=").append(option_size).append("\u0007");

			int option_cnt = Integer.parseInt(option_size);
			for(int i = 1; i <= option_cnt; i++) {
				String option_name_field = "option_property_name_"+i;
				String option_name_value = sp.getProperty(option_name_field);
				tf_sb.append(option_name_field).append('=').append(option_name_value).append("\u0007");

				String option_value_field = "option_property_value_"+i;
				String option_value_value = sp.getProperty(option_value_field);
				tf_sb.append(option_value_field).append('=').append(option_value_value).append("\u0007");
			}
		}
			
			// DM Server Store
			tf_sb.append("\u0007").append("## Data Module Server Store").append("\u0007");
			String dm_server_check = sp.getProperty("dm_server_check", "");
			boolean dmserver_check = dm_server_check.equalsIgnoreCase("check");
			tf_sb.append("dm_server_check=").append(dm_server_check).append("\u0007");
			tf_sb.append("dm_server_name=").append(dmserver_check ? sp.getProperty("dm_server_name") : "").append("\u0007");
			tf_sb.append("\u0007");

		//Sending email
		{
			tf_sb.append("\u0007");
			tf_sb.append("############ Information for Sending an email : ############").append("\u0007");
			tf_sb.append(
				"##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields."
			).append("\u0007");
			tf_sb.append(
				"##** If you want to insert a line separator in mail message, you should write '\\n'."
			).append("\u0007");
			
			String mail_check = sp.getProperty("mail_check", "");
			boolean mail_checked = mail_check.equalsIgnoreCase("check");
			tf_sb.append("mail_check=").append(mail_check).append("\u0007");
			tf_sb.append("mail_notify_error_check=").append(mail_checked ? sp.getProperty("mail_notify_error_check", "") : "").append("\u0007");
			tf_sb.append("mail_recipient_to=").append(mail_checked ? sp.getProperty("mail_recipient_to", "") : "").append("\u0007");
			tf_sb.append("mail_recipient_cc=").append(mail_checked ? sp.getProperty("mail_recipient_cc", "") : "").append("\u0007");
			tf_sb.append("mail_recipient_bcc=").append(mail_checked ? sp.getProperty("mail_recipient_bcc", "") : "").append("\u0007");
			tf_sb.append("mail_subject=").append(mail_checked ? sp.getProperty("mail_subject", "") : "").append("\u0007");
			tf_sb.append("mail_text_message=").append(mail_checked ? sp.getProperty("mail_text_message", "") : "").append("\u0007");
			tf_sb.append("mail_html_comment=").append(mail_checked ? sp.getProperty("mail_html_comment", "") : "").append("\u0007");
			tf_sb.append("html_mail_content=").append(mail_checked ? sp.getProperty("html_mail_content", "") : "").append("\u0007");
			tf_sb.append("mail_attach_list=").append(mail_checked ? sp.getProperty("mail_attach_list", "") : "").append("\u0007");
			tf_sb.append("mail_attach_zipcheck=").append(mail_checked ? sp.getProperty("mail_attach_zipcheck") : "").append("\u0007");
			tf_sb.append("mail_attach_zipfilename=").append(mail_checked ? sp.getProperty("mail_attach_zipfilename") : "").append("\u0007");
			tf_sb.append("mail_attach_zippassword=").append(mail_checked ? sp.getProperty("mail_attach_zippassword") : "").append("\u0007");
            
            String classname = sp.getProperty("ude.classname", "");
            if(!"".equals(classname)) {
                tf_sb.append("ude.classname=").append(classname).append("\u0007");
                Vector keys = sp.propertyNames();
                for(int i=0 ; i<keys.size(); i++) {
                    String key=(String)keys.get(i);
                    if(key.startsWith("ude.") && !key.equals("ude.classname")) {
                        tf_sb.append(key).append("=").append(sp.getProperty(key, "")).append("\u0007");
                    }
                }
            } else {
                tf_sb.append("ude.classname=").append("\u0007");
            }
            
		}

		//Export Option
		{
			tf_sb.append("\u0007");
			tf_sb.append("## Export Local Store").append("\u0007");
			final String file_export_list  = sp.getProperty("file_export_list");
			
			//only the OZD format is supported
			StringTokenizer st = new StringTokenizer(file_export_list, "/");
			String format=null;
			while(st.hasMoreTokens()){
				format = st.nextToken();
				if(!"OZD".equalsIgnoreCase(format))
					throw new Exception("Does not support "+ format + " export format when viwerType is None.");
			}

			tf_sb.append("file_export_list=").append(file_export_list).append("\u0007");
		
			Vector v = exportProperties.propertyNames();
			String key = null;
			for(int i=0;i<v.size();i++){
				key=(String)v.elementAt(i);
				tf_sb.append("expArg").append(".").append(key).append("=").append(exportProperties.getProperty(key)).append("\u0007");
			}
		}
			
		tf_sb.append("\u0007");
		//add parameters
		{
			tf_sb.append("\u0007").append("############ Parameter : ############").append("\u0007");
			tf_sb.append(
				"##** parameter_count = i"
			).append("\u0007");
			tf_sb.append(
				"##** parameter_name_1 = ....."
			).append("\u0007");
			tf_sb.append(
				"##** parameter_value_1 = ....."
			).append("\u0007");
			tf_sb.append(
				"##**           :"
			).append("\u0007");
			tf_sb.append(
				"##** parameter_name_i = ....."
			).append("\u0007");
			tf_sb.append(
				"##** parameter_value_i = ....."
			).append("\u0007");

			tf_sb.append("parameter_count=").append(sp.getProperty("parameter_count", "0")).append("\u0007");

			int para_cnt = Integer.parseInt(sp.getProperty("parameter_count", "0"));
			for(int i = 1; i <= para_cnt; i++) {
				String para_name_field = "parameter_name_"+i;
				String para_name_value = sp.getProperty(para_name_field);
				tf_sb.append(para_name_field).append('=').append(para_name_value).append("\u0007");

				String para_value_field = "parameter_value_"+i;
				String para_value_value = sp.getProperty(para_value_field);
				tf_sb.append(para_value_field).append('=').append(para_value_value).append("\u0007");
			}
		}

		//External Program
		{
			tf_sb.append("\u0007").append("## External Program").append("\u0007");
			String external_program_check = sp.getProperty("external_program_check", "");
			boolean external_program_chk = external_program_check.equalsIgnoreCase("check");
			tf_sb.append("external_program_check=").append(external_program_check).append("\u0007");
			tf_sb.append("external_program_command=").append(external_program_chk ? sp.getProperty("external_program_command") : "").append("\u0007");
		}

		tf_sb.append("\u0007");
		//schedule time
		{
			tf_sb.append("\u0007").append("############ Schedule Time : ############").append("\u0007");
			tf_sb.append("##** launch_type = immediately / once / periodically").append("\u0007");
			String launch_type = sp.getProperty("launch_type", "");
			tf_sb.append("launch_type=").append(launch_type).append("\u0007");
			
			//once execution
			tf_sb.append("\u0007").append("## Once Execetion").append("\u0007");
			boolean once_execution = launch_type.equalsIgnoreCase("once");
			tf_sb.append("execution_year=").append(once_execution ? sp.getProperty("execution_year") : "").append("\u0007");
			tf_sb.append("execution_month=").append(once_execution ? sp.getProperty("execution_month") : "").append("\u0007");
			tf_sb.append("execution_day=").append(once_execution ? sp.getProperty("execution_day") : "").append("\u0007");
			tf_sb.append("execution_hour=").append(once_execution ? sp.getProperty("execution_hour") : "").append("\u0007");
			tf_sb.append("execution_min=").append(once_execution ? sp.getProperty("execution_min") : "").append("\u0007");

			//periodically execution
			tf_sb.append("\u0007").append("## Periodically Execution").append("\u0007");
			boolean periodically_execution = launch_type.equalsIgnoreCase("periodically");
			//periodically execution - start date setting
			tf_sb.append("\u0007").append("#### Periodically Execution - Start Date Configuration").append("\u0007");
			tf_sb.append("start_year=").append(periodically_execution ? sp.getProperty("start_year") : "").append("\u0007");
			tf_sb.append("start_month=").append(periodically_execution ? sp.getProperty("start_month") : "").append("\u0007");
			tf_sb.append("start_day=").append(periodically_execution ? sp.getProperty("start_day") : "").append("\u0007");

			//end date
			tf_sb.append("\u0007").append("#### Periodically Execution - End Date Configuration").append("\u0007");
			tf_sb.append("end_year=").append(periodically_execution ? sp.getProperty("end_year", "") : "").append("\u0007");
			tf_sb.append("end_month=").append(periodically_execution ? sp.getProperty("end_month", "") : "").append("\u0007");
			tf_sb.append("end_day=").append(periodically_execution ? sp.getProperty("end_day", "") : "").append("\u0007");

			//task holiday
			tf_sb.append("\u0007").append("#### Periodically Execution - Task Holiday").append("\u0007");
			tf_sb.append("task_holiday=").append(periodically_execution ? sp.getProperty("task_holiday", "") : "").append("\u0007");

			//periodically execution - Days Configuration
			tf_sb.append("\u0007").append("#### Periodically Execution - Days Configuration").append("\u0007");
			tf_sb.append(
				"##** periodically_execution_day_type = daily / weekly / monthly"
			).append("\u0007");
			String periodically_execution_day_type = sp.getProperty("periodically_execution_day_type", "");
			tf_sb.append("periodically_execution_day_type=").append((periodically_execution) ? periodically_execution_day_type : "").append("\u0007");

			//daily
			tf_sb.append("\u0007").append("###### Periodically Execution - Days Configuration - Daily").append("\u0007");
			tf_sb.append(
				"##** daily_type = specific_day[daily_every_days] / weekday"
			).append("\u0007");
			String daily_type = sp.getProperty("daily_type","");
			boolean pe_daily = (periodically_execution && periodically_execution_day_type.equalsIgnoreCase("daily"));
			tf_sb.append("daily_type=").append((pe_daily) ? daily_type :"").append("\u0007");
			pe_daily = (pe_daily && daily_type.equalsIgnoreCase("specific_day"));
			tf_sb.append("daily_every_days=").append(pe_daily ? sp.getProperty("daily_every_days") : "").append("\u0007");

			//weekly
			tf_sb.append("\u0007").append("###### Periodically Execution - Days Configuration - Weekly").append("\u0007");
			boolean pe_weekly = (periodically_execution && periodically_execution_day_type.equalsIgnoreCase("weekly"));
			tf_sb.append("weekly_every_weeks=").append(pe_weekly ? sp.getProperty("weekly_every_weeks", "") : "").append("\u0007");
			tf_sb.append("weekly_sunday_check=").append(pe_weekly ? sp.getProperty("weekly_sunday_check", "") : "").append("\u0007");
			tf_sb.append("weekly_monday_check=").append(pe_weekly ? sp.getProperty("weekly_monday_check", "") : "").append("\u0007");
			tf_sb.append("weekly_tuesday_check=").append(pe_weekly ? sp.getProperty("weekly_tuesday_check", "") : "").append("\u0007");
			tf_sb.append("weekly_wednesday_check=").append(pe_weekly ? sp.getProperty("weekly_wednesday_check", "") : "").append("\u0007");
			tf_sb.append("weekly_thursday_check=").append(pe_weekly ? sp.getProperty("weekly_thursday_check", "") : "").append("\u0007");
			tf_sb.append("weekly_friday_check=").append(pe_weekly ? sp.getProperty("weekly_friday_check", "") : "").append("\u0007");
			tf_sb.append("weekly_saturday_check=").append(pe_weekly ? sp.getProperty("weekly_saturday_check", "") : "").append("\u0007");

			//monthly
			tf_sb.append("\u0007").append("###### Periodically Execution - Days Configuration - Monthly").append("\u0007");
			boolean pe_monthly = (periodically_execution && periodically_execution_day_type.equalsIgnoreCase("monthly"));
			tf_sb.append("monthly_every_months=").append(pe_monthly ? sp.getProperty("monthly_every_months") : "").append("\u0007");
			tf_sb.append(
				"##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]"
			).append("\u0007");
			tf_sb.append(
				"##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)"
			).append("\u0007");
			tf_sb.append(
				"##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)"
			).append("\u0007");
			String monthly_type = sp.getProperty("monthly_type","");
			boolean pe_monthly_specific_day = (pe_monthly && monthly_type.equalsIgnoreCase("specific_day"));
			tf_sb.append("monthly_type=").append((pe_monthly) ? monthly_type : "").append("\u0007");
			tf_sb.append("monthly_days=").append((pe_monthly_specific_day) ? sp.getProperty("monthly_days") : "").append("\u0007");
			boolean pe_monthly_day_of_week = (pe_monthly && monthly_type.equalsIgnoreCase("day_of_week"));
			tf_sb.append("monthly_which_week=").append((pe_monthly_day_of_week) ? sp.getProperty("monthly_which_week") : "").append("\u0007");
			tf_sb.append("monthly_which_week_day=").append((pe_monthly_day_of_week) ? sp.getProperty("monthly_which_week_day") : "").append("\u0007");
			boolean pe_monthly_user_defined = (pe_monthly && monthly_type.equalsIgnoreCase("user_defined"));
			tf_sb.append("monthly_user_defined_days=").append((pe_monthly_user_defined) ? sp.getProperty("monthly_user_defined_days") : "").append("\u0007");

			//periodically execution - Time Configuration
			tf_sb.append("\u0007").append("#### Periodically Execution - Time Configuration").append("\u0007");
			String periodically_execution_time_type = sp.getProperty("periodically_execution_time_type","");
			tf_sb.append("periodically_execution_time_type=").append((periodically_execution) ? periodically_execution_time_type : "").append("\u0007");

			//every once
			tf_sb.append("\u0007").append("###### Periodically Execution - Time Configuration - Once").append("\u0007");
			boolean pe_only_once = (periodically_execution && periodically_execution_time_type.equalsIgnoreCase("once"));
			tf_sb.append("once_hour=").append(pe_only_once ? sp.getProperty("once_hour") : "").append("\u0007");
			tf_sb.append("once_min=").append(pe_only_once ? sp.getProperty("once_min") : "").append("\u0007");

			//every repeat
			tf_sb.append("\u0007").append("###### Periodically Execution - Time Configuration - Repeat").append("\u0007");
			boolean pe_repeat = (periodically_execution && periodically_execution_time_type.equalsIgnoreCase("repeat"));
			tf_sb.append("repeat_every_hours=").append((pe_repeat) ? sp.getProperty("repeat_every_hours") : "").append("\u0007");
			tf_sb.append("repeat_every_minutes=").append((pe_repeat) ? sp.getProperty("repeat_every_minutes") : "").append("\u0007");
			tf_sb.append("repeat_start_hour=").append((pe_repeat) ? sp.getProperty("repeat_start_hour") : "").append("\u0007");
			tf_sb.append("repeat_start_minute=").append((pe_repeat) ? sp.getProperty("repeat_start_minute") : "").append("\u0007");
			tf_sb.append("repeat_end_hour=").append((pe_repeat) ? sp.getProperty("repeat_end_hour") : "").append("\u0007");
			tf_sb.append("repeat_end_minute=").append((pe_repeat) ? sp.getProperty("repeat_end_minute") : "").append("\u0007");

			//user defined time
			tf_sb.append("\u0007").append("###### Periodically Execution - Time Configuration - User_Defined").append("\u0007");
			tf_sb.append(
				"##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)"
			).append("\u0007");
			boolean pe_user_defined_time = (periodically_execution && periodically_execution_time_type.equalsIgnoreCase("user_defined"));
			tf_sb.append("user_defined_time=").append((pe_user_defined_time) ? sp.getProperty("user_defined_time") : "").append("\u0007");
		}
		
		//framework url and character set of the main report
        Vector v = sp.propertyNames();
        String key=null;
        for (int i=0; i<v.size(); i++) {
            key = (String) v.get(i);
            if(key.startsWith("child")) continue;
            if(key.endsWith("frameworkurl")){
                tf_sb.append(key).append('=').append(sp.getProperty(key)).append("\u0007");
            }
            if(key.endsWith("characterset")){
                tf_sb.append(key).append('=').append(sp.getProperty(key)).append("\u0007");
            }
        }

		//info for child report
		//report names joined by ';'
		StringBuffer reportnames_sb = new StringBuffer();
		reportnames_sb.append(names[1]);

		//add child gathered information
		tf_sb.append("\u0007");
		tf_sb.append("\u0007").append("############ Child Report : ############").append("\u0007");
		int count = 1;
		try {
			count = Integer.parseInt(reportcount);
		} catch (NumberFormatException nfe) {
			count = 1;
		}
		for(int i=1; (i < count); i++) {
			String child_name = "child"+i;

			//category
			String child_category = sp.getProperty(child_name+".reportname");
			tf_sb.append(child_name+".reportname=").append(child_category).append("\u0007");
			tf_sb.append(child_name+".report_name=").append(sp.getProperty(child_name+".report_name")).append("\u0007");

			//displayname
			tf_sb.append(child_name+".displayname=").append(sp.getProperty(child_name+".displayname",""))
				.append("\u0007");

			String[] child_names = PathUtils.split(child_category);
			if(child_names[0].trim().length() == 0)
				child_names[0] = "/";

			tf_sb.append("report_name=").append(child_names[1]).append("\u0007");
			tf_sb.append("category_name=").append(child_names[0]).append("\u0007");

			reportnames_sb.append(";").append(child_names[1]);

			//image url
			String imgurl_size = sp.getProperty(child_name + ".image_url_size");
			if(imgurl_size == null || imgurl_size.equals("")) //defult value
				imgurl_size = "0";

			tf_sb.append("\u0007");
			tf_sb.append("\u0007").append("############ "+child_name+" Image URL : ############").append("\u0007");
			tf_sb.append(child_name + ".image_url_size=").append(imgurl_size).append("\u0007");

			int imgurl_cnt = Integer.parseInt(imgurl_size);
			for(int j = 1; j <= imgurl_cnt; j++) {
				String imgurl_field = child_name+".image_url_"+j;
				String imgurl_value = sp.getProperty(imgurl_field);
				tf_sb.append(imgurl_field).append('=').append(imgurl_value).append("\u0007");
			}

			//an option properties
			tf_sb.append("\u0007");
			tf_sb.append("\u0007").append("############ "+child_name+" Option Properties : ############").append("\u0007");
			String child_option_size = sp.getProperty(child_name + ".option_properties_size");
			if(child_option_size == null || child_option_size.equals("")) //defult value
				child_option_size = "0";

			tf_sb.append(child_name + ".option_properties_size=").append(child_option_size).append("\u0007");

			int child_option_cnt = Integer.parseInt(child_option_size);
			for(int k = 1; k <= child_option_cnt; k++) {
				String option_name_field = child_name+".option_property_name_"+k;
				String option_name_value = sp.getProperty(child_name+".option_property_name_"+k);
				tf_sb.append(option_name_field).append('=').append(option_name_value).append("\u0007");

				String option_value_field = child_name+".option_property_value_"+k;
				String option_value_value = sp.getProperty(child_name+".option_property_value_"+k);
				tf_sb.append(option_value_field).append('=').append(option_value_value).append("\u0007");
			}

			//External Program
			tf_sb.append("\u0007");
			tf_sb.append("\u0007").append("############ " + child_name + " External Program : ############").append("\u0007");
			String child_external_program_check = sp.getProperty(child_name + ".external_program_check", "");
			boolean child_external_program_chk = child_external_program_check.equalsIgnoreCase("check");
			tf_sb.append(child_name + ".external_program_check=").append(child_external_program_check).append("\u0007");
			tf_sb.append(child_name + ".external_program_command=").append(child_external_program_chk ? sp.getProperty(child_name + ".external_program_command") : "").append("\u0007");

			//parameter for child task
			tf_sb.append("\u0007");
			tf_sb.append("\u0007").append("############ "+child_name+" Parameter : ############").append("\u0007");
			tf_sb.append(child_name+".parameter_count=").append(sp.getProperty(child_name+".parameter_count", "0")).append("\u0007");

			int child_para_cnt = Integer.parseInt(sp.getProperty(child_name+".parameter_count", "0"));
			for(int l = 1; l <= child_para_cnt; l++) {
				String para_name_field = child_name+".parameter_name_"+l;
				String para_name_value = sp.getProperty(child_name+".parameter_name_"+l);
				tf_sb.append(para_name_field).append('=').append(para_name_value).append("\u0007");

				String para_value_field = child_name+".parameter_value_"+l;
				String para_value_value = sp.getProperty(child_name+".parameter_value_"+l);
				tf_sb.append(para_value_field).append('=').append(para_value_value).append("\u0007");
			}

            v = sp.propertyNames();
            for (int k=0; k<v.size(); k++) {
                key = (String) v.get(k);
                if(key.startsWith(child_name)){
                    if(key.endsWith("frameworkurl")){
                        tf_sb.append(key).append('=').append(sp.getProperty(key)).append("\u0007");
                    }
                    if(key.endsWith("characterset")){
                        tf_sb.append(key).append('=').append(sp.getProperty(key)).append("\u0007");
                    }
                }
            }
		}

		return TaskManager.encode(tf_sb.toString());
	}
}
