/*
 * Extracts part of a string: evaluates a string child, a start child and a length child in that
 * order and pops them in reverse. Types are checked from the first argument on, and the extracted
 * text is pushed or a runtime script error is raised.
 */
package script.server;

public class SubstrOp extends ScriptNode {
  public SubstrOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    getChild(1).execute();
    getChild(2).execute();
    Object tmppop3 = parser.stack.pop();
    Object tmppop2 = parser.stack.pop();
    Object tmppop1 = parser.stack.pop();
    if(tmppop1 instanceof String) {
      if(tmppop2 instanceof Integer) {
        if(tmppop3 instanceof Integer) {
          try {
            // Start and length index the bytes that getBytes gives in the platform default
            // charset, not characters, so they match character positions only when each character
            // is one byte. "abcdef" with 1 and 3 gives "bcd".
            parser.stack.push(
              new String( ((String)tmppop1).getBytes(),
                ((Integer)tmppop2).intValue(),
                ((Integer)tmppop3).intValue() ));
          }
          catch(StringIndexOutOfBoundsException ex) {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
              parser.scriptName + ":substr: out of string region, " +
                "check start & length arguemnt");
          }
        }
        else {
          throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ":substr: third argument must be integer",
            tmppop3, null, null);
        }
      }
      else {
        throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":substr: second arguement must be integer",
        tmppop2, null, null);
      }
    }
    else {
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":substr: first arguement must be string",
      tmppop1, null, null);
    }
  }
}
