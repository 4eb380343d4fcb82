/*
 * Evaluates two numeric children and pushes the angle from Math.atan2 as a Double. Each operand
 * may be a Double or an Integer widened to double; any other type raises a runtime script error
 * that shows both operands.
 */
package script.server;

public class Atan2Op extends ScriptNode {
  public Atan2Op(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    getChild(1).execute();
    // Children run in argument order, so the second argument is on top of the stack and must be
    // popped first.
    Object tmppop2 = parser.stack.pop();
    Object tmppop1 = parser.stack.pop();
    double ud, ud2;
    if(tmppop1 instanceof Double)
      ud = ((Double)tmppop1).doubleValue();
    else if(tmppop1 instanceof Integer)
      ud = ((Integer)tmppop1).doubleValue();
    else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":atan2: arguments type must be double or int",
        tmppop1, ",", tmppop2);

    if(tmppop2 instanceof Double)
      ud2 = ((Double)tmppop2).doubleValue();
    else if(tmppop2 instanceof Integer)
      ud2 = ((Integer)tmppop2).doubleValue();
    else throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
      parser.scriptName + ":atan2: arguments type must be double or int",
        tmppop1, ",", tmppop2);

    // The first argument is y and the second is x, so (1, 0) gives pi/2 and (0, -1) gives pi.
    parser.stack.push(new Double(Math.atan2(ud, ud2)));
  }
}
