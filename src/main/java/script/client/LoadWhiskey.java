/*
 * A ParseNode subtype exposing a public text string that starts null.
 */
package script.client;

 public class LoadWhiskey extends ParseNode {

 public String text;

 /** Constructor */
   public LoadWhiskey(ScriptParser p, int i){
     super(p, i);
   }

 }
