/*
 * Runs an if statement: child 0 is the condition, child 1 the branch taken when it is true, and an
 * optional child 2 the branch taken when it is false.
 */
package script.server;

import java.util.EmptyStackException;

public class IfOp extends ScriptNode {

    public IfOp(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        // If the stack is empty, o stays null, which fails the Boolean check below and raises the
        // "must be boolean" error instead of EmptyStackException.
        Object o = null;
        try {
            o = parser.stack.pop();
        } catch (EmptyStackException e) {

        }
        if (o instanceof Boolean) {
            if (((Boolean) o).booleanValue()) {
                getChild(1).execute();
            } else if (getChildCount() == 3) {
                getChild(2).execute();
            } else if (getChildCount() != 2) {
                throw new ScriptExecutionException(
                        line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                        parser.scriptName + ":if statement ... too many children [" + getChildCount() + "]");
            }
        } else {
            throw new ScriptExecutionException(
                    line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":if(expr) -> 'expr' must be boolean type");
        }
    }
}
