/*
 * A ParseNode subtype implementing ScriptTokenImages, with a text string field.
 */
package script.client;

public class StoreTwo extends ParseNode
  implements ScriptTokenImages  {

  String text;

   /**
   * Constructor.
   */
   public StoreTwo(ScriptParser p, int i) {
     super(p, i);
   }
}
