/*
 * A ParseNode subtype with name and value string fields, null until set.
 */
package script.client;

 public class LoadCharlie extends ParseNode {

 String name;
 String value;

 /** Constructor */
   public LoadCharlie(ScriptParser p, int i){
     super(p, i);
   }

  }
