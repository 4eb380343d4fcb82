/*
 * A ParseNode subtype adding no state beyond what ParseNode holds.
 */
package script.client;

public class StoreCharlie extends ParseNode {

 /** Constructor */
   public StoreCharlie(ScriptParser p, int i){
     super(p, i);
   }

 }
