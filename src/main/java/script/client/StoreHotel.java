/*
 * A ParseNode subtype adding no fields or behavior to ParseNode.
 */
package script.client;

public class StoreHotel extends ParseNode {

 /** Constructor */
   public StoreHotel(ScriptParser p, int i){
     super(p, i);
   }

 }
