/*
 * Node operations that ScriptTreeState calls while building a tree, plus execute for running it.
 */
package script.server;

/**
 * node interface 
 */
public interface ScriptNodeContract
{
	public void enter();
	public void exit();
	public void setParent(ScriptNodeContract n);
	public void setChild(ScriptNodeContract n, int i);
	public void execute() throws ScriptExecutionException;
}
