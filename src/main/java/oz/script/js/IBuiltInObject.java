/*
 * Declares one method, Release, for built-in script objects.
 */
package oz.script.js;

public interface IBuiltInObject {
	public abstract void Release();
}
