/*
 * Models a single report task with input parameters, output (ODI) parameters, a command naming the
 * report, export variables, image URLs, settings and data-module options. setCommand stores the
 * command template. applyFixedTime expands the command, the ExportFormat paths (except in mode 3)
 * and both parameter lists into resolved copies. If program is set, it then runs the program and
 * lets its standard output replace the command, inputs, outputs and variable paths through
 * parseOutputLine, and it fails if a placeholder prefix is left afterwards. getInputParams and
 * getOutputParams serve the resolved copies once any exist, and getFullPath turns the current
 * command into an absolute report path.
 */
package oz.scheduler.task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import oz.dm.Parameter;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;

public class ReportTask extends TaskInfo {
    public ReportTask() {
        inputParams = new Vector();
        resolvedInputs = new Vector();
        outputParams = new Vector();
        resolvedOutputs = new Vector();
        imageUrls = new Vector();
        settings = new Hashtable();
        // Mode 0 is stored through TaskInfo.setMode; applyFixedTime reads mode and leaves the
        // variable paths alone when it is 3.
        setMode(0);
    }

    /**
     * 파라메터의 날짜변수 표현을 구체적인 날자 형태로 바꾼다.
     */
    public void applyFixedTime()
            throws
            SchedulerException {
        // rawCommand is set only by setCommand, so each run expands the unexpanded template rather
        // than an earlier result; setCommand must be called before this method.
        command = expandDatePattern(rawCommand);

        if (mode != 3) {
            for (int i = 0; i < variables.size(); i++) {
                ExportFormat vo = (ExportFormat) variables.elementAt(i);
                vo.fullPath = expandDatePattern(vo.fileName);
            }
        }


        // Both resolved lists are cleared and rebuilt from fresh Parameter objects, so repeated
        // calls do not pile up entries and the raw lists keep their patterns.
        resolvedInputs.removeAllElements();
        resolvedOutputs.removeAllElements();

        int size = inputParams.size();
        for (int i = 0; i < size; i++) {
            Parameter param = new Parameter();
            Parameter tp = (Parameter) inputParams.elementAt(i);
            param.name = tp.name;
            param.value = expandDatePattern(tp.value);
            resolvedInputs.addElement(param);
        }

        size = outputParams.size();
        for (int i = 0; i < size; i++) {
            Parameter param = new Parameter();
            Parameter tp = (Parameter) outputParams.elementAt(i);
            param.name = tp.name;
            param.value = expandDatePattern(tp.value);
            resolvedOutputs.addElement(param);
        }

        if (program == null || program.equals("")) {
            return;
        }

        try {
            log.info("[" + fileName + "] attempts to excute : " + program);
            java.io.File fileSrc = new java.io.File(program);
            // A program not found at the given path is taken relative to the external program
            // directory, and the joined path is kept in program.
            if (fileSrc.exists() == false) {
                program = PropertiesManager.getExternalProgramDir() + "/" + program;
            }

            final Process process = Runtime.getRuntime().exec(program);
            new Thread() {
                public void run() {
                    try {
                        java.io.InputStream err = process.getErrorStream();
                        byte[] buf = new byte[1024];
                        while (err.read(buf) != -1) {
                        }
                        err.close();
                    } catch (java.io.IOException e) {
                    }
                }
            }.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line = null;
            // Standard output is read to the end before waitFor, so a program that writes a lot
            // cannot block on a full pipe while we wait. Standard error is drained and discarded
            // by a separate thread.
            while ((line = in.readLine()) != null) {
                log.info(line);
                parseOutputLine(line);
            }

            int rc = process.waitFor();
            if (rc != 0) {
                throw new SchedulerException(program + " exited with abnormal status(" + rc + ")");
            }

            log.info("[" + fileName + "] " + program + " : successfully excuted...");

            in.close();

            String noneReplacedTaskParams = null;
            String noneReplacedODIParams = null;

            // Inputs still starting with prefix 0 and outputs still starting with prefix 2 were
            // not supplied by the program; in each list the last such value is the one reported.
            for (int i = 0; i < resolvedInputs.size(); i++) {
                Parameter tp = (Parameter) resolvedInputs.elementAt(i);
                if (tp.value.startsWith(paramPrefixes[0])) {
                    noneReplacedTaskParams = tp.value;
                }
            }

            for (int i = 0; i < resolvedOutputs.size(); i++) {
                Parameter tp = (Parameter) resolvedOutputs.elementAt(i);
                if (tp.value.startsWith(paramPrefixes[2])) {
                    noneReplacedODIParams = tp.value;
                }
            }

            // The command counts as unreplaced only when it equals prefix 1 exactly, not when it
            // merely starts with it, and it then takes the place of any input found above.
            if (paramPrefixes[1].equals(command)) {
                noneReplacedTaskParams = command;
            }

            // Task parameters are checked before ODI parameters, so when both remain, only the
            // task parameter is reported.
            if (noneReplacedTaskParams != null) {
                throw new SchedulerException("[Parameter : " + noneReplacedTaskParams + "] This parameter should" +
                        " have replaced with the output of external program.");
            }

            if (noneReplacedODIParams != null) {
                throw new SchedulerException("[ODI Parameter : " + noneReplacedODIParams + "] This parameter should" +
                        " have replaced with the output of external program.");
            }
        } catch (java.io.IOException io) {
            // I/O and interrupt failures are rethrown as SchedulerException carrying only the
            // message.
            throw new SchedulerException(io.getMessage());
        } catch (InterruptedException e) {
            throw new SchedulerException(e.getMessage());
        }
    }

    /**
     * Each prefix is searched for in the line, and a found prefix needs a later '='. Prefixes 0
     * and 2 set, through expandDatePattern, every resolved input or output whose name equals the
     * trimmed text between prefix and '='. Prefix 1 replaces the whole command with the expanded
     * value after '='. Prefix 3 matches up to three characters after the prefix against
     * sourceFormat, ignoring case, and sets fullPath unexpanded.
     */
    private void parseOutputLine(String line)
            throws
            SchedulerException {
        for (int i = 0; i < paramPrefixes.length; i++) {
            int idxStart = line.indexOf(paramPrefixes[i]);
            if (idxStart != -1) {
                int idxEqual = line.indexOf('=', idxStart);
                if (idxEqual == -1) {
                    throw new SchedulerException(line + " : can't find '='");
                }

                if (i == 0) {
// param
                    String paramName = line.substring(idxStart + paramPrefixes[i].length(), idxEqual).trim();

                    for (int p = 0; p < resolvedInputs.size(); p++) {
                        Parameter tp = (Parameter) resolvedInputs.elementAt(p);
                        if (tp.name.equals(paramName)) {
                            tp.value = expandDatePattern(line.substring(idxEqual + 1).trim());
                        }
                    }
                } else if (i == 1) {
// main task command
                    command = expandDatePattern(line.substring(idxEqual + 1).trim());
                } else if (i == 2) {
// ODI
                    String odiParamName = line.substring(idxStart + paramPrefixes[i].length(), idxEqual).trim();
                    for (int p = 0; p < resolvedOutputs.size(); p++) {
                        Parameter tp = (Parameter) resolvedOutputs.elementAt(p);
                        if (tp.name.equals(odiParamName)) {
                            tp.value = expandDatePattern(line.substring(idxEqual + 1).trim());
                        }
                    }
                } else if (i == 3) {
// variable path
                    String targetVarnameFormat = line.substring(idxStart + paramPrefixes[i].length(),
                            Math.min(idxStart + paramPrefixes[i].length() + 3, idxEqual));
                    // The format text stops at '=' when it comes sooner, so "ps=/o/a.ps" after the
                    // prefix gives "ps", while "pdfx=/o/a" gives "pdf".
                    ExportFormat vo = null;
                    for (int p = 0; p < variables.size(); p++) {
                        vo = (ExportFormat) variables.elementAt(p);
                        if (vo.sourceFormat.equalsIgnoreCase(targetVarnameFormat)) {
                            vo.fullPath = line.substring(idxEqual + 1).trim();
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns the image URLs as an array, or an empty array (never null) when none were added.
     */
    public String[] getImageUrls() {
        String[] urls = null;

        if (imageUrls == null || imageUrls.size() == 0) {
            return new String[0];
        }

        urls = new String[imageUrls.size()];
        imageUrls.copyInto(urls);

        return urls;
    }

    public void addImageUrl(String imageUrl) {
        imageUrls.add(imageUrl);
    }

    /**
     * Before applyFixedTime, or when there are no inputs, the raw list is returned; either way the
     * array shares its Parameter objects with the stored list.
     */
    public final Parameter[] getInputParams() {
        Parameter[] tp = null;

        if (resolvedInputs.size() == 0) {
            tp = new Parameter[inputParams.size()];
            inputParams.copyInto(tp);
        } else {
            tp = new Parameter[resolvedInputs.size()];
            resolvedInputs.copyInto(tp);
        }

        return tp;
    }

    public final Parameter[] getOutputParams() {
        Parameter[] tp = null;

        if (resolvedOutputs.size() == 0) {
            tp = new Parameter[outputParams.size()];
            outputParams.copyInto(tp);
        } else {
            tp = new Parameter[resolvedOutputs.size()];
            resolvedOutputs.copyInto(tp);
        }

        return tp;
    }

    public final void addInput(String name,
                               String value) {
        inputParams.addElement(new Parameter(name, value));
    }

    public final void addOutput(String name,
                                String value) {
        outputParams.addElement(new Parameter(name, value));
    }

    public void putSetting(String key,
                           String value) {
        settings.put(key, value);
    }

    /**
     * Both tags come straight from the public name and path fields, which are null until assigned.
     */
    public final String getReportTag() {
        return name;
    }

    public final String getCategoryTag() {
        return path;
    }

    /**
     * Builds an absolute path from the command with backslashes turned into slashes. A command
     * containing '/' is only made to start with '/'; a bare name is joined to odiCategoryName, e.g.
     * "r.ozr" with odiCategoryName "/rep" gives "/rep/r.ozr". The texts null, "null" and "" give "".
     */
    public final String getFullPath() {

        // The normalized command is written back into command, so this getter changes the stored
        // value. For example, a\b.ozr becomes a/b.ozr and yields /a/b.ozr. A bare name needs
        // odiCategoryName to be set, and a category of exactly "/" is handled apart so the result
        // has no doubled slash.
        if (command != null && !command.equalsIgnoreCase("null") && !"".equals(command)) {
            command = command.replace('\\', '/');
            if (command.lastIndexOf("/") > -1) {
                if (command.startsWith("/")) {
                    return command;
                } else {
                    return "/" + command;
                }
            } else {
                if (odiCategoryName.equals("/")) {
                    return "/" + command;
                } else {
                    return odiCategoryName + "/" + command;
                }
            }
        } else {
            return "";
        }
    }

    /**
     * rawCommand stays as the template for applyFixedTime, and originalCommand keeps the value as
     * given. command is the working value, which expansion, program output and getFullPath all
     * change.
     */
    public final void setCommand(String cmd) {
        rawCommand = cmd;
        command = rawCommand;
        originalCommand = cmd;
    }

    public String getTaskNameTag() {
        return taskNameText;
    }

    public String getTaskGroupTag() {
        return taskGroupText;
    }

    /**
     * Defaults used when nothing was set: an empty task name and "/" as the group.
     */
    private String taskNameText = "";
    private String taskGroupText = "/";

    public void setTaskNameText(String taskName) {
        taskNameText = taskName;
    }

    public void setTaskGroup(String taskGroup) {
        taskGroupText = taskGroup;
    }

    public String name;
    public String path;
    public String groupName;
    public String odiName;
    public String odiCategoryName;
    public String odiGroupName;

    private Vector inputParams;
    private Vector resolvedInputs;
    private Vector outputParams;
    private Vector resolvedOutputs;

    private String rawCommand;
    private String command;

    public boolean dmServerStore;

    private String originalCommand;

    private StringBuffer buffer = new StringBuffer();

    public String[] exportFormats;

    /**
     * 경로를 치환할 변수 목록.
     */
    public Vector variables;

    public TextBuffer printSettings = null;

    /**
     * image_url 값을 담아두는 컨테이너.
     */
    private Vector imageUrls = null;

    /**
     * 설정 값을 유지하는 컨테이너.
     */
    public Hashtable settings = null;

    public String program;

    /**
     * fetch_mode 설정값을 갖는 변수
     */
    public String fetchMode = "batch";

    /**
     * client_dm_type 값을 갖는 변수
     */
    public String clientDmType = "memory";

    /**
     * server_dm_type 값을 갖는 변수
     */
    public String serverDmType = "memroy";

    public void loadFetchMode(SortProperties prop) {
        fetchMode = prop.getProperty("fetch_mode", "batch");
    }

    /**
     * Reads fetchMode, so loadFetchMode must run first. A "concurrent" fetch mode with a "normal"
     * client type is changed to "memory" in both the field and prop, so later readers of prop see
     * the same value.
     */
    public void loadClientDmType(SortProperties prop) {
        clientDmType = prop.getProperty("client_dm_type", "memory");

        if (fetchMode.equalsIgnoreCase("concurrent") && clientDmType.equalsIgnoreCase("normal")) {
            clientDmType = "memory";
            prop.put("client_dm_type", "memory");
        }
    }

    /**
     * A missing server_dm_type falls back to "memory".
     */
    public void loadServerDmType(SortProperties prop) {
        serverDmType = prop.getProperty("server_dm_type", "memory");
    }

}
