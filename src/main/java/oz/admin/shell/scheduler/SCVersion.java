/*
 * Asks the server through OutterAPI for a property set describing the scheduler's host, Java
 * runtime and version, then prints selected keys in a system section and a scheduler section. A
 * SchedulerException ends the program with status 1.
 */
package oz.admin.shell.scheduler;

import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.OutterAPI;
import oz.util.SortProperties;

public class SCVersion extends ShellCommand {

    public void execute(ServerInfo aServerInfo, Object aSvrObj) {

        OutterAPI aPort = (OutterAPI) aSvrObj;

        super.out.println();
        super.out.println("**** Listing scheduler informations.");
        super.out.println();
        SortProperties aSysProps = null;
        // -- printing system info
        try {
            aSysProps = aPort.getSchedulerVersions();

            super.out.println("-- SYSTEM -----------------------------------------------");
            // A missing key makes getProperty return null, and string concatenation prints it as
            // "null".
            super.out.println("OS Name                      : " + aSysProps.getProperty("os.name"));
            super.out.println("OS Version                   : " + aSysProps.getProperty("os.version"));
            String aPropValue = aSysProps.getProperty("cpu.count");
            // CPU count is the only optional line: it is skipped when the property is absent or
            // empty.
            if ( (null != aPropValue) && (0 != aPropValue.length())) {
                super.out.println("CPU Count                    : " + aPropValue);
            }
            super.out.println("Java Vendor                  : " + aSysProps.getProperty("java.vendor"));
            super.out.println("Java Version                 : " + aSysProps.getProperty("java.version"));
            super.out.println("-- OZ-Scheduler -----------------------------------------");
            super.out.println("Main Version                 : " + aSysProps.getProperty("scheduler.version"));
        } catch (SchedulerException ex) {
            super.out.println("Failed to retrieve scheduler version informations :\n" + ex.getMessage());
            System.exit(1);
        }

    }
}
