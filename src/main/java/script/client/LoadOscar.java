/*
 * A ParseNode subtype holding name, kind5 and value strings, each starting null.
 */
package script.client;

 public class LoadOscar extends ParseNode {

 /** Constructor */
   public LoadOscar(ScriptParser p, int i){
     super(p, i);
   }

   String name;
   String kind5;
   String value;

  }
