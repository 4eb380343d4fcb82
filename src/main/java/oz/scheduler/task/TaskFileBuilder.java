package oz.scheduler.task;

import java.util.Vector;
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
  private byte[] buildTaskFile(SortProperties properties) throws Exception {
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
    return encode(sb.toString());
  }
}
