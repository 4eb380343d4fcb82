package script.server;

import java.util.Stack;

/**
 *  Node stack used while the parser builds the script syntax tree.
 *
 */
public class ScriptTreeState
{

    /**
     * nodes holds built nodes; savedBases holds each enclosing scope's base; size mirrors
     * nodes.size().
     */
    private Stack nodes;
    private Stack savedBases;
    private int size;
    private int base;

    private boolean finished;

    /**
     *  Constructor for the ScriptTreeState object
     */
    ScriptTreeState()
    {
        nodes = new Stack();
        savedBases = new Stack();
        size = 0;
        base = 0;
    }


    /**
     *  Returns the root value of the abstract syntax tree built so far.
     *
     * @return    The root value
     */
    public ScriptNodeContract getRoot()
    {
        // The root is the first pushed node, valid only after parsing has finished.
        return (ScriptNodeContract) nodes.elementAt(0);
    }


    /**
     *  Pushes a node onto the stack.
     *
     * @param  n  node to push
     */
    void push(ScriptNodeContract n)
    {
        nodes.push(n);
        size++;
    }


    /**
     *  Pops the top node, restoring the previous scope base when the current scope is left.
     *
     * @return    the popped node
     */
    ScriptNodeContract pop()
    {
        // Popping below the current base leaves that scope, so the enclosing base is restored.
        if (--size < base)
        {
            base = ((Integer) (savedBases.pop())).intValue();
        }

        return (ScriptNodeContract) (nodes.pop());
    }


    /**
     *  Number of nodes pushed in the current scope.
     *
     * @return    node count of the current scope
     */
    int getDepth()
    {
        return size - base;
    }


    /**
     *  Drops all nodes of the current scope and restores the previous base.
     *
     * @param  n  node whose scope is closed
     */
    void closeScope(ScriptNodeContract n)
    {
        while (size > base)
        {
            pop();
        }

        // Throws EmptyStackException if no scope is open.
        base = ((Integer) (savedBases.pop())).intValue();
    }


    /**
     *  Starts a new scope for the given node.
     *
     * @param  n  node whose scope is opened
     */
    void openScope(ScriptNodeContract n)
    {
        // The current base is saved and a new scope starts at the current stack top.
        savedBases.push(new Integer(base));
        base = size;
        n.enter();
    }


    /**
     *  Makes the top index nodes children of n and pushes n.
     *
     * @param  n      parent node
     * @param  index  number of children
     */
    void unwind(ScriptNodeContract n, int index)
    {
        // The saved base is restored before popping, so popping does not unwind the scope twice.
        base = ((Integer) (savedBases.pop())).intValue();
        while (index-- > 0)
        {
            ScriptNodeContract o = pop();
            o.setParent(n);
            // Children are popped last first, so index counts down and the children keep source
            // order.
            n.setChild(o, index);
        }

        n.exit();
        push(n);
        finished = true;
    }


    /**
     *  Closes the scope of n; when hasOnlyRoot is set, the scope's nodes become its children.
     *
     * @param  n            parent node
     * @param  hasOnlyRoot  whether n is built from the scope's nodes
     */
    void finish(ScriptNodeContract n, boolean hasOnlyRoot)
    {
        if (hasOnlyRoot)
        {
            // All nodes pushed in the scope become children, e.g. 3 nodes become children 0 to 2.
            int index = getDepth();
            base = ((Integer) (savedBases.pop())).intValue();
            while (index-- > 0)
            {
                ScriptNodeContract o = pop();
                o.setParent(n);
                n.setChild(o, index);
            }

            n.exit();
            push(n);
            finished = true;
        }
        else
        {
            // Without hasOnlyRoot the nodes stay on the stack and belong to the enclosing scope; n
            // is not pushed.
            base = ((Integer) (savedBases.pop())).intValue();
            finished = false;
        }
    }
}
