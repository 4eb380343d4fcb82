package script.server;

/**
 * Node with no fields and no effect when executed.
 */
public class NoOpGz extends ScriptNode {
  public NoOpGz(ScriptContext sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptException {
  }
}
