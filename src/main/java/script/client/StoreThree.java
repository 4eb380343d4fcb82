/*
 * A ParseNode subtype that also implements ScriptTokenImages, adding no members.
 */
package script.client;

public class StoreThree extends ParseNode
  implements ScriptTokenImages {

  public StoreThree(ScriptParser p, int i){
    super(p, i);
  }


}
