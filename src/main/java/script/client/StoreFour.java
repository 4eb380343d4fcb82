/*
 * A ParseNode subtype with no state, forwarding the parser and int.
 */
package script.client;

public
class StoreFour extends ParseNode {

  public StoreFour(ScriptParser p, int i){
     super(p, i);
  }

}
