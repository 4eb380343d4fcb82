/*
 * Runs a while loop. Child 0 is run and popped again before each pass, child 1 runs while the
 * result is true, and the method returns on the first false. A non-Boolean condition stops the
 * loop with a runtime error.
 */
package script.server;

public class WhileOp extends ScriptNode {

    public WhileOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        while (true) {
            getChild(0).execute();
            Object o = parser.stack.pop();
            if (o instanceof Boolean) {
                if (((Boolean) o).booleanValue()) {
                    getChild(1).execute();
                } else {
                    return;
                }
            } else {
                throw new ScriptExecutionException(
                        line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                        parser.scriptName + ":whlie(expr) -> 'expr' must be boolean type");
            }
        }
    }


}
