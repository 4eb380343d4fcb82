/*
 * Evaluates the left child, then the right, pops both and pushes their product by the table above.
 * Two Integers give an Integer, and any Double gives a Double. A Boolean acts as 1 or 0 against a
 * number. Strings, Boolean pairs and every other type, such as Date or NullValue, raise an error
 * naming the operands.
 */
package script.server;

/**
int変換
	int*bool === int*1or0
	int*int === int
	int*double === double(type promoted)
	int*string -- error
	
double変換
	double*bool   doubleval*1 or doubleval*0
	double*int === real*real
	double*double === real 
	double*string -- error

bool変換
	bool*bool -- error
	bool*int we extend the boolean value to int (true=1,false=0).
	bool*double we extend the boolean value to double(true=1.0 or false=0.0)
	bool*string --- error

string変換
	string*any --- error
*/
public class MultiplyOp extends ScriptNode
{
	public MultiplyOp( ScriptParser p,int ch )
	{
		super( p, ch );
	}

	public void execute() throws ScriptExecutionException
	{
		getChild( 0 ).execute();
		getChild( 1 ).execute();

		// The right operand is on top of the stack, so it is popped first and the left one second.
		Object r = parser.stack.pop();
		Object l = parser.stack.pop();
		// Any pairing not listed, such as NullValue or Date, raises an error.
		if( l instanceof Integer )
		{
			if( r instanceof Integer )
			{
				// int multiplication wraps on overflow with no error: 65536*65536 gives 0.
				parser.stack.push( new Integer( ( (Integer) l).intValue() * ((Integer)r).intValue() ) );
			}
			else if( r instanceof Double )
			{
				// Mixing with a Double promotes the Integer, so 3 * 0.5 gives 1.5.
				parser.stack.push( new Double( ((Integer)l).doubleValue() * ((Double)r).doubleValue() ) );
			}
			else if( r instanceof Boolean )
			{
				// The Boolean becomes 1 or 0 and the result stays an Integer: 5 * true gives 5 and
				// 5 * false gives 0.
				parser.stack.push( new Integer( ((Integer)l).intValue() * ( ((Boolean)r).booleanValue() ? 1 : 0 ) ) );
			}
			else if( r instanceof String )
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName +
							":mutiplication with string! " , r," * ",l );
			else
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication with unsupported type: " , l," * ",r );
		}
		else if( l instanceof Double )
		{
			// Every numeric or Boolean right operand yields a Double here, for example 2.5 * true
			// gives 2.5 and 2.5 * 2 gives 5.0.
			if( r instanceof Integer )
				parser.stack.push( new Double( ((Double)l).doubleValue() * ((Integer)r).doubleValue() ) );
				else if( r instanceof Double )
					parser.stack.push( new Double( ((Double)l).doubleValue() * ((Double)r).doubleValue() ) );
					else if( r instanceof Boolean )
						parser.stack.push( new Double( ((Double)l).doubleValue() * ( ((Boolean)r).booleanValue() ? 1: 0 ) ) );
				else if( r instanceof String )
					throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication with string! " , r," * ",l );
				else
					throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication with unsupported type: " , l," * ",r );
		}
		else if( l instanceof Boolean )
		{
			// true returns the right Integer's value and false gives 0, the same as multiplying by
			// 1 or 0, so an Integer result is kept.
			if (r instanceof Integer)
				parser.stack.push( new Integer( ( ( (Boolean)l).booleanValue() ) ?  ( (Integer)r ).intValue() : 0 ) );
			else if( r instanceof Double )
				parser.stack.push( new Double( ( ( (Boolean)l).booleanValue() ? 1.0 : 0.0 ) * ( (Double)r ).doubleValue() ) );
				else if(r instanceof Boolean )
					throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication between boolean type: " , r," * ",l );
				else if(r instanceof String )
					throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication with string type: " , r," * ",l );
				else
					throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication with unsupported type: " , l," * ",r );
		}
		else if( l instanceof String )
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":mutiplication with string type: " , l," * ",r );
		else
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":multiplication with unsupported type: " , l," * ",r );
	}
}
