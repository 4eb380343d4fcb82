package script.server;

/**
 * Pushes the lowercase form of its single string argument.
 */
public class StrLowerOp extends ScriptNode {
  public StrLowerOp(ScriptContext sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof String) {
      // Uses the default locale, so results can differ between locales.
      parser.stack.push(new String(((String)tmppop).toLowerCase()));
    }
    else {
      // Non-string input, including null, is a script error.
      throw new ScriptException(line, column, 2,
        parser.name + ":strlower: argument must be string: ",
          tmppop, null, null);
    }
  }
}
