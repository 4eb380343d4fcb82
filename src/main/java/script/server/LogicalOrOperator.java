/*
 * Short-circuit OR over two boolean child expressions: a true left value is pushed at once,
 * without evaluating the right child; otherwise the right child's boolean becomes the result.
 */
package script.server;

public class LogicalOrOperator extends ScriptNode {

	public LogicalOrOperator(ScriptParser p, int id) {
		super(p, id);
	}


	public void execute( ) throws ScriptExecutionException {

		getChild(0).execute();

		Object L = parser.stack.pop(); 

		if (L instanceof Boolean) {

			if (((Boolean) L).booleanValue()== true) {

				parser.stack.push(new Boolean(true));

			} else { // L == FALSE

				getChild(1).execute();
				Object R = parser.stack.pop();

				if (R instanceof Boolean) {
					// L is false here, so the OR equals R's value.
					parser.stack.push(new Boolean
							(((Boolean)L).booleanValue() || ((Boolean)R).booleanValue()));
				} else {
					throw new ScriptExecutionException(
							line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
							parser.scriptName+":operand must be boolean type for '||': ", L," || ",R);
				}

			}

		} else {
			// The right operand has not been evaluated, so the message shows "..." in its place.
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":operand must be boolean type for '||': ", L," || ","...");
		}

	}
	
        
}
