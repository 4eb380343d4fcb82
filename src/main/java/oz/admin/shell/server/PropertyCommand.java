/*
 * Fetches the server's system properties through OZFrameworkMainServiceAPI and prints them as
 * padded "name = value" lines. It prints all of them, or only the one named when the command was
 * built. execute stores the arguments, builds the API from the URL or address settings, then
 * prints.
 */
package oz.admin.shell.server;

import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMainServiceAPI;
import oz.util.OZAttributeList;

public class PropertyCommand implements CommandHandler {

	private String propertyName;
	private CommandArgs args;
	private OZFrameworkMainServiceAPI api;
	private PrintStream out = System.out;

	public PropertyCommand() {}

	public PropertyCommand(String propName) {
		this.propertyName = propName;
	}

	public void execute(CommandArgs args) {

		this.args = args;

		try {
			api = createApi(args, false);
			printSystemProperties();
		} catch (OZCPException e) {
			out.println("<ERROR> Can't get System Property. :");
			out.println("<ERROR>  " + e.getMessage());
		}
	}

	public void printSystemProperties() {

		try {
			OZAttributeList attrs = api.getSystemProperty();
			int size = attrs.length();
			out.println("--  SYSTEM  PROPERTY -----------------------------------------");

			boolean found = false;
			for (int i = 0; i < size; i++) {
				// A named lookup trims both sides and stops at the first match; if nothing
				// matches, the name is printed with "= null".
				if (propertyName != null) {
					if (attrs.getName(i).trim().equals(propertyName.trim())) {
						out.println(padRight(attrs.getName(i)) + " = " + attrs.getValue(i));
						found = true;
						break;
					}
				} else {
					out.println(padRight(attrs.getName(i)) + " = " + attrs.getValue(i));
				}
			}

			if (!found && propertyName != null) {
				out.println(padRight(propertyName.trim()) + " = null");
			}

			out.println("-----------------------------------------------------------------");
		} catch (Exception e) {
			out.println("<ERROR> Can't get System Property. :");
			out.println("<ERROR>  " + e.getMessage());
		}
	}

	/**
	 * Pads to 40 characters so the values line up. For example, "java.version" (12 characters)
	 * gets 28 spaces, while a name of 40 or more characters is returned unchanged.
	 */
	public String padRight(String source) {

		StringBuffer sb = new StringBuffer();
		sb.append(source);
		for (int i = source.length(); i < 40; i++) {
			sb.append(" ");
		}

		return sb.toString();
	}

	private OZFrameworkMainServiceAPI createApi(CommandArgs args, boolean isWait) throws OZCPException {

		OZFrameworkMainServiceAPI api = null;

		// A non-empty URL selects the URL form; otherwise ip and port are used. execute always
		// passes false for isWait.
		if (args.isUrlSpecified()) {
			api = new OZFrameworkMainServiceAPI(args.getUrl(), args.getId(), args.getPassword(), isWait);
		} else {
			api = new OZFrameworkMainServiceAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), isWait);
		}

		return api;
	}

}
