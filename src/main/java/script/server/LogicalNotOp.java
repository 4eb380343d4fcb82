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
	/**
	 * Only Boolean operands are accepted; integers are not treated as truth values here.
	 */
	public void execute() throws ScriptException
    {
        getChild( 0 ).execute();
        
        Object val = (Object)parser.stack.pop();
        if( val instanceof Boolean )
        {
            parser.stack.push( new Boolean( !((Boolean)val).booleanValue() ) );
   		}                
		else throw new ScriptException( line , column, 2 , parser.scriptName + ":operand must be boolean type for '!': " ,
				null," ! ",val );
    }
}
