/*
 * A tree node that keeps its parent link and its children list in step. insert first detaches the
 * child from any old parent and then sets its new parent.
 */
package oz.dm.meta.xmldtd;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A tree node that holds its children in order, its parent and a user object.
 */
public class DefaultMutableTreeNode implements MutableTreeNode
{
    protected MutableTreeNode parent;
    protected Vector children = new Vector();
    protected Object userObject;

    public void add(MutableTreeNode child)
    {
        insert(child, getChildCount());
    }

    public void insert(MutableTreeNode child, int index)
    {
        // Detaching first also covers moving a child within this same node; the index then counts
        // positions after the child is removed.
        child.removeFromParent();
        children.insertElementAt(child, index);
        child.setParent(this);
    }

    public void remove(int index)
    {
        MutableTreeNode child = (MutableTreeNode) children.remove(index);
        child.setParent(null);
    }

    public void remove(MutableTreeNode node)
    {
        // A node that is not a child gives index -1, and Vector.remove(-1) throws.
        remove(getIndex(node));
    }

    public void removeFromParent()
    {
        // A root node has no parent, so nothing happens.
        if (parent != null)
            parent.remove(this);
    }

    public void setParent(MutableTreeNode parent)
    {
        this.parent = parent;
    }

    public void setUserObject(Object object)
    {
        userObject = object;
    }

    public TreeNode getChildAt(int i)
    {
        return (TreeNode) children.elementAt(i);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public TreeNode getParent()
    {
        return parent;
    }

    public int getIndex(TreeNode node)
    {
        return children.indexOf(node);
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    public boolean isLeaf()
    {
        // A node is a leaf whenever it has no children, although it always allows children.
        return children.isEmpty();
    }

    public Enumeration children()
    {
        return children.elements();
    }
}
