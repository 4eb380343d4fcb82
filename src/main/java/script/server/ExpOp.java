/*
 * Pushes e raised to child 0's Double result, e.g. 0.0 gives 1.0. An Integer or any other type
 * raises a runtime error that carries the value.
 */
package script.server;

public class ExpOp extends ScriptNode {

    public ExpOp(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.exp(((Double) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":exp: argument type must be float", o, null, null);
        }
    }


}
