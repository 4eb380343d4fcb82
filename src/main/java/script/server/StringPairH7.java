package script.server;

/**
 * Holds two strings; executing it does nothing.
 */
public class StringPairH7 extends ScriptNode {
  String firstText;
  String secondText;

  public StringPairH7(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
