package script.server;

/**
 * Case-sensitive equality test that pushes a Boolean, not the signed compareTo result.
 */
public class StrCmpOperator extends ScriptNode {

	public StrCmpOperator(Parser p, int id) {
		super(p, id);
	}


	public void execute( ) throws ScriptException {

		getChild(0).execute();		
		getChild(1).execute();

		Object R = parser.stack.pop();
		// R comes off first because it was evaluated last.
		Object L = parser.stack.pop();		

		// L strcmp R

		if (L instanceof String) {

			if (R instanceof String) {
				parser.stack.push(new Boolean((((String)L).compareTo(((String)R)))==0));
			} else {
				throw new ScriptException( 
						line,super.column, 2 , 
						parser.name+":strcmp: second argument must be string: " ,
						R,null,null); 
			}
		} else {
				throw new ScriptException( 
						line,super.column, 2 , 
						parser.name+":strcmp: first argument must be string: " ,
						L,null,null); 				
		}


	}

		
}
