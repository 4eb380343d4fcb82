/*
 * Replaces its child's Integer value on the parser stack with its bitwise complement; any other
 * type raises a runtime error.
 */
package script.server;

/**
*   "~"
*/
public class BitwiseNotOp extends ScriptNode
{
	public BitwiseNotOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}

	public void execute() throws ScriptExecutionException
	{
		getChild( 0 ).execute();
		
		Object val = parser.stack.pop();
		if( val instanceof Integer )
		{
			// Complement equals -(n+1): 5 becomes -6 and -1 becomes 0.
			parser.stack.push( new Integer( ~ ( (Integer)val ).intValue() ) );
		}
		else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":Bitwise COMPLEMENT must got integer argument" );
	}
}
