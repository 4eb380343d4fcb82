/*
 * Takes the last n characters of a string: evaluates a string child and an integer count child and
 * pushes the suffix. Wrong types raise a runtime script error.
 */
package script.server;

public class StrRightOp extends ScriptNode {
  public StrRightOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    getChild(1).execute();
    Object tmppop2 = parser.stack.pop();
    Object tmppop1 = parser.stack.pop();
    if(tmppop1 instanceof String) {
      if(tmppop2 instanceof Integer) {
        try {
          char[] buf = ((String)tmppop1).toCharArray();
          int num = ((Integer)tmppop2).intValue();
          // The suffix starts at length minus num, so "abcdef" with 2 gives "ef". A count over the
          // length or below zero makes the constructor throw, and this becomes an out-of-region
          // error.
          parser.stack.push(
            new String(buf, buf.length - num, num));
        }
        catch(StringIndexOutOfBoundsException ex) {
          throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
            parser.scriptName + ":strright: out of string region. " +
              "check length arguemnt");
        }
      }
      else
        throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ":strright: second arguement must be integer",
          tmppop2, null, null);
    }
    else
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":strright: first arguement must be string",
        tmppop1, null, null);
  }
}
