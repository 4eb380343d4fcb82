/*
 * Pushes the ceiling of child 0's Double result, e.g. 2.1 gives 3.0, still as a Double. An Integer
 * or any other type raises a runtime error that carries the value.
 */
package script.server;

public class CeilOp extends ScriptNode {

    public CeilOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.ceil(((Double) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":ceil: argument type must be float", o, null, null);
        }
    }


}
