/*
 * Read-only view of a tree node: children by index, count and enumeration, the parent, and leaf
 * status.
 */
package oz.dm.meta.xmldtd;

import java.util.Enumeration;

public interface TreeNode
{
	public abstract TreeNode getChildAt(int i);

	public abstract int getChildCount();

	public abstract TreeNode getParent();

	public abstract int getIndex(TreeNode treenode);

	public abstract boolean getAllowsChildren();

	public abstract boolean isLeaf();

	public abstract Enumeration children();
}
