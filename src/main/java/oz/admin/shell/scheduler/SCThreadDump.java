/*
 * Fetches the scheduler's thread dump text through OutterAPI and prints it unchanged between two
 * separator lines. A SchedulerException prints an error and exits with status 1, so the closing
 * line appears only on success.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;

public class SCThreadDump extends ShellCommand {

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {

        OutterAPI aPort = (OutterAPI) aSvrObj;

        super.out.println("--  Thread  Dump -----------------------------------------");
        try {
            super.out.print(aPort.getThreadDump());
        } catch (SchedulerException ex) {
            super.out.println("Failed to retrieve scheduler version informations :\n" + ex.getMessage());
            System.exit(1);
        }
        super.out.println("----------------------------------------------------------");
    }
}
