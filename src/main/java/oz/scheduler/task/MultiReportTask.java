/*
 * Models a report task that can hold a tree of child tasks, accumulated report and category tags,
 * input parameters, image URLs and settings. Callers fill it through addInput, addPath,
 * addImageUrl and putSetting. applyFixedTime then builds resolved copies of the inputs and the
 * paths of the ExportFormat entries in variables. If program is set, applyFixedTime also runs it,
 * and its standard output lines can overwrite those resolved values through parseOutputLine.
 * getInputParams hands out the resolved copies once applyFixedTime has produced any, and the raw
 * inputs before that.
 */
package oz.scheduler.task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import oz.dm.Parameter;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;

public class MultiReportTask extends TaskInfo {
    public MultiReportTask() {
        inputParams = new Vector();
        resolvedParams = new Vector();
        imageUrls = new Vector();
        settings = new Hashtable();
        // Mode 5 is stored through TaskInfo.setMode; ReportTask stores 0 instead.
        setMode(5);

    }

    /**
     * A child is created on first request and stored under its key, so later calls with an equal
     * key return the same instance; a null key makes Hashtable throw NullPointerException.
     */
    public MultiReportTask getChild(String key) {
        MultiReportTask c = (MultiReportTask) children.get(key);

        if (c == null) {
            c = new MultiReportTask();
            children.put(key, c);
        }

        return c;
    }

    public void addImageUrl(String imageUrl) {
        imageUrls.add(imageUrl);
    }

    /**
     * Returns the added image URLs, copied in order; an empty array is returned when there are
     * none.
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

    public void putSetting(String key,
                           String value) {
        settings.put(key, value);
    }

    public final String getReportTag() {
        return nameBuffer.toString();
    }

    public final String getCategoryTag() {
        return pathBuffer.toString();
    }

    /**
     * Splits at the last '/': the part up to and including it goes to the category tag and the
     * rest to the report tag, each joined to earlier entries by separator. For example,
     * addPath("/a/r1.ozr", ";") then addPath("r2.ozr", ";") gives category "/a/;/" and report
     * "r1.ozr;r2.ozr", because a path without '/' uses "/" as its directory.
     */
    public void addPath(String path,
                        String separator) {
        String path2 = "/";
        String name2 = path;
        int idx = path.lastIndexOf("/");

        if (idx != -1) {
            name2 = path.substring(idx + 1);
            path2 = path.substring(0, idx + 1);
        }

        if (pathBuffer.length() == 0) {
            pathBuffer.append(path2);
        } else {
            pathBuffer.append(separator + path2);
        }

        if (nameBuffer.length() == 0) {
            nameBuffer.append(name2);
        } else {
            nameBuffer.append(separator + name2);
        }
    }

    public final void addInput(String name,
                               String value) {
        inputParams.addElement(new Parameter(name, value));
    }

    /**
     * Vector.copyInto copies references, so changes made to a returned Parameter also change the
     * stored one.
     */
    public final Parameter[] getInputParams() {
        Parameter[] tp = null;

        if (resolvedParams.size() == 0) {
            tp = new Parameter[inputParams.size()];
            inputParams.copyInto(tp);
        } else {
            tp = new Parameter[resolvedParams.size()];
            resolvedParams.copyInto(tp);
        }

        return tp;
    }

    public void applyFixedTime()
            throws
            SchedulerException {
        Object obj = null;
        // variables must be set before this call; each entry is cast to ExportFormat and gets its
        // fullPath from its fileName.
        for (int i = 0; i < variables.size(); i++) {
            obj = variables.elementAt(i);
            ExportFormat vo = (ExportFormat) obj;

            vo.fullPath = expandDatePattern(vo.fileName);
        }

        // Clearing first lets the method run again without piling up results from an earlier run.
        resolvedParams.removeAllElements();

        int size = inputParams.size();
        for (int i = 0; i < size; i++) {
            // A new Parameter is made for each input so the raw values in inputParams keep their
            // patterns for the next run.
            Parameter param = new Parameter();
            Parameter tp = (Parameter) inputParams.elementAt(i);
            param.name = tp.name;
            param.value = expandDatePattern(tp.value);
            resolvedParams.addElement(param);
        }

        // Without a program the expanded values are final, and no check for unreplaced parameters
        // is made.
        if (program == null || program.equals("")) {
            return;
        }

        try {
            log.info("[" + fileName + "] attempts to excute : " + program);
            java.io.File fileSrc = new java.io.File(program);
            // A program that does not exist at the given path is taken relative to the external
            // program directory, and the joined path is stored back into program.
            if (fileSrc.exists() == false) {
                program = PropertiesManager.getExternalProgramDir() + "/" + program;
            }
            Process process = Runtime.getRuntime().exec(program);
            final BufferedReader err = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));
            // Standard error is read and logged on its own thread, so the child cannot stall on a
            // full error pipe while standard output is read here; as a daemon thread it does not
            // keep the JVM alive.
            Thread errDrainer = new Thread() {
                public void run() {
                    try {
                        String errLine = null;
                        while ((errLine = err.readLine()) != null) {
                            log.info(errLine);
                        }
                        err.close();
                    } catch (java.io.IOException ignored) {
                    }
                }
            };
            errDrainer.setDaemon(true);
            errDrainer.start();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line = null;
            // Standard output is read to its end before waitFor; every line is logged and may
            // replace resolved values.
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

            String noneReplacedParams = null;

            // A resolved value that still starts with the first prefix was not supplied by the
            // program; if several remain, the last one is named in the exception.
            for (int i = 0; i < resolvedParams.size(); i++) {
                Parameter tp = (Parameter) resolvedParams.elementAt(i);
                if (tp.value.startsWith(paramPrefixes[0])) {
                    noneReplacedParams = tp.value;
                }
            }

            if (noneReplacedParams != null) {
                throw new SchedulerException("[Parameter : " + noneReplacedParams + "] This parameter should" +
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
     * Each prefix is searched for in turn, so one line can feed several targets, and a found
     * prefix needs a later '=' or the line is rejected. Prefix 0 sets, through expandDatePattern,
     * every resolved input whose name equals the trimmed text between prefix and '='. Prefix 3
     * takes at most three characters after the prefix as a format, compares it to sourceFormat
     * ignoring case, and sets fullPath unexpanded. For example, "pdfFile = /o/a.pdf" after the
     * prefix gives format "pdf" and path "/o/a.pdf". Other prefixes are ignored here.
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

                    for (int p = 0; p < resolvedParams.size(); p++) {
                        Parameter tp = (Parameter) resolvedParams.elementAt(p);
                        if (tp.name.equals(paramName)) {
                            tp.value = expandDatePattern(line.substring(idxEqual + 1).trim());
                        }
                    }
                } else if (i == 3) {
// variable path
                    String targetVarnameFormat = line.substring(idxStart + paramPrefixes[i].length(),
                            Math.min(idxStart + paramPrefixes[i].length() + 3, idxEqual));
                    Object obj = null;
                    ExportFormat vo = null;
                    for (int p = 0; p < variables.size(); p++) {
                        obj = variables.elementAt(p);
                        vo = (ExportFormat) obj;
                        if (vo.sourceFormat.equalsIgnoreCase(targetVarnameFormat)) {
                            vo.fullPath = line.substring(idxEqual + 1).trim();
                        }
                    }

                }
            }
        }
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

    private Hashtable children = new Hashtable();

    private Vector inputParams;
    private Vector resolvedParams;
    private Vector imageUrls = null;
    /**
     * Report and category tags built by addPath and read back by getReportTag and getCategoryTag.
     */
    private StringBuffer nameBuffer = new StringBuffer();
    private StringBuffer pathBuffer = new StringBuffer();

    /**
     * 설정 값을 유지하는 컨테이너.
     */
    public Hashtable settings = null;

    public String program;

    /**
     * 경로를 치환할 변수 목록.
     */
    public Vector variables;

    public String[] args;

    public int priority;

}
