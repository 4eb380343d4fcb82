/*
 * String labels for four permission levels; the repository interface itself passes permissions as
 * bytes.
 */
package oz.script.js.builtin.repository;

public class OZJSRepositoryConst {
	public static final String AUTH_NONE = "None";
	public static final String AUTH_VIEW = "View";
	public static final String AUTH_READ = "Read";
	public static final String AUTH_READWRITE = "ReadWrite";
}
