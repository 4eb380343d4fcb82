package script.server;

/**
 * Pushes the encoded byte length.
 */
public class StrByteLenOperator extends ScriptNode { 

	public StrByteLenOperator(Parser p, int id) {
		super(p, id);

	}

	public void execute( ) throws ScriptException { 

		getChild(0).execute();
		Object R = ((Parser)parser).stack.pop();

		if (R instanceof String) {
			
			// getBytes uses the platform default charset, so the result for non-ASCII text depends
			// on the host.
			parser.stack.push(new Integer(((String) R).getBytes().length));
		
		} else {
			throw new ScriptException( 
					line,super.column, 2 , 
					parser.name+":strlen: argument must be string: " ,
					R,null,null); 
		}

	}

}
