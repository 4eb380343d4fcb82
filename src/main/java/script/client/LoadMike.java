/*
 * A ParseNode subtype holding name, kind3 and value strings, each initially null.
 */
package script.client;

 public class LoadMike extends ParseNode {

 /** Constructor */
   public LoadMike(ScriptParser p, int i){
     super(p, i);
   }

   String name;
   String kind3;
   String value;

  }
