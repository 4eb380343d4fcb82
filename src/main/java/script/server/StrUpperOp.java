/*
 * Evaluates its single child, which must be a String, and pushes its upper-case form in the
 * default locale. Any other value raises a runtime script error.
 */
package script.server;

public class StrUpperOp extends ScriptNode {
  public StrUpperOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof String) {
      parser.stack.push(new String(((String)tmppop).toUpperCase()));
    }
    else {
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":strupper: argument must be string: ",
          tmppop, null, null);
    }
  }
}
