package script.server;

/**
 * Sets the parser's query string from its single child, which must be a String.
 */
public class SetQueryStringOp extends ScriptNode {

    public SetQueryStringOp(ScriptToken token, int id) {
        super(token, id);
    }


    public void execute() throws ScriptError {
        getChild(0).execute();
        Object o = parser.stack.pop();
        if (o instanceof String) {
            // The previous query string is replaced, not appended to.
            parser.queryString = (String) o;
        } else {
            throw new ScriptError(line, column, ScriptError.ERROR_KIND_RUNTIME,
                    parser.sourceName + ":setQueryString: argument must be string.");
        }
    }


}
