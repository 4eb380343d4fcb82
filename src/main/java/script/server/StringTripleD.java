/*
 * Script node keeping three text fields; its execute leaves the parser stack unchanged.
 */
package script.server;

public class StringTripleD extends ScriptNode {
  String firstText;
  String secondText;
  String thirdText;

  public StringTripleD(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
