/*
 * A last-in-first-out stack of IONode objects held in an OZLinkedList, with the top at the list's
 * end. Besides Push, Pop and GetTopNode, it allows indexed reads counted from the bottom. GetNode
 * finds the nearest node of a given depth.
 */
package oz.dm.meta.xmldtd;

import oz.dm.util.OZLinkedList;

public class NodeStack
{

	private OZLinkedList stack;


	public NodeStack()
	{
		stack = new OZLinkedList();
	}

	public IONode Pop()
	{
		return (IONode)stack.removeLast();
	}

	public void Push(IONode oNode)
	{
		stack.addLast(oNode);
	}

	public IONode GetAt(int idx)
	{
		// A negative index gives null; any other index is handed straight to OZLinkedList.get.
		if(idx < 0) return null;
		return (IONode)stack.get(idx);
	}

	public int GetSize()
	{
		return stack.size();
	}

	// get a top node from stack
	public IONode GetTopNode()
	{
		return (IONode)stack.getLast();
	}
	
	// get the topmost node with the given depth
	public IONode GetNode(int depth)
	{
		// Scanning from the end returns the most recently pushed node at that depth, or null when
		// none matches.
		for(int i = stack.size() - 1; i >= 0; i--)
		{
			IONode tmp = (IONode)stack.get(i);
			if(tmp.depth == depth)
			{
				return tmp;
			}
		}
		return null;
	}

	public void PrintInfo()
	{
		System.out.println();
		System.out.println("<< --- Stack Info --- >>");
		System.out.println("stack size : " + stack.size());
		for(int i=0; i<stack.size(); i++)
		{
			IONode ion = (IONode)stack.get(i);
			ion.PrintInfo();
		}
		System.out.println();
	}

	public static void main(String [] arg)
	{
		NodeStack stk = new NodeStack();
		stk.PrintInfo();
	}
}
