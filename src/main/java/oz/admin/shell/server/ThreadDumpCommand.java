/*
 * Requests a thread dump from the server through OZFrameworkMainServiceAPI and prints it between
 * separator lines. execute builds the API from the URL when one is set, otherwise from ip and
 * port. An OZCPException from building the API is printed as an error message instead of
 * propagating.
 */
package oz.admin.shell.server;

import java.io.PrintStream;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMainServiceAPI;

public class ThreadDumpCommand implements CommandHandler {

	private String name;
	private CommandArgs args;
	private OZFrameworkMainServiceAPI api;
	private PrintStream out = System.out;

	public ThreadDumpCommand() {
	}

	public ThreadDumpCommand(String name) {
		this.name = name;
	}

	public void execute(CommandArgs args) {

		this.args = args;

		try {
			api = createApi(args, false);
			printThreadDump();
		} catch (OZCPException e) {
			out.println("<ERROR> Can't get System Property. :");
			out.println("<ERROR>  " + e.getMessage());
		}
	}

	private void printThreadDump() {
		out.println("--  Thread  Dump -----------------------------------------");
		// The dump is printed exactly as the string getThreadDump returns.
		out.println(api.getThreadDump());
		out.println("----------------------------------------------------------");
	}

	private OZFrameworkMainServiceAPI createApi(CommandArgs args, boolean isWait) throws OZCPException {

		OZFrameworkMainServiceAPI api = null;

		if (args.isUrlSpecified()) {
			api = new OZFrameworkMainServiceAPI(args.getUrl(), args.getId(), args.getPassword(), isWait);
		} else {
			api = new OZFrameworkMainServiceAPI(args.getIp(), args.getPort(), args.getId(), args.getPassword(), isWait);
		}

		return api;
	}

}
