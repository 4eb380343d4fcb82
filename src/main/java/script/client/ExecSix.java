/*
 * A ParseNode subtype adding no state beyond what ParseNode holds.
 */
package script.client;

public class ExecSix extends ParseNode {
  public ExecSix(ScriptParser p, int i) {
    super(p,i);
  }
}
