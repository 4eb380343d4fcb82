/*
 * Asks the scheduler for its log trace through the OutterAPI handle; a SchedulerException prints
 * its message and ends the process with status 1.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;

public class SCLog extends ShellCommand {
	
	public SCLog() {
	} // SCLog() {
	

	public void execute(ServerInfo serviInfo, Object taskApi) {
		OutterAPI taskApi1 = (OutterAPI) taskApi;
		try {
			taskApi1.getAdminShellSchedulerLogTrace();
		} catch (SchedulerException e) {
			out.println("Failed to retrieve scheduler version informations :\n"
					+ e.getMessage());
			System.exit(1);
		}
	}

} // public class SCLog {
