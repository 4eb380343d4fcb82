/*
 * Replaces its child's value on the parser stack with a Double. Booleans map to 1.0 or 0.0,
 * integers widen exactly, doubles pass through and strings are parsed. Date, NullValue and other
 * types raise an error.
 */
package script.server;

public class CastToDoubleOp extends ScriptNode
{
	public CastToDoubleOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}
	public void execute() throws ScriptExecutionException
	{
		getChild( 0 ).execute();
		
		Object val = parser.stack.pop();
		if( val instanceof Boolean )
		{
			parser.stack.push( ( ( Boolean ) val ).booleanValue() ? new Double( 1 ) : new Double( 0 ) );
		}
		else if( val instanceof Integer )
		{
			parser.stack.push( new Double( ( (Integer)val ).doubleValue() ) );
		}
		else if( val instanceof Double )
		{
			parser.stack.push( val );
		}
		else if( val instanceof String )
		{
			// A non-numeric string is reported as a ScriptExecutionException.
			try
			{
				// Double.valueOf trims surrounding whitespace and accepts exponent forms and
				// special words, so " 3.5 " gives 3.5, "1e3" gives 1000.0 and "NaN" gives NaN.
				parser.stack.push( new Double( Double.valueOf( ( (String) val ) ).doubleValue() ) );
			}
			catch( NumberFormatException e )
			{
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion 'string' to DOUBLE" );
			}
		}
		else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion 'unknown' to DOUBLE" );
	}
}
