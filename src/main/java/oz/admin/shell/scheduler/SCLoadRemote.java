/*
 * Reads a user-written scheduling definition file of key=value lines from the local disk and
 * registers it with the remote scheduler as a new task. execute prompts for the file name, and
 * loadSchedulingFile splits the entries into the main scheduling settings and the "exparg"
 * secondary parameters. For the mail text, unescapeNewlines turns escaped line breaks back into
 * real ones, and both sets are then sent through setTaskInfo.
 */
package oz.admin.shell.scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;
import oz.util.SortProperties;

/**
 * Load Scheduling informaion file which user defined into OZ-Scheduler.
 * 
 * キーボードから入力されたスケジューリング定義ファイル（*.ozs）の内容をOZ-Schedulerに登録する。
 * 
 */
public class SCLoadRemote extends ShellCommand {

	public SCLoadRemote() {
	} // SCLoadRemote() {

	/**
	 * スケジューリング定義ファイル（*.ozs）をOZ-Schedulerに登録する。
	 */
	public void execute(ServerInfo serverInfo, Object taskApi) {
		this.serverInfo = serverInfo;

		out
				.println("**** Load a scheduling infomation file which user defined into OZ-Scheduler.\n");
		String fileName;
		while (true) {
			out
					.println("Please input scheduling infomation file name(*.ozs) ([/q] : Quit) :");
			fileName = readInput();

			// Empty input prompts again.
			if (fileName.equals("")) {
				continue;
			}

			// ozs付加処理。
			if (!fileName.endsWith(".ozs")) {
				// For example, "daily" becomes "daily.ozs", while "daily.ozs" stays unchanged.
				fileName += ".ozs";
			}

			// User定義のスケジューリング情報ファイルをロードする。
			out.println("\n[File name : " + fileName + "]\n");
			try {
				SortProperties schedulingInfo = new SortProperties();
				SortProperties secondaryParam = new SortProperties();

				loadSchedulingFile(schedulingInfo, secondaryParam, fileName);
				// schedulingInfoに"cfg.shell"と"cfg.task_id"の設定値を付加する。
				schedulingInfo.put("cfg.shell", "true");
				// The task ID is the file name without its directory, so "jobs/daily.ozs"
				// registers as "daily.ozs".
				File f = new File(fileName);
				String taskId = f.getName();
				schedulingInfo.put("cfg.task_id", taskId);
				((OutterAPI) taskApi).setTaskInfo(serverInfo, schedulingInfo,
						secondaryParam);
				out
						.println("Successfully newly loaded a scheduling infomation file into OZ-Scheduler.");
				// Success ends the prompt loop; a load or I/O failure ends the process with status
				// 1 instead of asking again.
				break;
			} catch (SchedulerException se) {
				out
						.println("<ERROR> Can't load a scheduling infomation file into OZ-Scheduler. :\n"
								+ se.getMessage());
				System.exit(1);
			} catch (IOException ioe) {
				out.println(ioe.getMessage());
				System.exit(1);
			}

		}

	} // public void execute(ServerInfo serverInfo, Object taskApi) {

	/**
	 * User定義のスケジューリング情報ファイルをファイルIOを利用してロードする。
	 * 
	 * @param schedulingInfo
	 * @param secondaryParam
	 * @param schedulingFile
	 */
	private final void loadSchedulingFile(SortProperties schedulingInfo,
			SortProperties secondaryParam, String schedulingFile) throws IOException {

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(schedulingFile));
			String strLine;
			while ((strLine = br.readLine()) != null) {

				// 左右スペースの除去
				strLine = strLine.trim();

				// 空行と、先頭が'#','!'の行(コメント文)は読み飛ばす
				if (strLine.length() == 0 || strLine.charAt(0) == '#'
						|| strLine.charAt(0) == '!')
					continue;

				// Splits at the first '=', so the value may itself contain '='.
				int equalIndex = strLine.indexOf('=');

				// '='を含まない行は読み飛ばす
				if (equalIndex == -1)
					continue;

				// キーは英大文字・小文字を区別しない。
				String strKey = strLine.substring(0, equalIndex).trim().toLowerCase();
				String strValue = strLine.substring(equalIndex + 1).trim();

				// Convert escaped "\n" sequences into newline characters
				if (strKey.equals("mail_text_message")) {
					strValue = unescapeNewlines(strValue);
				}

				if (equalIndex != -1 && !strKey.startsWith("exparg")) {
					schedulingInfo.put(strKey, strValue); // appear("=") and
															// not "exparg"
															// head
				} else if (equalIndex != -1 && strKey.startsWith("exparg")) {
					// The first seven characters of the key are cut off, e.g. "exparg_name" is
					// stored in secondaryParam under "name".
					secondaryParam.put(strKey.substring(7),
							strValue); // Put a suffix as key
				}
			}
		} catch (FileNotFoundException e) {
			// The original exception is replaced by one that names the file, and execute prints
			// its message.
			throw new FileNotFoundException("<ERROR> [File name : "
					+ schedulingFile
					+ "] User defined scheduling infomation file is not found.");
		} catch (IOException e) {
			throw new IOException("<ERROR> [File name : "
					+ schedulingFile
					+ "] I/O Error occured in reading data.");
		} finally {
			// The reader is closed even after an error.
			if (br != null) {
				br.close();
			}
		}

	} // private final void loadSchedulingFile(...) {

	/**
	 * 値の中の"\n"(バックスラッシュとn)を改行文字に置換する。バックスラッシュが前にある"\\n"は置換せず、"\n"の文字列に戻す。
	 * 
	 * @param data
	 *            変換対象の値
	 * @return 置換された内容
	 */
	private String unescapeNewlines(String data) {
		int pos = 0;
		int searchPos = 0;
		int newPos;
		StringBuffer sb = new StringBuffer();
		// pos: 次にコピーする位置, searchPos: 次に検索する位置
		while ((newPos = data.indexOf("\\n", searchPos)) != -1) {
			if (newPos == 0 || data.charAt(newPos - 1) != '\\') {
				sb.append(data.substring(pos, newPos)).append("\n");
				pos = newPos + 2;
			}
			searchPos = newPos + 2;
		}
		sb.append(data.substring(pos));
		data = sb.toString();
		// The skipped double-backslash sequences are then reduced to one backslash, so b\\nc ends
		// as the literal text b\nc.
		data = replaceAll(data, "\\\\n", "\\n");

		return data;

	} // private String unescapeNewlines(String data) {

} // public class SCLoadRemote extends ShellCommand {
