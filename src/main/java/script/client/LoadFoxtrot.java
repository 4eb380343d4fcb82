/*
 * A ParseNode subtype with public name and value strings, both starting null.
 */
package script.client;

 public class LoadFoxtrot extends ParseNode {

 /** Constructor */
   public LoadFoxtrot(ScriptParser p, int i){
     super(p, i);
   }

  public String name = null;
  public String value = null;

 }
