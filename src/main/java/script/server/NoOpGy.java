/*
 * Script node whose execute does nothing, leaving the parser stack unchanged.
 */
package script.server;

public class NoOpGy extends ScriptNode {
  public NoOpGy(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
