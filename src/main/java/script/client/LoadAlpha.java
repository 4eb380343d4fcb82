/*
 * A ParseNode subtype with no fields, only a pass-through constructor.
 */
package script.client;

 public class LoadAlpha extends ParseNode {

 /** Constructor */
   public LoadAlpha(ScriptParser p, int i){
     super(p, i);
   }

  }
