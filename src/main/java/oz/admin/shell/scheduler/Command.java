/*
 * Runs one scheduler administration command from the command line. The constructor parses the
 * arguments: one required option plus selective options, which may come from an option file. It
 * then prompts on standard input for missing scheduler or server details and checks through a
 * Repository that the login is the admin account. Only when that check passes does main call
 * executeCommand, which loads the matching ShellCommand class by reflection and passes it the
 * server details and an API client from createApi. Argument errors print the usage text and end
 * the process with status 1.
 */
package oz.admin.shell.scheduler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import oz.framework.api.Repository;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.client.ExternalAPI;
import oz.scheduler.cp.client.OutterAPI;
import oz.scheduler.cp.client.PublishAPI;

/**
 * Entry point of the commander tool, a command-line interface for
 * managing the OZ-Scheduler.
 **/
public class Command {
	/**
	 * Set only by validateServer; main runs the command only when this is true.
	 */
	private boolean authorized = false;
	/**
	 * Matched by index with commandDescriptions and commandClassNames. The index is also the key
	 * createApi uses, so -published (6) gets PublishAPI and -external (7) gets ExternalAPI.
	 */
	private static final String[] commandOptions = { "-editConfig",
			"-load", "-remove", "-list", "-result", "-stop",
			"-published", "-external", "-restart", "-version",
			"-log", "-threaddump" };
	private static final String[] commandDescriptions = {
			"Edit a configuration of OZ-Scheduler",
			"Load a scheduled task file which user defined\n\t\tinto OZ-Scheduler",
			"Remove a scheduled task", "List scheduled tasks",
			"List execution results of scheduled tasks",
			"Terminate OZ-Scheduler",
			"Browse and manage published files",
			"Browse and manage external programs",
			"Restart OZ-Scheduler", "Show version of OZ-Scheduler",
			"Show realtime log of OZ-Scheduler",
			"Show contents of java thread dump" };
	private static final String[] optionHelp = {
			"  -file:<FileName>"
					+ "\n\t\tFile to specify below selective-options\n\t\t(If you specify, all selective-options are loaded in this file)",
			"  -IP:<IP>\tSpecification OZ-Scheduler IP\t\t(Default : 127.0.0.1)",
			"  -Port:<Port>\tSpecification OZ-Scheduler Port-No\t(Default : 9521)",
			"  -SIP:<IP>\tSpecification OZ-Server IP\t\t(Default : 127.0.0.1)",
			"  -SPort:<Port>\tSpecification OZ-Server Port-No\t\t(Default : 8003)",
			"  -SURL:<URL>\tSpecification OZ-Server URL",
			"  -SID:<ID>\tSpecification OZ-Server ID",
			"  -SPWD:<PWD>\tSpecification OZ-Server Password" };
	/**
	 * Resolved in package oz.admin.shell.scheduler; each class must implement ShellCommand and
	 * have a no-argument constructor for newInstance.
	 */
	private static final String[] commandClassNames = { "SCEditConfig",
			"SCLoadRemote", "SCRemove", "SCList", "SCResult", "SCStop",
			"SCPublished", "SCExternal", "SCRestart", "SCVersion", "SCLog",
			"SCThreadDump" };

	/**
	 * Scheduler address, kept as strings; the port is parsed only in createApi, where a
	 * non-numeric value ends the process.
	 */
	private String host;
	private String port;
	/**
	 * Holds the spelling from commandOptions rather than the user's casing, so the exact equals in
	 * executeCommand matches.
	 */
	private String command;
	private ServerInfo serverInfo;

	private Command(String args[]) {
		super();
		parseArgs(args);
	}

	/**
	 * api_key is the command's index in commandOptions; every index other than 6 and 7 gets an
	 * OutterAPI. Any construction failure prints the message and exits with status 1.
	 */
	private Object createApi(int api_key) {
		Object api = null;
		try {
			if (api_key == 6)
				api = new PublishAPI(host, Integer.parseInt(port));
			else if (api_key == 7)
				api = new ExternalAPI(host, Integer.parseInt(port));
			else
				api = new OutterAPI(host, Integer.parseInt(port));
		}
		catch (Exception ex) {
			System.out
					.println("<ERROR> Can't connect to the OZ scheduler remote object :\n"
							+ ex.getMessage());
			System.exit(1);
		}
		return api;
	}

	private void executeCommand() {
		try {
			// Since command holds exactly one entry of commandOptions, exactly one handler runs.
			for (int i = 0; i < commandClassNames.length; i++) {
				if (command.equals(commandOptions[i])) {
					System.out.println("[command : " + command
							+ "] Command is being executed......\n");
					ShellCommand shellCommand = (ShellCommand) Class.forName(
							"oz.admin.shell.scheduler." + commandClassNames[i])
							.newInstance();
					Object api = createApi(i);
					shellCommand.execute(serverInfo, api);
				}
			}
		}
		catch (Exception ex) {
			// Reflection and command failures are printed here and not rethrown, so main returns
			// normally.
			System.out.println("<ERROR> " + ex);
		}
	}

	/**
	 * When the check fails, isAdminUser has already printed the reason, so main only sets exit
	 * status 1.
	 */
	public static final void main(String args[]) {
		Command commander = new Command(args);
		if (commander.authorized) {
			commander.executeCommand();
		}
		else {
			System.exit(1);
		}
	}

	/**
	 * Arguments are handled in order, so a later option overwrites an earlier value, whether it
	 * came from the command line or from the option file. Two command options, or none, end the
	 * process with the usage text.
	 */
	private final void parseArgs(String args[]) {
		boolean enableOptionFile = true;
		serverInfo = new ServerInfo();
		if (args.length == 0) {
			printUsageAndExit("<ERROR> Please input a required-option.");
		}

		for (int iArg = 0; iArg < args.length; iArg++) {
			boolean isCommand = false;
			for (int iOpt = 0; iOpt < commandOptions.length; iOpt++) {
				if (args[iArg].equalsIgnoreCase(commandOptions[iOpt])) {
					if (command != null) {
						printUsageAndExit("<ERROR> There are two or more required-options.");
					}
					command = commandOptions[iOpt];
					isCommand = true;
					break;
				}
			}
			if (isCommand) {
				continue;
			}
			// Only the first -file: option is loaded; later ones are parsed as plain options.
			if (enableOptionFile
					&& args[iArg].regionMatches(true, 0, "-file:", 0, 6)) {
				// parseOption has no -file: case, so a second -file: argument ends the process as
				// an invalid option.
				loadOptionsFile(extractValue(args[iArg], "-file:"));
				enableOptionFile = false;
			}
			else {
				parseOption(args[iArg]);
			}
		}

		// Check arguments validation.
		if (command == null) {
			printUsageAndExit("<ERROR> Please input a required-option.");
		}
		if (host == null || port == null) {
			inputServerInfo();
		}
		// Without a URL, this prompts only when the server IP is unset and the port is still 0.
		if (serverInfo.getURL() == null) {
			if (serverInfo.getIP() == null && (serverInfo.getPortNo() == 0))
				inputServerInfo();
		}
		else {
			if ((serverInfo.getIP() == null || (serverInfo.getPortNo() == 0))
					&& serverInfo.getURL() == null) {
				inputServerInfo();
			}
		}
		validateServer(serverInfo);
	}

	/**
	 * The prefix is matched on a lowercased copy but the value is taken from the original, so
	 * -ip:Host yields Host. extractValue uses only the prefix length, so the prefix's casing
	 * doesn't matter. Only -SIP sets the daemon flag.
	 */
	private final void parseOption(String argument) {
		String originalArg = argument;
		argument = argument.toLowerCase();
		if (argument.startsWith("-ip:")) {
			host = extractValue(originalArg, "-IP:");
		}
		else if (argument.startsWith("-port:")) {
			port = extractValue(originalArg, "-Port:");
		}
		else if (argument.startsWith("-sip:")) {
			serverInfo.setIP(extractValue(originalArg, "-SIP:"));
			serverInfo.setIsDaemon(true);
		}
		else if (argument.startsWith("-sport:")) {
			try {
				serverInfo
						.setPortNo(Integer.parseInt(extractValue(originalArg,
								"-SPort:")));
			}
			catch (NumberFormatException e) {
				printUsageAndExit("<ERROR> Invalid OZ-Server Port :\n"
						+ e.getMessage());
			}
		}
		else if (argument.startsWith("-surl:")) {
			serverInfo.setURL(extractValue(originalArg, "-SURL:"));
		}
		else if (argument.startsWith("-sid:")) {
			serverInfo.setID(extractValue(originalArg, "-SID:"));
		}
		else if (argument.startsWith("-spwd:")) {
			serverInfo.setPWD(extractValue(originalArg, "-SPWD:"));
		}
		else
			printUsageAndExit("<ERROR> Invalid option : " + originalArg);
	}

	/**
	 * Returns everything after the prefix, untrimmed; for example '-IP:' has length 4, equal to
	 * the prefix length, so the process exits.
	 */
	private final String extractValue(String argument, String optionPrefix) {
		if (argument.length() <= optionPrefix.length()) {
			printUsageAndExit("<ERROR> There is no value at '" + optionPrefix
					+ "'.");
		}
		return argument.substring(optionPrefix.length());
	}

	/**
	 * Each line is trimmed and given a leading '-', so 'Port:9521' becomes '-Port:9521'. A blank
	 * line becomes '-' and command options become unknown options, and parseOption rejects both.
	 */
	private final void loadOptionsFile(String filePath) {
		String line;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filePath));
			while ((line = br.readLine()) != null) {
				parseOption('-' + line.trim());
			}
		}
		catch (IOException ex) {
			printUsageAndExit("<ERROR> Can't read a file in which seletive options are :\n"
					+ ex.getMessage());
		}
		finally {
			try {
				if (br != null)
					br.close();
			}
			catch (IOException ex) {
			}
		}
	}

	/**
	 * ID and password need only be non-null, so the empty strings the prompts can return pass this
	 * check.
	 */
	private final void validateServer(ServerInfo info) {
		if (info.getID() == null) {
			printUsageAndExit("<ERROR> ID is not specified.");
		}
		else if (info.getPWD() == null) {
			printUsageAndExit("<ERROR> Password is not specified.");
		}
		authorized = isAdminUser();
	}

	/**
	 * Connects by IP and port when the daemon flag is set, otherwise by URL; any exception is
	 * reported and yields false.
	 */
	private boolean isAdminUser() {
		Repository repository = null;
		try {
			if (serverInfo.getIsDaemon())
				repository = new Repository(serverInfo.getIP(), serverInfo
						.getPortNo(), serverInfo.getID(), serverInfo.getPWD(),
						false);
			else
				repository = new Repository(serverInfo.getURL(), serverInfo
						.getID(), serverInfo.getPWD(), false);
			// 1048576 is the user id of the admin account
			if (repository.getUserIdbyName(serverInfo.getID()) == 1048576) {
				return true;
			}
			else {
				System.out
						.println("<ERROR> This command only can be used by admin user.");
			}
		}
		catch (Exception ex) {
			System.out.println("<ERROR> " + ex.getMessage());
			System.out
					.println("<ERROR> Warning! Specified server may not working.");
		}
		return false;
	}

	/**
	 * Always exits with status 1, so no caller continues past it. Options shorter than six
	 * characters get two tabs so the descriptions line up, for example '-load' (5) versus
	 * '-remove' (7).
	 */
	private final void printUsageAndExit(String reason) {
		System.out
				.println("Usage :\n  commander [required-option] [selective-options]");
		System.out.println("\nrequired-options :");
		for (int i = 0; i < commandOptions.length; i++) {
			System.out.print("  ");
			System.out.print(commandOptions[i]);
			if (commandOptions[i].length() < 6)
				System.out.print("\t\t");
			else
				System.out.print("\t");
			System.out.println(commandDescriptions[i]);
		}
		System.out.println("\nselective-options :");
		for (int i = 0; i < optionHelp.length; i++) {
			System.out.println(optionHelp[i]);
		}
		System.out
				.println("\nNote that all options are case insensitive and order of options is not fixed.");
		System.out.println();
		System.out.println(reason);
		System.exit(1);
	}

	/**
	 * One reader is shared by every prompt, so lines buffered by an earlier read stay available to
	 * later reads.
	 */
	private BufferedReader stdinReader = new BufferedReader(
			new InputStreamReader(System.in));

	private PrintStream stdout = System.out;

	/**
	 * Returns defaultValue at end of input, on a blank line or after a read failure; otherwise
	 * returns the line as typed, untrimmed.
	 */
	public String read(String defaultValue) {
		String input = null;
		try {
			input = stdinReader.readLine();
		}
		catch (IOException ioe) {
			stdout
					.println("** Fail to read from user input. The Default Value will be used **");
			ioe.printStackTrace();
		}
		if (null == input || input.trim().equals(""))
			input = defaultValue;
		return input;
	}

	/**
	 * Each of the three sections runs only when its values are missing, or for ID and password,
	 * empty.
	 */
	public void inputServerInfo() {
		if (host == null || port == null) {
			stdout.println("Input Scheduler Address. ([Enter] : 127.0.0.1) :");
			host = read("127.0.0.1");
			stdout.print("Input Scheduler Port. ([Enter] : 9521) : ");
			port = read("9521");
			stdout.println();
			stdout.println("----------------------------------------------");
		}
		// The server type is prompted only when neither the IP nor the URL is given.
		if (serverInfo.getIP() == null && serverInfo.getURL() == null) {

			stdout.println("Input Server Type.");
			stdout.println(" 1 : TCP Server (Daemon type).");
			stdout.println(" 2 : HTTP Server (Servlet type).");
			stdout
					.print(" ([1] / [2] / [Enter] : TCP Server) : ");
			String input = read("1");
			// Only an exact '2' selects the servlet type; any other input, including the default,
			// takes the TCP branch.
			if ("2".equals(input)) {
				stdout
						.print("Input URL. ([Enter] : http://127.0.0.1/oz/server) : ");
				serverInfo.setURL(read("http://127.0.0.1/oz/server"));
				serverInfo.setIsDaemon(false);
			}
			else {
				stdout.print("Input Server Address. ([Enter] : 127.0.0.1) : ");
				serverInfo.setIP(read("127.0.0.1"));
				stdout.print("Input Server Port. ([Enter] : 8003) : ");
				serverInfo.setPortNo(Integer.parseInt(read("8003")));
				serverInfo.setIsDaemon(true);
			}

		}
		// Both ID and password are asked again if either is missing or empty; pressing Enter
		// stores an empty string.
		if (serverInfo.getID() == null || serverInfo.getID().length() == 0
				|| serverInfo.getPWD() == null
				|| serverInfo.getPWD().length() == 0) {
			stdout.print("Input ID ([Enter] : ) : ");
			serverInfo.setID(read(""));
			stdout.print("Input Password ([Enter] : ) : ");
			serverInfo.setPWD(read(""));
		}
	}

}
