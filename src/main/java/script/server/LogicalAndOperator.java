/*
 * Short-circuit AND over two boolean child expressions: the right child is evaluated only when the
 * left one is true, so nothing it would do happens otherwise.
 */
package script.server;

public class LogicalAndOperator extends ScriptNode {

	public LogicalAndOperator(ScriptParser p, int id) {
		super(p, id);
	}


	public void execute( ) throws ScriptExecutionException {

		getChild(0).execute();

		Object L = parser.stack.pop(); 

		if (L instanceof Boolean) {

			// AND : L == FALSE ? SKIP
			if (((Boolean) L).booleanValue()== false) {

				// L value is FALSE!
				parser.stack.push(new Boolean(false));

			} else {

				// L == TRUE, needs R

				getChild(1).execute();
				Object R = parser.stack.pop();

				if (R instanceof Boolean) {

					// With a true left side, the result is simply the right operand's value.
					parser.stack.push( new Boolean(((Boolean)R).booleanValue()));

				} else {
					throw new ScriptExecutionException( line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
							parser.scriptName+":operands must be boolean for '&&': ", L," && ",R); 
				}

			}

		} else {
			// The right operand was never evaluated on this path, so "..." stands in the message
			// for it.
			throw new ScriptExecutionException( line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":operands must be boolean for '&&': ", L," && ","..."); 
		}		
	}

}
