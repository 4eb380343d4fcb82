package oz.admin.shell.server;

/**
 * CommandHandler interface.
 * <p>
 * This class/interface does not maintain any state information.
 * </p>
 * 
 */
public interface CommandHandler {
	/**
	 * Called once from OZAShell.main with the same CommandArgs used to choose the handler.
	 */
	public void execute(CommandArgs args);
}
