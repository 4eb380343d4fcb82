package script.server;

/**
 * Holds three strings; executing it does nothing.
 */
public class StringTripleA extends ScriptNode {
  String firstText;
  String secondText;
  String thirdText;

  public StringTripleA(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
