/*
 * A ParseNode subtype with a public int position that starts at -1.
 */
package script.client;

 public class LoadDelta extends ParseNode {

 /** Constructor */
   public LoadDelta(ScriptParser p, int i){
     super(p, i);
   }

   public int position = -1;
 }
