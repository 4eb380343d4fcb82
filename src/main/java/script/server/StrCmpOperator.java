/*
 * Pushes true when the two string children are equal and false otherwise, so it reports equality,
 * not ordering; non-string operands raise runtime script errors naming the bad value.
 */
package script.server;

public class StrCmpOperator extends ScriptNode {

	public StrCmpOperator(ScriptParser p, int id) {
		super(p, id);
	}


	public void execute( ) throws ScriptExecutionException {

		getChild(0).execute();		
		getChild(1).execute();

		Object R = parser.stack.pop();
		Object L = parser.stack.pop();		

		// L strcmp R

		if (L instanceof String) {

			if (R instanceof String) {
				// compareTo returns 0 exactly when both strings hold the same characters, so "abc"
				// against "abd" gives false, not -1.
				parser.stack.push(new Boolean((((String)L).compareTo(((String)R)))==0));
			} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":strcmp: second argument must be string: " ,
						R,null,null); 
			}
		} else {
				throw new ScriptExecutionException( 
						line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
						parser.scriptName+":strcmp: first argument must be string: " ,
						L,null,null); 				
		}


	}

		
}
