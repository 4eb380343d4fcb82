/*
 * Builds the parse tree as a stack of nodes. markStack saves the stack height at which each open
 * node scope began. Opening a scope records that height in mark. Closing pops the saved mark and
 * attaches the popped nodes as children before pushing the parent back.
 */
package script.client;

/**
 * NodeStack holds parse nodes together with scope marks.
 * nodeArity() returns the size of the stack relative to the current node scope.
 */

public class NodeStack
{

  private java.util.Stack nodeStack = new java.util.Stack();
  private java.util.Stack markStack  = new java.util.Stack();
  private int nodeCount = 0;
  private int mark      = 0;
  private boolean closed;


  NodeStack() {}
  void pushNode(ChainLink n)
  {
    nodeStack.push(n);
    nodeCount++;
  }

  ChainLink popNode()
  {
    // Popping below the current scope's start means that scope is exhausted, so the enclosing
    // scope's mark is restored.
    if (--nodeCount < mark)
       mark = ((Integer)markStack.pop()).intValue();
    return (ChainLink)nodeStack.pop();
  }

  int nodeArity()
  {
    return nodeCount - mark;
  }

  void closeNodeScope(ChainLink n)
  {
    while (nodeCount > mark) popNode();
    mark = ((Integer)markStack.pop()).intValue();
  }

  void openNodeScope(ChainLink n)
  {
    markStack.push(new Integer(mark));
    mark = nodeCount;
    n.open();    
  }
 

  void closeNodes(ChainLink n, int num)
  {
    ChainLink child;
    // Restore the enclosing mark first, so the pops below count against the outer scope.
    mark = ((Integer)markStack.pop()).intValue();

    while(num-- > 0)
    {
      child = popNode();
      child.attach(n);
      // Because num is already decremented, children keep their source order. With A and B on the
      // stack and num 2, B goes to index 1 and A to index 0.
      n.attachAt(child, num);
    }
    n.close();
    pushNode(n);
    closed = true;
  }

  void closeNodesIf(ChainLink n, boolean cond)
  {
    if (cond)
    {
      // Arity must be taken before the mark is popped, because popping changes the base it is
      // measured from.
      int a = nodeArity();
      mark = ((Integer)markStack.pop()).intValue();
    
      while(a-- > 0)
      {
        ChainLink m = popNode();
        m.attach(n);
        n.attachAt(m, a);
      }
      n.close();
      pushNode(n);
      closed = true;
    }
    else
    {
      mark = ((Integer)markStack.pop()).intValue();
      closed = false;
    }
    
  }
}
