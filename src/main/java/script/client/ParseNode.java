package script.client;

/**
 * AST Node base.
 */
public class ParseNode extends Exception implements ChainLink {
   /** Parent node. */
   protected ChainLink parent;
   /** Children nodes. */
   protected ChainLink[] children;
   /** Internal type code. */
   protected int kind;
   protected ScriptParser parser;
   
   public int firstLine;
  public int firstColumn;
  public int lastLine;
   
   /**
    * Construct a node of a given type.
    * @param i Node ID.
    */
   public ParseNode(int i) {
      kind = i;
   }
   
   /**
    * Construct a node of a given type.
    * @param pr Script parser.
    * @param i Node ID.
    */
   public ParseNode(ScriptParser pr, int i) {
      this(i);
      parser = pr;
   }
	
   public void open(){
   }
   
   public void close(){
   }
   
   /**
    * Create a child -&gt; parent link.
    * @param node Parent node.
    */
   public void attach(ChainLink node) {
      parent = node;
   }
   
   /**
    * Store a child node at the given position.
    * @param node Child node.
    * @param i Child sequence number.
    */
  public void attachAt(ChainLink node, int i) {
     // Grows to exactly i + 1 slots, so children may be attached out of order; unfilled slots stay
     // null.
     if (children == null) {
        children = new ChainLink[i + 1];
     } else if (i >= children.length) {
        ChainLink[] newArr = new ChainLink[i + 1];
        System.arraycopy(children, 0, newArr, 0, children.length);
        children = newArr;
     }
     children[i] = node;
  }
 	 
   public String toString() {
      // kind must be a valid index into NodeTypeNames.names.
      return NodeTypeNames.names[kind];
   }
}
