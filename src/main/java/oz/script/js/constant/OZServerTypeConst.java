/*
 * Integer codes 1 to 3 naming the host server type.
 */
package oz.script.js.constant;

public class OZServerTypeConst {
    public static final int Daemon 		= 0x0001;
    public static final int Servlet 	= 0x0002;
    public static final int DotNet 	= 0x0003;
}
