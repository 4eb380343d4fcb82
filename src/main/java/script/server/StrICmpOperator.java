/*
 * Pushes true when the two string children match ignoring case and false otherwise; non-string
 * operands raise runtime script errors naming the value.
 */
package script.server;

public class StrICmpOperator extends ScriptNode {

	public StrICmpOperator(ScriptParser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptExecutionException {

		getChild(0).execute();		
		getChild(1).execute();

		Object R = parser.stack.pop();
		Object L = parser.stack.pop();		

		// L stricmp R

		if (L instanceof String) {

			if (R instanceof String) {
				// equalsIgnoreCase compares each character's upper- and lower-case forms, so "Abc"
				// and "aBC" give true, while strings of different lengths always give false.
				parser.stack.push(new Boolean(((String)L).equalsIgnoreCase(((String)R))));
			} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":stricmp: second argument must be string: " ,
						R,null,null); 
			}
		} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":stricmp: first argument must be string: " ,
						L,null,null); 				
		}

	}

}
