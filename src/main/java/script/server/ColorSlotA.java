package script.server;

/**
 * Owns its own ColorLabel; executing it does nothing.
 */
public class ColorSlotA extends ScriptNode {
  ColorLabel slot;

  public ColorSlotA(ScriptParser sctxt, int type) {
    super(sctxt, type);
    slot = new ColorLabel();
  }

  public void execute() throws ScriptExecutionException {
  }
}
