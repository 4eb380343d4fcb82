/*
 * A ParseNode subtype with a public int index initialized to -1.
 */
package script.client;

 public class LoadEcho extends ParseNode {

 /** Constructor */
   public LoadEcho(ScriptParser p, int i){
     super(p, i);
   }

  public int index = -1;
 }
