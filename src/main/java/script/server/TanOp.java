/*
 * Pushes the tangent, taking radians, of child 0's Double result. An Integer or any other type
 * raises a runtime error that carries the value.
 */
package script.server;

public class TanOp extends ScriptNode {

    public TanOp(ScriptParser p, int id) {
        super(p, id);
    }

    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.tan(((Double) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":tan() must have double argument", o, null, null);
        }
    }


}
