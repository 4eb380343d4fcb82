/*
 * A ParseNode subtype holding name, kind6 and value strings, null until set.
 */
package script.client;

 public class LoadPapa extends ParseNode {

 /** Constructor */
   public LoadPapa(ScriptParser p, int i){
     super(p, i);
   }

   String name;
   String kind6;
   String value;

  }
