/*
 * A ParseNode subtype adding no state or methods to ParseNode.
 */
package script.client;

public class StoreOscar extends ParseNode {

 /** Constructor */
   public StoreOscar(ScriptParser p, int i){
     super(p, i);
   }

 }
