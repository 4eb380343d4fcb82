/*
 * Negates its child's Integer or Double value on the parser stack; Booleans, strings and all other
 * types raise an error that reports the value.
 */
package script.server;

public class NegateOp extends ScriptNode
{
	public NegateOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}
	public void execute() throws ScriptExecutionException
    {
        getChild( 0 ).execute();
        
        Object val = parser.stack.pop();
        if( val instanceof Integer )
        {
            // int negation wraps, so Integer.MIN_VALUE negates to itself.
            parser.stack.push( new Integer( -((Integer)val).intValue() ) );
        }
        else if( val instanceof Double )
        {
			// Negating 0.0 gives -0.0, and NaN stays NaN.
			parser.stack.push( new Double( -((Double)val).doubleValue() ) );
        }
        else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":operand must be one of integer or double for unary operator '-': " ,
        				null," - ",val );
    }
}
