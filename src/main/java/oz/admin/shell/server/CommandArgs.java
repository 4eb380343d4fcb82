/*
 * Parses the shell's command line. The first argument is the command with its leading character
 * removed; later arguments are options written as "-key", a separator and a value. Connection
 * settings (url, ip, port, id, password) load lazily on the first getter call. They come from
 * -url/-ip options if present, otherwise from ozashell.properties in the working directory,
 * otherwise from console prompts. The loaded flag records success so loading normally happens
 * once.
 */
package oz.admin.shell.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Properties;

/**************************************************************************
 * Analyzes arguments given for program.
 * 
 *	
 */
public class CommandArgs {

	/**
	 * Every option lookup scans this array directly.
	 */
	public String[] args;

	/**
	 * One reader on System.in is shared by every prompt this object makes, so input it has
	 * buffered carries over from one prompt to the next.
	 */
	private BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
	private PrintStream out = System.out;

	private String ip;
	private String url;
	private String port;
	private String id;
	private String password;
	/**
	 * Set only after a load succeeds. While it is false, every getter calls loadConnectionSettings
	 * again, so a failed properties read is retried on each call.
	 */
	private boolean loaded;

	public CommandArgs(String[] args) {
		this.args = args;
	}

	/**************************************************************************
	 * Checks whether any argument starts with the specified option keyword.
	 * 
	 * @param key
	 */
	public boolean hasOption(String key) {
		if (args == null) {
			throw new RuntimeException("Args is null");
		}
		if (key == null) {
			throw new RuntimeException("Key is null");
		}

		// Only the argument is lowercased, so key must be lowercase to match; unlike
		// getOptionValue, this scan includes args[0], the command.
		int count = args.length;
		for (int i = 0; i < count; i++) {
			if (args[i].toLowerCase().startsWith(key)) {
				return true;
			}
		}
		return false;

	}

	/**************************************************************************
	 * Gets Command of system.
	 * 
	 */
	public String getCommand() {

		String cmd = null;
		if (args.length == 0) {
			out.print("Input Command ([Enter] : Help) : ");
			// With no arguments the user is prompted, and a blank line selects "help".
			cmd = readLineOrDefault("help");
		} else {
			// The first character is dropped without checking it, so "-start" and "/start" both
			// yield "start".
			cmd = args[0].substring(1);
		}

		return cmd;
	}

	public String getLogPriority() {
		String logPriority = getOptionValue("-clp");
		if (logPriority == null) {
			logPriority = "ERROR";
		}
		return logPriority;
	}

	public boolean isSavedLoginUsed() {
		// Presence is enough: "-usl" alone returns "", which is non-null, so any value counts as
		// true.
		if (getOptionValue("-usl") == null) {
			return false;
		}
		return true;
	}

	/**************************************************************************
	 * Gets file name.
	 * 
	 */
	public String getFileName() {
		String fName = getOptionValue("-fn");
		if (fName == null) {
			fName = promptRequired("Input FileName : ");
		}

		return fName;
	}
	
	/**************************************************************************
	 * Gets login id.
	 * 
	 */
	public String getId() {
		if (!loaded) {
			loadConnectionSettings();
		}
		if (id == null) {
			return "";
		}
		return id.trim();
	}

	/**************************************************************************
	 * Gets login password.
	 * 
	 */
	public String getPassword() {
		if (!loaded) {
			loadConnectionSettings();
		}
		if (password == null) {
			return "";
		}
		return password.trim();

	}

	/**************************************************************************
	 * Is url specified?
	 */
	public boolean isUrlSpecified() {
		if (!loaded) {
			loadConnectionSettings();
		}
		// Callers test this first, so a URL takes precedence over ip and port.
		return !getUrl().equals("");
	}

	/**************************************************************************
	 * Gets url.
	 * 
	 */
	public String getUrl() {
		if (!loaded) {
			loadConnectionSettings();
		}
		if (url == null) {
			return "";
		}
		return url.trim();

	}

	/**************************************************************************
	 * Gets ip.
	 * 
	 */
	public String getIp() {
		if (!loaded) {
			loadConnectionSettings();
		}
		if (ip == null) {
			return "";
		}
		return ip.trim();
	}

	/**************************************************************************
	 * Gets port.
	 * 
	 */
	public int getPort() {
		if (!loaded) {
			loadConnectionSettings();
		}
		if (port == null) {
			return 0;
		}
		// An absent port gives 0; a non-numeric one makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(port);
	}

	/**
	 * Scans from index 1, skipping the command, and matches by lowercase prefix, so option must be
	 * lowercase. The value starts one character past the option, skipping any separator:
	 * "-fn=a.ozr" gives "a.ozr", "-fn" alone gives "", and an absent option gives null.
	 */
	public String getOptionValue(String option) {
		int count = args.length;
		for (int i = 1; i < count; i++) {
			if (!args[i].toLowerCase().startsWith(option)) {
				continue;
			}
			if (args[i].length() == option.length()) {
				return "";
			}
			return args[i].substring(option.length() + 1);
		}
		return null;
	}

	/**************************************************************************
	 * Read a line from the standard input (keyboard). If an error occurs during
	 * the read (e.g. end of a stream has been reached) or the line is blank,
	 * returns a default value.
	 */
	public String readLineOrDefault(String defaultValue) {
		String buffer = null;
		try {
			buffer = reader.readLine();
		} catch (IOException e) {
			out.println("** Fail to read from user input. The Default Value will be used **");
			e.printStackTrace();
		}
		// A blank or unreadable line yields the default, but a non-blank line is returned
		// untrimmed.
		if (buffer == null || buffer.trim().equals(""))
			return defaultValue;
		return buffer;
	}

	/**
	 * Prompts again until a non-blank line is read and returns it trimmed. At end of input
	 * readLine returns null, trim then throws, and the process exits with status 1.
	 */
	public String promptRequired(String prompt) {
		String str = null;
		try {
			do {
				out.println(prompt);
				str = reader.readLine();
				str = str.trim();
			} while (str.equals(""));
		} catch (Exception e) {
			System.out.println("<ERROR> I/O Error occured in inputting.");
			System.exit(1);
		}

		return str;
	}

	protected void loadConnectionSettings() {

		// URL과 IP가 ozashell.properties 와 argument 두가지 존재가능.
		if (hasOption("-url") || hasOption("-ip")) {
			// Arguments win over ozashell.properties even when the file exists; options not given
			// stay null, and the getters turn them into "" or 0.
			loadFromArguments();
		} else if (hasPropertiesFile()) {
			loadFromPropertiesFile();
		} else {
			promptConnectionSettings();
		}

	}

	public void loadFromArguments() {
		url = getOptionValue("-url");
		ip = getOptionValue("-ip");
		port = getOptionValue("-port");
		id = getOptionValue("-id");
		password = getOptionValue("-pwd");
		loaded = true;
	}

	private void loadFromPropertiesFile() {

		try {
			Properties props = new Properties();

			// Read relative to the working directory. On any failure the trace is printed and
			// loaded stays false.
			InputStream in = new FileInputStream("ozashell.properties");
			props.load(in);
			url = props.getProperty("url");
			ip = props.getProperty("ip");
			port = props.getProperty("port");
			id = props.getProperty("id");
			password = props.getProperty("pwd");
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void promptConnectionSettings() {
		out.println("Input Server Type.");
		out.println(" 1 : TCP Server (Daemon type).");
		out.println(" 2 : HTTP Server (Servlet type).");
		out.print(" ([1] / [2] / [Enter] : TCP Server) : ");
		// Anything other than exactly "2" takes the TCP branch, so the prompts set either url or
		// ip and port, never both.
		String type = readLineOrDefault("1");
		if ("2".equals(type)) {
			out.print("Input URL. ([Enter] : http://127.0.0.1/oz/server) : ");
			url = readLineOrDefault("http://127.0.0.1/oz/server");
		} else {
			out.print("Input Server Address. ([Enter] : 127.0.0.1) : ");
			ip = readLineOrDefault("127.0.0.1");
			out.print("Input Server Port. ([Enter] : 8003) : ");
			port = readLineOrDefault("8003");
		}
		out.print("Input ID ([Enter] : ) : ");
		id = readLineOrDefault("");
		out.print("Input Password ([Enter] : ) : ");
		password = readLineOrDefault("");
		
		loaded = true;
	}

	private boolean hasPropertiesFile() {
		 return new File("ozashell.properties").exists();
	}
}
