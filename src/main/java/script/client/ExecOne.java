/*
 * A ParseNode subtype with no members beyond a forwarding constructor.
 */
package script.client;

public
class ExecOne extends ParseNode {
  public ExecOne(ScriptParser p, int i) {
    super(p, i);
  }
}
