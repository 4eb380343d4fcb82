/*
 * Pushes the byte length of a string encoded with the platform default charset, so the result can
 * differ from the character count; in UTF-8, "aé" gives 3.
 */
package script.server;

public class StrByteLenOperator extends ScriptNode { 

	public StrByteLenOperator(ScriptParser p, int id) {
		super(p, id);

	}

	public void execute( ) throws ScriptExecutionException { 

		getChild(0).execute();
		Object R = parser.stack.pop();

		if (R instanceof String) {
			
			parser.stack.push(new Integer(((String) R).getBytes().length));
		
		} else {
			throw new ScriptExecutionException( 
					line,super.column, ScriptExecutionException.ERROR_KIND_RUNTIME , 
					parser.scriptName+":strlen: argument must be string: " ,
					R,null,null); 
		}

	}

}
