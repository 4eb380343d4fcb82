/*
 * Stand-in for netscape.security.PrivilegeManager, the privilege manager of Netscape's old
 * browser plug-in, which no registry serves. Outside that browser there is no privilege to ask
 * for, so enablePrivilege grants nothing and returns.
 */
package netscape.security;

public class PrivilegeManager {

	/**
	 * Never throws, unlike Netscape's, which throws ForbiddenTargetException when refused.
	 */
	public static void enablePrivilege(String target) {
	}
}
