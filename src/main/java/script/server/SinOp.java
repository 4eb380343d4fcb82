/*
 * Pushes the sine, taking radians, of child 0's Double result. An Integer or any other type raises
 * a runtime error that carries the value.
 */
package script.server;

public class SinOp extends ScriptNode {

    public SinOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Double) {
            parser.stack.push(new Double(Math.sin(((Double) o).doubleValue())));
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":sin() must be have double argument", o, null, null);
        }
    }


}
