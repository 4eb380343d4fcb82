package oz.scheduler.task;
import java.util.Vector;
import oz.util.SortProperties;

public class TaskConfigBuilder {
    private SortProperties configProperties;

    // Writes the viewer-tag task definition as text, one "key=value" per line with BEL (\u0007) as
    // line separator; fields of options that are not selected are left empty.
    byte[] buildConfigBytes(SortProperties properties, SortProperties viewerTagProperties) {
        StringBuffer buffer = new StringBuffer(4000);
        buffer.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark).\u0007\u0007");
        buffer.append("############ Basic Information : ############\u0007");
        buffer.append("task_type=viewerTag").append("\u0007");
        buffer.append("\u0007## ID & Password of target OZ server\u0007");
        buffer.append("server_id=").append(properties.getProperty("server_id")).append("\u0007");
        buffer.append("server_pwd=").append(properties.getProperty("server_pwd")).append("\u0007");
        buffer.append("task_state=").append(properties.getProperty("task_state", "")).append("\u0007");
        buffer.append("task_name=").append(properties.getProperty("task_name", "")).append("\u0007");
        buffer.append("task_group=").append(properties.getProperty("task_group", "/")).append("\u0007");
        buffer.append("task_timeout=").append(properties.getProperty("task_timeout", "0")).append("\u0007");
        buffer.append("task_retry_count=").append(properties.getProperty("task_retry_count", "0")).append("\u0007");
        buffer.append("save_result_file=").append(properties.getProperty("save_result_file", "true")).append("\u0007");
        buffer.append("export_file=").append(properties.getProperty("export_file", "true")).append("\u0007");
        buffer.append("fetch_mode=").append(properties.getProperty("fetch_mode", "batch")).append("\u0007");
        buffer.append("client_dm_type=").append(properties.getProperty("client_dm_type", "memory")).append("\u0007");
        buffer.append("server_dm_type=").append(properties.getProperty("server_dm_type", "memory")).append("\u0007");
        buffer.append("\u0007");
        buffer.append("\u0007############ Information for Sending an email : ############\u0007");
        buffer.append("##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields.\u0007");
        buffer.append("##** If you want to insert a line separator in mail message, you should write '\\n'.\u0007");
        String mailCheck = properties.getProperty("mail_check", "");
        boolean mailEnabled = mailCheck.equalsIgnoreCase("check");
        buffer.append("mail_check=").append(mailCheck).append("\u0007");
        buffer.append("mail_notify_error_check=")
                .append(mailEnabled ? properties.getProperty("mail_notify_error_check", "") : "").append("\u0007");
        buffer.append("mail_recipient_to=")
                .append(mailEnabled ? properties.getProperty("mail_recipient_to", "") : "").append("\u0007");
        buffer.append("mail_recipient_cc=")
                .append(mailEnabled ? properties.getProperty("mail_recipient_cc", "") : "").append("\u0007");
        buffer.append("mail_recipient_bcc=")
                .append(mailEnabled ? properties.getProperty("mail_recipient_bcc", "") : "").append("\u0007");
        buffer.append("mail_subject=").append(mailEnabled ? properties.getProperty("mail_subject", "") : "")
                .append("\u0007");
        buffer.append("mail_text_message=")
                .append(mailEnabled ? properties.getProperty("mail_text_message", "") : "").append("\u0007");
        buffer.append("mail_html_comment=")
                .append(mailEnabled ? properties.getProperty("mail_html_comment", "") : "").append("\u0007");
        buffer.append("html_mail_content=")
                .append(mailEnabled ? properties.getProperty("html_mail_content", "") : "").append("\u0007");
        buffer.append("mail_attach_list=")
                .append(mailEnabled ? properties.getProperty("mail_attach_list", "") : "").append("\u0007");
        buffer.append("mail_attach_zipcheck=")
                .append(mailEnabled ? properties.getProperty("mail_attach_zipcheck") : "").append("\u0007");
        buffer.append("mail_attach_zipfilename=")
                .append(mailEnabled ? properties.getProperty("mail_attach_zipfilename") : "").append("\u0007");
        buffer.append("mail_attach_zippassword=")
                .append(mailEnabled ? properties.getProperty("mail_attach_zippassword") : "").append("\u0007");
        String udeClassName = properties.getProperty("ude.classname", "");
        if (!"".equals(udeClassName)) {
            buffer.append("ude.classname=").append(udeClassName).append("\u0007");
            Vector propertyNames = properties.propertyNames();
            for (int i = 0; i < propertyNames.size(); i++) {
                String name = (String) propertyNames.get(i);
                if (name.startsWith("ude.") && !name.equals("ude.classname")) {
                    buffer.append(name).append("=").append(properties.getProperty(name, "")).append("\u0007");
                }
            }
        } else {
            buffer.append("ude.classname=\u0007");
        }
        buffer.append("\u0007");
        buffer.append("\u0007## External Program\u0007");
        String externalCheck = properties.getProperty("external_program_check", "");
        boolean externalEnabled = externalCheck.equalsIgnoreCase("check");
        buffer.append("external_program_check=").append(externalCheck).append("\u0007");
        buffer.append("external_program_command=")
                .append(externalEnabled ? properties.getProperty("external_program_command") : "").append("\u0007");
        buffer.append("\u0007");
        buffer.append("\u0007############ Schedule Time : ############\u0007");
        buffer.append("##** launch_type = immediately / once / periodically\u0007");
        String launchType = properties.getProperty("launch_type", "");
        buffer.append("launch_type=").append(launchType).append("\u0007");
        buffer.append("\u0007## Once Execetion\u0007");
        boolean isOnce = launchType.equalsIgnoreCase("once");
        buffer.append("execution_year=").append(isOnce ? properties.getProperty("execution_year") : "")
                .append("\u0007");
        buffer.append("execution_month=").append(isOnce ? properties.getProperty("execution_month") : "")
                .append("\u0007");
        buffer.append("execution_day=").append(isOnce ? properties.getProperty("execution_day") : "")
                .append("\u0007");
        buffer.append("execution_hour=").append(isOnce ? properties.getProperty("execution_hour") : "")
                .append("\u0007");
        buffer.append("execution_min=").append(isOnce ? properties.getProperty("execution_min") : "")
                .append("\u0007");
        buffer.append("\u0007## Periodically Execution\u0007");
        boolean isPeriodic = launchType.equalsIgnoreCase("periodically");
        buffer.append("\u0007#### Periodically Execution - Start Date Configuration\u0007");
        buffer.append("start_year=").append(isPeriodic ? properties.getProperty("start_year") : "")
                .append("\u0007");
        buffer.append("start_month=").append(isPeriodic ? properties.getProperty("start_month") : "")
                .append("\u0007");
        buffer.append("start_day=").append(isPeriodic ? properties.getProperty("start_day") : "")
                .append("\u0007");
        buffer.append("\u0007#### Periodically Execution - End Date Configuration\u0007");
        buffer.append("end_year=").append(isPeriodic ? properties.getProperty("end_year", "") : "")
                .append("\u0007");
        buffer.append("end_month=").append(isPeriodic ? properties.getProperty("end_month", "") : "")
                .append("\u0007");
        buffer.append("end_day=").append(isPeriodic ? properties.getProperty("end_day", "") : "")
                .append("\u0007");
        buffer.append("\u0007#### Periodically Execution - Task Holiday\u0007");
        buffer.append("task_holiday=").append(isPeriodic ? properties.getProperty("task_holiday", "") : "")
                .append("\u0007");
        buffer.append("\u0007#### Periodically Execution - Days Configuration\u0007");
        buffer.append("##** periodically_execution_day_type = daily / weekly / monthly\u0007");
        String dayType = properties.getProperty("periodically_execution_day_type", "");
        buffer.append("periodically_execution_day_type=").append(isPeriodic ? dayType : "").append("\u0007");
        buffer.append("\u0007###### Periodically Execution - Days Configuration - Daily\u0007");
        buffer.append("##** daily_type = specific_day[daily_every_days] / weekday\u0007");
        String dailyType = properties.getProperty("daily_type", "");
        boolean isDaily = isPeriodic && dayType.equalsIgnoreCase("daily");
        buffer.append("daily_type=").append(isDaily ? dailyType : "").append("\u0007");
        boolean isDailySpecificDay = isDaily && dailyType.equalsIgnoreCase("specific_day");
        buffer.append("daily_every_days=").append(isDailySpecificDay ? properties.getProperty("daily_every_days") : "")
                .append("\u0007");
        buffer.append("\u0007###### Periodically Execution - Days Configuration - Weekly\u0007");
        boolean isWeekly = isPeriodic && dayType.equalsIgnoreCase("weekly");
        buffer.append("weekly_every_weeks=").append(isWeekly ? properties.getProperty("weekly_every_weeks", "") : "")
                .append("\u0007");
        buffer.append("weekly_sunday_check=").append(isWeekly ? properties.getProperty("weekly_sunday_check", "") : "")
                .append("\u0007");
        buffer.append("weekly_monday_check=").append(isWeekly ? properties.getProperty("weekly_monday_check", "") : "")
                .append("\u0007");
        buffer.append("weekly_tuesday_check=").append(isWeekly ? properties.getProperty("weekly_tuesday_check", "") : "")
                .append("\u0007");
        buffer.append("weekly_wednesday_check=")
                .append(isWeekly ? properties.getProperty("weekly_wednesday_check", "") : "").append("\u0007");
        buffer.append("weekly_thursday_check=")
                .append(isWeekly ? properties.getProperty("weekly_thursday_check", "") : "").append("\u0007");
        buffer.append("weekly_friday_check=").append(isWeekly ? properties.getProperty("weekly_friday_check", "") : "")
                .append("\u0007");
        buffer.append("weekly_saturday_check=")
                .append(isWeekly ? properties.getProperty("weekly_saturday_check", "") : "").append("\u0007");
        buffer.append("\u0007###### Periodically Execution - Days Configuration - Monthly\u0007");
        boolean isMonthly = isPeriodic && dayType.equalsIgnoreCase("monthly");
        buffer.append("monthly_every_months=").append(isMonthly ? properties.getProperty("monthly_every_months") : "")
                .append("\u0007");
        buffer.append("##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]\u0007");
        buffer.append("##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)\u0007");
        buffer.append("##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)\u0007");
        String monthlyType = properties.getProperty("monthly_type", "");
        boolean isMonthlySpecificDay = isMonthly && monthlyType.equalsIgnoreCase("specific_day");
        buffer.append("monthly_type=").append(isMonthly ? monthlyType : "").append("\u0007");
        buffer.append("monthly_days=").append(isMonthlySpecificDay ? properties.getProperty("monthly_days") : "").append("\u0007");
        boolean isMonthlyDayOfWeek = isMonthly && monthlyType.equalsIgnoreCase("day_of_week");
        buffer.append("monthly_which_week=").append(isMonthlyDayOfWeek ? properties.getProperty("monthly_which_week") : "")
                .append("\u0007");
        buffer.append("monthly_which_week_day=").append(isMonthlyDayOfWeek ? properties.getProperty("monthly_which_week_day") : "")
                .append("\u0007");
        boolean isMonthlyUserDefined = isMonthly && monthlyType.equalsIgnoreCase("user_defined");
        buffer.append("monthly_user_defined_days=")
                .append(isMonthlyUserDefined ? properties.getProperty("monthly_user_defined_days") : "").append("\u0007");
        buffer.append("\u0007#### Periodically Execution - Time Configuration\u0007");
        String timeType = properties.getProperty("periodically_execution_time_type", "");
        buffer.append("periodically_execution_time_type=").append(isPeriodic ? timeType : "").append("\u0007");
        buffer.append("\u0007###### Periodically Execution - Time Configuration - Once\u0007");
        boolean isTimeOnce = isPeriodic && timeType.equalsIgnoreCase("once");
        buffer.append("once_hour=").append(isTimeOnce ? properties.getProperty("once_hour") : "").append("\u0007");
        buffer.append("once_min=").append(isTimeOnce ? properties.getProperty("once_min") : "").append("\u0007");
        buffer.append("\u0007###### Periodically Execution - Time Configuration - Repeat\u0007");
        boolean isTimeRepeat = isPeriodic && timeType.equalsIgnoreCase("repeat");
        buffer.append("repeat_every_hours=").append(isTimeRepeat ? properties.getProperty("repeat_every_hours") : "")
                .append("\u0007");
        buffer.append("repeat_every_minutes=").append(isTimeRepeat ? properties.getProperty("repeat_every_minutes") : "")
                .append("\u0007");
        buffer.append("repeat_start_hour=").append(isTimeRepeat ? properties.getProperty("repeat_start_hour") : "")
                .append("\u0007");
        buffer.append("repeat_start_minute=").append(isTimeRepeat ? properties.getProperty("repeat_start_minute") : "")
                .append("\u0007");
        buffer.append("repeat_end_hour=").append(isTimeRepeat ? properties.getProperty("repeat_end_hour") : "")
                .append("\u0007");
        buffer.append("repeat_end_minute=").append(isTimeRepeat ? properties.getProperty("repeat_end_minute") : "")
                .append("\u0007");
        buffer.append("\u0007###### Periodically Execution - Time Configuration - User_Defined\u0007");
        buffer.append("##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)\u0007");
        boolean isTimeUserDefined = isPeriodic && timeType.equalsIgnoreCase("user_defined");
        buffer.append("user_defined_time=").append(isTimeUserDefined ? properties.getProperty("user_defined_time") : "")
                .append("\u0007");
        buffer.append("\u0007");
        buffer.append("\u0007############ Viewer Tag : ############\u0007");
        Vector viewerTagNames = viewerTagProperties.propertyNames();
        for (int i = 0; i < viewerTagNames.size(); i++) {
            String name = (String) viewerTagNames.elementAt(i);
            buffer.append("expArg").append(".").append(name).append("=").append(viewerTagProperties.getProperty(name))
                    .append("\u0007");
        }
        return TaskManager.encode(buffer.toString());
    }

	/**
	 * Builds the AViewer tag task configuration from the task properties and the AViewer tag arguments.
	 * Lines are separated by the BEL character.
	 * @param myproperties task settings
	 * @param base_aviewer AViewer tag arguments, written as expArg.<key>=<value>
	 * @return the encoded configuration text
	 */ 
	byte[] buildTaskConfig(SortProperties myproperties, SortProperties base_aviewer)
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
		return TaskManager.encode(str);
	}
}
