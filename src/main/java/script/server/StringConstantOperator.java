/*
 * Holds a string value; executing it runs no child and pushes nothing.
 */
package script.server;

public class StringConstantOperator extends ScriptNode {

	public StringConstantOperator(ScriptParser p, int id) {
		super(p, id);
	}

	String value;

	public void execute( ) throws ScriptExecutionException {		
		
	}
}
