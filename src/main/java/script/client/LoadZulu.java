/*
 * A ParseNode subtype adding no members except a pass-through constructor.
 */
package script.client;

  public class LoadZulu extends ParseNode {

// Constructor
   public LoadZulu(ScriptParser p, int i){
     super(p, i);
   }
 }
