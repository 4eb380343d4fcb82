/*
 * Base syntax tree node that records its node kind, owning parser, parent and children.
 * ScriptTreeState links nodes through setParent and setChild. Its execute always throws, so each
 * kind that runs must override it.
 */
package script.server;

public class ScriptNode extends Exception implements ScriptNodeContract
{
	public ScriptNode(int id)
	{
		// id は ScriptParserTreeConstants (javacc インタフェース)
		kind = id;
	}


	public ScriptNode(ScriptParser p, int id)
	{
		this(id);
		parser = p;
	}


	// @see script.server.ScriptNodeContract#enter()
	public void enter()
	{
	}


	// @see script.server.ScriptNodeContract#exit()
	public void exit()
	{
	}


	// @see script.server.ScriptNodeContract#setParent(script.server.ScriptNodeContract)
	public void setParent(ScriptNodeContract n)
	{
		parent = n;
	}


	// @see script.server.ScriptNodeContract#setChild(script.server.ScriptNodeContract, int)
	public void setChild(ScriptNodeContract n, int i)
	{
		// Grows the array to exactly i + 1 slots and keeps the earlier children. unwind assigns
		// from the highest index down, so its first call sizes the array once.
		if (children == null)
		{
			children = new ScriptNodeContract[i + 1];
		}
		else if (i >= children.length)
		{
			ScriptNodeContract c[] = new ScriptNodeContract[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}

		children[i] = n;
	}


	public ScriptNodeContract getChild(int i)
	{
		return children[i];
	}


	public int getChildCount()
	{
		// Counts slots, including any that setChild left null.
		return children == null ? 0 : children.length;
	}


	public String toString()
	{
		// kind indexes ScriptParserTreeConstants.NAMES; for example, kind 90 prints SOstrreplace.
		return ScriptParserTreeConstants.NAMES[kind];
	}


	/**
	 * @throws ScriptExecutionException
	 */
	public void execute() throws ScriptExecutionException
	{
	    Throwable tb= new Throwable();
                            tb.printStackTrace();

		throw new ScriptExecutionException(line, column, 1, "code bug... it can't be occur");
	}


	protected ScriptNodeContract parent;
	protected ScriptNodeContract[] children;
	protected int kind;
	protected ScriptParser parser;

	public int line;
	public int column;
	public int position;
}
