/*
 * Runs an external command registered under a key, logs its output, and collects parameter
 * assignments printed on its standard output so later arguments can be replaced with them.
 * registerProgram stores the command text under an id taken from the value name, and runProgram
 * looks that id up, expands date patterns, runs the command and passes each output line to
 * parseOutputLine. parseOutputLine fills per-program maps inside parameters, which
 * resolveParameter then reads. Because parameters is only created inside runProgram,
 * resolveParameter falls back to plain date expansion until a program has run. addProgram, addOdi
 * and addUrl only collect entries in the public vectors.
 */
package oz.scheduler.task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;

/**
 * コマンドを保持します。
 * 
 */
public class ExternalProgramTask extends TaskInfo {

    /**
     * category and itemName hold the values from the most recent addProgram call and stay null
     * until one is made; getCategoryTag and getReportTag return them.
     */
    private String category = null;
    private String itemName = null;

    /**
     * ExternalProgramTaskクラスのインスタンスを作成します。
     */
    public ExternalProgramTask() {
        // Mode 2 marks this task type; setMode keeps any value from 1 to 6 and maps others to 0.
        setMode(2);
    }

    /** ODIを保持するベクターです。 */
    public Vector odis = new Vector(); // Vector<ReportArguments>

    /** プログラムのベクターです。 */
    public Vector programs = new Vector(); // Vector<ExportFormat>

    /** URLを保持するベクターです。 */
    public Vector urls = new Vector();

    /**
     * Returned by getTaskNameTag in place of the base class's fixed "[TASKNAME]" text.
     */
    private String taskNameText = "";

    /**
     * タスク名をセットします。
     * 
     * @param taskName
     *            タスク名
     */
    public void setTaskNameText(String taskName) {
        this.taskNameText = taskName;
    }

    /**
     * タスク名を取得します。
     * 
     * @return タスク名
     * @see TaskInfo#getTaskNameTag()
     */
    public String getTaskNameTag() {
        return this.taskNameText;
    }

    /**
     * Group defaults to "/" until setTaskGroup is called.
     */
    private String taskGroupText = "/";

    /**
     * グループタスク名を取得します。
     * 
     * @return グループタスク名
     * @see TaskInfo#getTaskGroupTag()
     */
    public String getTaskGroupTag() {
        return this.taskGroupText;
    }

    /**
     * グループタスク名をセットします。
     * 
     * @param taskGroup
     *            グループタスク名
     * @see TaskInfo#setTaskGroup(String)
     */
    public void setTaskGroup(String taskGroup) {
        this.taskGroupText = taskGroup;
    }

    /**
     * レポートタグを取得します。
     * 
     * @return レポートタグ
     * @see TaskInfo#getReportTag()
     */
    public final String getReportTag() {
        return this.itemName;
    }

    /**
     * カテゴリータグを取得します。
     * 
     * @return カテゴリータグ
     * @see TaskInfo#getCategoryTag()
     */
    public final String getCategoryTag() {
        return this.category;
    }

    /**
     * ODIを追加します。
     * 
     * @param odi
     *            ReportArgumentsオブジェクト
     */
    public void addOdi(ReportArguments odi) {
        odis.add(odi);
    }

    /**
     * プログラムを追加します。
     * 
     * @param cate
     *            カテゴリー
     * @param name
     *            プログラム名
     * @param path
     *            絶対パス
     */
    public void addProgram(String cate, String name, String path) {
        // Each call overwrites category and itemName, so the tags reflect only the last program
        // added while programs keeps every entry.
        category = cate;
        itemName = name;
        ExportFormat file = new ExportFormat();
        // Both format fields are given the same fixed value; only the full path differs between
        // program entries.
        file.setFormats("ozu", "ozu");
        file.setFullPath(path);
        programs.add(file);
    }

    /**
     * URLを登録します。
     * 
     * @param url
     *            URL
     */
    public void addUrl(String url) {
        urls.add(url);
    }

    /**
     * プログラムの出力で置き換えられたパラメータを解決します。
     * 
     * @param prgName
     *            プログラム名
     * @param prm
     *            該当するパラメータ定義
     * @param arg
     *            該当する実際のパラメータ文字列
     * @throws SchedulerException
     *             日付パターンの書式に関する例外
     * @return コマンドライン実引数
     */
    public String resolveParameter(String prgName, String prm, String arg) throws SchedulerException {
        // Only definitions containing ".args" take part in substitution; any other argument is
        // returned exactly as given, without date expansion.
        if (prm.indexOf(".args") < 0) {
            return arg;
        }

        // parameters stays null until runProgram has run once, so before that every ".args"
        // argument is only date-expanded.
        if (parameters != null) {
            // This map is keyed "<prgName>.parameter" and is filled by parseOutputLine from
            // "$OZ.#P_" and "$OZ.#ODIP_" output lines.
            HashMap openParamSets = (HashMap) parameters.get(prgName + ".parameter");
            if (openParamSets != null) {
                // When the definition itself has "=", the text after its first "=" names the key
                // and the stored value replaces the whole argument; with definition "x.args=FROM"
                // and map FROM->"A", the result is "A".
                int index = prm.indexOf("=");
                if (index >= 0) {
                    String ret = (String) openParamSets.get(prm.substring(index + 1));
                    if (ret == null) {
                        return expandDatePattern(arg);
                    }
                    // ログ出力
                    log.debug("The [" + prm + "] parameter has been changed from the " + arg + " to the " + ret);
                    return ret;
                }
                // Otherwise the argument must itself be "key=value". An argument without '=' is
                // only date-expanded.
                if (arg.indexOf("=") < 0) {
                    return expandDatePattern(arg);
                }
                // The key is the text before the argument's first "="; with argument "DAY=1" and
                // map DAY->"7" the result is "DAY=7". The stored value is returned as is, since it
                // was already date-expanded when parsed.
                String key = arg.substring(0, arg.indexOf(("=")));
                String value = (String) openParamSets.get(key);
                if (value == null) {
                    return expandDatePattern(arg);
                }
                // ログ出力
                log.debug("The [" + prm + "] parameter has been changed from the " + arg + " to the " + value);
                return key + "=" + value;
            }
        }
        return expandDatePattern(arg);
    }

    /**
     * プログラムの出力行からパラメータを取り出して保持します。
     * 
     * @param prgName
     *            プログラム名
     * @param ls
     *            出力行
     * @throws SchedulerException
     *             出力行の書式に関する例外
     */
    private void parseOutputLine(String prgName, String ls) throws SchedulerException {
        // Each prefix is tested on its own, so one line can add entries under several prefixes,
        // but only the first occurrence of each prefix in the line is used.
        for (int i = 0; i < paramPrefixes.length; i++) {
            int prmIdx = ls.indexOf(paramPrefixes[i]);
            if (-1 != prmIdx)
            {
                // The '=' is searched from the prefix position onward, so an '=' earlier in the
                // line is ignored; a matched prefix without a following '=' aborts with an
                // exception.
                int eqIdx = ls.indexOf('=', prmIdx);
                if (eqIdx == -1) {
                    throw new SchedulerException(ls + " : can't find '='");
                }
                // For "$OZ.#F_USER" only the '=' check above applies and nothing is stored.
                String key;
                // For "$OZ.#P_" the key is the trimmed text between prefix and '=', and the value
                // is the date-expanded rest; "$OZ.#P_FROM = 20" stores FROM->"20".
                if (i == 0) {
                    key = ls.substring(prmIdx + paramPrefixes[i].length(), eqIdx).trim();
                    // The map is created on first use and shared with resolveParameter; a later
                    // line with the same key replaces the earlier value.
                    HashMap openParamSets = (HashMap) parameters.get(prgName + ".parameter");
                    if (openParamSets == null) {
                        openParamSets = new HashMap();
                        parameters.put(prgName + ".parameter", openParamSets);
                    }
                    openParamSets.put(key, expandDatePattern(ls.substring(eqIdx + 1).trim()));
                } else if (i == 1) {
                    // 処理しない
                } else if (i == 2) {
                    // "$OZ.#ODIP_" entries go into the same ".parameter" map as "$OZ.#P_" entries,
                    // so equal key names overwrite each other.
                    key = ls.substring(prmIdx + paramPrefixes[i].length(), eqIdx).trim();
                    HashMap openParamSets = (HashMap) parameters.get(prgName + ".parameter");
                    if (openParamSets == null) {
                        openParamSets = new HashMap();
                        parameters.put(prgName + ".parameter", openParamSets);
                    }
                    openParamSets.put(key, expandDatePattern(ls.substring(eqIdx + 1).trim()));
                } else // i == 3
                {
                    // This export key is up to 3 characters after the prefix, before the '='.
                    // Export values are not date-expanded.
                    key = ls.substring(prmIdx + paramPrefixes[i].length(),
                            Math.min(prmIdx + paramPrefixes[i].length() + 3, eqIdx));
                    // Export entries live in a separate "<prgName>.export" map; "$OZ.#EXF_PDF=out"
                    // stores PDF->"out", and "$OZ.#EXF_AB=x" stores AB->"x".
                    HashMap openParamSets = (HashMap) parameters.get(prgName + ".export");
                    if (openParamSets == null) {
                        openParamSets = new HashMap();
                        parameters.put(prgName + ".export", openParamSets);
                    }
                    openParamSets.put(key, ls.substring(eqIdx + 1).trim());
                }
            }
        }
    }

    /**
     * parameters maps "<program>.parameter" and "<program>.export" to key/value maps and is
     * created by runProgram; programNames maps a program id from registerProgram to its command
     * text.
     */
    private HashMap parameters = null;
    private HashMap programNames = new HashMap();

    /**
     * 指定されたキーに登録された外部プログラムを起動します。
     * 
     * @param fileName
     *            プログラムのキー
     * @throws SchedulerException
     *             外部プログラムの実行に関する例外
     */
    public void runProgram(String fileName) throws SchedulerException {
        if (programNames == null) {
            return;
        }
        // An unregistered id or an empty command returns without running anything and without an
        // error.
        if (programNames.get(fileName) == null || "".equals(programNames.get(fileName))) {
            return;
        }
        // Creating the map here lets parseOutputLine store entries without a null check.
        if (parameters == null) {
            parameters = new HashMap();
        }
        BufferedReader stdInput = null;
        try {
            // Date patterns in the command are expanded at each run, so they reflect the day the
            // program is started.
            String command = expandDatePattern((String) programNames.get(fileName));
            // this.fileName is the schedule file name, not the program id passed in; it is null
            // for tasks created without a schedule file, which are logged as "Immediately".
            if (null == this.fileName) {
                log.info("Immediately attempts to excute : " + command);
            } else {
                log.info("[" + this.fileName + "] attempts to excute : " + command);
            }

            // The existence check uses the whole expanded command string, arguments included; when
            // no file matches it, the command is resolved under the configured external program
            // directory.
            File cmdFile = new File(command);
            if (!cmdFile.exists()) {
                command = PropertiesManager.getExternalProgramDir() + "/" + command;
            }

            // Runtime.exec with a single string splits it on whitespace into the program and its
            // arguments.
            Process p = Runtime.getRuntime().exec(command);
            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            final BufferedReader errInput = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // The error stream is read on its own thread and logged line by line; an IOException
            // just ends that thread.
            new Thread() {
                public void run() {
                    try {
                        String es;
                        while ((es = errInput.readLine()) != null) {
                            log.info(es);
                        }
                        errInput.close();
                    } catch (IOException e) {
                        // 読み取り終了
                    }
                }
            }.start();

            String ls;
            // stdout is fully read before waitFor, so a child with a lot of output cannot block on
            // a full pipe. stderr is drained on a separate thread.
            while ((ls = stdInput.readLine()) != null) {
                log.info(ls);
                // Output is parsed under the program id, not the command text, so resolveParameter
                // must be called with the same id; a matched prefix without '=' throws here and
                // ends the run.
                parseOutputLine(fileName, ls);
            }

            // プロセスの終了を待つ
            int status = p.waitFor();
            // A nonzero exit status raises an exception, but entries parsed from the output before
            // exit remain in parameters.
            if (status != 0) {
                throw new SchedulerException(command + " exited with abnormal status(" + status + ")"); // Process
                                                                                                                                                                    // failed
            }
            if (null == this.fileName) {
                log.info("Immediately " + command + " : successfully excuted...");
            } else {
                log.info("[" + this.fileName + "] " + command + " : successfully excuted...");
            }
            stdInput.close();
        } catch (IOException e) {
            // Both exception kinds are rethrown as SchedulerException carrying only the original
            // message.
            throw new SchedulerException(e.getMessage());
        } catch (InterruptedException e) {
            throw new SchedulerException(e.getMessage());
        }
    }

    /**
     * プログラム名を登録します。
     * 
     * @param valueName
     *            値の名前
     * @param prgName
     *            プログラム名
     */
    public void registerProgram(String valueName, String prgName) {
        String prgId;

        // Value names containing neither marker are ignored, so callers can pass every setting
        // through this method.
        if (valueName.lastIndexOf("scheduler.externalprogram") < 0 && valueName.lastIndexOf("external_program_command") < 0) {
            // do nothing
            return;
        }

        prgId = "";
        // For names starting with "child" the id is the text up to the first '.' after "child", so
        // "child2.scheduler.externalprogram" gives "child2"; every other name uses the empty id,
        // and a later registration with the same id replaces the earlier one.
        if (valueName.startsWith("child")) {
            prgId = valueName.substring(0, valueName.indexOf(".", "child".length()));
        }

        // A null or empty program name leaves any earlier registration for that id in place.
        if (prgName == null || "".equals(prgName)) {
            return;
        }
        if (programNames == null) {
            programNames = new HashMap();
        }
        programNames.put(prgId, prgName);

        log.debug("[" + prgId + "] Scheduler External Program Name is  " + prgName);
    }
}
