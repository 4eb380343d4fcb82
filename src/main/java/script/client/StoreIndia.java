/*
 * A ParseNode subtype with only a pass-through constructor and no state.
 */
package script.client;

public
class StoreIndia extends ParseNode {

 /** Constructor */
   public StoreIndia(ScriptParser p, int i){
     super(p, i);
   }
 }
