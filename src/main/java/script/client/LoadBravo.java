/*
 * A ParseNode subtype holding name and value strings, both null until assigned.
 */
package script.client;

 public class LoadBravo extends ParseNode {

 String name;
 String value;

 /** Constructor */
   public LoadBravo(ScriptParser p, int i){
     super(p, i);
   }

  }
