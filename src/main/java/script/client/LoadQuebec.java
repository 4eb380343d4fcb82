/*
 * A ParseNode subtype with no fields, only a pass-through constructor.
 */
package script.client;

  public class LoadQuebec extends ParseNode {

// Constructor
   public LoadQuebec(ScriptParser p, int i){
     super(p, i);
   }
 }
