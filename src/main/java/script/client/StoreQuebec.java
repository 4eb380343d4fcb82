/*
 * A ParseNode subtype with no members beyond a pass-through constructor.
 */
package script.client;

public class StoreQuebec extends ParseNode {

 /** Constructor */
   public StoreQuebec(ScriptParser p, int i){
     super(p, i);
   }

}
