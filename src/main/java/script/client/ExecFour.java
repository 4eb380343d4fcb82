/*
 * A ParseNode subtype adding no state; construction is wholly ParseNode's.
 */
package script.client;

public class ExecFour extends ParseNode {
  public ExecFour(ScriptParser p, int i) {
    super(p,i);
  }
}
