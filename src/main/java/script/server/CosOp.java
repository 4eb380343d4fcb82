/*
 * Pushes the cosine, taking radians, of child 0's Double result. An Integer or any other type
 * raises a runtime error that names the value.
 */
package script.server;

public class CosOp extends ScriptNode {

    public CosOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.cos(((Double) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":cos: argument type must be float", o, null, null);
        }
    }


}
