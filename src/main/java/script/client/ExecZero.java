/*
 * A ParseNode subtype with no members except a forwarding constructor.
 */
package script.client;

public
class ExecZero extends ParseNode {
  public ExecZero(ScriptParser p, int i) {
    super(p, i);
  }
}
