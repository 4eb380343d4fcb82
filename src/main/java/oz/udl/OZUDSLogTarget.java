/*
 * Adds executed command, CRUD flag name, command time and command state to OZDMLogTarget.
 */
package oz.udl;

public interface OZUDSLogTarget extends OZDMLogTarget
{
	public String getExecuteCommand();
	
	public String getCRUDFlagName();
	
	public long getCommandExecuteTime();
	
	public String getCommandState();
}
