/*
 * Reads a script global: evaluates its single child, which must yield a String name, and pushes
 * what the static ScriptParser.sharedTable returns for parser.prefix plus that name. A non-String
 * name raises a runtime script error.
 */
package script.server;

public class GetGlobalOp extends ScriptNode {
  public GetGlobalOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof String) {
      parser.stack.push(
        ScriptParser.sharedTable.get(parser.prefix + (String)tmppop));
    }
    else {
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":getglobal: argument must be string: ",
          tmppop, null, null);
    }

    if(tmppop == null)
    throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      "getglobal: unregistered global tag: ", tmppop, null, null);
  }
}
