/*
 * Pushes a random Double that runs from zero up to the Integer or Double bound given by child 0,
 * without reaching it. Any other argument type is an error.
 */
package script.server;

public class RandomOp extends ScriptNode {

    public RandomOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {

        getChild(0).execute();

        Object o = parser.stack.pop();
        double upperBound = 0;

        if (o instanceof Integer) {
            upperBound = ((Integer) o).doubleValue();
        } else if (o instanceof Double) {
            upperBound = ((Double) o).doubleValue();
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":random: arguments type must be double or int", o, null, null);
        }
        // Math.random lies in [0, 1), so a bound of 10 gives a value from 0 to just under 10, and
        // a bound of 0 always gives 0.0.
        parser.stack.push(new Double(Math.random() * upperBound));
    }


}
