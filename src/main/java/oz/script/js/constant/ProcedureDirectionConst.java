package oz.script.js.constant;

/**
 * Direction of a procedure parameter, the codes of oz.dm.meta.OZProcedureParameter.
 */
public class ProcedureDirectionConst {

    public static final int Input = 0x0001;
    public static final int Output = 0x0002;
    /**
     * InputOutput is Input | Output: 0x0001 | 0x0002 = 0x0003.
     */
    public static final int InputOutput = 0x0003;
    public static final int ReturnValue = 0x0004;

}
