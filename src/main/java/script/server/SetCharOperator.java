/*
 * Pushes a copy of a string with one character replaced. The first child gives the string, the
 * second a zero-based index, and the third a string whose first character is written at that
 * index.
 */
package script.server;

public class SetCharOperator extends ScriptNode {

	public SetCharOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptExecutionException { 

		getChild(0).execute();
		getChild(1).execute();
		getChild(2).execute();				

		// Values come off the stack in reverse order of evaluation: replacement, then index, then
		// string.
		Object R = parser.stack.pop();
		Object a = parser.stack.pop();
		Object s = parser.stack.pop();				

		if (s instanceof String) { 

			if (a instanceof Integer) {
				if (R instanceof String) {
					
					int index = ((Integer)a).intValue();
					
					// Strings are immutable, so the change is made on a char array and a new
					// String is built; "cat", 0, "b" yields "bat".
					char[]	charArray = ((String)s).toCharArray();
					char[] rep = ((String)R).toCharArray();					
					
					charArray[index] = rep[0];
					
					parser.stack.push(new String(charArray));				

				} else {
					throw new ScriptExecutionException( 
							line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
							parser.scriptName+":setchar: third argument must be string",
							R,null,null); 
				}
				

			} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":setchar: second argument must be integer",
						a,null,null); 
			}
			

		} else {
				throw new ScriptExecutionException( 
						line, super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":setchar: first argument must be string",
						s,null,null); 
		}


	}
}
