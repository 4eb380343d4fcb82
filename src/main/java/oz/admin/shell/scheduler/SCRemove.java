/*
 * Asks for a scheduled task ID and asks the server through OutterAPI to remove that task, exiting
 * with status 1 if the server reports an error.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;

public class SCRemove extends ShellCommand {

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {
        this.serverInfo = aServerInfo;

        super.out.println("**** Remove a scheduled task.\n");

        String anInput;
        // Blank input prompts again; only "/q" leaves without an ID.
        while (true) {
            super.out.println("Please input scheduled task ID ([/q] : Quit) : ");
            anInput = this.readInput();

            if (!anInput.equals("")) {
                break;
            }
        }

        // The ID is a scheduling file name, so ".ozs" is added when missing, e.g. "daily" becomes
        // "daily.ozs".
        if (!anInput.endsWith(".ozs")) {
            anInput = anInput + ".ozs";
        }
        super.out.println("\n[Task ID(File name) : " + anInput + "]\n");

        try {
            OutterAPI aPort = (OutterAPI) aSvrObj;
            aPort.removeTaskInfo(aServerInfo, anInput);
            super.out.println("Successfully remove a scheduled task.");
        } catch (SchedulerException ex) {
            super.out.println("<ERROR> Can't remove a scheduled task. :\n" + ex.getMessage());
            System.exit(1);
        }
    }
}
