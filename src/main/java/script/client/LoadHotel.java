/*
 * A ParseNode subtype with a single public name string, null until set.
 */
package script.client;

 public class LoadHotel extends ParseNode {

 /** Constructor */
   public LoadHotel(ScriptParser p, int i){
     super(p, i);
   }

  public String name = null;

 }
