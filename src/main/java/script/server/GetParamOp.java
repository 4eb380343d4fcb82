/*
 * Evaluates its one child, requires a String, and pushes the data module's value for that
 * parameter name, so what it pushes is always a non-null String.
 */
package script.server;

/**
 * getparam("name"): pushes the value of a parameter of the running data module.
 */
public class GetParamOp extends ScriptNode {
  public GetParamOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if (!(tmppop instanceof String))
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":getparam: argument must be string", tmppop, null, null);
    // A null data module and an unknown parameter name end the same way, in the missing-parameter
    // error below.
    String value = parser.dataModule == null ? null : parser.dataModule.getParameterValue((String) tmppop);
    if (value == null)
      throw new ScriptExecutionException(line, column, 3,
        "ODI Parameter '" + tmppop + "' is missing. \nplease check that the client sent ALL of ODI Parameter");
    parser.stack.push(value);
  }
}
