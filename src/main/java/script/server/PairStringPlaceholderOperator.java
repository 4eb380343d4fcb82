/*
 * Keeps a left and a right text; executing it runs no child and pushes nothing.
 */
package script.server;

public class PairStringPlaceholderOperator extends ScriptNode {

	public PairStringPlaceholderOperator(ScriptParser p, int id) {
		super(p, id);
	}
	
	String leftText;
	String rightText;

	public void execute( ) throws ScriptExecutionException {		
		
	}
}
