/*
 * A ParseNode subtype that adds nothing; construction happens entirely in ParseNode.
 */
package script.client;

public
class ExecTwo extends ParseNode {
  public ExecTwo(ScriptParser p, int i) {
    super(p,i);
  }
}
