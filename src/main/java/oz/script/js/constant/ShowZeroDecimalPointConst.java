/*
 * Three-state code: Default 0, True 1, False 2.
 */
package oz.script.js.constant;

public class ShowZeroDecimalPointConst {

    public static final int Default     = 0x0000;
    public static final int True 		= 0x0001;
    public static final int False 		= 0x0002;

}
