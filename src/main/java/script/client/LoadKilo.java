/*
 * A ParseNode subtype with four int fields preset 0 through 3 and a public label string.
 */
package script.client;

 public class LoadKilo extends ParseNode {

 /** Constructor */
   public LoadKilo(ScriptParser p, int i){
     super(p, i);
   }

   int kindFirst = 0;
   int kindSecond = 1;
   int kindThird = 2;
   int kindFourth = 3;

   public String label;
 }
