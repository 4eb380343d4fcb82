/*
 * Prompts for an optional date range and an optional task ID, asks the server through OutterAPI
 * for matching execution results, and prints each result as a block of fields. Both dates pass
 * through validateDate, which ends the program on a malformed date, and blank answers are sent to
 * the server as empty strings. A failed server call also exits with status 1, so the printing loop
 * runs only after a successful fetch.
 */
package oz.admin.shell.scheduler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.TaskResult;
import oz.scheduler.cp.client.OutterAPI;

public class SCResult extends ShellCommand {

    private SimpleDateFormat dateFormat;

    public SCResult() {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        this.dateFormat.setLenient(false);
    }

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {
        this.serverInfo = aServerInfo;
        Vector aResults = new Vector();

        super.out.println("**** Show execution result of scheduled tasks.");
        super.out.println("\n[Enter] : No Input, [/q] : Quit\n");
        super.out.print("Please input start date [yyyy-mm-dd] : ");
        String aStartDate = this.validateDate(this.readInput());
        super.out.print("Please input end date [yyyy-mm-dd] : ");
        String aEndDate = this.validateDate(this.readInput());
        super.out.println("Please input scheduled task ID (scheduling infomation file name) (*.ozs) : ");
        String aFileName = this.readInput();
        
        // A blank ID stays blank; otherwise ".ozs" is appended when missing, as in SCRemove.
        if (!aFileName.equals("")) {
            if (!aFileName.endsWith(".ozs")) {
                aFileName = aFileName + ".ozs";
            }
        }
        super.out.println("\n[Start date : " + aStartDate + ", End date : " + aEndDate + ", Task ID : " + aFileName + "]\n");

        try {
            OutterAPI aPort = (OutterAPI) aSvrObj;
            TaskResult[] aList = aPort.getTaskResultList(aServerInfo, aStartDate, aEndDate, aFileName);
            // A null list is treated as no results, which leads to the "no scheduled task"
            // message.
            if (aList == null) {
                aList = new TaskResult[0];
            }

            for (int a0 = 0; a0 < aList.length; a0++) {
                aResults.add(aList[a0]);
            }
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> Can't get execution result of scheduled tasks. :\n" + ex.getMessage());
            System.exit(1);
        }

        for (int a0 = 0; a0 < aResults.size(); a0++) {
            TaskResult aTaskInfo = (TaskResult) aResults.elementAt(a0);
            super.out.println("------- Task ID : " + aTaskInfo.taskID + " -------");
            super.out.println("Complete Time    : " + aTaskInfo.completedTime);
            super.out.println("Is Successful    : " + aTaskInfo.isSuccessful);
            super.out.println("Report Name      : " + aTaskInfo.formFileName);
            // An empty paramInfo prints the bare label; otherwise the info starts on a line of its
            // own.
            if (aTaskInfo.paramInfo.equals("")) {
                super.out.println("Parameter Info : ");
            } else {
                super.out.println("Parameter Info :\n" + aTaskInfo.paramInfo);
            }
            super.out.println("Launch Type      : " + aTaskInfo.schedulingType);
            super.out.println("Export File List : " + aTaskInfo.exportFileList);
            super.out.println("Error Message    : " + aTaskInfo.errorMsg);
        }

        if (aResults.size() == 0) {
            super.out.println("There is no scheduled task.");
        }
    }

    /**
     * Returns the input unchanged when it is blank or valid; anything else prints an error and
     * exits with status 1, so a caller never gets back an invalid date.
     */
    private final String validateDate(String aDate) {
        try {
            if (aDate.equals("")) {
                return (aDate);
            }

            // a year with more than four digits is rejected
            int aP1 = aDate.indexOf('-');
            // "12345-01-01" has its first dash at index 5 and is rejected before parsing; input
            // with no dash gives -1 and is left for the parser to judge.
            if (aP1 > 4) {
                throw new ParseException("Year is very large.", 0);
            }

            // Only whether parse succeeds matters; the Date is discarded and the original text is
            // returned.
            this.dateFormat.parse(aDate);
        } catch (ParseException ex) {
            super.out.println("<ERROR> '" + aDate + "' can't be parsed as a 'yyyy-mm-dd' date. :\n" + ex.getMessage());
            System.exit(1);
        }

        return (aDate);
    }
}
