/*
 * A ParseNode subtype adding an int count field, zero until something assigns it.
 */
package script.client;

public
class ExecEcho extends ParseNode {

  int count;
  public ExecEcho(ScriptParser p, int i) {
    super(p, i);
  }
}
