package script.server;

/**
 * BlockNode is a node for the code section which contains set of one or more statements. this node's execution will execute each child statement by
 * order.
 */
public class BlockNode extends ScriptNode {

    public BlockNode(ScriptParser p, int id) {
        super(p, id);
    }

    /**
     * Statements run in child order; an exception from any child stops the block, and later
     * statements are not run.
     */
    public void execute() throws ScriptExecutionException {
        int sz = getChildCount();

        for (int i = 0; i < sz; i++)
            getChild(i).execute();
    }
}
