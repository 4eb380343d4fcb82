/*
 * A ParseNode subtype adding no state beyond ParseNode's own.
 */
package script.client;

public class StoreKilo extends ParseNode {

 /** Constructor */
   public StoreKilo(ScriptParser p, int i){
     super(p, i);
   }
 }
