/*
 * A ParseNode subtype with three int fields preset to 0, 1 and 2.
 */
package script.client;

 public class LoadIndia extends ParseNode {

 /** Constructor */
   public LoadIndia(ScriptParser p, int i){
     super(p, i);
   }

   int kindFirst = 0;
   int kindSecond = 1;
   int kindThird = 2;

 }
