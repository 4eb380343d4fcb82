package oz.scheduler.task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import oz.scheduler.SchedulerException;
import oz.scheduler.LocalFileManager;
import oz.scheduler.main.PropertiesManager;

public class LegacyOzsFile {
	private Properties mProp = new Properties();
	
	public LegacyOzsFile(String filename) throws SchedulerException {
		try {
			StringTokenizer token = new StringTokenizer(new String(readDecodedFile(filename)), DELIM);
			while (token.hasMoreTokens()) {
				String line = token.nextToken();
				if(line.charAt(0) != '#')	//skip comment.
				{
					int dot = line.indexOf('=');
					if(dot != -1) { 
						mProp.put(line.substring(0, dot).trim(), line.substring(dot+1));
					}	
				}		
			}
			if(mProp.containsKey("odi_name")) {
				throw new SchedulerException( "[File Name : " + filename + "] this ozs verstion is more than 2.5 ozs version");
			}				
		}catch(IOException e) {
			throw new SchedulerException("[File Name : " + filename +"] Can't load properties from file.", e);
		}
	}
	
    public static byte[] readDecodedFile(String fileName) throws IOException {
        byte[] bytes = null;
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(fileName));

            byte[] fileBytes = new byte[in.available()];
            in.read(fileBytes);
            byte b = (byte)(fileBytes[0] ^ 0x95);

            // the first byte is a format marker; the encoded content follows it
            if(fileBytes.length == 1) {
                bytes = new byte[0];
            } else {
                byte[] encodedBytes = new byte[fileBytes.length - 1];
                for(int i = 0; i < encodedBytes.length; i++) {
                    encodedBytes[i] = fileBytes[i + 1];
                }

                bytes = decodeBytes(encodedBytes);
            }
        } finally {
            if(in != null) in.close();
        }
        return bytes;
    }
    
    // undoes encodeBytes: XOR chaining, bit rotation and XOR with 0x95, processed back to front
    private static byte[] decodeBytes(byte[] byte0) {
        int i = byte0.length;
        for (i--; i > 0; i--) {
            byte0[i] ^= byte0[i - 1];
            int j = 8 - getShift(i);
            byte byte1 = (byte)((byte0[i] & getMask(j)) >>> j);
            byte0[i] = (byte)(byte0[i] << getShift(i) | byte1);
            byte0[i] = (byte)(byte0[i] ^ 0x95);
        }

        int j = 8 - getShift(0);
        byte byte2 = (byte)((byte0[0] & getMask(j)) >>> j);
        byte0[0] = (byte)(byte0[0] << getShift(0) | byte2);
        byte0[0] = (byte)(byte0[0] ^ 0x95);
        return byte0;
    }

    private static final int getShift(int i) {
        return i * 5 % 8;
    }

    private static final int getMask(int i) {
	    return (255 >>> i) << i;
	}
    
    private byte[] buildContent() throws SchedulerException {
		StringBuffer sb = new StringBuffer(4000);		
		
		sb.append("##** Note that if you want to check a '...._check' field, you should write in 'check' as a value (excluding quotation mark)."+ DELIM + DELIM);
		sb.append("############ Basic Information : ############"+ DELIM);
		String name = getRequiredProperty(ENTRY_REPORT_NAME) + ".ozr";
	    String category = "/";
	    int pos = name.lastIndexOf("/");
	    if(pos >= 0)
	    {
	    	category = name.substring(0, pos);
	    	name = name.substring(pos+1);
	    }
		sb.append(ENTRY_REPORT_NAME + "=").append(name).append(DELIM);
		sb.append(ENTRY_GROUP_NAME + "=").append("").append(DELIM);
		sb.append(ENTRY_CATEGORY_NAME + "=").append(category).append(DELIM);
		sb.append(ENTRY_ODI_NAME + "=").append(ENTRY_ODI_NAME_DEFAULT).append(DELIM);
		sb.append(ENTRY_ODI_GROUP_NAME + "=").append(ENTRY_ODI_GROUP_NAME_DEFAULT).append(DELIM);
		sb.append(ENTRY_ODI_CATEGORY_NAME + "=").append(ENTRY_ODI_CATEGORY_NAME_DEFAULT).append(DELIM);
		
		sb.append(DELIM + "## ID & Password of target OZ server" + DELIM);
		sb.append(ENTRY_SERVER_ID + "=").append(getTrimmedProperty(ENTRY_SERVER_ID)).append(DELIM);
		sb.append(ENTRY_SERVER_PWD + "=").append(getPropertyValue(ENTRY_SERVER_PWD, false)).append(DELIM);
		sb.append(ENTRY_FETCH_MODE + "=").append(ENTRY_FETCH_MODE_BATCH).append(DELIM);
		sb.append(ENTRY_CLIENT_DM_TYPE + "=").append(ENTRY_DM_TYPE_MEM).append(DELIM);
		sb.append(ENTRY_SERVER_DM_TYPE + "=").append(ENTRY_DM_TYPE_MEM).append(DELIM);				
				
		sb.append(DELIM + "## Data Module Server Store" + DELIM);						
		String bWriteServer = getTrimmedProperty(ENTRY_DM_SERVER_CHECK);
		int isServerDM = CHECK.equalsIgnoreCase(bWriteServer) ? 1 : 0;
		sb.append(ENTRY_DM_SERVER_CHECK + "=").append(bWriteServer).append(DELIM);
		sb.append(ENTRY_DM_SERVER_NAME + "=").append( (isServerDM == 1 ? getRequiredProperty(ENTRY_DM_SERVER_NAME) : "") ).append(DELIM);	
		sb.append(DELIM);
		
		sb.append(DELIM + "############ Information for Sending an email : ############" + DELIM);
		sb.append("##** If you want to specify two or more person recipients, you should give comma separated sequence of addresses to recipient fields." + DELIM);
		sb.append("##** If you want to insert a line separator in mail message, you should write '\\n'." + DELIM);
		String bSendFile = getTrimmedProperty(ENTRY_MAIL_CHECK);			
		int isSendingFile = CHECK.equalsIgnoreCase(bSendFile) ? 1 : 0; 
		sb.append(ENTRY_MAIL_CHECK + "=").append(bSendFile).append(DELIM);		
		sb.append(ENTRY_MAIL_NOTIFY_ERROR_CHECK + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_NOTIFY_ERROR_CHECK) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_RECIPIENT_TO + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_RECIPIENT_TO) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_RECIPIENT_CC + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_RECIPIENT_CC) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_RECIPIENT_BCC + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_RECIPIENT_BCC) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_SUBJECT + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_SUBJECT) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_TEXT_MESSAGE + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_TEXT_MESSAGE) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_HTML_COMMENT + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_HTML_COMMENT) : "") ).append(DELIM);
		sb.append(ENTRY_MAIL_HTML_MAIL_CONTENT + "=").append( (isSendingFile == 1 ? getTrimmedProperty(ENTRY_MAIL_HTML_MAIL_CONTENT) : "") ).append(DELIM);

		StringBuffer attach_filetype_buffer = new StringBuffer();
		if (isSendingFile == 1 && CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_EXCEL_MAIL_ATTACH_CHECK))) {
			attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_EXCEL_VALUE);
		}
		if (isSendingFile == 1 && CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_HTML_MAIL_ATTACH_CHECK))) {
			if (attach_filetype_buffer.length() > 0) {
				attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_SEPARATOR).append(ENTRY_FILE_EXPORT_LIST_HTML_VALUE);
			} else {
				attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_HTML_VALUE);
			}
		}

		if (isSendingFile == 1 && CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_OZZ_MAIL_ATTACH_CHECK))) {
			if (attach_filetype_buffer.length() > 0) {
				attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_SEPARATOR).append(ENTRY_FILE_EXPORT_LIST_OZD_VALUE);
			} else {
				attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_OZD_VALUE);
			}
		}

		if (isSendingFile == 1 && CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_PDF_MAIL_ATTACH_CHECK))) {
			if (attach_filetype_buffer.length() > 0) {
				attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_SEPARATOR).append(ENTRY_FILE_EXPORT_LIST_PDF_VALUE);
			} else {
				attach_filetype_buffer.append(ENTRY_FILE_EXPORT_LIST_PDF_VALUE);
			}
		}
		sb.append(ENTRY_MAIL_ATTACH_LIST + "=").append((isSendingFile == 1 ? attach_filetype_buffer.toString() : "") ).append(DELIM);
				
		StringBuffer exportList_buffer = new StringBuffer();
		HashMap argMap = new HashMap();

		if (CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_EXCEL_OUTPUT_CHECK))) {
			exportList_buffer.append("xls");
			argMap.put(ENTRY_EXPORT_ARGUMENT_EXCEL_FILENAME, getTrimmedProperty(ENTRY_EXCEL_FILE_NAME));
			if (!("".equals(getTrimmedProperty(ENTRY_EXCEL_XMATCHMODE)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_EXCEL_MATCHMODE, getTrimmedProperty(ENTRY_EXCEL_XMATCHMODE));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_EXCEL_XMATCHSUBMODE)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_EXCEL_MATCHSUBMODE, getTrimmedProperty(ENTRY_EXCEL_XMATCHSUBMODE));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_EXCEL_XMATCHSUBMODE)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_EXCEL_MATCHSUBMODE, getTrimmedProperty(ENTRY_EXCEL_XMATCHSUBMODE));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_EXCEL_XSAVETOINTEGER)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_EXCEL_SAVETOINTEGER, getTrimmedProperty(ENTRY_EXCEL_XSAVETOINTEGER));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_EXCEL_XSAVEFONT)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_EXCEL_SAVEFONT, getTrimmedProperty(ENTRY_EXCEL_XSAVEFONT));
			}
		}
		if (CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_HTML_OUTPUT_CHECK))) {
			if (exportList_buffer.length() > 0) {
				exportList_buffer.append(ENTRY_FILE_EXPORT_LIST_SEPARATOR).append(ENTRY_FILE_EXPORT_LIST_HTML_VALUE);
			} else {
				exportList_buffer.append(ENTRY_FILE_EXPORT_LIST_HTML_VALUE);
			}
			argMap.put(ENTRY_EXPORT_ARGUMENT_HTML_FILENAME, getTrimmedProperty(ENTRY_HTML_FILE_NAME));
			if (!(("").equals(getTrimmedProperty(ENTRY_HTML_IMAGE_PATH)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_HTML_IMAGEPATH,
						PropertiesManager
								.replaceSCHHOME(getTrimmedProperty(ENTRY_HTML_IMAGE_PATH)));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_HTML_X_OFFSET)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_HTML_OFFSETX, getTrimmedProperty(ENTRY_HTML_X_OFFSET));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_HTML_Y_OFFSET)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_HTML_OFFSETY, getTrimmedProperty(ENTRY_HTML_Y_OFFSET));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_HTML_PAGE_SPACE_HEIGHT)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_HTML_SPACE_VERTICAL, getTrimmedProperty(ENTRY_HTML_PAGE_SPACE_HEIGHT));
			}
			if (!("".equals(getTrimmedProperty(ENTRY_HTML_PAGE_SPACE_WIDTH)) )) {
				argMap.put(ENTRY_EXPORT_ARGUMENT_HTML_SPACE_HORIZONTAL, getTrimmedProperty(ENTRY_HTML_PAGE_SPACE_WIDTH));
			}
		}
		if (CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_OZZ_OUTPUT_CHECK))) {
			if (exportList_buffer.length() > 0) {
				exportList_buffer.append(ENTRY_FILE_EXPORT_LIST_SEPARATOR).append(ENTRY_FILE_EXPORT_LIST_OZD_VALUE);
			} else {
				exportList_buffer.append(ENTRY_FILE_EXPORT_LIST_OZD_VALUE);
			}

			argMap.put(ENTRY_EXPORT_ARGUMENT_OZD_FILENAME, getTrimmedProperty(ENTRY_OZZ_OUTPUT_NAME));
			argMap.put(ENTRY_EXPORT_ARGUMENT_OZD_PASSWORD, getTrimmedProperty(ENTRY_OZZ_PASSWORD));
			boolean allowMemo = CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_OZZ_MEMO_ALLOWED_CHECK));
			argMap.put(ENTRY_EXPORT_ARGUMENT_OZD_MEMOALLOWED, allowMemo + "");
		}
		if (CHECK.equalsIgnoreCase(getTrimmedProperty(ENTRY_PDF_OUTPUT_CHECK))) {
			if (exportList_buffer.length() > 0) {
				exportList_buffer.append(ENTRY_FILE_EXPORT_LIST_SEPARATOR)
						.append(ENTRY_FILE_EXPORT_LIST_PDF_VALUE);
			} else {
				exportList_buffer.append(ENTRY_FILE_EXPORT_LIST_PDF_VALUE);
			}
			argMap.put(ENTRY_EXPORT_ARGUMENT_PDF_FILENAME, getTrimmedProperty(ENTRY_PDF_OUTPUT_NAME));
		}

		sb.append(DELIM + "## Export Local Store" + DELIM);
		sb.append(ENTRY_FILE_EXPORT_LIST + "=").append(
				exportList_buffer.toString()).append(DELIM);
		
		Set keys = argMap.keySet();
		String[] keyArray = (String[])keys.toArray(new String[0]);
		for (int i = 0; i < keys.size(); i++) {
			sb.append(ENTRY_EXPORT_ARGUMENT_BEGIN + ".").append(keyArray[i])
					.append("=").append(argMap.get(keyArray[i])).append(DELIM);
		}
		sb.append(DELIM);
		
		sb.append(DELIM + "############ Parameter : ############" + DELIM);
		sb.append("##** parameter_count = i" + DELIM + 
				  "##** parameter_name_1 = ....." + DELIM + "##** parameter_value_1 = ....." + DELIM +
				  "##**           :" + DELIM +
				  "##** parameter_name_i = ....." + DELIM + "##** parameter_value_i = ....." + DELIM);
				  
		int count = 0;
		sb.append(ENTRY_PARAMETER_COUNT + "=").append(count).append(DELIM);	
		for(int i = 1; i<=count; i++){
			sb.append(ENTRY_PARAMETER_NAME+"_").append(i).append('=').append(getTrimmedProperty(ENTRY_PARAMETER_NAME+"_"+i)).append(DELIM);	
			sb.append(ENTRY_PARAMETER_VALUE+"_").append(i).append('=').append(getTrimmedProperty(ENTRY_PARAMETER_VALUE+"_"+i)).append(DELIM);	
		}
		sb.append(DELIM);
				
		sb.append(DELIM + "############ ODI Parameter : ############" + DELIM);
		sb.append("##** odi_parameter_count = i" + DELIM + 
		  "##** odi_parameter_name_1 = ....." + DELIM + "##** odi_parameter_value_1 = ....." + DELIM +
		  "##**           :" + DELIM +
		  "##** parameter_name_i = ....." + DELIM + "##** parameter_value_i = ....." + DELIM);
		
		String parameterCountStr = getTrimmedProperty(ENTRY_PARAMETER_COUNT);
		if (parameterCountStr == null || parameterCountStr.equals("")) {
			parameterCountStr = "0";
		}
		sb.append(ENTRY_ODI_PARAMETER_COUNT + "=").append(parameterCountStr).append(DELIM);
		for(int i = 1; i<=Integer.parseInt(parameterCountStr); i++){
			sb.append(ENTRY_ODI_PARAMETER_NAME+"_").append(i).append('=').append(getTrimmedProperty(ENTRY_PARAMETER_NAME+"_"+i)).append(DELIM);	
			sb.append(ENTRY_ODI_PARAMETER_VALUE+"_").append(i).append('=').append(getTrimmedProperty(ENTRY_PARAMETER_VALUE+"_"+i)).append(DELIM);	
		}
		
		sb.append(DELIM + "## External Program" + DELIM);
		String bUseExternalProgram = getTrimmedProperty(ENTRY_EXTERNAL_PROGRAM_CHECK);
		boolean isExternalProgram = bUseExternalProgram.equalsIgnoreCase(ENTRY_CHECK_VALUE) ? true : false; 
		sb.append(ENTRY_EXTERNAL_PROGRAM_CHECK + "=").append(bUseExternalProgram).append(DELIM);
		sb.append(ENTRY_EXTERNAL_PROGRAM_COMMAND + "=").append( (isExternalProgram ? getTrimmedProperty(ENTRY_EXTERNAL_PROGRAM_COMMAND) : "") ).append(DELIM);

		sb.append(DELIM);
		
		sb.append(DELIM + "############ Schedule Time : ############" + DELIM);
		sb.append("##** launch_type = immediately / once / periodically" + DELIM);
		String launchType = getTrimmedProperty(ENTRY_LAUNCH_TYPE);
		sb.append(ENTRY_LAUNCH_TYPE + "=").append(launchType).append(DELIM);
		
		sb.append(DELIM + "## Once Execetion" + DELIM);
		boolean isOnceExecution = launchType.equalsIgnoreCase(ENTRY_LAUNCH_TYPE_ONCE_VALUE) ? true : false;
		sb.append(ENTRY_EXECUTION_YEAR + "=").append( (isOnceExecution ? getTrimmedProperty(ENTRY_EXECUTION_YEAR) : "") ).append(DELIM);
		sb.append(ENTRY_EXECUTION_MONTH + "=").append( (isOnceExecution ? getTrimmedProperty(ENTRY_EXECUTION_MONTH) : "") ).append(DELIM);
		sb.append(ENTRY_EXECUTION_DAY + "=").append( (isOnceExecution ? getTrimmedProperty(ENTRY_EXECUTION_DAY) : "") ).append(DELIM);
		sb.append(ENTRY_EXECUTION_HOUR + "=").append( (isOnceExecution ? getTrimmedProperty(ENTRY_EXECUTION_HOUR) : "") ).append(DELIM);		
		sb.append(ENTRY_EXECUTION_MIN + "=").append( (isOnceExecution ? getTrimmedProperty(ENTRY_EXECUTION_MIN) : "") ).append(DELIM);		
								
		sb.append(DELIM + "## Periodically Execution" + DELIM);
		boolean isPeriodicallyExecution = launchType.equalsIgnoreCase(ENTRY_LAUNCH_TYPE_PERIODICALLY_VALUE) ? true : false;
		
		sb.append(DELIM + "#### Periodically Execution - Start Date Configuration" + DELIM);			
		sb.append(ENTRY_START_YEAR + "=").append( (isPeriodicallyExecution ? getTrimmedProperty(ENTRY_START_YEAR) : "") ).append(DELIM);			
		sb.append(ENTRY_START_MONTH + "=").append( (isPeriodicallyExecution ? getTrimmedProperty(ENTRY_START_MONTH) : "") ).append(DELIM);		
		sb.append(ENTRY_START_DAY + "=").append( (isPeriodicallyExecution ? getTrimmedProperty(ENTRY_START_DAY) : "") ).append(DELIM);		
		
		sb.append(DELIM + "#### Periodically Execution - End Date Configuration" + DELIM);
		sb.append(ENTRY_END_YEAR + "=").append("").append(DELIM);			
		sb.append(ENTRY_END_MONTH + "=").append("").append(DELIM);		
		sb.append(ENTRY_END_DAY + "=").append("").append(DELIM);
		
		sb.append(DELIM + "#### Periodically Execution - Task Holiday" + DELIM);
		sb.append(ENTRY_TASK_HOLIDAY + "=").append( (isPeriodicallyExecution ? getTrimmedProperty(ENTRY_TASK_HOLIDAY) : "") ).append(DELIM);
		
		sb.append(DELIM + "#### Periodically Execution - Days Configuration" + DELIM);

		//periodically_execution_day_type = daily / weekly / monthly
		sb.append("##** periodically_execution_day_type = daily / weekly / monthly" + DELIM);
		String dayType = getTrimmedProperty(ENTRY_PERIODICALLY_EXECUTION_DAY_TYPE);
		sb.append(ENTRY_PERIODICALLY_EXECUTION_DAY_TYPE + "=").append( (isPeriodicallyExecution ? dayType : "") ).append(DELIM);		
		
		sb.append(DELIM + "###### Periodically Execution - Days Configuration - Daily" + DELIM);

		// daily_type = specific_day[daily_every_days] / weekday 		
		sb.append("##** daily_type = specific_day[daily_every_days] / weekday" + DELIM);
		String daily_type = getTrimmedProperty(ENTRY_DAILY_TYPE);
		boolean isDaily = (isPeriodicallyExecution && dayType.equalsIgnoreCase(ENTRY_DAY_TYPE_DAILY_VALUE) ? true : false);		
		sb.append(ENTRY_DAILY_TYPE + "=").append( (isDaily ? daily_type : "") ).append(DELIM);
		boolean isSpecificDay = (isDaily && daily_type.equalsIgnoreCase(ENTRY_DAILY_TYPE_SPECIFIC_DAY_VALUE) ? true : false);		
		sb.append(ENTRY_DAILY_EVERY_DAYS + "=").append( (isSpecificDay ? getTrimmedProperty(ENTRY_DAILY_EVERY_DAYS) : "") ).append(DELIM);

		sb.append(DELIM + "###### Periodically Execution - Days Configuration - Weekly" + DELIM);
		
		boolean isWeekly = (isPeriodicallyExecution && dayType.equalsIgnoreCase(ENTRY_DAY_TYPE_WEEKLY_VALUE) ? true : false);
		sb.append(ENTRY_WEEKLY_EVERY_WEEKS + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_EVERY_WEEKS) : "") ).append(DELIM);
		sb.append(ENTRY_WEEKLY_SUNDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_SUNDAY_CHECK) : "") ).append(DELIM);
		sb.append(ENTRY_WEEKLY_MONDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_MONDAY_CHECK) : "") ).append(DELIM);		
		sb.append(ENTRY_WEEKLY_TUESDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_TUESDAY_CHECK) : "") ).append(DELIM);		
		sb.append(ENTRY_WEEKLY_WEDNESDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_WEDNESDAY_CHECK) : "") ).append(DELIM);		
		sb.append(ENTRY_WEEKLY_THURSDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_THURSDAY_CHECK) : "") ).append(DELIM);		
		sb.append(ENTRY_WEEKLY_FRIDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_FRIDAY_CHECK) : "") ).append(DELIM);		
		sb.append(ENTRY_WEEKLY_SATURDAY_CHECK + "=").append( (isWeekly ? getTrimmedProperty(ENTRY_WEEKLY_SATURDAY_CHECK) : "") ).append(DELIM);

		sb.append(DELIM + "###### Periodically Execution - Days Configuration - Monthly" + DELIM);
		
		boolean isMonthly = (isPeriodicallyExecution && dayType.equalsIgnoreCase(ENTRY_DAY_TYPE_MONTHLY_VALUE) ? true : false);
		sb.append(ENTRY_MONTHLY_EVERY_MONTHS + "=").append( (isMonthly ? getTrimmedProperty(ENTRY_MONTHLY_EVERY_MONTHS) : "") ).append(DELIM);
		sb.append("##** monthly_type = specific_day[monthly_days] / day_of_week[monthly_which_week, monthly_which_week_day] / user_defined[monthly_user_defined_days]" + DELIM);
		sb.append("##** monthly_which_week = (T1 / T2 / T3 / T4 / T5), monthly_which_week_day = (sunday / monday / tuesday / ...  / saturday)" + DELIM);
		sb.append("##** monthly_user_defined_days = ex) 1,5,7,19.... (in ascending powers)" + DELIM);
		
		String monthly_type = getTrimmedProperty(ENTRY_MONTHLY_TYPE);
		boolean isMonthlySpecificDay = isMonthly && monthly_type.equalsIgnoreCase(ENTRY_MONTHLY_TYPE_SPECIFIC_DAY_VALUE) ? true : false; 
		sb.append(ENTRY_MONTHLY_TYPE + "=").append( (isMonthly ? monthly_type : "") ).append(DELIM);
		sb.append(ENTRY_MONTHLY_DAYS + "=").append( (isMonthlySpecificDay ? getTrimmedProperty(ENTRY_MONTHLY_DAYS) : "") ).append(DELIM);
		
		boolean isMonthlyDayOfWeek = isMonthly && monthly_type.equalsIgnoreCase(ENTRY_MONTHLY_TYPE_DAY_OF_WEEK_VALUE) ? true : false; 
		sb.append(ENTRY_MONTHLY_WHICH_WEEK + "=").append( (isMonthlyDayOfWeek ? getTrimmedProperty(ENTRY_MONTHLY_WHICH_WEEK) : "") ).append(DELIM);
		sb.append(ENTRY_MONTHLY_WHICH_WEEK_DAY + "=").append( (isMonthlyDayOfWeek ? getTrimmedProperty(ENTRY_MONTHLY_WHICH_WEEK_DAY) : "") ).append(DELIM);
		
		boolean isMonthlyUserDefinedDay = isMonthly && monthly_type.equalsIgnoreCase(ENTRY_MONTHLY_TYPE_USER_DEFINED_VALUE) ? true : false; 
		sb.append(ENTRY_MONTHLY_USER_DEFINED_DAYS + "=").append( (isMonthlyUserDefinedDay ? getTrimmedProperty(ENTRY_MONTHLY_USER_DEFINED_DAYS) : "") ).append(DELIM);
		
		sb.append(DELIM + "#### Periodically Execution - Time Configuration" + DELIM);
		String time_type = getTrimmedProperty(ENTRY_PERIODICALLY_EXECUTION_TIME_TYPE);
		sb.append(ENTRY_PERIODICALLY_EXECUTION_TIME_TYPE + "=").append( (isPeriodicallyExecution ? time_type : "") ).append(DELIM);
		
		sb.append(DELIM + "###### Periodically Execution - Time Configuration - Once" + DELIM);
		
		boolean isTimeTypeOnce = (isPeriodicallyExecution && time_type.equalsIgnoreCase(ENTRY_TIME_TYPE_ONCE_VALUE) ? true : false);
		sb.append(ENTRY_ONCE_HOUR + "=").append( (isTimeTypeOnce ? getTrimmedProperty(ENTRY_ONCE_HOUR) : "") ).append(DELIM);
		sb.append(ENTRY_ONCE_MIN + "=").append( (isTimeTypeOnce ? getTrimmedProperty(ENTRY_ONCE_MIN) : "") ).append(DELIM);
		
		sb.append(DELIM + "###### Periodically Execution - Time Configuration - Repeat" + DELIM);

		boolean isTimeTypeRepeat = (isPeriodicallyExecution && time_type.equalsIgnoreCase(ENTRY_TIME_TYPE_REPEAT_VALUE) ? true : false);
		sb.append(ENTRY_REPEAT_EVERY_HOURS + "=").append( (isTimeTypeRepeat ? getTrimmedProperty(ENTRY_REPEAT_EVERY_HOURS) : "") ).append(DELIM);
		sb.append(ENTRY_REPEAT_EVERY_MINUTES + "=").append( (isTimeTypeRepeat ? getTrimmedProperty(ENTRY_REPEAT_EVERY_MINUTES) : "") ).append(DELIM);		
		sb.append(ENTRY_REPEAT_START_HOUR + "=").append( (isTimeTypeRepeat ? getTrimmedProperty(ENTRY_REPEAT_START_HOUR) : "") ).append(DELIM);		
		sb.append(ENTRY_REPEAT_START_MINUTE + "=").append( (isTimeTypeRepeat ? getTrimmedProperty(ENTRY_REPEAT_START_MINUTE) : "") ).append(DELIM);		
		sb.append(ENTRY_REPEAT_END_HOUR + "=").append( (isTimeTypeRepeat ? getTrimmedProperty(ENTRY_REPEAT_END_HOUR) : "") ).append(DELIM);		
		sb.append(ENTRY_REPEAT_END_MINUTE + "=").append( (isTimeTypeRepeat ? getTrimmedProperty(ENTRY_REPEAT_END_MINUTE) : "") ).append(DELIM);
		
		sb.append(DELIM + "###### Periodically Execution - Time Configuration - User_Defined" + DELIM);		
		sb.append("##** user_defined_time = ex) 01:10,04:50,17:25 .... (in ascending powers)" + DELIM);
		
		boolean isTimeTypeUserDefined = isPeriodicallyExecution && time_type.equalsIgnoreCase(ENTRY_TIME_TYPE_USER_DEFINED_VALUE) ? true : false; 
		sb.append(ENTRY_USER_DEFINED_TIME + "=").append( (isTimeTypeUserDefined ? getTrimmedProperty(ENTRY_USER_DEFINED_TIME) : "") ).append(DELIM);
		
		return encodeBytes(sb.toString());
    }
    
    // XOR with 0x95, bit rotation and XOR chaining with the previous byte; prefixed with the 0x90 marker byte
    private static byte[] encodeBytes(String s) {
        byte[] byte0 = s.getBytes();
        byte byte1 = 0;
        for(int i = 0; i < byte0.length; i++) {
            byte0[i] = (byte)(byte0[i] ^ 0x95);
            int j = getShift(i);
            int k = 8 - j;
            byte byte2 = (byte)((byte0[i] & getMask(j)) >>> j);                        
            byte0[i] = (byte)((byte0[i] << k | byte2) ^ byte1);
            byte1 = byte0[i];
        }
        byte[] byte0_1 = new byte[byte0.length + 1];
        byte0_1[0] = (byte)0x90;        
        for(int i1 = 0; i1 < byte0.length; i1++) {
            byte0_1[i1 + 1] = byte0[i1];
        }

        return byte0_1;
    }

    private String getRequiredProperty(String key) throws SchedulerException {
		String str = mProp.getProperty(key);
		if(str == null)
			throw new SchedulerException("There is no '"+key+"' field at properties.");
		str = str.trim();
		if(str.equals("")) 
			throw new SchedulerException("There is no value in '"+key+"' field at properties.");
		return str;
	}	
	private String getPropertyValue(String key, boolean isTrim) throws SchedulerException {
		String str = mProp.getProperty(key, "");				
		return (isTrim ? str.trim() : str);
	}
	private String getTrimmedProperty(String key) throws SchedulerException {
		return getPropertyValue(key, true);
	}

	public static void convertFiles(String oldPath, String newPath) throws IOException, SchedulerException {
		try {
			String oldP = LocalFileManager.resolveHomePath(oldPath);
			String newP = LocalFileManager.resolveHomePath(newPath);
			
			File oP = new File(oldP);
			File nP = new File(newP);
			if (oP.equals(nP)) {
				throw new SchedulerException(20704000,
					"oldPath and newPath can not be same");
			}
			if (newPath.endsWith(".ozs") && !oldPath.endsWith(".ozs"))
			{
				throw new SchedulerException(20704000,
					"if newPath is ozs file, then oldPath also can be ozs file.");
			}
			
			String[] ozsList = LocalFileManager.listOzsFiles(oldPath);
			LocalFileManager.createParentDirs(newP);

			String targetPath = "";
			BufferedInputStream in = null;
			BufferedOutputStream rr = null;
			byte[] encoded = null;

			for (int i = 0; i < ozsList.length; i++) {
				String realFilePath = LocalFileManager.resolveHomePath(ozsList[i]);
				File originFp = new File(realFilePath);
				LegacyOzsFile legacyFile = new LegacyOzsFile(originFp.getAbsolutePath());
				if(newP.endsWith(".ozs"))
				{
					targetPath = newP;
					rr = new BufferedOutputStream(new FileOutputStream(targetPath));			
				} else {
					targetPath = newP + "/" + originFp.getName();					
					rr = new BufferedOutputStream(new FileOutputStream(targetPath));					
				}
				
				rr.write(legacyFile.buildContent());
				try {
					rr.close();	
				}catch(Exception e){};
			}
		} catch (SchedulerException se) {
			if (se.getErrorCode() == 0) {
				throw new SchedulerException(20704000, se
					.getMessage());
			}
			throw se;
		}
	}	
	private static String ENTRY_REPORT_NAME = "report_name";
	private static String ENTRY_GROUP_NAME = "group_name";
	private static String ENTRY_CATEGORY_NAME = "category_name";
	private static String ENTRY_ODI_NAME = "odi_name";
	private static String ENTRY_ODI_GROUP_NAME = "odi_group_name";
	private static String ENTRY_ODI_CATEGORY_NAME = "odi_category_name";
	private static String ENTRY_SERVER_ID = "server_id";
	private static String ENTRY_SERVER_PWD = "server_pwd";
	private static String ENTRY_FETCH_MODE = "fetch_mode";
	private static String ENTRY_CLIENT_DM_TYPE = "client_dm_type";
	private static String ENTRY_SERVER_DM_TYPE = "server_dm_type";

	private static String ENTRY_MAIL_CHECK = "mail_check";
	private static String ENTRY_MAIL_NOTIFY_ERROR_CHECK ="mail_notify_error_check";
	private static String ENTRY_MAIL_RECIPIENT_TO = "mail_recipient_to";
	private static String ENTRY_MAIL_RECIPIENT_CC = "mail_recipient_cc";
	private static String ENTRY_MAIL_RECIPIENT_BCC = "mail_recipient_bcc";
	private static String ENTRY_MAIL_SUBJECT = "mail_subject";
	private static String ENTRY_MAIL_TEXT_MESSAGE = "mail_text_message";
	private static String ENTRY_MAIL_HTML_COMMENT = "mail_html_comment";
	private static String ENTRY_MAIL_HTML_MAIL_CONTENT = "html_mail_content"; 

	private static String ENTRY_EXCEL_MAIL_ATTACH_CHECK = "excel_mail_attach_check";
	private static String ENTRY_HTML_MAIL_ATTACH_CHECK = "html_mail_attach_check";
	private static String ENTRY_OZZ_MAIL_ATTACH_CHECK = "ozz_mail_attach_check";
	private static String ENTRY_PDF_MAIL_ATTACH_CHECK = "pdf_mail_attach_check";	
	private static String ENTRY_MAIL_ATTACH_LIST = "mail_attach_list";
	
	private static String ENTRY_FILE_EXPORT_LIST = "file_export_list";
	
	private static String ENTRY_DM_SERVER_NAME = "dm_server_name";
	private static String ENTRY_DM_SERVER_CHECK = "dm_server_check";
	
	private static String ENTRY_PARAMETER_COUNT = "parameter_count";
	private static String ENTRY_PARAMETER_NAME = "parameter_name";
	private static String ENTRY_PARAMETER_VALUE = "parameter_value";
	private static String ENTRY_ODI_PARAMETER_COUNT = "odi_parameter_count";
	private static String ENTRY_ODI_PARAMETER_NAME = "odi_parameter_name";
	private static String ENTRY_ODI_PARAMETER_VALUE = "odi_parameter_value";
	
	private static String ENTRY_EXPORT_ARGUMENT_BEGIN = "expArg";

	private static String ENTRY_EXCEL_OUTPUT_CHECK = "excel_output_check";
	private static String ENTRY_EXCEL_FILE_NAME = "excel_file_name";
	private static String ENTRY_EXCEL_XMATCHMODE = "excel_xmatchmode";
	private static String ENTRY_EXCEL_XMATCHSUBMODE = "excel_xmatchsubmode";
	private static String ENTRY_EXCEL_XSAVETOINTEGER = "excel_xsavetointeger";
	private static String ENTRY_EXCEL_XSAVEFONT = "excel_xsavefont";
	
	private static String ENTRY_HTML_OUTPUT_CHECK = "html_output_check";
	private static String ENTRY_HTML_FILE_NAME = "html_file_name";
	private static String ENTRY_HTML_IMAGE_PATH = "html_image_path";
	private static String ENTRY_HTML_X_OFFSET = "html_x_offset";
	private static String ENTRY_HTML_Y_OFFSET = "html_y_offset";
	private static String ENTRY_HTML_PAGE_SPACE_HEIGHT = "html_page_space_height";
	private static String ENTRY_HTML_PAGE_SPACE_WIDTH = "html_page_space_width";
	
	private static String ENTRY_OZZ_OUTPUT_CHECK = "ozz_output_check";
	private static String ENTRY_OZZ_OUTPUT_NAME = "ozz_output_name";
	private static String ENTRY_OZZ_MEMO_ALLOWED_CHECK = "ozz_memo_allowed_check";
	private static String ENTRY_OZZ_PASSWORD = "ozz_password";
	
	private static String ENTRY_PDF_OUTPUT_CHECK = "pdf_output_check";
	private static String ENTRY_PDF_OUTPUT_NAME = "pdf_output_name";	

	private static String ENTRY_LAUNCH_TYPE = "launch_type";
	private static String ENTRY_EXECUTION_YEAR = "execution_year";
	private static String ENTRY_EXECUTION_MONTH = "execution_month";
	private static String ENTRY_EXECUTION_DAY = "execution_day";
	private static String ENTRY_EXECUTION_HOUR = "execution_hour";
	private static String ENTRY_EXECUTION_MIN = "execution_min";
	private static String ENTRY_START_YEAR = "start_year";
	private static String ENTRY_START_MONTH = "start_month";
	private static String ENTRY_START_DAY = "start_day";
	private static String ENTRY_END_YEAR = "end_year";
	private static String ENTRY_END_MONTH = "end_month";
	private static String ENTRY_END_DAY = "end_day";	
	private static String ENTRY_PERIODICALLY_EXECUTION_DAY_TYPE = "periodically_execution_day_type";
	private static String ENTRY_DAILY_TYPE = "daily_type";
	private static String ENTRY_DAILY_EVERY_DAYS = "daily_every_days";
	private static String ENTRY_WEEKLY_EVERY_WEEKS = "weekly_every_weeks";
	private static String ENTRY_WEEKLY_SUNDAY_CHECK = "weekly_sunday_check";
	private static String ENTRY_WEEKLY_MONDAY_CHECK = "weekly_monday_check";
	private static String ENTRY_WEEKLY_TUESDAY_CHECK = "weekly_tuesday_check";
	private static String ENTRY_WEEKLY_WEDNESDAY_CHECK = "weekly_wednesday_check";
	private static String ENTRY_WEEKLY_THURSDAY_CHECK = "weekly_thursday_check";
	private static String ENTRY_WEEKLY_FRIDAY_CHECK = "weekly_friday_check";
	private static String ENTRY_WEEKLY_SATURDAY_CHECK = "weekly_saturday_check";
	private static String ENTRY_MONTHLY_EVERY_MONTHS = "monthly_every_months";
	private static String ENTRY_MONTHLY_TYPE = "monthly_type";
	private static String ENTRY_MONTHLY_DAYS = "monthly_days";
	private static String ENTRY_MONTHLY_WHICH_WEEK = "monthly_which_week";
	private static String ENTRY_MONTHLY_WHICH_WEEK_DAY = "monthly_which_week_day";
	private static String ENTRY_MONTHLY_USER_DEFINED_DAYS = "monthly_user_defined_days";	
	private static String ENTRY_PERIODICALLY_EXECUTION_TIME_TYPE = "periodically_execution_time_type";
	private static String ENTRY_ONCE_HOUR = "once_hour";
	private static String ENTRY_ONCE_MIN = "once_min";
	private static String ENTRY_REPEAT_EVERY_HOURS = "repeat_every_hours";
	private static String ENTRY_REPEAT_EVERY_MINUTES = "repeat_every_minutes";
	private static String ENTRY_REPEAT_START_HOUR = "repeat_start_hour";
	private static String ENTRY_REPEAT_START_MINUTE = "repeat_start_minute";
	private static String ENTRY_REPEAT_END_HOUR = "repeat_end_hour";
	private static String ENTRY_REPEAT_END_MINUTE = "repeat_end_minute";
	private static String ENTRY_USER_DEFINED_TIME = "user_defined_time";
	private static String ENTRY_TASK_HOLIDAY = "task_holiday";
	private static String ENTRY_EXTERNAL_PROGRAM_COMMAND = "external_program_command";
	private static String ENTRY_EXTERNAL_PROGRAM_CHECK = "external_program_check";
	
	private static String ENTRY_CHECK_VALUE = "check";
	
//	<!-- Value for 'ENTRY_FETCH_MODE'. -->
	private static String ENTRY_FETCH_MODE_BATCH = "batch";

//	<!-- Value for 'ENTRY_DM_TYPE' Fields.-->
	private static String ENTRY_DM_TYPE_MEM = "memory";

//	<!-- Value for 'ENTRY_FILE_EXPORT_LIST'.-->
	private static String ENTRY_FILE_EXPORT_LIST_SEPARATOR = "/";
	
	private static String ENTRY_FILE_EXPORT_LIST_EXCEL_VALUE = "excel";
	private static String ENTRY_FILE_EXPORT_LIST_HTML_VALUE = "html";
	private static String ENTRY_FILE_EXPORT_LIST_OZD_VALUE = "ozd";
	private static String ENTRY_FILE_EXPORT_LIST_PDF_VALUE = "pdf";
	
//	<!-- Value for 'ENTRY_EXPORT_ARGUMENT_EXCEL_***'.-->
	private static String ENTRY_EXPORT_ARGUMENT_EXCEL_FILENAME = "excel.filename";
	private static String ENTRY_EXPORT_ARGUMENT_EXCEL_MATCHMODE = "excel.matchmode";
	private static String ENTRY_EXPORT_ARGUMENT_EXCEL_MATCHSUBMODE = "excel.matchsubmode";
	private static String ENTRY_EXPORT_ARGUMENT_EXCEL_SAVETOINTEGER = "excel.savetointeger";
	private static String ENTRY_EXPORT_ARGUMENT_EXCEL_SAVEFONT = "excel.savefont";	
	
//	<!-- Value for 'ENTRY_EXPORT_ARGUMENT_HTML_***'.-->
	private static String ENTRY_EXPORT_ARGUMENT_HTML_FILENAME = "html.filename";
	private static String ENTRY_EXPORT_ARGUMENT_HTML_IMAGEPATH = "html.imagepath";
	private static String ENTRY_EXPORT_ARGUMENT_HTML_OFFSETX = "html.offsetx";
	private static String ENTRY_EXPORT_ARGUMENT_HTML_OFFSETY = "html.offsety";
	private static String ENTRY_EXPORT_ARGUMENT_HTML_SPACE_VERTICAL = "html.vertical";
	private static String ENTRY_EXPORT_ARGUMENT_HTML_SPACE_HORIZONTAL = "html.horizontal";
	
//	<!-- Value for 'ENTRY_EXPORT_ARGUMENT_OZD_***'.-->
	private static String ENTRY_EXPORT_ARGUMENT_OZD_FILENAME = "ozd.filename";
	private static String ENTRY_EXPORT_ARGUMENT_OZD_PASSWORD = "ozd.password";
	private static String ENTRY_EXPORT_ARGUMENT_OZD_MEMOALLOWED = "ozd.memoallowed";	
	
//	<!-- Value for 'ENTRY_EXPORT_ARGUMENT_PDF_***'.-->
	private static String ENTRY_EXPORT_ARGUMENT_PDF_FILENAME = "pdf.filename";	

//	<!-- Value for 'ENTRY_LAUNCH_TYPE'.-->
	private static String ENTRY_LAUNCH_TYPE_ONCE_VALUE = "once";
	private static String ENTRY_LAUNCH_TYPE_PERIODICALLY_VALUE = "periodically";				

//	<!-- Value for 'ENTRY_PERIODICALLY_EXECUTION_DAY_TYPE'.-->
	private static String ENTRY_DAY_TYPE_DAILY_VALUE = "daily";
	private static String ENTRY_DAY_TYPE_WEEKLY_VALUE = "weekly";
	private static String ENTRY_DAY_TYPE_MONTHLY_VALUE = "monthly";		

//	<!-- Value for 'ENTRY_DAILY_TYPE'.-->
	private static String ENTRY_DAILY_TYPE_SPECIFIC_DAY_VALUE = "specific_day";
	
//	<!-- Value for 'ENTRY_MONTHLY_TYPE'.-->
	private static String ENTRY_MONTHLY_TYPE_SPECIFIC_DAY_VALUE = "specific_day";
	private static String ENTRY_MONTHLY_TYPE_DAY_OF_WEEK_VALUE = "day_of_week";
	private static String ENTRY_MONTHLY_TYPE_USER_DEFINED_VALUE = "user_defined";	
	
//	<!-- Value for 'ENTRY_PERIODICALLY_EXECUTION_TIME_TYPE'.-->
	private static String ENTRY_TIME_TYPE_ONCE_VALUE = "once";
	private static String ENTRY_TIME_TYPE_REPEAT_VALUE = "repeat";
	private static String ENTRY_TIME_TYPE_USER_DEFINED_VALUE = "user_defined";

//	<!-- Default Value for Basic Information.-->
	private static String ENTRY_ODI_NAME_DEFAULT = "";
	private static String ENTRY_ODI_GROUP_NAME_DEFAULT = "";
	private static String ENTRY_ODI_CATEGORY_NAME_DEFAULT = "";
	
	private static String CHECK = "check";	
	private static String DELIM = "\u0007";
}
