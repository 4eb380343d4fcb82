/*
 * A ParseNode subtype holding name, kind4 and value strings, null until assigned.
 */
package script.client;

 public class LoadNovember extends ParseNode {

 /** Constructor */
   public LoadNovember(ScriptParser p, int i){
     super(p, i);
   }

   String name;
   String kind4;
   String value;

  }
