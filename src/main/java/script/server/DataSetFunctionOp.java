package script.server;

import oz.dm.OZBindException;
import oz.dm.hc.HCField;

/**
 * totalRowCount and currentRowIndex of a data set, and dbsum, dbavg, dbmax, dbmin and dbfreq of a
 * field over its rows. The argument names the data set ("set") or the field ("set.field", or
 * "field" of the running data set); only the data set the script runs on can be read row by row.
 */
public class DataSetFunctionOp extends ScriptNode {
  public DataSetFunctionOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() throws ScriptExecutionException {
    String name = ScriptParserTreeConstants.NAMES[kind];
    String[] ref = {null, null};
    if (getChildCount() > 0) {
      getChild(0).execute();
      Object tmppop = parser.stack.pop();
      if (!(tmppop instanceof String))
        throw new ScriptExecutionException(line, column, ScriptExecutionException.ERROR_KIND_RUNTIME,
          parser.scriptName + ":" + name + ": argument must be string", tmppop, null, null);
      // Kinds below 66 (totalRowCount, currentRowIndex) take the argument as a data set name; the
      // db functions split it into data set and field.
      ref = kind < 66 ? new String[] {(String) tmppop, null} : FieldRef.splitName((String) tmppop);
    }
    if (parser.dataSet == null)
      throw new ScriptExecutionException(line, column, 3, "HCDataSet is null. you must select a dataset: ");
    // With no argument ref[0] stays null, the check is skipped and the running data set is used.
    if (ref[0] != null && !ref[0].equalsIgnoreCase(parser.dataSet.getName()))
      throw new ScriptExecutionException(line, column, 3, name + ": not the data set of this script: " + ref[0]);

    if (kind == 56) {
      parser.stack.push(new Integer(parser.dataSet.getRowCount()));
      return;
    }
    // getRowNo2 is the 1-based number of the row read last
    int current = parser.dataSet.getRowNo2();
    // currentRowIndex is 0-based: with the third row read last it pushes 2.
    if (kind == 57) {
      parser.stack.push(new Integer(current - 1));
      return;
    }

    int count = 0;
    double sum = 0, max = 0, min = 0;
    try {
      for (int row = 1; row <= parser.dataSet.getRowCount(); row++) {
        // Rows are numbered from 1, as getRowNo2 counts them, so the cursor can be put back below.
        parser.dataSet.move(row);
        HCField field = parser.dataSet.getField(ref[1]);
        if (field == null)
          throw new ScriptExecutionException(line, column, 3, "unknown field name [HCField]: " + ref[1]);
        if (field.isNull())
          continue;
        double value = field.getDouble();
        // count == 0 seeds max and min with the first non-null value, so all-negative values give
        // a negative max rather than 0.
        max = count == 0 || value > max ? value : max;
        min = count == 0 || value < min ? value : min;
        sum += value;
        count++;
      }
      // back to the row the script runs on
      if (current > 0)
        parser.dataSet.move(current);
      else
        parser.dataSet.first();
    } catch (OZBindException e) {
      throw new ScriptExecutionException(line, column, 3, e.getMessage());
    }
    switch (kind) {
      case 66: parser.stack.push(new Double(sum)); break;
      // With no non-null value dbavg pushes 0, while dbmax and dbmin push NullValue.
      case 67: parser.stack.push(new Double(count == 0 ? 0 : sum / count)); break;
      case 68: parser.stack.push(count == 0 ? (Object) new NullValue() : new Double(max)); break;
      case 69: parser.stack.push(count == 0 ? (Object) new NullValue() : new Double(min)); break;
      default: parser.stack.push(new Integer(count));
    }
  }
}
