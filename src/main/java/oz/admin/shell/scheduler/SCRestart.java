/*
 * Sends one restart request for the scheduler through OutterAPI and reports the outcome, exiting
 * with status 1 on a SchedulerException.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;

public class SCRestart extends ShellCommand {

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {
        super.out.println("**** Restart OZ Scheduler.");
        super.out.println();

        try {
            OutterAPI aPort = (OutterAPI) aSvrObj;
            aPort.restartScheduler(aServerInfo);
            // The call returning without an exception is the only success check here.
            super.out.println("Successfully send request to restart OZ Scheduler.");
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> Can't restart OZ Scheduler. :\n" + ex.getMessage());
            System.exit(1);
        }
    }
}
