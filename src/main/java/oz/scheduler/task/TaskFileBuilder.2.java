package oz.scheduler.task;

import java.util.StringTokenizer;
import java.util.Vector;
import oz.util.PathUtils;
import oz.util.SortProperties;

public class TaskFileBuilder {

	private SortProperties initConfigProperties;

	/**
	 * Builds the content of a task file for a task whose viewer type is NONE,
	 * from the task properties and the export properties.
	 * Only the OZD export format is accepted.
	 */
	private byte[] buildTaskFileContent(SortProperties sp, SortProperties exportProperties) throws Exception{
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

			tf_sb.append("parameter_count=").append(sp.getProperty("parameter_count")).append("\u0007");

			int para_cnt = Integer.parseInt(sp.getProperty("parameter_count"));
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
			tf_sb.append(child_name+".parameter_count=").append(sp.getProperty(child_name+".parameter_count")).append("\u0007");

			int child_para_cnt = Integer.parseInt(sp.getProperty(child_name+".parameter_count"));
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

		return encode(tf_sb.toString());
	}

}
