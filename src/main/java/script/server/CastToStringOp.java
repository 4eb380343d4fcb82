/*
 * Replaces its child's value on the parser stack with its string form. Booleans give "true" or
 * "false" and integers give their decimal digits. Doubles give a plain decimal with no exponent or
 * trailing zeros, and dates use Date.toString. NullValue and other types raise an error.
 */
package script.server;

import java.math.BigDecimal;
import java.util.Date;

public class CastToStringOp extends ScriptNode
{
	public CastToStringOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}

	public void execute() throws ScriptExecutionException
	{
		getChild( 0 ).execute();

		Object val = parser.stack.pop();
		if( val instanceof Boolean )
		{
			parser.stack.push( ( ( Boolean ) val ).booleanValue() ? new String( "true" ) : new String( "false" ) );
		}
		else if( val instanceof Integer )
		{
			parser.stack.push( new String( String.valueOf( ( (Integer)val ).intValue() ) ) );
		}
		else if( val instanceof Double )
		{
			// For NaN or an infinite value, BigDecimal.valueOf throws NumberFormatException, which
			// propagates out of execute.
			double d = ((Double)val).doubleValue();
			
			// BigDecimal built from the shortest decimal form, so 0.1 prints as "0.1" and 2.0 as "2".
			parser.stack.push( BigDecimal.valueOf(d).stripTrailingZeros().toPlainString() );
		}
		else if(val instanceof Date)
			parser.stack.push(((Date)val).toString());
		else if( val instanceof String )
		{
			parser.stack.push( val );
		}
		else throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":illegal type conversion 'unknown' to STRING" );
	}
}
