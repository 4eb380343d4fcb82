/*
 * Pushes the square root of child 0's result as a Double. Unlike the other one-argument functions
 * here, it also accepts an Integer, so 9 gives 3.0. A negative value gives NaN.
 */
package script.server;

public class SqrtOp extends ScriptNode {

    public SqrtOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.sqrt(((Double) o).doubleValue())));
        } else if (o instanceof Integer) {
            parser.stack.push(new Double(Math.sqrt(((Integer) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":sqrt: argument type must be float", o, null, null);
        }
    }


}
