/*
 * Replaces its child's value on the parser stack with an Integer. Booleans become 1 or 0, and
 * integers pass through. Strings are tried first as whole numbers, then as decimals, and an error
 * is raised only when both parses fail. Date, NullValue and other types are rejected.
 */
package script.server;

public class CastToIntOp extends ScriptNode
{
    public CastToIntOp( ScriptParser p,int ch )
    {
        super( p, ch );
    }
    public void execute() throws ScriptExecutionException
    {
        getChild( 0 ).execute();
        
        Object val = parser.stack.pop();
        // Unlike assignment, a decimal string here is rounded half up, while a Double value
        // is truncated.
        if( val instanceof Boolean )
        {
            parser.stack.push( ( ( Boolean ) val ).booleanValue() ? new Integer( 1 ) : new Integer( 0 ) );
        }
        else if( val instanceof Integer )
        {
            parser.stack.push( val );
        }
        else if( val instanceof Double )
        {
			// intValue truncates toward zero and clamps at the int range, so 5.9 gives 5, -5.7
			// gives -5 and 1e10 gives 2147483647.
			parser.stack.push( new Integer( ((Double)val).intValue() ) );
        }
        else if( val instanceof String )
        {
        	try
        	{
				// "12" parses directly; "12.5", "1e2" or " 12" throw here and are retried as a
				// double below.
				parser.stack.push( new Integer( Integer.parseInt( ( (String) val ) ) ) );
			}
			catch( NumberFormatException e )
			{
				try
				{
					double d = Double.valueOf( ( (String) val ) ).doubleValue();
					// Rounded half up: "5.6" gives 6 and "-5.7" gives -6.
					parser.stack.push( new Integer( new Double( Math.floor( d + .5 ) ).intValue() ) );
				}
				catch( NumberFormatException ee )
				{
					// The message includes the original string so the unparseable text can be
					// seen.
					throw new ScriptExecutionException( this.line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion not a number representation: " + val );
				}
			}
        }                
		else throw new ScriptExecutionException( this.line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion 'unknown' to INT" );
    }
}
