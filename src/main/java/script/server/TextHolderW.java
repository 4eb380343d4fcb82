package script.server;

/**
 * Holds a single text value; executing it does nothing.
 */
public class TextHolderW extends ScriptNode {
  public String text;

  public TextHolderW(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
