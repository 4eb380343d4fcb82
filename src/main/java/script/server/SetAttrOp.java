/*
 * Script node keeping two text fields; its execute leaves the stack unchanged.
 */
package script.server;

public class SetAttrOp extends ScriptNode {
  String firstText;
  String secondText;

  public SetAttrOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
