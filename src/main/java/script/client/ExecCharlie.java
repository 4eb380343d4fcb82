/*
 * A ParseNode subtype whose constructor passes the parser and int straight through.
 */
package script.client;

public class ExecCharlie extends ParseNode {
  public ExecCharlie(ScriptParser p, int i) {
    super(p,i);
  }
}
