package oz.scheduler.task;

import java.util.StringTokenizer;
import java.util.Vector;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

public class TaskConfigWriter {
	private SortProperties	configProperties;

	byte[]		buildConfigFile(SortProperties rptProp,
						    SortProperties expArgProp) throws Exception {
		boolean check;
		String tmp;
		StringBuffer text=new StringBuffer(4000);

		text.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark)."
			).append("\u0007").append("\u0007");

		/** Basic Information *************************************************************/
		text.append("############ Basic Information : ############").append("\u0007");

		text.append("report_name").append("=").append(rptProp.getProperty("report_name")).append("\u0007");
		text.append("group_name").append("=").append(rptProp.getProperty("group_name")).append("\u0007");
		text.append("category_name").append("=").append(rptProp.getProperty("category_name")).append("\u0007");
		text.append("odi_name").append("=").append(rptProp.getProperty("odi_name")).append("\u0007");
		text.append("odi_group_name").append("=").append(rptProp.getProperty("odi_group_name")).append("\u0007");
		text.append("odi_category_name").append("=").append(rptProp.getProperty("odi_category_name")).append("\u0007");

		text.append("\u0007").append("## ID & Password of target OZ server").append("\u0007");
		text.append("server_id").append("=").append(rptProp.getProperty("server_id")).append("\u0007");
		text.append("server_pwd").append("=").append(rptProp.getProperty("server_pwd")).append("\u0007");

		text.append("task_state=").append(rptProp.getProperty("task_state","")).append("\u0007");

		text.append("task_name=").append(rptProp.getProperty("task_name","")).append("\u0007");
		text.append("task_group=").append(rptProp.getProperty("task_group","/")).append("\u0007");
		text.append("task_timeout=").append(rptProp.getProperty("task_timeout","0")).append("\u0007");
		text.append("task_retry_count=").append(rptProp.getProperty("task_retry_count","0")).append("\u0007");

		text.append("save_result_file=").append(rptProp.getProperty("save_result_file","true")).append("\u0007");
		
		text.append("export_file=").append(rptProp.getProperty("export_file","true")).append("\u0007");

		text.append("fetch_mode=").append(rptProp.getProperty("fetch_mode","batch")).append("\u0007");

		text.append("client_dm_type=").append(rptProp.getProperty("client_dm_type","memory")).append("\u0007");
		text.append("server_dm_type=").append(rptProp.getProperty("server_dm_type","memory")).append("\u0007");

		// Image URL
		text.append("\u0007").append("############ Image URL : ############").append("\u0007");

		tmp = rptProp.getProperty("image_url_size");
		if (tmp == null || tmp.equals(""))
			tmp = "0";

		text.append("image_url_size").append("=").append(tmp).append("\u0007");
		for (int i = 1; i <= Integer.parseInt(tmp); i++)
			text.append("image_url_").append(i).append('=').append(rptProp.getProperty("image_url_" + i)).append("\u0007");

		text.append("\u0007").append("############ Option Properties : ############").append("\u0007");

		// option properties
		tmp = rptProp.getProperty("option_properties_size");

		if (tmp == null || tmp.equals(""))
			tmp = "0";

		text.append("option_properties_size").append("=").append(tmp).append("\u0007");

		for (int i = 1; i <= Integer.parseInt(tmp); i++) {

			text.append("option_property_name_").append(i).append('=').append(rptProp.getProperty("option_property_name_" + i)).append("\u0007");
			text.append("option_property_value_").append(i).append('=').append(rptProp.getProperty("option_property_value_" + i)).append("\u0007");
		}

		text.append("\u0007").append("## Data Module Server Store").append("\u0007");

		tmp = rptProp.getProperty("dm_server_check", "");
		check = tmp.equalsIgnoreCase("check");

		text.append("dm_server_check").append("=").append(tmp).append("\u0007");
		text.append("dm_server_name").append("=").append(check ? rptProp.getProperty("dm_server_name") : "").append("\u0007");

		/** Mail Information ******************************************************************/
		text.append("\u0007").append("\u0007")
			.append("############ Information for Sending an email : ############").append("\u0007")
			.append("##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields.").append("\u0007")
			.append("##** If you want to insert a line separator in mail message, you should write '\\n'.").append("\u0007");

		tmp = rptProp.getProperty("mail_check", "");
		check = tmp.equalsIgnoreCase("check");

		text.append("mail_check").append("=").append(tmp).append("\u0007");

		text.append("mail_notify_error_check").append("=").append(check ? rptProp.getProperty("mail_notify_error_check", "") : "").append("\u0007");
		text.append("mail_recipient_to").append("=").append(check ? rptProp.getProperty("mail_recipient_to", "") : "").append("\u0007");
		text.append("mail_recipient_cc").append("=").append(check ? rptProp.getProperty("mail_recipient_cc", "") : "").append("\u0007");
		text.append("mail_recipient_bcc").append("=").append(check ? rptProp.getProperty("mail_recipient_bcc", "") : "").append("\u0007");
		text.append("mail_subject").append("=").append(check ? rptProp.getProperty("mail_subject", "") : "").append("\u0007");
		text.append("mail_text_message").append("=").append(check ? rptProp.getProperty("mail_text_message", "") : "").append("\u0007");
		text.append("mail_html_comment").append("=").append(check ? rptProp.getProperty("mail_html_comment", "") : "").append("\u0007");
		text.append("html_mail_content").append("=").append(check ? rptProp.getProperty("html_mail_content", "") : "").append("\u0007");

		text.append("mail_attach_list").append("=").append(check ? rptProp.getProperty("mail_attach_list", "") : "").append("\u0007");
		text.append("mail_attach_zipcheck").append("=").append(check ? rptProp.getProperty("mail_attach_zipcheck") : "").append("\u0007");
		text.append("mail_attach_zipfilename").append("=").append(check ? rptProp.getProperty("mail_attach_zipfilename") : "").append("\u0007");
		text.append("mail_attach_zippassword").append("=").append(check ? rptProp.getProperty("mail_attach_zippassword") : "").append("\u0007");

		//내부 확장 사용자등록을 위한 부분 (ude.* 속성)

		String program_module = rptProp.getProperty("ude.classname", "");

		if (!"".equals(program_module)) {

			text.append("ude.classname").append("=").append(program_module).append("\u0007");

			Vector names = rptProp.propertyNames();

			for (int i = 0; i < names.size(); i++) {

				String name=(String)names.get(i);

				if (name.startsWith("ude.") && !name.equals("ude.classname"))
					text.append(name).append("=").append(rptProp.getProperty(name, "")).append("\u0007");
			}

		} else
			text.append("ude.classname").append("=").append("\u0007");

		/** Export Local Store ********************************************************/
		text.append("\u0007").append("## Export Local Store").append("\u0007");

		tmp = rptProp.getProperty("file_export_list");

		String viewerType = PropertiesManager.getViewerType();

		// without a viewer only the OZD export format is allowed
		if (viewerType.equalsIgnoreCase("NONE") && tmp != null) {
			StringTokenizer st = new StringTokenizer(tmp, "/");

			while (st.hasMoreTokens()) {

				String token = st.nextToken();

				if ("OZD".equalsIgnoreCase(token))
					continue;

				throw new Exception("Does not support "+token+" export format when viwerType is None.");
			}
		}

		text.append("file_export_list").append("=").append(tmp).append("\u0007");

		
		// for expArg
		Vector expArgNames = expArgProp.propertyNames();
		String tag = null;
		
		for( int i=0; i < expArgNames.size(); i++ ){
			tag = (String)expArgNames.elementAt(i);
			text.append("expArg").append(".").append(tag).append("=")
			    .append(expArgProp.getProperty(tag)).append("\u0007");
		}
		
		text.append("\u0007");

		/** Parameter *********************************************************************/
		text.append("\u0007")
			.append("############ Parameter : ############").append("\u0007")
			.append("##** parameter_count = i").append("\u0007")
			.append("##** parameter_name_1 = .....").append("\u0007")
			.append("##** parameter_value_1 = .....").append("\u0007")
			.append("##**           :").append("\u0007")
			.append("##** parameter_name_i = .....").append("\u0007")
			.append("##** parameter_value_i = .....").append("\u0007");

		tmp = rptProp.getProperty("parameter_count");

		if (tmp == null || tmp.equals(""))
			tmp = "0";

		text.append("parameter_count").append("=").append(tmp).append("\u0007");

		for (int i = 1; i <= Integer.parseInt(tmp); i++) {
			text.append("parameter_name_").append(i).append('=').append(rptProp.getProperty("parameter_name_" + i)).append("\u0007");
			text.append("parameter_value_").append(i).append('=').append(rptProp.getProperty("parameter_value_" + i)).append("\u0007");
		}

		text.append("\u0007");

		/** ODI Parameter *********************************************************************/
		text.append("\u0007")
			.append("############ ODI Parameter : ############").append("\u0007")
			.append("##** odi_parameter_count = i").append("\u0007")
			.append("##** odi_parameter_name_1 = .....").append("\u0007")
			.append("##** odi_parameter_value_1 = .....").append("\u0007")
			.append("##**           :").append("\u0007")
			.append("##** parameter_name_i = .....").append("\u0007")
			.append("##** parameter_value_i = .....").append("\u0007");

		tmp = rptProp.getProperty("odi_parameter_count");

		if (tmp == null || tmp.equals(""))
			tmp = "0";

		text.append("odi_parameter_count").append("=").append(tmp).append("\u0007");

		for (int i = 1; i <= Integer.parseInt(tmp); i++) {
			text.append("odi_parameter_name_").append(i).append('=').append(rptProp.getProperty("odi_parameter_name_" + i)).append("\u0007");
			text.append("odi_parameter_value_").append(i).append('=').append(rptProp.getProperty("odi_parameter_value_" + i)).append("\u0007");
		}

		/** External Program ***************************************************************/
		text.append("\u0007").append("## External Program").append("\u0007");

		String value = rptProp.getProperty("external_program_check", "");

		check = value.equalsIgnoreCase("check");

		text.append("external_program_check").append("=").append(value).append("\u0007");

		text.append("external_program_command").append("=").append(check ? rptProp.getProperty("external_program_command") : "").append("\u0007");

		text.append("\u0007");

		/** Schedule Time Information *****************************************************/
		text.append("\u0007")
			.append("############ Schedule Time : ############").append("\u0007")
			.append("##** launch_type = immediately / once / periodically").append("\u0007");

		value = rptProp.getProperty("launch_type", "");

		text.append("launch_type").append("=").append(value).append("\u0007");

		// Once Execution
		text.append("\u0007").append("## Once Execetion").append("\u0007");

		check = value.equalsIgnoreCase("once");

		text.append("execution_year").append("=").append(check ? rptProp.getProperty("execution_year") : "").append("\u0007");
		text.append("execution_month").append("=").append(check ? rptProp.getProperty("execution_month") : "").append("\u0007");
		text.append("execution_day").append("=").append(check ? rptProp.getProperty("execution_day") : "").append("\u0007");
		text.append("execution_hour").append("=").append(check ? rptProp.getProperty("execution_hour") : "").append("\u0007");
		text.append("execution_min").append("=").append(check ? rptProp.getProperty("execution_min") : "").append("\u0007");

		// Periodically Execution
		text.append("\u0007").append("## Periodically Execution").append("\u0007");

		text.append("\u0007").append("#### Periodically Execution - Start Date Configuration").append("\u0007");

		check = value.equalsIgnoreCase("periodically");

		text.append("start_year").append("=").append(check ? rptProp.getProperty("start_year") : "").append("\u0007");
		text.append("start_month").append("=").append(check ? rptProp.getProperty("start_month") : "").append("\u0007");
		text.append("start_day").append("=").append(check ? rptProp.getProperty("start_day") : "").append("\u0007");

		text.append("\u0007").append("#### Periodically Execution - End Date Configuration").append("\u0007");

		check = value.equalsIgnoreCase("periodically");

		text.append("end_year").append("=").append(check ? rptProp.getProperty("end_year", "") : "").append("\u0007");
		text.append("end_month").append("=").append(check ? rptProp.getProperty("end_month", "") : "").append("\u0007");
		text.append("end_day").append("=").append(check ? rptProp.getProperty("end_day", "") : "").append("\u0007");

		text.append("\u0007").append("#### Periodically Execution - Task Holiday").append("\u0007");

		check = value.equalsIgnoreCase("periodically");

		text.append("task_holiday").append("=").append(check ? rptProp.getProperty("task_holiday", "") : "").append("\u0007");

		text.append("\u0007").append("#### Periodically Execution - Days Configuration").append("\u0007")
			.append("##** periodically_execution_day_type = daily / weekly / monthly").append("\u0007");

		String dayType = rptProp.getProperty("periodically_execution_day_type", "");

		text.append("periodically_execution_day_type").append("=").append(check ? dayType : "").append("\u0007");

		// Daily Option
		text.append("\u0007").append("###### Periodically Execution - Days Configuration - Daily").append("\u0007")
			.append("##** daily_type = specific_day[daily_every_days] / weekday").append("\u0007");

		value = rptProp.getProperty("daily_type", "");

		boolean checkBool = check && dayType.equalsIgnoreCase("daily");

		text.append("daily_type").append("=").append(checkBool ? value : "").append("\u0007");

		boolean checkBool2 = checkBool && value.equalsIgnoreCase("specific_day");

		text.append("daily_every_days").append("=").append(checkBool2 ? rptProp.getProperty("daily_every_days") : "").append("\u0007");

		// Weekly Option
		text.append("\u0007").append("###### Periodically Execution - Days Configuration - Weekly").append("\u0007");

		checkBool = check && dayType.equalsIgnoreCase("weekly");

		text.append("weekly_every_weeks").append("=").append(checkBool ? rptProp.getProperty("weekly_every_weeks", "") : "").append("\u0007");
		text.append("weekly_sunday_check").append("=").append(checkBool ? rptProp.getProperty("weekly_sunday_check", "") : "").append("\u0007");
		text.append("weekly_monday_check").append("=").append(checkBool ? rptProp.getProperty("weekly_monday_check", "") : "").append("\u0007");
		text.append("weekly_tuesday_check").append("=").append(checkBool ? rptProp.getProperty("weekly_tuesday_check", "") : "").append("\u0007");
		text.append("weekly_wednesday_check").append("=").append(checkBool ? rptProp.getProperty("weekly_wednesday_check", "") : "").append("\u0007");
		text.append("weekly_thursday_check").append("=").append(checkBool ? rptProp.getProperty("weekly_thursday_check", "") : "").append("\u0007");

		text.append("weekly_friday_check").append("=").append(checkBool?rptProp.getProperty("weekly_friday_check", ""): "").append("\u0007");

		text.append("weekly_saturday_check").append("=").append(checkBool ? rptProp.getProperty("weekly_saturday_check", "") : "").append("\u0007");

		// Monthly Option
		text.append("\u0007").append("###### Periodically Execution - Days Configuration - Monthly").append("\u0007");

		checkBool = check && dayType.equalsIgnoreCase("monthly");

		text.append("monthly_every_months").append("=").append(checkBool ? rptProp.getProperty("monthly_every_months") : "").append("\u0007");

		text.append("##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]").append("\u0007")
			.append("##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)").append("\u0007")
			.append("##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)").append("\u0007");

		value = rptProp.getProperty("monthly_type", "");

		checkBool2 = checkBool && value.equalsIgnoreCase("specific_day");

		text.append("monthly_type").append("=").append(checkBool ? value : "").append("\u0007");
		text.append("monthly_days").append("=").append(checkBool2 ? rptProp.getProperty("monthly_days") : "").append("\u0007");

		checkBool2 = checkBool && value.equalsIgnoreCase("day_of_week");

		text.append("monthly_which_week").append("=").append(checkBool2 ? rptProp.getProperty("monthly_which_week") : "").append("\u0007");
		text.append("monthly_which_week_day").append("=").append(checkBool2 ? rptProp.getProperty("monthly_which_week_day") : "").append("\u0007");

		checkBool2 = checkBool && value.equalsIgnoreCase("user_defined");

		text.append("monthly_user_defined_days").append("=").append(checkBool2 ? rptProp.getProperty("monthly_user_defined_days") : "").append("\u0007");

		// Period Option
		text.append("\u0007").append("#### Periodically Execution - Time Configuration").append("\u0007");

		value = rptProp.getProperty("periodically_execution_time_type", "");

		text.append("periodically_execution_time_type").append("=").append(check ? value : "").append("\u0007");

		// Once Option
		text.append("\u0007").append("###### Periodically Execution - Time Configuration - Once").append("\u0007");

		checkBool = check && value.equalsIgnoreCase("once");

		text.append("once_hour").append("=").append(checkBool ? rptProp.getProperty("once_hour") : "").append("\u0007");
		text.append("once_min").append("=").append(checkBool ? rptProp.getProperty("once_min") : "").append("\u0007");

		// Repeat Option
		text.append("\u0007").append("###### Periodically Execution - Time Configuration - Repeat").append("\u0007");

		checkBool = check && value.equalsIgnoreCase("repeat");

		text.append("repeat_every_hours").append("=").append(checkBool ? rptProp.getProperty("repeat_every_hours") : "").append("\u0007");
		text.append("repeat_every_minutes").append("=").append(checkBool ? rptProp.getProperty("repeat_every_minutes") : "").append("\u0007");
		text.append("repeat_start_hour").append("=").append(checkBool ? rptProp.getProperty("repeat_start_hour") : "").append("\u0007");
		text.append("repeat_start_minute").append("=").append(checkBool ?	rptProp.getProperty("repeat_start_minute") : "").append("\u0007");
		text.append("repeat_end_hour").append("=").append(checkBool ? rptProp.getProperty("repeat_end_hour") : "").append("\u0007");
		text.append("repeat_end_minute").append("=").append(checkBool ? rptProp.getProperty("repeat_end_minute") : "").append("\u0007");

		// UserDefined Option
		text.append("\u0007").append("###### Periodically Execution - Time Configuration - User_Defined").append("\u0007")
			.append("##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)").append("\u0007");

		checkBool = check && value.equalsIgnoreCase("user_defined");

		text.append("user_defined_time").append("=").append(checkBool ? rptProp.getProperty("user_defined_time") : "").append("\u0007");

		return TaskManager.encode(text.toString());
	}
}
