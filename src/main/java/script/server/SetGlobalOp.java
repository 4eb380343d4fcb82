/*
 * Stores a script global: evaluates a name child and then a value child, both of which must be
 * Strings. The value goes into the static ScriptParser.sharedTable under parser.prefix plus the
 * name, the same key that GetGlobalOp reads.
 */
package script.server;

public class SetGlobalOp extends ScriptNode {
  public SetGlobalOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    getChild(1).execute();
    Object tmppop1 = parser.stack.pop();
    Object tmppop2 = parser.stack.pop();
    if((tmppop2 instanceof String) && (tmppop1 instanceof String)) {
      ScriptParser.sharedTable.put(parser.prefix + (String)tmppop2,
        tmppop1);
    }
    else {
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":setglobal: arguments must be string: ",
          tmppop2, " ", tmppop1);
    }
  }
}
