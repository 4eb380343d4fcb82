/*
 * Script node whose execute does nothing, leaving the parser stack unchanged.
 */
package script.server;

public class NoOpGz extends ScriptNode {
  public NoOpGz(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
