/*
 * A ParseNode subtype adding no state beyond ParseNode's own.
 */
package script.client;

  public class LoadRomeo extends ParseNode {

// Constructor
   public LoadRomeo(ScriptParser p, int i){
     super(p, i);
   }
 }
