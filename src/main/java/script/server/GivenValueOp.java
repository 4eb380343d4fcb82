/*
 * Evaluates its one argument and pushes a value held in parser fields: kind 74 pushes the single
 * attr string, the other kinds index one of three string lists. A wrong argument type raises a
 * runtime-kind error, while a missing value raises a kind 3 error naming the function.
 */
package script.server;

/**
 * Reads what the caller handed in through ScriptCompiler.setValueLists: getattr(name) pushes the
 * attribute, getChartLabel(i), getColPivot(i) and getRowPivot(i) push the i-th (0-based) chart
 * label, report column or report row.
 */
public class GivenValueOp extends ScriptNode {
  public GivenValueOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    String name = ScriptParserTreeConstants.NAMES[kind];
    getChild(0).execute();
    Object tmppop = parser.stack.pop();
    if (kind == 74) {
      if (!(tmppop instanceof String))
        throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ":getattr: argument must be string", tmppop, null, null);
      if (parser.attr == null)
        throw new ScriptExecutionException(line, column, 3, "getattr: no attribute is given to this script: " + tmppop);
      // The argument only has to be a string; the one attr string is pushed whatever name is asked
      // for.
      parser.stack.push(parser.attr);
      return;
    }
    // Kind 76 picks chartLabels, 77 reportCols, and any other kind reportRows.
    String[] list = kind == 76 ? parser.chartLabels : kind == 77 ? parser.reportCols : parser.reportRows;
    if (!(tmppop instanceof Integer))
      throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
        parser.scriptName + ":" + name + ": argument must be int", tmppop, null, null);
    int index = ((Integer) tmppop).intValue();
    // A null list and a negative or too-large index give the same error; e.g. index 3 of a
    // three-entry list fails.
    if (list == null || index < 0 || index >= list.length)
      throw new ScriptExecutionException(line, column, 3, name + ": no value at " + index);
    parser.stack.push(list[index]);
  }
}
