/*
 * Holds a left and a right text; executing it evaluates nothing and pushes no value.
 */
package script.server;

public class PairStringOperator extends ScriptNode {

	public PairStringOperator(ScriptParser p, int id) {
		super(p, id);
	}
	
	String leftText;
	String rightText;

	public void execute( ) throws ScriptExecutionException {		
		
	}
}
