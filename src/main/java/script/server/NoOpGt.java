/*
 * Script node whose execute does nothing, leaving the parser stack unchanged.
 */
package script.server;

public class NoOpGt extends ScriptNode {
  public NoOpGt(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
