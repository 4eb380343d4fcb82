/*
 * Checked exception that keeps an integer code and a message in its own fields, with nine preset
 * codes running from 909100 to 909108.
 */
package oz.framework.policy;

/**
 * 정책 관련 에러 정의 클래스 입니다.
 */
public class PolicyException extends Exception {
    
    protected String message;
    protected int code;
    
    /**
     * The message is never passed to super, so getMessage is overridden to return this field
     * rather than Throwable's null detail.
     */
    public PolicyException(int code, String message) {
        this.code = code;
        this.message = message;
    }
    
    /**
     * For code 909100 and message "bad" this yields "[OZPolicyException   Code : 909100, Error
     * Message : bad ]".
     */
    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append("[OZPolicyException   Code : ");
    	buf.append(this.code);
        buf.append(", Error Message : ");
        buf.append(this.message);
        buf.append(" ]");
    	
    	return buf.toString();
    	
    }
    
    public String getMessage() {
    	return this.message;
    }
    
    /**
     * These are static but not final, so any code can reassign them at runtime.
     */
    public static int ERROR_CODE_1 = 909100;
    public static int ERROR_CODE_2 = 909101;
    public static int ERROR_CODE_3 = 909102;
    public static int ERROR_CODE_4 = 909103;
    public static int ERROR_CODE_5 = 909104;
    public static int ERROR_CODE_6 = 909105;
    public static int ERROR_CODE_7 = 909106;
    public static int ERROR_CODE_8 = 909107;
    public static int ERROR_CODE_9 = 909108;
    
    
}
