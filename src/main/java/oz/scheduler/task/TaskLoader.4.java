package oz.scheduler.task;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.util.SortProperties;

// Builds scheduler tasks from task property files and maps server info to directory names.
public class TaskLoader {

    private ScheduledTask task;
    private SortProperties properties;
    private SortProperties configProperties;

    private static TaskLoader instance;

    private NoViewerTask buildTask(ServerInfo serverInfo) throws SchedulerException {
        NoViewerTask event = (NoViewerTask) task;
        event.addPath(getRequiredProperty("reportname"), ";");
        task.userId = getTrimmedProperty("server_id");
        task.password = getPropertyValue("server_pwd", false);

        if (getTrimmedProperty("task_state").equalsIgnoreCase("P"))
            event.setState('P');

        event.setWorkingDir(getTrimmedProperty("task_name"));

        String groupName = getTrimmedProperty("task_group");

        // Both an empty group and the literal text "null" map to the root group "/".
        if (groupName.equalsIgnoreCase(""))
            groupName = "/";

        if (groupName.equalsIgnoreCase("null"))
            groupName = "/";

        event.setTaskGroup(groupName);

        String timeout = getTrimmedProperty("task_timeout");
        try {
            // An empty value counts as 0, and any unparsable value also falls back to 0 instead of
            // failing.
            if (timeout == null || timeout.equals(""))
                timeout = "0";
            event.retryCount = Integer.parseInt(timeout);
        }
        catch (NumberFormatException e) {
            event.retryCount = 0;
        }

        String retryCount = getTrimmedProperty("task_retry_count");
        try {
            if (retryCount == null || retryCount.equals(""))
                retryCount = "0";
            event.retryLimit = Integer.parseInt(retryCount);
        }
        catch (NumberFormatException e) {
            event.retryLimit = 0;
        }

        String save_result_file = getTrimmedProperty("save_result_file");
        if (save_result_file == null || save_result_file.equals(""))
            save_result_file = "true";
        // Any value except "false" (case-insensitive) turns this on, including a missing or empty
        // value.
        event.verbose = !"false".equalsIgnoreCase(save_result_file);

        String export_file = getTrimmedProperty("export_file");
        if (export_file == null || export_file.equals(""))
            export_file = "true";
        // The same rule applies here: only an explicit "false" turns the flag off.
        event.ignoreErrors = !"false".equalsIgnoreCase(export_file);

        event.name = getTrimmedProperty("displayname");

        String serverProps = "";
        if (serverInfo.getIsDaemon()) {
            serverProps += "connection.server" + " = " + serverInfo.getIP() + "\n";
            serverProps += "connection.port" + " = " + serverInfo.getPortNo() + "\n";
        }
        else {
            serverProps += "connection.servlet" + " = " + serverInfo.getURL() + "\n";
        }

        task.serverName = serverProps;

        int reportCount;
        try {
            // reportCount must be known before the child loop below, so it is parsed here even
            // though it is stored as a priority.
            String sourceCount = getTrimmedProperty("reportcount");
            if (sourceCount == null || sourceCount.equals(""))
                sourceCount = "1";
            reportCount = Integer.parseInt(sourceCount);
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("reportcount_size") + ") of 'reportcount_size' is invalid number format.");
        }

        event.priority = reportCount;

        int imageCount;
        try {
            // A missing size means no image URLs. Each numbered entry from 1 to the size must
            // exist.
            String countSize = getTrimmedProperty("image_url_size");
            if (countSize == null || countSize.equals(""))
                countSize = "0";
            imageCount = Integer.parseInt(countSize);
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("image_url_size") + ") of 'image_url_size' is invalid number format.");
        }

        for (int imageIndex = 1; imageIndex <= imageCount; imageIndex++) {
            event.addCommandLine(getRequiredProperty("image_url_" + imageIndex));
        }

        int optionCount;
        try {
            String optionSize = getTrimmedProperty("option_properties_size");
            if (optionSize == null || optionSize.equals(""))
                optionSize = "0";
            optionCount = Integer.parseInt(optionSize);
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("option_properties_count") + ") of 'option_properties_count' is invalid number format.");
        }

        // Option names and values are read one-based and in pairs with the same index.
        for (int optionIndex = 1; optionIndex <= optionCount; optionIndex++) {
            event.putSetting(getTrimmedProperty("option_property_name_" + optionIndex), getTrimmedProperty("option_property_value_" + optionIndex));
        }

        if ("check".equalsIgnoreCase(getTrimmedProperty("mail_check"))) {
            event.enabled = true;
            event.suspended = "check".equalsIgnoreCase(getTrimmedProperty("mail_notify_error_check"));
            event.title = getTrimmedProperty("mail_recipient_to");
            event.label = getTrimmedProperty("mail_recipient_cc");
            event.runAs = getTrimmedProperty("mail_recipient_bcc");

            // When mail is enabled, at least one of the to, cc and bcc lists must be non-empty.
            if (task.title.length() + task.label.length() + task.runAs.length() == 0) {
                throw new SchedulerException("There is no recipient.");
            }

            event.secret = getTrimmedProperty("mail_subject");
            event.owner = getTrimmedProperty("mail_text_message");
            event.paused = "check".equalsIgnoreCase(getTrimmedProperty("mail_html_comment"));
            event.finished = "check".equalsIgnoreCase(getTrimmedProperty("html_mail_content"));
            event.loggedOnce = "check".equalsIgnoreCase(getTrimmedProperty("mail_attach_zipcheck"));
            event.comment = getTrimmedProperty("mail_attach_zipfilename");
            event.lastMessage = getTrimmedProperty("mail_attach_zippassword");
        }

        try {
            String[] argNames = null;
            String atts = getTrimmedProperty("mail_attach_list");
            if (atts == null || atts.equals(""))
                argNames = new String[0];
            else {
                StringTokenizer st = new StringTokenizer(atts, "/");
                argNames = new String[st.countTokens()];

                for (int i = 0; i < argNames.length; i++)
                    argNames[i] = st.nextToken();
            }
            event.argNames = argNames;

            String[] args = null;
            String attfmt = getTrimmedProperty("file_export_list");
            if (attfmt == null || attfmt.equals(""))
                args = new String[0];
            else {
                StringTokenizer st = new StringTokenizer(attfmt, "/");
                args = new String[st.countTokens()];

                for (int i = 0; i < args.length; i++)
                    args[i] = st.nextToken();
            }

            // With this task kind, only OZD appears in the export format list; any other entry
            // fails the whole load.
            for (int i = 0; i < args.length; i++)
                if ("OZD".equalsIgnoreCase(args[i]) == false)
                    throw new SchedulerException("Does not support " + args[i] + " export format when viwerType is None.");

            event.args = args;

            Vector list = configProperties.propertyNames();
            ExportSetting destination, saveSettings;
            String fileType = null, key, value;
            Vector bundles = new Vector();
            saveSettings = destination = null;

            // Config keys are grouped by the text before their first '.'. A key with no '.' makes
            // substring throw, and the catch below reports that as a SchedulerException.
            for (int i = 0; i < list.size(); i++) {
                key = (String) (list.elementAt(i));

                // This reuses an existing bundle whose format is a prefix of the key, so all
                // "OZD.*" keys share one ExportSetting.
                for (int k = 0; k < bundles.size(); k++) {
                    destination = (ExportSetting) (bundles.elementAt(k));
                    if (key.startsWith(destination.targetFormat)) {
                        saveSettings = destination;
                        break;
                    }
                }

                fileType = key.substring(0, key.indexOf("."));

                // Only the OZD format ever gets a bundle; keys for any other format are skipped.
                if (saveSettings == null) {
                    if (fileType.equalsIgnoreCase("OZD")) {
                        saveSettings = new ExportSetting();
                        saveSettings.setFormats(ExportSetting.toFileExtension(fileType), fileType);
                        bundles.add(saveSettings);
                    }
                }

                if (saveSettings != null) {
                    value = configProperties.getProperty(key, "");

                    // A ".filename" key sets the output path. Any other non-empty value is
                    // appended as a "key=value" line, and empty values are dropped.
                    if (key.trim().endsWith(".filename"))
                        saveSettings.setFullPath(value);
                    else if (value != null && !value.equals(""))
                        saveSettings.nameBuffer.append(key + "=" + value + "\n");

                    // This is reset so the next key searches the bundles again instead of
                    // inheriting this bundle.
                    saveSettings = null;
                }
            }

            event.variables = bundles;
        }
        catch (Exception e) {
            throw new SchedulerException("Error occured during loading task infomation. " + e.getMessage());
        }

        int paramCount;
        try {
            // parameter_count has no default. It must be present and numeric, and every
            // parameter_name_N up to it is required.
            paramCount = Integer.parseInt(getRequiredProperty("parameter_count"));
        }
        catch (NumberFormatException e) {
            throw new SchedulerException("The value(" + getRequiredProperty("parameter_count") + ") of 'parameter_count' is invalid number format.");
        }

        for (int paramIndex = 1; paramIndex <= paramCount; paramIndex++) {
            event.addInput(getRequiredProperty("parameter_name_" + paramIndex), getPropertyValue("parameter_value_" + paramIndex, false));
        }

        if ("check".equalsIgnoreCase(getTrimmedProperty("external_program_check"))) {
            event.program = getRequiredProperty("external_program_command");
        }

        // The main report counts as report 1, so children are numbered 1 to reportCount-1. The
        // default reportcount of 1 creates no children.
        for (int childIndex = 1; childIndex < reportCount; childIndex++) {
            String key = "child" + childIndex;
            NoViewerTask childTask = event.getChild(key);

            SortProperties childProperties = new SortProperties();
            String childKey;

            Vector list = properties.propertyNames();
            for (int j = 0; j < list.size(); j++) {
                childKey = (String) list.get(j);
                // Only the frameworkurl and characterset entries are copied to the child. The
                // "childN." prefix is stripped, so "child1.frameworkurl" is stored as
                // "frameworkurl".
                if (childKey.startsWith(key)) {
                    if (childKey.endsWith("frameworkurl"))
                        childProperties.put(childKey.substring(key.length() + 1), getTrimmedProperty(childKey));
                    if (childKey.endsWith("characterset"))
                        childProperties.put(childKey.substring(key.length() + 1), getTrimmedProperty(childKey));
                }
            }

            childTask.initUde(childProperties);
            childTask.name = getTrimmedProperty(key + ".displayname");
            // Child report names are appended to the parent's ";"-separated path list, not to the
            // child's own path.
            event.addPath(getTrimmedProperty(key + ".reportname"), ";");

            int childParamCount;
            try {
                childParamCount = Integer.parseInt(getRequiredProperty(key + ".parameter_count"));
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("The value(" + getRequiredProperty(key + ".parameter_count") + ") of 'parameter_count' is invalid number format.");
            }

            for (int childParamIndex = 1; childParamIndex <= childParamCount; childParamIndex++) {
                childTask.addInput(getRequiredProperty(key + ".parameter_name_" + childParamIndex), getPropertyValue(key + ".parameter_value_" + childParamIndex, false));
            }

            int childImageCount;
            try {
                String childSize = getTrimmedProperty(key + ".image_url_size");
                if (childSize == null || childSize.equals(""))
                    childSize = "0";
                childImageCount = Integer.parseInt(childSize);
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("The value(" + getRequiredProperty(key + ".image_url_size") + ") of 'image_url_size' is invalid number format.");
            }

            for (int childImageIndex = 1; childImageIndex <= childImageCount; childImageIndex++) {
                childTask.addCommandLine(getRequiredProperty(key + ".image_url_" + childImageIndex));
            }

            int childOptionCount;
            try {
                String childSize = getTrimmedProperty(key + ".option_properties_size");
                if (childSize == null || childSize.equals(""))
                    childSize = "0";
                childOptionCount = Integer.parseInt(childSize);
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("The value(" + getRequiredProperty(key + ".option_properties_count") + ") of 'option_properties_count' is invalid number format.");
            }

            for (int childOptionIndex = 1; childOptionIndex <= childOptionCount; childOptionIndex++) {
                childTask.putSetting(getTrimmedProperty(key + ".option_property_name_" + childOptionIndex), getTrimmedProperty(key + ".option_property_value_" + childOptionIndex));
            }

            if ("check".equalsIgnoreCase(getTrimmedProperty(key + ".external_program_check"))) {
                childTask.program = getRequiredProperty(key + ".external_program_command");
            }

            // Children get empty attachment, export and variable lists; only the parent carries
            // export bundles.
            childTask.argNames = new String[0];
            childTask.args = new String[0];

            childTask.variables = new Vector();
        }

        int type = parseLaunchType(getRequiredProperty("launch_type"));

        // Launch type 1 runs once at a fixed time in the form "year-month-day/hour:min".
        if (type == 1) {
            // Execution Time
            String execTime = getRequiredProperty("execution_year") + "-" + getRequiredProperty("execution_month") + "-" + getRequiredProperty("execution_day") + "/" +
                    getRequiredProperty("execution_hour") + ":" + getRequiredProperty("execution_min");

            parseExecutionTime(execTime);
        }
        else if (type == 2) {
            // Start Date
            String startTime = getRequiredProperty("start_year") + "-" + getRequiredProperty("start_month") + "-" + getRequiredProperty("start_day");

            parseStartDate(startTime);

            // End Date
            startTime = getEndProperty("end_year") + "-" + getEndProperty("end_month") + "-" + getEndProperty("end_day");

            // The end time is the last second of the end day, so the end day itself is still
            // included.
            String endTime = startTime + " 23:59:59";

            parseEndTime(endTime);

            task.setHolidayKey(getTrimmedProperty("task_holiday"));

            // Pattern
            String dayType = getRequiredProperty("periodically_execution_day_type");
            if (dayType.equalsIgnoreCase("daily")) {
                String scheduleType = getRequiredProperty("daily_type");
                if (scheduleType.equalsIgnoreCase("weekday")) {
                    // The "weekday" daily mode passes pattern "0" to the same parser that handles
                    // an every-N-days value.
                    String pattern = "0";
                    parseDailyEveryDays(pattern);
                }
                else if (scheduleType.equalsIgnoreCase("specific_day")) {
                    String pattern = getRequiredProperty("daily_every_days");
                    parseDailyEveryDays(pattern);
                }
                else
                    throw new SchedulerException("The value(" + scheduleType + ") of 'daily_type' is invalid. Should be 'weekday' or 'specific_day'.");
            }
            else if (dayType.equalsIgnoreCase("weekly")) {
                String pattern = getRequiredProperty("weekly_every_weeks");
                parseWeeklyEveryWeeks(pattern);

                pattern = "";

                String flag = "check";

                // Each checked day adds one digit in week order, from 1 for Sunday to 7 for
                // Saturday. If no day is checked, the pattern is empty.
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_sunday_check")))
                    pattern += '1';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_monday_check")))
                    pattern += '2';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_tuesday_check")))
                    pattern += '3';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_wednesday_check")))
                    pattern += '4';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_thursday_check")))
                    pattern += '5';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_friday_check")))
                    pattern += '6';
                if (flag.equalsIgnoreCase(getTrimmedProperty("weekly_saturday_check")))
                    pattern += '7';

                parseWeekDays(pattern);
            }
            else if (dayType.equalsIgnoreCase("monthly")) {
                String pattern = getRequiredProperty("monthly_every_months");
                parseMonthlyEveryMonths(pattern);

                String scheduleType = getRequiredProperty("monthly_type");

                if (scheduleType.equalsIgnoreCase("specific_day")) {
                    pattern = getRequiredProperty("monthly_days");
                    parseMonthlyDay(pattern);
                }
                else if (scheduleType.equalsIgnoreCase("day_of_week")) {
                    // The week number and the weekday are joined into one string without a
                    // separator.
                    pattern = getRequiredProperty("monthly_which_week") +
                            getRequiredProperty("monthly_which_week_day");
                    parseMonthlyDay(pattern);
                }
                else if (scheduleType.equalsIgnoreCase("user_defined")) {
                    pattern = getRequiredProperty("monthly_user_defined_days");
                    parseMonthlyUserDays(pattern);
                }
                else
                    throw new SchedulerException("The value(" + scheduleType + ") of 'monthly_type' is invalid. Should be 'specific_day' or 'day_of_week' or 'user_defined'.");
            }
            else
                throw new SchedulerException("The value(" + dayType + ") of 'periodically_execution_day_type' is invalid. Should be 'daily' or 'weekly' or 'monthly'.");

            // Interval
            String intervalType = getRequiredProperty("periodically_execution_time_type");

            if (intervalType.equalsIgnoreCase("once")) {
                String pattern = getRequiredProperty("once_hour") + ":" + getRequiredProperty("once_min");
                parseOnceTime(pattern);
            }
            else if (intervalType.equalsIgnoreCase("repeat")) {
                // The repeat pattern has the form "everyH:everyM,startH:startM-endH:endM".
                String pattern = getRequiredProperty("repeat_every_hours") + ":" + getRequiredProperty("repeat_every_minutes") + "," +
                        getRequiredProperty("repeat_start_hour") + ":" + getRequiredProperty("repeat_start_minute") + "-" +
                        getRequiredProperty("repeat_end_hour") + ":" + getRequiredProperty("repeat_end_minute");

                parseRepeatPeriod(pattern);
            }
            else if (intervalType.equalsIgnoreCase("user_defined")) {
                String pattern = getRequiredProperty("user_defined_time");
                parseUserDefinedTimes(pattern);
            }
            else
                throw new SchedulerException("The value(" + intervalType + ") of 'periodically_execution_time_type' is invalid. Should be 'once' or 'repeat' or 'user_defined'.");

            // The next run time is computed only for periodic tasks, after the date, pattern and
            // interval have all been parsed.
            event.computeNextTime();
        }

        return event;
    }

    public void readProperties(SortProperties _properties, SortProperties _configProperties, String encryptedText) throws SchedulerException {
        try {
            // Records are separated by the BEL character (\7), not by newlines. StringTokenizer
            // never returns empty tokens, so charAt(0) always has a character to read.
            StringTokenizer tokenizer = new StringTokenizer(new String(decode(encryptedText)), "\7");
            String line;
            int index;

            int prefixLength = "expArg".length();

            while (tokenizer.hasMoreTokens()) {
                line = tokenizer.nextToken();

                if (line.charAt(0) == '#')
                    continue;

                index = line.indexOf('=');
                if (index == -1)
                    continue;

                // An "expArg" line loses the prefix and one separator character. For example,
                // "expArg.OZD.filename=a" is stored in the config set under "OZD.filename". Values
                // are kept untrimmed; only keys are trimmed.
                if (line.startsWith("expArg"))
                    _configProperties.put(line.substring(prefixLength + 1, index).trim(), line.substring(index + 1));
                else
                    _properties.put(line.substring(0, index).trim(), line.substring(index + 1));
            }
        }
        catch (IOException e) {
            throw new SchedulerException(20101006, "[File Name : " + encryptedText + "] Can't load properties from file.", e);
        }

        // Defaults for entries missing from the file
        if (_properties.getProperty("fetch_mode", "").equals("")) {
            _properties.put("fetch_mode", _properties.getProperty("fetch_mode", "batch"));
            _properties.put("client_dm_type", _properties.getProperty("client_dm_type", "memory"));
            _properties.put("server_dm_type", _properties.getProperty("server_dm_type", "memory"));
        }

        // A missing end date becomes 9999-12-31, so a periodic task has no practical end.
        if (_properties.getProperty("end_year", "").equals("")) {
            _properties.put("end_year", _properties.getProperty("end_year", "9999"));
            _properties.put("end_month", _properties.getProperty("end_month", "12"));
            _properties.put("end_day", _properties.getProperty("end_day", "31"));
        }

        if (_properties.getProperty("task_holiday", "").equals(""))
            _properties.put("task_holiday", "");

        if (_properties.getProperty("task_name", "").equals(""))
            _properties.put("task_name", "");

        if (_properties.getProperty("task_group", "").equals(""))
            _properties.put("task_group", "/");

        // The fallback "0" cannot equal "", so this replaces only a value that is present but
        // empty.
        if (_properties.getProperty("task_timeout", "0").equals(""))
            _properties.put("task_timeout", "0");

        if (_properties.getProperty("task_retry_count", "0").equals(""))
            _properties.put("task_retry_count", "0");
    }

    // Maps the task_type property to the task type code used by serialize.
    private int getTaskType(SortProperties _properties) {
        // A missing task_type falls back to "default", which maps to code 0. Matching ignores
        // case.
        String taskType = _properties.getProperty("task_type", "default");
        if (taskType.equalsIgnoreCase("viewerTag"))
            return 1;
        else if (taskType.equalsIgnoreCase("OZU"))
            return 2;
        else if (taskType.equalsIgnoreCase("SDM"))
            return 3;
        else if (taskType.equalsIgnoreCase("NONE"))
            return 5;
        else if (taskType.equalsIgnoreCase("AViewerTag"))
            return 6;
        else
            return 0;
    }

    // Directory name: "[D]" + ip + "%3A" + port for a daemon, "[S]" + escaped URL for a servlet.
    public static String encodeServerInfo(ServerInfo info) {
        // The ':' and '/' characters are escaped so the result can be used as a single directory
        // name. decodeServerInfo reverses this format.
        if (info.getIsDaemon())
            return "[D]" + info.getIP() + "%3A" + info.getPortNo();
        else
            return "[S]" + replace(replace(info.getURL(), ":", "%3A"), "/", "%2F");
    }

    public static ServerInfo decodeServerInfo(String directoryName) throws SchedulerException {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setDirName(directoryName);

        if (directoryName.startsWith("[D]")) {
            String value = directoryName.substring(3);
            int idx = value.indexOf("%3A");
            if (idx == -1)
                throw new SchedulerException("[" + value + "] Directory name starts with '[D]' but has no '%3A' - Port No is not specified.");
            serverInfo.setIsDaemon(true);
            serverInfo.setIP(value.substring(0, idx));
            try {
                // The port begins 3 characters after the first "%3A", which skips the escape
                // itself.
                serverInfo.setPortNo(Integer.parseInt(value.substring(idx + 3)));
            }
            catch (NumberFormatException e) {
                throw new SchedulerException("[" + value + "] Directory name starts with '[D]' but Port No is invalid number format.");
            }
        }
        else if (directoryName.startsWith("[S]")) {
            String value = directoryName.substring(3);
            serverInfo.setIsDaemon(false);
            if (value.startsWith("http%3A%2F%2F") || value.startsWith("https%3A%2F%2F"))
                value = replace(replace(value, "%3A", ":"), "%2F", "/");
            else
                throw new SchedulerException("[" + value + "] URL doesn't start with 'http%3A%2F%2F'.");
            serverInfo.setURL(value);
        }
        else {
            throw new SchedulerException("[" + directoryName + "] Directory name starts with neither '[S]' nor '[D]'.");
        }
        return serverInfo;
    }

    /**
     * Replaces every non-overlapping occurrence of src, scanning left to right. src must be
     * non-empty, because an empty match would leave pointer where it is.
     */
    private static String replace(String target, String src, String desc) {
        int pointer = 0;
        int idx;
        StringBuffer sb = new StringBuffer();
        int len = src.length();
        // Matching resumes after the replaced text, so output from desc is never scanned again.
        while ((idx = target.indexOf(src, pointer)) != -1) {
            sb.append(target.substring(pointer, idx)).append(desc);
            pointer = idx + len;
        }
        sb.append(target.substring(pointer));
        return sb.toString();
    }

    public byte[] serialize(SortProperties _properties, SortProperties _configProperties) throws Exception {
        // Unknown codes, including 0, use the default builder buildConfigFile.
        switch (getTaskType(_properties)) {
            case 1:
                return buildConfigBytes(_properties, _configProperties);
            case 2:
                return buildConfigText(_properties, _configProperties);
            case 3:
                return buildTaskFile(_properties);
            case 5:
                return buildTaskFileContent(_properties, _configProperties);
            case 6:
                return buildTaskConfig(_properties, _configProperties);
            default:
                return buildConfigFile(_properties, _configProperties);
        }
    }
}
