/*
 * A ParseNode subtype with one public text string, null until assigned.
 */
package script.client;

 public class LoadVictor extends ParseNode {

 public String text;

 /** Constructor */
   public LoadVictor(ScriptParser p, int i){
     super(p, i);
   }

 }
