/*
 * Negates its child's Boolean value on the parser stack. No numeric or string value is coerced, so
 * any non-Boolean operand raises an error that reports the value.
 */
package script.server;

/**
*   "!"
*/
public class LogicalNotOp extends ScriptNode
{
	public LogicalNotOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}
	public void execute() throws ScriptExecutionException
    {
        getChild( 0 ).execute();
        
        Object val = parser.stack.pop();
        if( val instanceof Boolean )
        {
            parser.stack.push( new Boolean( !((Boolean)val).booleanValue() ) );
   		}                
		else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":operand must be boolean type for '!': " ,
				null," ! ",val );
    }
}
