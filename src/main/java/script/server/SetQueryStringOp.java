/*
 * Runs child 0 and stores its String result in the parser's resultString instead of pushing it
 * back; any other type raises a runtime error.
 */
package script.server;

public class SetQueryStringOp extends ScriptNode {

    public SetQueryStringOp(ScriptParser p, int id) {
        super(p, id);
    }


    public void execute() throws ScriptExecutionException {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof String) {
            parser.resultString = (String) o;
        } else {
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
                    parser.scriptName + ":setQueryString: argument must be string.");
        }
    }


}
