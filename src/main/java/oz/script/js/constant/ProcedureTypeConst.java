/*
 * Integer codes telling a procedure apart from a function.
 */
package oz.script.js.constant;

public class ProcedureTypeConst {
    
    public static final int Procedure = 0x0001;
    public static final int Function = 0x0002;
    
}
