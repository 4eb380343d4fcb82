/*
 * Replaces its child's value on the parser stack with a Boolean. Numbers give true when non-zero
 * and Booleans pass through. Date, NullValue and every other type raise an error.
 */
package script.server;

public class CastToBoolOp extends ScriptNode
{
	public CastToBoolOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}

	public void execute() throws ScriptExecutionException
	{
		getChild( 0 ).execute();

		Object val = parser.stack.pop();
		if( val instanceof Boolean )
		{
			parser.stack.push( val );
		}
		else if( val instanceof Integer )
		{
			parser.stack.push( new Boolean( ( (Integer)val ).intValue() != 0 ) );
		}
		else if( val instanceof Double )
		{
			parser.stack.push( new Boolean( ((Double)val).doubleValue() != 0 ) );
		}
		else if( val instanceof String )
		{
			// Boolean's string constructor gives true only for "true" ignoring case, so "1", "yes"
			// and "" all give false.
			parser.stack.push( new Boolean( (String) val ) );
		}
		else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion 'unknown' to BOOL" );
	}
}
