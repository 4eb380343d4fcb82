/*
 * A ParseNode subtype holding name and value strings, both null until set.
 */
package script.client;

 public class LoadXray extends ParseNode {

 /** Constructor */
   public LoadXray(ScriptParser p, int i){
     super(p, i);
   }

   String name;
   String value;

  }
