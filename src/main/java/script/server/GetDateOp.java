package script.server;

import java.util.Date;

/**
 * getDate(): pushes the current date and time.
 */
public class GetDateOp extends ScriptNode {
  public GetDateOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  /**
   * Takes no argument and pops nothing; each call reads the clock again.
   */
  public void execute() throws ScriptExecutionException {
    parser.stack.push(new Date());
  }
}
