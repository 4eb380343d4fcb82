/*
 * A ParseNode subtype with no members beyond its forwarding constructor.
 */
package script.client;

  public class LoadSierra extends ParseNode {

// Constructor
   public LoadSierra(ScriptParser p, int i){
     super(p, i);
   }
 }
