package script.server;

/**
 * Holds a single text value; executing it does nothing.
 */
public class TextHolderV extends ScriptNode {
  public String text;

  public TextHolderV(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
