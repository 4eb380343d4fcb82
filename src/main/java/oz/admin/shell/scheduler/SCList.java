/*
 * Lists the tasks registered with the remote scheduler and lets the operator download, remove,
 * pause or resume selected ones from an interactive prompt. execute stores the server info and the
 * OutterAPI handle in fields, then printTaskList fetches the tasks and prints them as a numbered
 * snapshot held in taskList. Every operation reads 1-based numbers typed by the user through
 * readTaskIds, and those numbers map onto that snapshot, so the list is fetched and printed again
 * after each action to keep the numbers in step with the server. Remove, pause and resume first
 * pass through validateTaskIds, which rejects any selection that contains a running task.
 */
package oz.admin.shell.scheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.scheduler.ScheduledTask;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;
import oz.util.StringUtil;

/**
 * ジョブスケジューラー管理のためのシェルコマンドです。 
 */
public class SCList extends ShellCommand {

	/**
	 * Snapshot of the last fetched tasks in server order; the element at index i is the one
	 * printed as (i+1) and chosen by typing that number.
	 */
	private Vector taskList;

	/**
	 * Set by execute before any other method runs; every scheduler call goes through it together
	 * with the inherited serverInfo.
	 */
	private OutterAPI taskApi;

	public SCList() {
		taskList = new Vector();

	} // SCList() {

	/**
	 * ジョブスケジューラーに登録されたタスクの一覧を表示する。
	 * 
	 */
	private void printTaskList() {

		out.println();
		out.println("**** List scheduled tasks.");

		// The snapshot is cleared before fetching, so a refresh never keeps tasks that the server
		// no longer reports.
		taskList.clear();
		ScheduledTask[] taskInfoList;
		try {
			// タスク一覧を取得する。
			taskInfoList = taskApi.getTaskInfoList(serverInfo);
			// A null result is treated as an empty list, which makes execute report that there is
			// no task.
			if (taskInfoList == null) {
				taskInfoList = new ScheduledTask[0];
			}
			for (int i = 0; i < taskInfoList.length; i++) {
				taskList.add(taskInfoList[i]);
			}
		} catch (SchedulerException se) {
			out
					.println("<ERROR> Can't get scheduled task list. :\n"
							+ se.getMessage());
			// A failed fetch ends the whole process with status 1, including during the refresh
			// that follows an operation.
			System.exit(1);
		}

		out.println("\n(S) : (W) - Waiting");
		out.println("(S) : (R) - Running");
		out.println("(S) : (P) - Scheduling Pause");
		out
				.println("----------------------------------------------------------------------------");
		out.println("(x) Task ID                             Report Name");
		out.println("(S) Launch Type            Last Run Time                 Next Run Time");
		out
				.println("----------------------------------------------------------------------------");
		for (int i = 1; i <= taskList.size(); i++) {
			ScheduledTask task = (ScheduledTask) taskList.elementAt(i - 1);
			String s = "(" + i + ") ";
			out.println(s + task.taskID + "  " + task.reportName);

			out.print("(" + task.status + ") " + task.schedulingTypeStr);
			// Only type names of length 11 or 12 get extra spaces (8 and 9 of them); a name of any
			// other length is followed directly by the last run time.
			if (task.schedulingTypeStr.length() == 11) {
				out.print("        ");
			} else if (task.schedulingTypeStr.length() == 12) {
				out.print("         ");
			}
			out.print(task.lastRunTimeStr);
			// Pads the last run time to 32 characters, e.g. a 19-character time gets 13 spaces; a
			// string of 32 or more characters gets none.
			for (int j = 0; j < 32 - task.lastRunTimeStr.length(); j++) {
				out.print(' ');
			}
			out.println(task.nextRunTimeStr);
		}
		out.println();

	} // private void printTaskList() {

	/**
	 * execute() OZ-Schedulerに登録したタスクの一覧を表示するとともに、次のオペレーションが実行可能。
	 * 
	 * <dl>
	 * <dt></dt>
	 * <dd>[D]ownload - ジョブ定義ファイル（*.ozs）をダウンロードする。</dd>
	 * <dt></dt>
	 * <dd>[E]liminate - 選択されたタスクをジョブスケジューラーから削除する。</dd>
	 * <dt></dt>
	 * <dd>[P]ause - 選択されたタスクを一時中断する。</dd>
	 * <dt></dt>
	 * <dd>[R]esume - 選択されたタスクを再開する。</dd>
	 * </dl>
	 * 
	 * 
	 * @see oz.admin.shell.scheduler.ShellCommand#execute(oz.scheduler.ServerInfo,
	 *      java.lang.Object)
	 */
	public void execute(ServerInfo serverInfo, Object taskApi) {

		// Both fields must be set before printTaskList, which reads them.
		this.serverInfo = serverInfo;
		this.taskApi = (OutterAPI) taskApi;
		printTaskList();
		// With nothing listed there is nothing to select, so the menu is skipped.
		if (taskList.size() == 0) {
			out.println("There is no scheduled task.");
			return;
		}

		// Answers other than the five letters just show the prompt again; each action is followed
		// by a reload, so the numbers shown always match the snapshot used for the next selection.
		while (true) {
			out.print("[D]ownload / [E]liminate / [P]ause / [R]esume / re-[L]oad? ([/q] : Quit) : ");
			String ans = readInput();

			if (ans.equalsIgnoreCase("D")) {
				downloadTasks();
				printTaskList();
			}

			if (ans.equalsIgnoreCase("E")) {
				removeTasks();
				printTaskList();
			}

			if (ans.equalsIgnoreCase("P")) {
				pauseTasks();
				printTaskList();
			}

			if (ans.equalsIgnoreCase("R")) {
				resumeTasks();
				printTaskList();
			}

			if (ans.equalsIgnoreCase("L")) {
				printTaskList();
			}

		}
	} // execute() {

	/**
	 * タスクのIDリストが正しいかを検証する。 <br>
	 * "R"[Running]のステータスのタスクが選択されていた場合、表示されている一覧がリモートサーバーと異なっているからである。最新のタスクリスト一覧をリロードし、再度実行させる。
	 * 
	 * @return タスクIDリスト
	 */
	private String[] validateTaskIds() {

		// The IDs are checked against the status in the snapshot, not a fresh query, so a task
		// that started running after the last print passes the check.
		String[] taskIds = readTaskIds();
		for (int i = 0; i < taskIds.length; i++) {
			for (int j = 0; j < taskList.size(); j++) {
				ScheduledTask task = (ScheduledTask) taskList.elementAt(j);
				if (taskIds[i].equals(task.taskID)) {
					// A single running task rejects the whole selection; the caller then returns
					// false and execute reloads the list so the user can choose again.
					if (task.status == 'R') {
						out
								.println("<ERROR> [Task ID : "
										+ taskIds[i]
										+ "] Maybe, scheduled task is running. Commander will reload list and after reloading, please input numbers again...");
						return null;
					} // if (task.status == 'R') {
				} // if (taskIds[i].equals(task.taskID)) {
			} // for(int j=0; j < taskList.size(); j++) {
		} // for(int i=0; i < taskIds.length; i++) {

		return taskIds;
	} // private String[] validateTaskIds() {

	/**
	 * タスクを一時中断する。
	 * 
	 */
	private boolean pauseTasks() {

		// タスクIDリストを読み込む。
		String[] taskIds = validateTaskIds();
		// A rejected selection pauses nothing.
		if (taskIds == null) {
			return false;
		}

		// Each ID is handled on its own: a failed pause is reported and the loop goes on with the
		// next ID.
		for (int i = 0; i < taskIds.length; i++) {
			// スケジューリングの一時中断処理
			try {
				taskApi.setTaskPause(serverInfo, taskIds[i]);
				out.println("[Task ID : " + taskIds[i]
						+ "] Scheduled task is successfully paused.");
			} catch (SchedulerException e) {
				out.println("<ERROR> [Task ID : " + taskIds[i]
						+ "] Scheduled task can't be paused. :\n"
						+ e.getMessage());
			}
		} // for(int i=0; i < taskIds.length; i++) {

		return true;

	} // private boolean pauseTasks() {

	/*
	 * タスクを再スケジューリングする。
	 * 
	 */
	private boolean resumeTasks() {

		// タスクIDリストを読み込む。
		String[] taskIds = validateTaskIds();
		// As in pauseTasks, a rejected selection resumes nothing and one failed resume does not
		// stop the others.
		if (taskIds == null) {
			return false;
		}
		for (int i = 0; i < taskIds.length; i++) {
			// スケジューリングの再開処理
			try {
				taskApi.setTaskResume(serverInfo, taskIds[i]);
				out.println("[Task ID : " + taskIds[i]
						+ "] Scheduled task is successfully resumed.");
			} catch (SchedulerException e) {
				out.println("<ERROR> [Task ID : " + taskIds[i]
						+ "] Scheduled task can't be resumed. :\n"
						+ e.getMessage());
			}
		} // for(int i=0; i < taskIds.length; i++) {

		return true;

	} // private boolean resumeTasks() {

	/**
	 * キーボードより数字を入力し、タスクIDリストを返す。
	 * 
	 * @return タスクIDリスト
	 */
	private String[] readTaskIds() {
		String ans;

		// Loops until a selection parses, printing a warning on bad input instead of returning; an
		// empty line just prompts again.
		while (true) {
			out
					.println("Please input numbers of target tasks. (ex1> 1,3,5-8 / ex2> all) ([/q] : Quit) :");
			ans = readInput();

			if (ans.equals("")) {
				// Empty Line.
				continue;
			}

			// "all" takes every task of the current snapshot in list order, without any parsing.
			if (ans.equalsIgnoreCase("all")) {

				String[] taskIds = new String[taskList.size()];
				for (int i = 0; i < taskList.size(); i++) {
					taskIds[i] = ((ScheduledTask) taskList.elementAt(i)).taskID;
				}

				return taskIds;
			}

			// Delimiters are returned as tokens so that a '-' can be recognised and the range
			// built from the numbers on both sides of it.
			StringTokenizer st = new StringTokenizer(ans, ",-", true);
			StringBuffer buf = new StringBuffer(150);
			String prevToken = null;
			String token;
			int tokenNum = 0;
			try {
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					if (token.equals(",")) {
						// Skip delimiter ','.
						continue;
					}

					// For "5-8", 5 was already appended as prevToken, so this adds 6, 7 and 8; an
					// upper bound below the lower one adds nothing, a leading '-' fails parsing
					// the null prevToken, and a trailing '-' raises NoSuchElementException.
					if (token.equals("-")) {
						// Range such as 10-20: the next token is the upper bound.
						int tokenNumMax = Integer.parseInt(st.nextToken());
						for (int i = Integer.parseInt(prevToken) + 1; i <= tokenNumMax; i++) {
							buf.append(i).append(',');
							tokenNum++;
						}

						continue;
					}

					// Numbers are collected as text and tokenNum counts them so the result array
					// is sized exactly; duplicates such as "1,1" are kept, so the same task is
					// returned twice.
					buf.append(token).append(',');
					tokenNum++;
					prevToken = token;
				} // while (st.hasMoreTokens()) {

				// Second pass: each collected number becomes a 0-based index into the snapshot; 0
				// or a number above the list size makes elementAt throw
				// ArrayIndexOutOfBoundsException, which is caught below.
				st = new StringTokenizer(buf.toString(), ",");
				String[] taskIds = new String[tokenNum];
				ScheduledTask task;
				int listNum = 0;
				while (st.hasMoreTokens()) {
					task = (ScheduledTask) taskList.elementAt(Integer
							.parseInt(st.nextToken()) - 1);
					taskIds[listNum++] = task.taskID;
				}

				return taskIds;
			} catch (ArrayIndexOutOfBoundsException e) {
				out
						.println("<WARNING> The range of numbers is out of bounds.");
			} catch (NumberFormatException e) {
				out.println("<WARNING> Invalid number format. : "
						+ e.getMessage());
			} catch (NoSuchElementException e) {
				out.println("<WARNING> Invalid number format.");
			}
		}
	} // private String[] readTaskIds() {

	/**
	 * 選択されたタスクのファイルをダウンロードする。
	 * 
	 */
	private void downloadTasks() {
		// Unlike the other operations, downloading does not check for running tasks.
		String[] taskIds = readTaskIds();

		// ダウンロード対象の任意のディレクトリ一名の選択
		String allocPath;
		out
				.println("Please input a local directory name ([Enter] : current directory, [/q] : Quit) : ");
		allocPath = readInput();
		// An empty answer means the current directory.
		if (allocPath.equals("")) {
			allocPath = ".";
		}

		// A missing directory is created together with its parents; an existing non-directory or a
		// failed creation ends the process with status 1.
		File f = new File(StringUtil.resolvePath(allocPath));
		if (f.exists()) {
			if (!f.isDirectory()) {
				out.println("<ERROR> '" + allocPath + "' is not a directory");
				System.exit(1);
			}
		} else {
			if (!f.mkdirs()) {
				out.println("<ERROR> Can't make a directory '" + allocPath
						+ "'..");
				System.exit(1);
			}
		}

		// A failed fetch or write for one task is reported and the loop moves on to the next task.
		for (int i = 0; i < taskIds.length; i++) {
			String strFile;
			try {
				byte[] taskInfo = taskApi.getTaskInfoFile(serverInfo,
						taskIds[i]);
				// 既存の"\\n"をエスケープし、改行文字を"\\n"に、BEL文字を改行文字に置換する。
				strFile = new String(taskInfo);
				strFile = replaceAll(strFile, "\\n", "\\\\n");
				strFile = replaceAll(strFile, "\n", "\\n");
				strFile = replaceAll(strFile, "\007", "\n");

				// Each task is written to a file named after its task ID inside the chosen
				// directory, replacing any file of that name.
				BufferedWriter br = new BufferedWriter(new FileWriter(new File(
						f, taskIds[i])));
				br.write(strFile);
				br.close();

				out.println("[Task ID : " + taskIds[i]
						+ "] Successfully download a scheduled task file.");
			} catch (SchedulerException e) {
				out.println("<ERROR> [Task ID : " + taskIds[i]
						+ "] Can't download a scheduled task file. :\n"
						+ e.getMessage());
			} catch (IOException e) {
				out
						.println("<ERROR> [Task ID : " + taskIds[i]
								+ "] Can't write a scheduled task file. :\n"
								+ e.getMessage());
			}
		}
	} // private void downloadTasks() {

	/**
	 * 選択されたタスクをOZ-Schedulerから取り除く。
	 * 
	 */
	private boolean removeTasks() {

		// タスクIDリストを読み込む。
		String[] taskIds = validateTaskIds();
		// As in pauseTasks, a rejected selection removes nothing and each removal is attempted
		// independently.
		if (taskIds == null) {
			return false;
		}

		for (int i = 0; i < taskIds.length; i++) {
			// タスク情報の削除処理
			try {
				taskApi.removeTaskInfo(serverInfo, taskIds[i]);
				out.println("[Task ID : " + taskIds[i]
						+ "] Successfully remove a scheduled task.");
			} catch (SchedulerException e) {
				out.println("<ERROR> [Task ID : " + taskIds[i]
						+ "] Can't remove a scheduled task. :\n"
						+ e.getMessage());
			}
		} // for(int i=0; i < taskIds.length; i++) {

		return true;

	} // private boolean removeTasks() {

} // public class SCList
