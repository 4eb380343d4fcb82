/*
 * Evaluates two child expressions and pushes the bitwise OR of their integer results onto the
 * parser's shared value stack; any other operand types raise a runtime script error.
 */
package script.server;

public class BitwiseOrOperator extends ScriptNode {

	public BitwiseOrOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptExecutionException {		

		getChild(0).execute();				
		getChild(1).execute();				

		// The right operand was pushed last, so it is popped first; 6 | 3 gives 7.
		Object R = parser.stack.pop();				
		Object L = parser.stack.pop();				

		if (L instanceof Integer && R instanceof Integer) {

			parser.stack.push(new Integer( 
					((Integer)L).intValue() | ((Integer)R).intValue() ));

		} else {
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":Bitwise OR must got integer argument",
					L," | ",R); 			
		}
	}

		      
}
