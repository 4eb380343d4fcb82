package oz.scheduler.task;

import java.util.Vector;
import oz.util.SortProperties;

// This part builds the task configuration text from the given properties. It uses these
// members declared elsewhere in the class:
//   private byte[] buildConfigBytes(SortProperties properties, SortProperties properties1)
//   private static byte[] encode(String s)
public class TaskConfigBuilder 
{
	private SortProperties configProperties;

	private static TaskConfigBuilder instance;
	
	/**
	 * Builds the AViewer tag task configuration from the task properties and the AViewer tag arguments.
	 * Lines are separated by the BEL character.
	 * @param myproperties task settings
	 * @param base_aviewer AViewer tag arguments, written as expArg.<key>=<value>
	 * @return the encoded configuration text
	 */ 
	private byte[] buildTaskConfig(SortProperties myproperties, SortProperties base_aviewer)
	{
		StringBuffer buf = new StringBuffer(4000);

		buf.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark).").append("\u0007\u0007");
		buf.append("############ Basic Information : ############").append("\u0007");

		buf.append("task_type="+"AViewerTag").append("\u0007");
		buf.append("\u0007").append("## ID & Password of target OZ server").append("\u0007");
		buf.append("server_id="+myproperties.getProperty("server_id")).append("\u0007");
		buf.append("server_pwd="+myproperties.getProperty("server_pwd")).append("\u0007");
		buf.append("task_state="+myproperties.getProperty("task_state", "")).append("\u0007");
		buf.append("task_name="+myproperties.getProperty("task_name","")).append("\u0007");
		buf.append("task_group="+myproperties.getProperty("task_group","/")).append("\u0007");
		buf.append("task_timeout="+myproperties.getProperty("task_timeout","0")).append("\u0007");
		buf.append("task_retry_count="+myproperties.getProperty("task_retry_count","0")).append("\u0007");
		buf.append("save_result_file="+myproperties.getProperty("save_result_file","true")).append("\u0007");
		buf.append("export_file="+myproperties.getProperty("export_file","true")).append("\u0007");
		buf.append("fetch_mode="+myproperties.getProperty("fetch_mode","batch")).append("\u0007");
		buf.append("client_dm_type="+myproperties.getProperty("client_dm_type","memory")).append("\u0007");
		buf.append("server_dm_type="+myproperties.getProperty("server_dm_type","memory")).append("\u0007");

		buf.append("\u0007");
		buf.append("\u0007").append("############ Information for Sending an email : ############").append("\u0007");
		buf.append("##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields.").append("\u0007");
		buf.append("##** If you want to insert a line separator in mail message, you should write '\\n'.").append("\u0007");

		String mail_check = myproperties.getProperty("mail_check","");
		boolean isMailCheck = mail_check.equalsIgnoreCase("check");
		buf.append("mail_check="+ mail_check).append("\u0007");
		String mail_msg = "mail_notify_error_check=" + (isMailCheck ? myproperties.getProperty("mail_notify_error_check","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_recipient_to=" + (isMailCheck ? myproperties.getProperty("mail_recipient_to","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_recipient_cc=" + (isMailCheck ? myproperties.getProperty("mail_recipient_cc","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_recipient_bcc=" + (isMailCheck ?  myproperties.getProperty("mail_recipient_bcc","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_subject=" + (isMailCheck ? myproperties.getProperty("mail_subject","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_text_message=" + (isMailCheck ? myproperties.getProperty("mail_text_message","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_html_comment=" + (isMailCheck ? myproperties.getProperty("mail_html_comment","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "html_mail_content=" + (isMailCheck ? myproperties.getProperty("html_mail_content","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_attach_list=" + (isMailCheck ? myproperties.getProperty("mail_attach_list","") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_attach_zipcheck=" + (isMailCheck ? myproperties.getProperty("mail_attach_zipcheck") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_attach_zipfilename=" + (isMailCheck ? myproperties.getProperty("mail_attach_zipfilename") : "") ;
		buf.append(mail_msg).append("\u0007");
		mail_msg = "mail_attach_zippassword=" + (isMailCheck ?  myproperties.getProperty("mail_attach_zippassword") : "");
		buf.append(mail_msg).append("\u0007");

		String ude_class_name = myproperties.getProperty("ude.classname", "");
		if (!"".equals(ude_class_name)){
			buf.append("ude.classname="+ ude_class_name).append("\u0007");
			Vector vtkeys = myproperties.propertyNames();
			for (int ii = 0; ii < vtkeys.size(); ii++) {
				String key = (String)vtkeys.get(ii);
				if (key.startsWith("ude.") && !key.equals("ude.classname")) {
					buf.append(key+"="+myproperties.getProperty(key, "")).append("\u0007");
				}
			}
		} else {
			buf.append("ude.classname="+"").append("\u0007");
		}

		buf.append("\u0007");
		buf.append("\u0007").append("## External Program").append("\u0007");
		String external_program_check = myproperties.getProperty("external_program_check", "");
		boolean isExternal = external_program_check.equalsIgnoreCase("check");
		buf.append("external_program_check="+ external_program_check).append("\u0007");
		String external_program = "external_program_command="+ (isExternal ? myproperties.getProperty("external_program_command") : "");
		buf.append(external_program).append("\u0007");

		buf.append("\u0007").append("") ;
		buf.append("\u0007");
		buf.append("############ Schedule Time : ############").append("\u0007");
		buf.append("##** launch_type = immediately / once / periodically").append("\u0007");
		String launch_type = myproperties.getProperty("launch_type","");
		buf.append("launch_type="+ launch_type).append("\u0007");
		buf.append("\u0007").append("## Once Execetion").append("\u0007");
		boolean isOnce = launch_type.equalsIgnoreCase("once");
		String exec_msg = "execution_year=" + (isOnce ? myproperties.getProperty("execution_year") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "execution_month=" + (isOnce ? myproperties.getProperty("execution_month") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "execution_day=" + (isOnce ? myproperties.getProperty("execution_day") : "" );
		buf.append(exec_msg).append("\u0007");
		exec_msg = "execution_hour=" +  (isOnce ? myproperties.getProperty("execution_hour") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg ="execution_min=" +  (isOnce ?  myproperties.getProperty("execution_min") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("## Periodically Execution").append("\u0007");
		boolean isPeriodically = launch_type.equalsIgnoreCase("periodically");
		buf.append("\u0007").append("#### Periodically Execution - Start Date Configuration").append("\u0007");
		exec_msg = "start_year=" + (isPeriodically ? myproperties.getProperty("start_year") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "start_month=" + (isPeriodically ? myproperties.getProperty("start_month") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "start_day="  + (isPeriodically ?  myproperties.getProperty("start_day") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("#### Periodically Execution - End Date Configuration").append("\u0007");
		exec_msg = "end_year=" + (isPeriodically ? myproperties.getProperty("end_year","") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg= "end_month=" + (isPeriodically ? myproperties.getProperty("end_month","") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg= "end_day=" + (isPeriodically ? myproperties.getProperty("end_day","") : "") ;
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("#### Periodically Execution - Task Holiday").append("\u0007");
		exec_msg= "task_holiday=" + (isPeriodically ? myproperties.getProperty("task_holiday","") : "") ;
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("#### Periodically Execution - Days Configuration").append("\u0007");
		buf.append("##** periodically_execution_day_type = daily / weekly / monthly").append("\u0007");
		String day_type = myproperties.getProperty("periodically_execution_day_type","");
		exec_msg = "periodically_execution_day_type=" + (isPeriodically ?  day_type : "") ;
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("###### Periodically Execution - Days Configuration - Daily").append("\u0007");
		buf.append("##** daily_type = specific_day[daily_every_days] / weekday").append("\u0007");
		String daily_type = myproperties.getProperty("daily_type","");
		boolean isDaily = isPeriodically && day_type.equalsIgnoreCase("daily") ;
		exec_msg = "daily_type="  + (isDaily ?daily_type : "") ;
		buf.append(exec_msg).append("\u0007");
		boolean isSpecificDay = isDaily && daily_type.equalsIgnoreCase("specific_day") ;
		exec_msg = "daily_every_days=" + (isSpecificDay ? myproperties.getProperty("daily_every_days") : "") ;
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("###### Periodically Execution - Days Configuration - Weekly").append("\u0007");
		boolean isWeekly = isPeriodically && day_type.equalsIgnoreCase("weekly") ;
		exec_msg = "weekly_every_weeks=" + (isWeekly ? myproperties.getProperty("weekly_every_weeks","") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_sunday_check=" + (isWeekly ? myproperties.getProperty("weekly_sunday_check","") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_monday_check=" + (isWeekly ? myproperties.getProperty("weekly_monday_check","") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_tuesday_check=" + (isWeekly ? myproperties.getProperty("weekly_tuesday_check","") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_wednesday_check=" + (isWeekly ? myproperties.getProperty("weekly_wednesday_check","") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_thursday_check=" + (isWeekly ? myproperties.getProperty("weekly_thursday_check","") : "") ; ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_friday_check=" + (isWeekly ? myproperties.getProperty("weekly_friday_check","") : ""); ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "weekly_saturday_check=" + (isWeekly ? myproperties.getProperty("weekly_saturday_check","") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("###### Periodically Execution - Days Configuration - Monthly").append("\u0007");
		boolean isMonthly =  isPeriodically && day_type.equalsIgnoreCase("monthly") ;
		exec_msg = "monthly_every_months="  + (isMonthly ?  myproperties.getProperty("monthly_every_months") : "");
		buf.append(exec_msg).append("\u0007");
		buf.append("##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]").append("\u0007");
		buf.append("##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)").append("\u0007");
		buf.append("##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)").append("\u0007");

		String monthly_type = myproperties.getProperty("monthly_type","");
		boolean isMonthly_SpecificDay = isMonthly && monthly_type.equalsIgnoreCase("specific_day");
		exec_msg = "monthly_type="  + (isMonthly ?  monthly_type : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "monthly_days="  + (isMonthly_SpecificDay ?  myproperties.getProperty("monthly_days") : "");
		buf.append(exec_msg).append("\u0007");
		boolean isMonthly_DayofWeek = isMonthly && monthly_type.equalsIgnoreCase("day_of_week");
		exec_msg = "monthly_which_week="  + (isMonthly_DayofWeek ?  myproperties.getProperty("monthly_which_week") : "") ;
		buf.append(exec_msg).append("\u0007");
		exec_msg = "monthly_which_week_day="  + (isMonthly_DayofWeek ?  myproperties.getProperty("monthly_which_week_day") : "") ;
		buf.append(exec_msg).append("\u0007");
		boolean isMonthly_USerDefined = isMonthly && monthly_type.equalsIgnoreCase("user_defined");
		exec_msg = "monthly_user_defined_days="  + (isMonthly_USerDefined ?  myproperties.getProperty("monthly_user_defined_days") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("#### Periodically Execution - Time Configuration").append("\u0007");
		String periodically_execution_time_type = myproperties.getProperty("periodically_execution_time_type","");
		exec_msg = "periodically_execution_time_type="  + (isPeriodically ?  periodically_execution_time_type : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("###### Periodically Execution - Time Configuration - Once").append("\u0007");
		boolean timeType_Once = isPeriodically && periodically_execution_time_type.equalsIgnoreCase("once");
		exec_msg = "once_hour="  + (timeType_Once ?  myproperties.getProperty("once_hour") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "once_min="  + (timeType_Once ?  myproperties.getProperty("once_min") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("###### Periodically Execution - Time Configuration - Repeat").append("\u0007");
		boolean timeType_Repeat = isPeriodically && periodically_execution_time_type.equalsIgnoreCase("repeat");
		exec_msg = "repeat_every_hours="  + (timeType_Repeat ?  myproperties.getProperty("repeat_every_hours") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "repeat_every_minutes="  + (timeType_Repeat ?  myproperties.getProperty("repeat_every_minutes") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "repeat_start_hour="  + (timeType_Repeat ?  myproperties.getProperty("repeat_start_hour") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "repeat_start_minute="  + (timeType_Repeat ?  myproperties.getProperty("repeat_start_minute") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "repeat_end_hour="  + (timeType_Repeat ?  myproperties.getProperty("repeat_end_hour") : "");
		buf.append(exec_msg).append("\u0007");
		exec_msg = "repeat_end_minute="  + (timeType_Repeat ?  myproperties.getProperty("repeat_end_minute") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007").append("###### Periodically Execution - Time Configuration - User_Defined").append("\u0007");
		buf.append("##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)").append("\u0007");
		boolean timeType_UserDefined = isPeriodically && periodically_execution_time_type.equalsIgnoreCase("user_defined");
		exec_msg = "user_defined_time=" + (timeType_UserDefined ? myproperties.getProperty("user_defined_time") : "");
		buf.append(exec_msg).append("\u0007");

		buf.append("\u0007");
		buf.append("\u0007").append("############ AViewer Tag : ############").append("\u0007");
		Vector vtkeys = base_aviewer.propertyNames();
		String key = null;
		for (int ii = 0; ii < vtkeys.size(); ii++) {
			key = (String)vtkeys.elementAt(ii);
			buf.append("expArg").append(".").append(key).append("=").append(base_aviewer.getProperty(key)).append("\u0007");
		}

		String str = buf.toString();
		return encode(str);
	}

}
