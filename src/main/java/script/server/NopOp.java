/*
 * Placeholder node whose execution does nothing and leaves the parser stack unchanged.
 */
package script.server;

public class NopOp extends ScriptNode
{
	public NopOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}
	
	public void execute() throws ScriptExecutionException {
	}
}
