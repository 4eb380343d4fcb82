/*
 * Checked exception that carries only a message, used by the parameter interfaces.
 */
package oz.framework.policy;

public class OZUserSecurityParamterException extends Exception{
	public OZUserSecurityParamterException(String msg) {
		super(msg);
	}
}
