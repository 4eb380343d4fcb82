package script.server;

/**
 * refers to a global symbol
 * 
 */
public class GlobalSymbolReference extends FieldReference {

    String globalName;

    public GlobalSymbolReference(int id) {
        super(id);
    }

    public GlobalSymbolReference(ScriptParser p, int id) {
        super(p, id);
    }

    // resolve global symbol and push the symbol's value into the stack
    public void execute() throws ScriptExecutionException {
        FieldReference ref = (GlobalSymbolReference) parser.globalSymbols.get(symbolName);

        if (ref == null)
            throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME, parser.scriptName
                    + ":undefined global symbol : " + symbolName);
        parser.stack.push(ref.value);
    }
}
