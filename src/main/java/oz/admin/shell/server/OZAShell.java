/*
 * Entry point of the admin shell. It parses arguments, sets up console logging, then asks
 * CommandFactory for a handler and runs it once.
 */
package oz.admin.shell.server;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

import oz.version.OZSERVERFRAMEWORKVER;

public class OZAShell {

	public static void main(String[] cmdArgs) {
		CommandArgs args = new CommandArgs(cmdArgs);
		
		// Logging is configured before dispatch, so the handler's work logs to the console
		// appender at the chosen priority.
		configureLogging(args);
		CommandHandler cmd = CommandFactory.createCommand(args);
		cmd.execute(args);
	}
	
	/**************************************************************************
	 * Sets up console logging with the priority given by the "-clp" option.
	 */
	private static void configureLogging(CommandArgs args) {
		Category rootLogger = Category.getInstance(OZSERVERFRAMEWORKVER.getLogVer());
        PatternLayout layout =
                new PatternLayout("%-5r %-5p %c{1} - %m%n");
		rootLogger.addAppender(new ConsoleAppender(layout, "System.out"));
		// The -clp value, or "ERROR" when absent, is converted by log4j's Priority.toPriority.
		rootLogger.setPriority(Priority.toPriority(args.getLogPriority()));
	}

	
	
}
