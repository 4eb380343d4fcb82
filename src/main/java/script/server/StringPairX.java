package script.server;

/**
 * Holds two strings; executing it does nothing.
 */
public class StringPairX extends ScriptNode {
  String firstText;
  String secondText;

  public StringPairX(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
