/*
 * Raises the first argument to the power of the second. Either may be an Integer or a Double, and
 * the result is always a Double from Math.pow, e.g. 2 and 3 give 8.0.
 */
package script.server;

public class PowOp extends ScriptNode {

    public PowOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        Object o1;
        Object o2;
        getChild(0).execute();
        getChild(1).execute();
        // The exponent was pushed last, so it has to be popped before the base.
        o2 = parser.stack.pop();  /// exponent
        o1 = parser.stack.pop();  /// base
        double base, exponent;
        if (o1 instanceof Double) {
            base = ((Double) o1).doubleValue();
        } else if (o1 instanceof Integer) {
            base = ((Integer) o1).doubleValue();
        } else {
            // Both operands are popped before any type check, so the error can show them together,
            // as base ^ exponent.
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":pow: arguments type must be double or int", o1, " ^ ", o2);
        }
        if (o2 instanceof Double) {
            exponent = ((Double) o2).doubleValue();
        } else if (o2 instanceof Integer) {
            exponent = ((Integer) o2).doubleValue();
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":pow: arguments type must be double or int", o1, " ^ ", o2);
        }
        parser.stack.push(new Double(Math.pow(base, exponent)));
    }


}
