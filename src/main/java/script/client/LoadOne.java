/*
 * A ParseNode subtype that adds nothing beyond passing its arguments upward.
 */
package script.client;

public
class LoadOne extends ParseNode {

  public
  LoadOne(ScriptParser p, int i) {
    super(p, i);
  }

}
