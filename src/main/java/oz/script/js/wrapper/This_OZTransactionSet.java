/*
 * Declares the script class This_OZTransactionSet, with only a class name and no members.
 */
package oz.script.js.wrapper;

import ozs.org.mozilla.javascript.ScriptableObject;

public class This_OZTransactionSet extends ScriptableObject {
	public This_OZTransactionSet() {
	}

	public String getClassName() {
		return "This_OZTransactionSet";
	}
}
