package script.client;

/**
 * Leaf node.
 */
public class ParseNodeLeaf extends ParseNode {
   
  /**
   * Construct a node of a given type.
   * @param pr Script parser.
   * @param n Node ID.
   */
   public ParseNodeLeaf( ScriptParser pr, int n) {
      // Leaf nodes add nothing; the node kind tells them apart.
      super(pr, n);
   }
}
