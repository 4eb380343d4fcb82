/*
 * Integer codes 1 to 3 for To, Cc and Bcc recipients.
 */
package oz.script.js.constant;

public class RecipientTypeConst {

    public static final	int TO = 0x0001;
    public static final int CC = 0x0002;
    public static final int BCC = 0x0003;
    
}
