/*
 * Pushes the smallest of two or more numeric arguments. Each child is run in order and its result
 * popped at once, so the stack ends up with exactly one more value. The type of the first argument
 * decides both how the arguments are compared and the type of the result.
 */
package script.server;

public class MinOp extends ScriptNode {

    public MinOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        // Fewer than two children are rejected before any argument is evaluated.
        if (children.length < 2) {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":min: too small arguments.");
        }
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof Integer) {
            // When the first argument is an Integer, any Double argument is cut to its int part,
            // e.g. min(5, 2.9) compares 5 with 2 and pushes the Integer 2.
            int minValue = ((Integer) o).intValue();
            for (int i = 1; i < children.length; i++) {
                getChild(i).execute();
                o = parser.stack.pop();
                if (o instanceof Integer) {
                    if (minValue > ((Integer) o).intValue()) minValue = ((Integer) o).intValue();
                } else if (o instanceof Double) {
                    if (minValue > ((Double) o).intValue()) minValue = ((Double) o).intValue();
                } else {
                    throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                            parser.scriptName + ":min: arguments type must be int or double");
                }
            }
            parser.stack.push(new Integer(minValue));
        } else if (o instanceof Double) {
            // When the first argument is a Double, Integer arguments are widened, e.g. min(4.5, 3)
            // pushes the Double 3.0.
            double minValue = ((Double) o).doubleValue();
            for (int i = 1; i < children.length; i++) {
                getChild(i).execute();
                o = parser.stack.pop();
                if (o instanceof Integer) {
                    if (minValue > ((Integer) o).doubleValue()) minValue = ((Integer) o).doubleValue();
                } else if (o instanceof Double) {
                    if (minValue > ((Double) o).doubleValue()) minValue = ((Double) o).doubleValue();
                } else {
                    throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                            parser.scriptName + ":min: arguments type must be int or double");
                }
            }
            parser.stack.push(new Double(minValue));
        } else {
            // The first argument was neither Integer nor Double, so no result type can be chosen.
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":min: arguments type must be int or double");
        }
    }


}
