package script.server;

/**
 * Pushes the uppercase form of its single string argument.
 */
public class StrUpperOp extends ScriptNode {
  public StrUpperOp(ScriptContext sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if(tmppop instanceof String) {
      // Uses the default locale, so results can differ between locales.
      parser.stack.push(new String(((String)tmppop).toUpperCase()));
    }
    else {
      // Non-string input, including null, is a script error.
      throw new ScriptException(line, column, 2,
        parser.name + ":strupper: argument must be string: ",
          tmppop, null, null);
    }
  }
}
