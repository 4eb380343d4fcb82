package script.server;

/**
 * Pushes the string without leading and trailing whitespace.
 */
public class StrTrimOperator extends ScriptNode {

	public StrTrimOperator(Parser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptException {

		getChild(0).execute();

		Object s = parser.stack.pop();

		if (s instanceof String) {
			
			// trim removes characters up to and including U+0020 from both ends.
			parser.stack.push(new String(((String) s).trim()));

		} else {
			throw new ScriptException( 
					line,super.column, 2 , 
					parser.name+":strtrim: argument must be string: " ,
					s,null,null); 
		}   	
	}

}
