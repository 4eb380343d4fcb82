/*
 * Prompts on standard output and reads a value for the script variable named by variableName from
 * standard input. The value is parsed as a boolean, an integer or a float, chosen by the index of
 * the variable's FieldReference. The result is stored in that reference, which is put into
 * parser.variables again, and the value is pushed on the stack. An unknown variable only prints an
 * error and pushes nothing.
 */
package script.server;

public class ReadInputOp extends ScriptNode
  implements ScriptOperation
{
  String variableName;

  public ReadInputOp(ScriptParser sctxt, int type) {
    super(sctxt, type);
  }

  public void execute() {
    byte buf[] = new byte[64];

    FieldReference rslt = null;
    rslt = (FieldReference)parser.variables.get(variableName);
    if(rslt == null) {
      System.err.println(parser.scriptName + ":Undefined variable: " + variableName);
      return;
    }

    switch(rslt.index) {
    default:
      break;

    case 1: // bool
      System.out.print(
        parser.scriptName + ":Input value for '" + variableName +
        "' (boolean): ");
      System.out.flush();

      try {
        // One read takes at most 64 bytes; unused bytes stay zero and trim removes them together
        // with the line end.
        System.in.read(buf);
        rslt.value = new Boolean(new String(buf).trim());
      }
      catch(Exception ex) {
        System.out.println(parser.scriptName + ":Excetion : " +
          ex.getClass().getName());
      }
      break;

    case 2: // int
      System.out.print(
        parser.scriptName + ":Input value for '" + variableName +
        "' (integer): ");
      System.out.flush();

      try {
        System.in.read(buf);
        rslt.value = new Integer(new String(buf).trim());
      }
      catch(Exception ex) {
        System.out.println(parser.scriptName + ":Excetion : " +
          ex.getClass().getName());
      }
      break;

    case 3: // float
      System.out.print(
        parser.scriptName + ":Input value for '" + variableName +
        "' (float): ");
      System.out.flush();

      try {
        System.in.read(buf);
        rslt.value = new Double(new String(buf).trim());
      }
      catch(Exception ex) {
        System.out.println(parser.scriptName + ":Excetion : " +
          ex.getClass().getName());
      }
      break;
    }

    parser.variables.put(variableName, rslt);

    parser.stack.push(rslt.value);
  }
}
