/*
 * Pushes the one-character string at a zero-based index, taking the string from the first child
 * and the index from the second.
 */
package script.server;

public class GetCharOperator extends ScriptNode {

	public GetCharOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptExecutionException { 

		getChild(0).execute();
		getChild(1).execute();
		
		// The index was pushed last, so it is popped before the string.
		Object a = parser.stack.pop();
		Object s = parser.stack.pop();
		
		if (s instanceof String) { 
			
			if (a instanceof Integer) {
				
				int index = ((Integer)a).intValue();

				// The substring runs from index to index+1, so "abc" and 1 push "b".
				parser.stack.push(
						new String(((String)s).substring(index,index+1))
				);

			} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":getchar: second arguments must be integer",
						a,null,null); 
			}
			
		} else {
			throw new ScriptExecutionException( 
					line, super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":getchar: first arguments must be string",
					s,null,null); 
		}


	}
}
