/*
 * A ParseNode subtype whose only member forwards the parser and int.
 */
package script.client;

 public class LoadSeven extends ParseNode {

 /** Constructor */
   public LoadSeven(ScriptParser p, int i){
     super(p, i);
   }

  }
