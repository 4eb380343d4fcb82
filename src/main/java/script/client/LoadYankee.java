/*
 * A ParseNode subtype with no fields beyond ParseNode's, forwarding its arguments.
 */
package script.client;

  public class LoadYankee extends ParseNode {

// Constructor
   public LoadYankee(ScriptParser p, int i){
     super(p, i);
   }
 }
