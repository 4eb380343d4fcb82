/*
 * Pushes the string from the child with leading and trailing characters up to U+0020 removed,
 * which covers spaces, tabs and line breaks; other types raise a runtime script error.
 */
package script.server;

public class StrTrimOperator extends ScriptNode {

	public StrTrimOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptExecutionException {

		getChild(0).execute();

		Object s = parser.stack.pop();

		if (s instanceof String) {
			
			parser.stack.push(new String(((String) s).trim()));

		} else {
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":strtrim: argument must be string: " ,
					s,null,null); 
		}   	
	}

}
