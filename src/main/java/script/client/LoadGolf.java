/*
 * A ParseNode subtype exposing public name and value strings, initially null.
 */
package script.client;

 public class LoadGolf extends ParseNode {

 /** Constructor */
   public LoadGolf(ScriptParser p, int i){
     super(p, i);
   }

  public String name = null;
  public String value = null;

 }
