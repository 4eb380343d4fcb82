/*
 * A ParseNode subtype holding name, kind2 and value strings, each null until set.
 */
package script.client;

 public class LoadLima extends ParseNode {

 /** Constructor */
   public LoadLima(ScriptParser p, int i){
     super(p, i);
   }

   String name;
   String kind2;
   String value;

  }
