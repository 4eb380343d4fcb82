/*
 * A ParseNode subtype adding nothing beyond a pass-through constructor.
 */
package script.client;

 public class ExecJuliet extends ParseNode {

 /** Constructor */
   public ExecJuliet(ScriptParser p, int i){
     super(p, i);
   }

 }
