/*
 * Pushes the natural logarithm of child 0's Double result. Math.log gives -Infinity for 0.0 and
 * NaN for negative values, and a non-Double argument raises a runtime error.
 */
package script.server;

public class LogOp extends ScriptNode {

    public LogOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.log(((Double) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":log: argument type must be float", o, null, null);
        }
    }


}
