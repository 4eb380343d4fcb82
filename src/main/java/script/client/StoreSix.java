/*
 * A ParseNode subtype owning a fresh ElementRef per instance plus a public label.
 */
package script.client;

public
class StoreSix extends ParseNode {

  ElementRef ref = new ElementRef();
  public String label;

  public StoreSix(ScriptParser p, int i) {
    super(p,i);
  }

}
