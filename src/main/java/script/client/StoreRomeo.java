/*
 * A ParseNode subtype adding no fields beyond what ParseNode provides.
 */
package script.client;

public
class StoreRomeo extends ParseNode {

 /** Constructor */
   public StoreRomeo(ScriptParser p, int i){
     super(p, i);
   }
 }
