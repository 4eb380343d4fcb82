/*
 * Script node whose execute does nothing, leaving the parser stack unchanged.
 */
package script.server;

public class NoOpH3 extends ScriptNode {
  public NoOpH3(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
