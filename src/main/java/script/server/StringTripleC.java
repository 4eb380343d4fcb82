/*
 * Script node keeping three text fields; its execute leaves the parser stack unchanged.
 */
package script.server;

public class StringTripleC extends ScriptNode {
  String firstText;
  String secondText;
  String thirdText;

  public StringTripleC(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
