package script.server;

/**
 * Case-insensitive equality test that pushes a Boolean.
 */
public class StrICmpOperator extends ScriptNode {

	public StrICmpOperator(Parser p, int id) {
		super(p, id);
	}

	public void execute( ) throws ScriptException {

		getChild(0).execute();		
		getChild(1).execute();

		Object R = ((Parser)parser).stack.pop();
		Object L = ((Parser)parser).stack.pop();		

		// L stricmp R

		if (L instanceof String) {

			if (R instanceof String) {
				// equalsIgnoreCase compares character by character, so "ABC" and "abc" give true.
				parser.stack.push(new Boolean(((String)L).equalsIgnoreCase(((String)R))));
			} else {
				throw new ScriptException( 
						line,super.column, 2 , 
						parser.name+":stricmp: second argument must be string: " ,
						R,null,null); 
			}
		} else {
				throw new ScriptException( 
						line,super.column, 2 , 
						parser.name+":stricmp: first argument must be string: " ,
						L,null,null); 				
		}

	}

}
