package oz.dm.meta.xmldtd;

/**
 * A tree node whose children and parent can be changed.
 */
public interface MutableTreeNode extends TreeNode {
/**
 * Adds <code>child</code> to the receiver at <code>index</code>.
 * <code>child</code> will be messaged with <code>setParent</code>.
 */
	public void insert(MutableTreeNode child, int index);

/**
 * Removes the child at <code>index</code> from the receiver.
 */
	public void remove(int index);

/**
 * Removes <code>node</code> from the receiver.  <code>setParent</code>
 * will be messaged on node.
 */
	public void remove(MutableTreeNode node);

/**
 * Resets the user object of the receiver to <code>object</code>.
 */
	public void setUserObject(Object object);
	
	/**
* Removes the receiver from its parent.  */
	public void removeFromParent();

/**
 * Sets the parent of the receiver to <code>newParent</code>.
 */
	public void setParent(MutableTreeNode parent);
}
