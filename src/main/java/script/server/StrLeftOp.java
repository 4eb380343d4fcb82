/*
 * Takes the first n characters of a string: evaluates a string child and an integer count child
 * and pushes the prefix. Wrong types raise a runtime script error.
 */
package script.server;

public class StrLeftOp extends ScriptNode {
  public StrLeftOp(ScriptParser sctxt, int type) {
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
          // The count is a length from index 0, so "abcdef" with 3 gives "abc". A count above the
          // length or below zero makes the constructor throw, and this is reported as an
          // out-of-region error.
          parser.stack.push( new String(
            ((String)tmppop1).toCharArray(), 0,
              ((Integer)tmppop2).intValue() ));
        }
        catch(StringIndexOutOfBoundsException ex) {
          throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
            parser.scriptName + ":strleft: out of string region. " +
              "check length arguemnt");
        }
      }
      else
        throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ":strleft: second arguement must be integer",
          tmppop2, null, null);
    }
    else
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":strleft: first arguement must be string",
        tmppop1, null, null);
  }
}
