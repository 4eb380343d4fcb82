/*
 * Script node holding a ColorLabel made at construction; execute leaves the stack unchanged.
 */
package script.server;

public class SetChartLabelOp extends ScriptNode {
  ColorLabel slot;

  public SetChartLabelOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
    slot = new ColorLabel();
  }

  public void execute() throws ScriptExecutionException {
  }
}
