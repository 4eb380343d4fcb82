/*
 * Evaluates its single child and replaces the value on the parser stack with its absolute value,
 * keeping an Integer as an Integer and a Double as a Double. Any other type raises a runtime
 * script error, and Integer.MIN_VALUE stays negative.
 */
package script.server;

public class AbsOp extends ScriptNode {
  public AbsOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof Double)
      parser.stack.push(new Double(Math.abs(((Double)tmppop).doubleValue())));
    else if(tmppop instanceof Integer)
      parser.stack.push(new Integer(Math.abs(((Integer)tmppop).intValue())));
    else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":abs: arguments type must be double or int",
        tmppop, null, null);
  }
}
