/*
 * Maps the command name from CommandArgs.getCommand to a CommandHandler. Names are compared
 * ignoring case, except for the "property" prefix test. Anything unrecognized gets an
 * InvalidCommand carrying a message, so every branch returns a handler the caller can execute.
 */
package oz.admin.shell.server;

public class CommandFactory {

	static CommandHandler createCommand(CommandArgs args) {

		CommandHandler cmd = null;

		// getCommand prompts the user when no arguments were given.
		String action = args.getCommand();
		if (action == null) {
			cmd = new InvalidCommand("Command is null");

		} else if (action.equalsIgnoreCase("stop") || action.equalsIgnoreCase("start") || action.equalsIgnoreCase("kill")
				|| action.equalsIgnoreCase("local.version")) { // 로컬 서비스 명령
			cmd = new ServiceCommand(action);
			
		} else if(action.equalsIgnoreCase("testsdm")) {
			cmd = new DataModuleDump();
			
		} else if (action.equalsIgnoreCase("regsrv")) {
			cmd = new ShellPropertiesWriter();
			
		} else if (action.equalsIgnoreCase("cp.status")) {
			cmd = new ConnectionPoolReport(action);

		} else if (action.equalsIgnoreCase("log.getcfg") || action.equalsIgnoreCase("log.dn")
				|| action.equalsIgnoreCase("log.realtime")) {
			cmd = new LogCommand(action);

		} else if (action.equalsIgnoreCase("cache.getcfg")) {
			cmd = new CacheConfigCommand(action);
		} else if (action.equalsIgnoreCase("databind.getcfg")) {
			cmd = new DataBindConfigCommand(action);

		} else if (action.equalsIgnoreCase("repository.getcfg") || action.equalsIgnoreCase("repository.dn")) {
			cmd = new RepositoryCommand(action);

		} else if (action.equalsIgnoreCase("version") || action.equalsIgnoreCase("mntr.dn")) {
			cmd = new MonitorCommand(action);

		} else if (action.equalsIgnoreCase("builtin.repair")) {
			cmd = new BuiltinRepairCommand(action);

		} else if (action.equalsIgnoreCase("help")) {
			cmd = new HelpCommand();

		} else if (action.indexOf("property") == 0) { // System Property 값 요청

			// In "property:java.version" the colon sits at index 8, and substring(9) skips
			// "property:" to yield "java.version"; without a colon every system property is
			// listed. The prefix test above is case-sensitive.
			if (action.indexOf(":") > 0) {
				String propName = action.substring(9);
				cmd = new PropertyCommand(propName);
			} else {
				cmd = new PropertyCommand();
			}

		} else if (action.equalsIgnoreCase("threaddump")) { // Thread Dump 요청
			
			cmd = new ThreadDumpCommand(action);
		
		}else {
			
			cmd = new InvalidCommand("Invalid cmd : " + action);
		} 

		return cmd;
	}

}
