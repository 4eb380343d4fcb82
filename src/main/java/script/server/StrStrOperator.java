/*
 * Pushes the index of the first occurrence of the second string within the first, or -1 when it is
 * absent; "hello" and "ll" give 2, and an empty search string gives 0.
 */
package script.server;

public class StrStrOperator extends ScriptNode {

	public StrStrOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptExecutionException { 

		getChild(0).execute();
		getChild(1).execute();

		Object s = parser.stack.pop();
		Object t = parser.stack.pop(); 

		if (t instanceof String && s instanceof String) {

			int index = ((String) t).indexOf((String) s);  					

			parser.stack.push(new Integer(index));

		} else {
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":strstr: arguements must be string type",
					t,null,s); 

		}   	
	}

}
