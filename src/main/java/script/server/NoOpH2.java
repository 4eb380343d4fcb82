/*
 * Script node whose execute does nothing, leaving the parser stack unchanged.
 */
package script.server;

public class NoOpH2 extends ScriptNode {
  public NoOpH2(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
