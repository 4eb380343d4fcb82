/*
 * Evaluates its single child, pops the value and pushes its arc tangent in radians as a Double.
 * Integer input is widened first, and any other type raises a runtime script error.
 */
package script.server;

public class AtanOp extends ScriptNode {
  public AtanOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof Double)
      parser.stack.push(new Double(Math.atan(((Double)tmppop).doubleValue())));
    else if(tmppop instanceof Integer)
      parser.stack.push(new Double(Math.atan(((Integer)tmppop).doubleValue())));
    else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":atan: arguments type must be double or int",
        tmppop, null, null);
  }
}
