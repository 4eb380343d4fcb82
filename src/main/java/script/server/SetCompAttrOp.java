/*
 * Script node keeping three text fields; its execute leaves the stack unchanged.
 */
package script.server;

public class SetCompAttrOp extends ScriptNode {
  String firstText;
  String secondText;
  String thirdText;

  public SetCompAttrOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
  }
}
