/*
 * Evaluates the left child, then the right, pops both and pushes their quotient by the promotion
 * table above. Two Integers stay integral, any Double makes the result a Double, and a Boolean
 * counts as 1 or 0 against a number. Strings, two Booleans and any other type, such as Date or
 * NullValue, raise an error carrying both operands.
 */
package script.server;

/**
int変換
	int/int === int
	int/double === double(type promoted)
	int/bool === int/1or0
	int/string -- error

double変換
	double/int === double
	double/double === double
	double/bool === double/1.0or0.0
	double/string -- error

bool変換
	bool/int we extend the boolean value to int (true=1,false=0).
	bool/double we extend the boolean value to double(true=1.0 or false=0.0)
	bool/bool -- error
	bool/string --- error

string変換
	string/any --- error
*/
public class DivideOp extends ScriptNode
{
	public DivideOp(ScriptParser p,int ch){super(p,ch);}
	public void execute() throws ScriptExecutionException
    {
        getChild( 0 ).execute();
        getChild( 1 ).execute();
        
        // The right operand was pushed last, so it is popped first; reversing these pops would
        // swap dividend and divisor.
        Object r = parser.stack.pop();
        Object l = parser.stack.pop();
        
        if( l instanceof Integer )
        {
            // Integer division truncates toward zero: 7/2 gives 3 and -7/2 gives -3. A zero
            // divisor, including false, throws ArithmeticException out of execute.
            if( r instanceof Integer )
            { parser.stack.push( new Integer( ((Integer)l).intValue() / ( (Integer)r ).intValue() ) ); return; }
            else if( r instanceof Double )
            { parser.stack.push( new Double( ((Integer)l).doubleValue() / ( (Double)r ).doubleValue() ) ); return; }
            else if( r instanceof Boolean )
            { parser.stack.push( new Integer( ( (Integer ) l).intValue() / ( ((Boolean)r).booleanValue() ? 1 : 0 ) ) ); return; }
            else if( r instanceof String )
                throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":division with string! " , l," / ",r );
        }
        else if( l instanceof Double )
        {
            // Floating division by zero follows IEEE rules without error: 1.0/0 gives Infinity and
            // 0.0/0 gives NaN.
            if( r instanceof Integer  )
            { parser.stack.push( new Double( ( (Double) l).doubleValue() / ((Integer)r).doubleValue() ) ); return; }
            else if( r instanceof Double )
            { parser.stack.push( new Double( ( (Double) l).doubleValue() / ((Double)r).doubleValue() ) ); return; }
            else if( r instanceof Boolean )
            { parser.stack.push( new Double( ( (Double) l).doubleValue() / ( ( (Boolean)r).booleanValue() ? 1d : 0d ) ) ); return; }
            else if( r instanceof String )
                throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":division with string! " , l," / ",r );
        }
		else if( l instanceof Boolean )
		{
			// The Boolean becomes 1 or 0 before integer division, so true/2 gives 0 and true/1
			// gives 1.
			if( r instanceof Integer )
			{ parser.stack.push( new Integer( ( ((Boolean) l).booleanValue() ?  1 : 0 ) / ((Integer)r).intValue() ) ); return; }
			else if( r instanceof Double )
			{ parser.stack.push( new Double( ( ((Boolean) l).booleanValue() ?  1.0d : 0.0d ) / ((Double)r).doubleValue() ) ); return; }
			else if(r instanceof Boolean )
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":division between boolean type: " , l," / ",r );
			else if(r instanceof String )
				throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":division with string type: " , l," / ",r );
		}
		else if( l instanceof String )
		{
			throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":division with string type: " , l," / ",r );
		}
		// Reached when an Integer or Double left operand meets an unlisted right type such as Date
		// or NullValue, or when the left operand itself is of such a type.
		throw new ScriptExecutionException( line , column, ScriptExecutionException.ERROR_KIND_RUNTIME , parser.scriptName + ":division invalid type: " , l," / ",r );
    }
}
