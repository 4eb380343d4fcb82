package oz.admin.shell.server;

/**
 * InvalidCommand class/interface.
 * <p>
 * This class/interface does not maintain any state information.
 * </p>
 *
 */
public class InvalidCommand implements CommandHandler {

	private String message;

	/**
	 * Constructor for the InvalidCommand object.
	 */
	public InvalidCommand(String message) {
		this.message = message;
	}

	/**
	 * @see CommandHandler.execute
	 */
	public void execute(CommandArgs args) {
		// Only prints the message; args is not used.
		System.out.println(message);

	}

}
