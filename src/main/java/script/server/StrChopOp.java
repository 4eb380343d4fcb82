/*
 * Cuts characters from one end of a string: evaluates a string child and an integer count child
 * and pushes the shortened string. Wrong types raise a runtime script error, and so does a count
 * larger than the string.
 */
package script.server;

public class StrChopOp extends ScriptNode {
  public StrChopOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    getChild(1).execute();
    Object tmppop2 = parser.stack.pop();
    Object tmppop1 = parser.stack.pop();
    if(tmppop1 instanceof String) {
      if(tmppop2 instanceof Integer) {
        char[] buf = ((String)tmppop1).toCharArray();
        int num = ((Integer)tmppop2).intValue();
        try {
          // A positive count drops characters from the end and a negative one from the start:
          // "abcdef" with 2 gives "abcd", with -2 gives "cdef", and 0 keeps the whole string.
          if(num > 0)
            parser.stack.push(new String(buf, 0, buf.length - num));
          else
            parser.stack.push(new String(buf, 0 - num, buf.length+num));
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
