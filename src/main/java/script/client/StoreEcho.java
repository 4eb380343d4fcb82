/*
 * A ParseNode subtype with no fields or methods of its own.
 */
package script.client;

public class StoreEcho extends ParseNode {

 /** Constructor */
   public StoreEcho(ScriptParser p, int i){
     super(p, i);
   }

  }
