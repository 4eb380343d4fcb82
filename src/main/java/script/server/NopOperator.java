/*
 * Does nothing when executed: no child is evaluated and the stack is left unchanged.
 */
package script.server;

public class NopOperator extends ScriptNode {

	public NopOperator(ScriptParser p, int id) {
		super(p, id);
	}
	
	public void execute( ) throws ScriptExecutionException {	
		
	}


	
        
}
