package script.server;

import java.util.EmptyStackException;

/**
 * Conditional: child 0 is the test, child 1 the then branch, optional child 2 the else branch.
 */
public class IfOp extends ScriptNode {

    public IfOp(ScriptToken token, int id) {
        super(token, id);
    }

    public void execute() throws ScriptError {
        getChild(0).execute();
        // An empty stack leaves o null, which then falls into the non-Boolean error below instead
        // of escaping as EmptyStackException.
        Object o = null;
        try {
            o = (Object) parser.stack.pop();
        } catch (EmptyStackException e) {

        }
        if (o instanceof Boolean) {
            if (((Boolean) o).booleanValue()) {
                getChild(1).execute();
            } else if (getChildCount() == 3) {
                getChild(2).execute();
            } else if (getChildCount() != 2) {
                throw new ScriptError(
                        line, column, ScriptError.ERROR_KIND_RUNTIME,
                        parser.sourceName + ":if statement ... too many children [" + getChildCount() + "]");
            }
        } else {
            throw new ScriptError(
                    line, column, ScriptError.ERROR_KIND_RUNTIME,
                    parser.sourceName + ":if(expr) -> 'expr' must be boolean type");
        }
    }
}
