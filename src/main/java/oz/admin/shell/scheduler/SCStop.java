/*
 * Sends a request to terminate the scheduler through OutterAPI, passing true as the second
 * argument of stopScheduler, and exits with status 1 if the call throws a SchedulerException.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;

public class SCStop extends ShellCommand {

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {
        super.out.println("**** Terminate OZ Scheduler.");
        super.out.println();

        try {
            OutterAPI aPort = (OutterAPI) aSvrObj;
            aPort.stopScheduler(aServerInfo, true);
            super.out.println("Successfully send request to terminate OZ Scheduler.");
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> Can't terminate OZ Scheduler. :\n" + ex.getMessage());
            System.exit(1);
        }
    }
}
