/*
 * A ParseNode subtype whose only member hands the parser and int upward.
 */
package script.client;

public class StoreLima extends ParseNode {

 /** Constructor */
   public StoreLima(ScriptParser p, int i){
     super(p, i);
   }

 }
