/*
 * Pushes the length of the string from the child as a count of UTF-16 code units, so a character
 * outside the Basic Multilingual Plane counts as 2.
 */
package script.server;

public class StrLenOperator extends ScriptNode { 

	public StrLenOperator(ScriptParser p, int id) {
		super(p, id);

	}

	public void execute( ) throws ScriptExecutionException { 

		getChild(0).execute();
		Object R = parser.stack.pop();

		if (R instanceof String) {
			parser.stack.push(new Integer(((String)R).length()));
		} else {
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":strlen: argument must be string: " ,
					R,null,null); 
		}

	}

}
