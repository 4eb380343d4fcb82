/*
 * Builds the configuration text for a scheduler task of type OZU from a set of task properties and
 * a set of export arguments, and returns it as bytes produced by TaskManager.encode.
 * buildConfigText writes fixed sections in one pass: basic information, data module store, mail,
 * ude entries, export list with expArg entries, report and ODI parameters, external program, and
 * schedule time. Each line is key=value or a ## note, and each ends with the \007 character. Most
 * fixed keys are written every time. A key whose controlling check flag, launch type, day type or
 * time type is not selected is written with an empty value.
 */
package oz.scheduler.task;

import java.util.StringTokenizer;
import java.util.Vector;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

public class OzuTaskConfigBuilder {

	private SortProperties properties = null;
	private SortProperties configProperties = null;

	/**
	 * Values come from taskProp, and each entry of args becomes an expArg line. Keys read without
	 * a default are appended exactly as getProperty returns them, and StringBuffer writes a null
	 * String as the text null. The method throws when the viewer type is NONE and the export list
	 * names a format other than OZD. It throws NumberFormatException when parameter_count or
	 * odi_parameter_count is not an integer.
	 */
	byte[] buildConfigText(SortProperties taskProp, SortProperties args) throws Exception {
		// v_delim, the \007 control character, ends every entry, note and blank line instead of a
		// newline, so two in a row give an empty line. p_delim splits file_export_list into its
		// export formats.
		String v_delim = "\007", p_delim = "/";
		// 4000 is only the starting capacity; the buffer grows as needed for longer
		// configurations.
		StringBuffer temp = new StringBuffer(4000);
		String strVal = null;	// temp string
		boolean isChecked = false;
		boolean isCondition = false;
		String monthly_type = null;

		temp.append("task_type=OZU").append(v_delim);
		// Lines starting with ## are notes written into the output text itself, not Java comments.
		temp.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark).").append(v_delim).append(v_delim);

		temp.append("############ Basic Information : ############").append(v_delim);
		temp.append("report_name=").append(taskProp.getProperty("report_name")).append(v_delim);
		temp.append("group_name=").append(taskProp.getProperty("group_name")).append(v_delim);
		temp.append("category_name=").append(taskProp.getProperty("category_name")).append(v_delim);
		temp.append("odi_name=").append(taskProp.getProperty("odi_name")).append(v_delim);
		temp.append("odi_group_name=").append(taskProp.getProperty("odi_group_name")).append(v_delim);
		temp.append("odi_category_name=").append(taskProp.getProperty("odi_category_name")).append(v_delim);

		temp.append(v_delim);
		temp.append("## ID & Password of target OZ server").append(v_delim);
		temp.append("server_id=").append(taskProp.getProperty("server_id")).append(v_delim);
		temp.append("server_pwd=").append(taskProp.getProperty("server_pwd")).append(v_delim);
		// From here down to fetch_mode, a missing key gets a default, for example task_group "/"
		// and task_timeout "0", so these lines never carry null.
		temp.append("task_state=").append(taskProp.getProperty("task_state", "")).append(v_delim);
		temp.append("task_name=").append(taskProp.getProperty("task_name", "")).append(v_delim);
		temp.append("task_group=").append(taskProp.getProperty("task_group", "/")).append(v_delim);
		temp.append("task_timeout=").append(taskProp.getProperty("task_timeout", "0")).append(v_delim);
		temp.append("task_retry_count=").append(taskProp.getProperty("task_retry_count", "0")).append(v_delim);
		temp.append("save_result_file=").append(taskProp.getProperty("save_result_file", "true")).append(v_delim);
		temp.append("export_file=").append(taskProp.getProperty("export_file", "true")).append(v_delim);
		temp.append("fetch_mode=").append(taskProp.getProperty("fetch_mode", "batch")).append(v_delim);

		temp.append("client_dm_type=").append(taskProp.getProperty("client_dm_type", "memory")).append(v_delim);
		temp.append("server_dm_type=").append(taskProp.getProperty("server_dm_type", "memory")).append(v_delim);

		temp.append(v_delim);
		temp.append("## Data Module Server Store").append(v_delim);
		// The flag is matched to "check" ignoring case, but its raw value is written back. For
		// example, dm_server_check=CHECK writes CHECK and also fills dm_server_name, while any
		// other value leaves the name empty.
		strVal = taskProp.getProperty("dm_server_check", "");
		isChecked = strVal.equalsIgnoreCase("check");
		temp.append("dm_server_check=").append(strVal).append(v_delim);
		temp.append("dm_server_name=").append(isChecked ? taskProp.getProperty("dm_server_name") : "").append(v_delim);
		temp.append(v_delim);

		temp.append(v_delim);
		temp.append("############ Information for Sending an email : ############").append(v_delim);
		temp.append("##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields.").append(v_delim);
		temp.append("##** If you want to insert a line separator in mail message, you should write '\\n'.").append(v_delim);

		// One mail_check flag gates every mail field below, so when it is not "check" all of them,
		// including recipients and attachment settings, are written empty.
		strVal = taskProp.getProperty("mail_check", "");
		isChecked = strVal.equalsIgnoreCase("check");
		temp.append("mail_check=").append(strVal).append(v_delim);
		temp.append("mail_notify_error_check=").append(isChecked ? taskProp.getProperty("mail_notify_error_check", "") : "").append(v_delim);
		temp.append("mail_recipient_to=").append(isChecked ? taskProp.getProperty("mail_recipient_to", "") : "").append(v_delim);
		temp.append("mail_recipient_cc=").append(isChecked ? taskProp.getProperty("mail_recipient_cc", "") : "").append(v_delim);
		temp.append("mail_recipient_bcc=").append(isChecked ? taskProp.getProperty("mail_recipient_bcc", "") : "").append(v_delim);

		temp.append("mail_subject=").append(isChecked ? taskProp.getProperty("mail_subject", "") : "").append(v_delim);
		temp.append("mail_text_message=").append(isChecked ? taskProp.getProperty("mail_text_message", "") : "").append(v_delim);
		temp.append("mail_html_comment=").append(isChecked ? taskProp.getProperty("mail_html_comment", "") : "").append(v_delim);
		temp.append("html_mail_content=").append(isChecked ? taskProp.getProperty("html_mail_content", "") : "").append(v_delim);
		temp.append("mail_attach_list=").append(isChecked ? taskProp.getProperty("mail_attach_list", "") : "").append(v_delim);
		// The three zip attachment keys are read without a default, so when mail is checked a
		// missing key is appended as the text null rather than an empty value.
		temp.append("mail_attach_zipcheck=").append(isChecked ? taskProp.getProperty("mail_attach_zipcheck") : "").append(v_delim);
		temp.append("mail_attach_zipfilename=").append(isChecked ? taskProp.getProperty("mail_attach_zipfilename") : "").append(v_delim);
		temp.append("mail_attach_zippassword=").append(isChecked ? taskProp.getProperty("mail_attach_zippassword") : "").append(v_delim);

		// Extra ude. keys are copied only when ude.classname is non-empty, in the order
		// taskProp.propertyNames gives them. ude.classname itself is skipped in the loop so it is
		// written once.
		String temp_strVal = taskProp.getProperty("ude.classname", "");
		if ("".equals(temp_strVal))
			temp.append("ude.classname=").append(v_delim);
		else {
			temp.append("ude.classname=").append(temp_strVal).append(v_delim);

			Vector proVec = taskProp.propertyNames();
			for (int i = 0; i < proVec.size(); i++) {
				String temp_t = (String) proVec.get(i);
				if (temp_t.startsWith("ude.") && !temp_t.equals("ude.classname"))
					temp.append(temp_t).append("=").append(taskProp.getProperty(temp_t, "")).append(v_delim);
			}
		}

		temp.append(v_delim);
		temp.append("## Export Local Store").append(v_delim);
		// file_export_list is read without a default. Under viewer type NONE, a missing list makes
		// the StringTokenizer constructor throw a NullPointerException.
		strVal = taskProp.getProperty("file_export_list");

		// without a viewer only OZD export is possible
		if (PropertiesManager.getViewerType().equalsIgnoreCase("NONE")) {
			// Example: "OZD/PDF" splits into OZD and PDF, and PDF triggers the exception. "OZD"
			// alone, or an empty string that has no tokens, passes the check.
			StringTokenizer tk = new StringTokenizer(strVal, p_delim);
			while (tk.hasMoreTokens()) {
				String exportType = tk.nextToken();
				if (!"OZD".equalsIgnoreCase(exportType)) {
					throw new Exception("Does not support " + exportType + " export format when viwerType is None.");
				}
			}
		}
		temp.append("file_export_list=").append(strVal).append(v_delim);

		// Every argument is written after file_export_list with an expArg. prefix, for example key
		// a with value 1 becomes expArg.a=1. The order follows args.propertyNames.
		Vector valVec = args.propertyNames();
		String keyTxt = null;
		String valTxt = null;
		for (int i = 0; i < valVec.size(); i++) {
			keyTxt = (String) valVec.elementAt(i);
			valTxt = args.getProperty(keyTxt);
			temp.append("expArg").append(".").append(keyTxt).append("=").append(valTxt).append(v_delim);
		}

		temp.append(v_delim);
		temp.append(v_delim);
		temp.append("############ Parameter : ############").append(v_delim);
		temp.append("##** parameter_count = i").append(v_delim);
		temp.append("##** parameter_name_1 = .....").append(v_delim);
		temp.append("##** parameter_value_1 = .....").append(v_delim);
		temp.append("##**           :").append(v_delim);
		temp.append("##** parameter_name_i = .....").append(v_delim);
		temp.append("##** parameter_value_i = .....").append(v_delim);
		// The count is written as given, and the loop parses it again. An empty value reaches
		// Integer.parseInt and throws, since the default "0" only covers a missing key. A count of
		// 0 or less writes no pairs. Example: a count of 2 writes parameter_name_1,
		// parameter_value_1, parameter_name_2 and parameter_value_2.
		temp.append("parameter_count=").append(taskProp.getProperty("parameter_count", "0")).append(v_delim);
		for (int i = 1; i <= Integer.parseInt(taskProp.getProperty("parameter_count", "0")); i++) {
			temp.append("parameter_name_").append(i).append('=').append(taskProp.getProperty("parameter_name_" + i)).append(v_delim);
			temp.append("parameter_value_").append(i).append('=').append(taskProp.getProperty("parameter_value_" + i)).append(v_delim);
		}

		// ODI Parameter
		temp.append(v_delim);
		temp.append(v_delim);
		temp.append("############ ODI Parameter : ############").append(v_delim);
		temp.append("##** odi_parameter_count = i").append(v_delim);
		temp.append("##** odi_parameter_name_1 = .....").append(v_delim);
		temp.append("##** odi_parameter_value_1 = .....").append(v_delim);
		temp.append("##**           :").append(v_delim);
		temp.append("##** parameter_name_i = .....").append(v_delim);
		temp.append("##** parameter_value_i = .....").append(v_delim);
		// Unlike parameter_count, an empty ODI count is also turned into "0", so only a
		// non-numeric value can make the loop's parseInt throw.
		String odi_parameter_count = taskProp.getProperty("odi_parameter_count");
		if (odi_parameter_count == null || odi_parameter_count.equals(""))
			odi_parameter_count = "0";
		temp.append("odi_parameter_count=").append(odi_parameter_count).append(v_delim);
		for (int i = 1; i <= Integer.parseInt(odi_parameter_count); i++) {
			temp.append("odi_parameter_name_").append(i).append('=').append(taskProp.getProperty("odi_parameter_name_" + i)).append(v_delim);
			temp.append("odi_parameter_value_").append(i).append('=').append(taskProp.getProperty("odi_parameter_value_" + i)).append(v_delim);
		}

		temp.append(v_delim); // External Program
		temp.append("## External Program").append(v_delim);
		// Same pattern as the other check flags: external_program_command is filled only when
		// external_program_check is "check", ignoring case.
		strVal = taskProp.getProperty("external_program_check", "");
		isChecked = strVal.equalsIgnoreCase("check");
		temp.append("external_program_check=").append(strVal).append(v_delim);
		temp.append("external_program_command=").append(isChecked ? taskProp.getProperty("external_program_command") : "").append(v_delim);

		temp.append(v_delim);
		temp.append(v_delim);
		temp.append("############ Schedule Time : ############").append(v_delim);
		temp.append("##** launch_type = immediately / once / periodically").append(v_delim);
		// launch_type chooses which schedule group is filled. "once" fills the execution_ fields
		// and "periodically" fills the rest. "immediately" or any other value leaves every
		// schedule field empty.
		strVal = taskProp.getProperty("launch_type", "");
		temp.append("launch_type=").append(strVal).append(v_delim);
		temp.append(v_delim);
		temp.append("## Once Execetion").append(v_delim);
		isCondition = strVal.equalsIgnoreCase("once");
		temp.append("execution_year=").append(isCondition ? taskProp.getProperty("execution_year") : "").append(v_delim);
		temp.append("execution_month=").append(isCondition ? taskProp.getProperty("execution_month") : "").append(v_delim);
		temp.append("execution_day=").append(isCondition ? taskProp.getProperty("execution_day") : "").append(v_delim);
		temp.append("execution_hour=").append(isCondition ? taskProp.getProperty("execution_hour") : "").append(v_delim);
		temp.append("execution_min=").append(isCondition ? taskProp.getProperty("execution_min") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("## Periodically Execution").append(v_delim);
		isCondition = strVal.equalsIgnoreCase("periodically");
		// isPeriodically keeps the launch test because isCondition is reused and narrowed for the
		// day and time groups below.
		boolean isPeriodically = isCondition;
		temp.append(v_delim);
		temp.append("#### Periodically Execution - Start Date Configuration").append(v_delim);
		temp.append("start_year=").append(isCondition ? taskProp.getProperty("start_year") : "").append(v_delim);
		temp.append("start_month=").append(isCondition ? taskProp.getProperty("start_month") : "").append(v_delim);
		temp.append("start_day=").append(isCondition ? taskProp.getProperty("start_day") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("#### Periodically Execution - End Date Configuration").append(v_delim);
		temp.append("end_year=").append(isCondition ? taskProp.getProperty("end_year", "") : "").append(v_delim);
		temp.append("end_month=").append(isCondition ? taskProp.getProperty("end_month", "") : "").append(v_delim);
		temp.append("end_day=").append(isCondition ? taskProp.getProperty("end_day", "") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("#### Periodically Execution - Task Holiday").append(v_delim);
		temp.append("task_holiday=").append(isCondition ? taskProp.getProperty("task_holiday", "") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("#### Periodically Execution - Days Configuration").append(v_delim);
		temp.append("##** periodically_execution_day_type = daily / weekly / monthly").append(v_delim);
		// strVal now holds the day type. The weekly and monthly tests further down depend on this
		// value staying in strVal.
		strVal = taskProp.getProperty("periodically_execution_day_type", "");
		temp.append("periodically_execution_day_type=").append(isCondition ? strVal : "").append(v_delim);
		temp.append(v_delim);
		temp.append("###### Periodically Execution - Days Configuration - Daily").append(v_delim);
		temp.append("##** daily_type = specific_day[daily_every_days] / weekday").append(v_delim);
		String daily_type = taskProp.getProperty("daily_type", "");
		// daily_every_days needs periodically, daily and specific_day together. Example: daily
		// with daily_type=weekday writes daily_type=weekday and an empty daily_every_days.
		boolean isDaily = isCondition && strVal.equalsIgnoreCase("daily");
		temp.append("daily_type=").append(isDaily ? daily_type : "").append(v_delim);
		isCondition = isDaily && daily_type.equalsIgnoreCase("specific_day");
		temp.append("daily_every_days=").append(isCondition ? taskProp.getProperty("daily_every_days") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("###### Periodically Execution - Days Configuration - Weekly").append(v_delim);
		// The test starts again from isPeriodically rather than isCondition, because isCondition
		// was narrowed by the daily specific_day check.
		isCondition = isPeriodically && strVal.equalsIgnoreCase("weekly");

		temp.append("weekly_every_weeks=").append(isCondition ? taskProp.getProperty("weekly_every_weeks", "") : "").append(v_delim);
		temp.append("weekly_sunday_check=").append(isCondition ? taskProp.getProperty("weekly_sunday_check", "") : "").append(v_delim);
		temp.append("weekly_monday_check=").append(isCondition ? taskProp.getProperty("weekly_monday_check", "") : "").append(v_delim);
		temp.append("weekly_tuesday_check=").append(isCondition ? taskProp.getProperty("weekly_tuesday_check", "") : "").append(v_delim);
		temp.append("weekly_wednesday_check=").append(isCondition ? taskProp.getProperty("weekly_wednesday_check", "") : "").append(v_delim);
		temp.append("weekly_thursday_check=").append(isCondition ? taskProp.getProperty("weekly_thursday_check", "") : "").append(v_delim);
		temp.append("weekly_friday_check=").append(isCondition ? taskProp.getProperty("weekly_friday_check", "") : "").append(v_delim);
		temp.append("weekly_saturday_check=").append(isCondition ? taskProp.getProperty("weekly_saturday_check", "") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("###### Periodically Execution - Days Configuration - Monthly").append(v_delim);
		isCondition = isPeriodically;
		if (isCondition && strVal.equalsIgnoreCase("monthly"))
			isCondition = true;
		else
			isCondition = false;
		// isMonthly is kept because isCondition is reset below for each monthly_type group.
		boolean isMonthly = isCondition;
		temp.append("monthly_every_months=").append(isCondition ? taskProp.getProperty("monthly_every_months") : "").append(v_delim);
		temp.append("##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]").append(v_delim);
		temp.append("##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)").append(v_delim);
		temp.append("##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)").append(v_delim);
		// Only the group named by monthly_type is filled, and monthly_type itself is written
		// whenever the day type is monthly. An unrecognized monthly_type therefore leaves
		// monthly_days, monthly_which_week, monthly_which_week_day and monthly_user_defined_days
		// all empty.
		monthly_type = taskProp.getProperty("monthly_type", "");
		isCondition = isMonthly && monthly_type.equalsIgnoreCase("specific_day");
		temp.append("monthly_type=").append(isMonthly ? monthly_type : "").append(v_delim);
		temp.append("monthly_days=").append(isCondition ? taskProp.getProperty("monthly_days") : "").append(v_delim);
		isCondition = isMonthly && monthly_type.equalsIgnoreCase("day_of_week");
		temp.append("monthly_which_week=").append(isCondition ? taskProp.getProperty("monthly_which_week") : "").append(v_delim);
		temp.append("monthly_which_week_day=").append(isCondition ? taskProp.getProperty("monthly_which_week_day") : "").append(v_delim);
		isCondition = isMonthly && monthly_type.equalsIgnoreCase("user_defined");
		temp.append("monthly_user_defined_days=").append(isCondition ? taskProp.getProperty("monthly_user_defined_days") : "").append(v_delim);
		temp.append(v_delim);
		temp.append("#### Periodically Execution - Time Configuration").append(v_delim);
		// The time type is written only for periodic tasks. It then picks exactly one of the once,
		// repeat or user_defined groups, each compared ignoring case.
		String time_type = taskProp.getProperty("periodically_execution_time_type", "");
		temp.append("periodically_execution_time_type=").append(isPeriodically ? time_type : "").append(v_delim);
		isCondition = isPeriodically;
		if (isCondition && time_type.equalsIgnoreCase("once"))
			isCondition = true;
		else
			isCondition = false;
		temp.append(v_delim).append("###### Periodically Execution - Time Configuration - Once").append(v_delim);
		temp.append("once_hour=").append(isCondition ? taskProp.getProperty("once_hour") : "").append(v_delim);
		temp.append("once_min=").append(isCondition ? taskProp.getProperty("once_min") : "").append(v_delim);
		temp.append(v_delim).append("###### Periodically Execution - Time Configuration - Repeat").append(v_delim);
		// Each time group is tested from isPeriodically again, so for a task that is not periodic,
		// every repeat and user_defined field is empty whatever time_type holds.
		isCondition = isPeriodically;
		if (isCondition && time_type.equalsIgnoreCase("repeat"))
			isCondition = true;
		else
			isCondition = false;
		temp.append("repeat_every_hours=").append(isCondition ? taskProp.getProperty("repeat_every_hours") : "").append(v_delim);
		temp.append("repeat_every_minutes=").append(isCondition ? taskProp.getProperty("repeat_every_minutes") : "").append(v_delim);
		temp.append("repeat_start_hour=").append(isCondition ? taskProp.getProperty("repeat_start_hour") : "").append(v_delim);
		temp.append("repeat_start_minute=").append(isCondition ? taskProp.getProperty("repeat_start_minute") : "").append(v_delim);
		temp.append("repeat_end_hour=").append(isCondition ? taskProp.getProperty("repeat_end_hour") : "").append(v_delim);
		temp.append("repeat_end_minute=").append(isCondition ? taskProp.getProperty("repeat_end_minute") : "").append(v_delim);
		temp.append(v_delim).append("###### Periodically Execution - Time Configuration - User_Defined").append(v_delim);
		temp.append("##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)").append(v_delim);
		isCondition = isPeriodically;
		if (isCondition && time_type.equalsIgnoreCase("user_defined"))
			isCondition = true;
		else
			isCondition = false;
		temp.append("user_defined_time=").append(isCondition ? taskProp.getProperty("user_defined_time") : "").append(v_delim);
		// The finished text is passed to TaskManager.encode, and its result is the returned byte
		// array.
		return TaskManager.encode(temp.toString());
	}

}
