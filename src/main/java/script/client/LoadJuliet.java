/*
 * A ParseNode subtype with four int fields preset to 0, 1, 2 and 3.
 */
package script.client;

 public class LoadJuliet extends ParseNode {

 /** Constructor */
   public LoadJuliet(ScriptParser p, int i){
     super(p, i);
   }

   int kindFirst = 0;
   int kindSecond = 1;
   int kindThird = 2;
   int kindFourth = 3;

 }
