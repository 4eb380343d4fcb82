/*
 * Holds a name that is set within the package and exposed read-only.
 */
package oz.dm.binded;

public class BCObject {

	String name;

	public String getName() {
		return name;
	}
}
