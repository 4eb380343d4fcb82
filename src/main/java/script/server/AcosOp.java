/*
 * Evaluates its single child, pops the value and pushes its arc cosine in radians as a Double.
 * Integer input is widened first, other types raise a runtime script error, and values outside
 * -1..1 give NaN.
 */
package script.server;

public class AcosOp extends ScriptNode {
  public AcosOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof Double)
      parser.stack.push(new Double(Math.acos(((Double)tmppop).doubleValue())));
    else if(tmppop instanceof Integer)
      parser.stack.push(new Double(Math.acos(((Integer)tmppop).doubleValue())));
    else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":acos: arguments type must be double or int",
        tmppop, null, null);
  }
}
