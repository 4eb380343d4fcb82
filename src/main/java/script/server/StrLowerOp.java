/*
 * Evaluates its single child, which must be a String, and pushes its lower-case form in the
 * default locale. Any other value raises a runtime script error.
 */
package script.server;

public class StrLowerOp extends ScriptNode {
  public StrLowerOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof String) {
      parser.stack.push(new String(((String)tmppop).toLowerCase()));
    }
    else {
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":strlower: argument must be string: ",
          tmppop, null, null);
    }
  }
}
