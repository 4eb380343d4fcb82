/*
 * Declares an empty public class in the client package.
 */
package oz.framework.cp.client;

public class Cube {

}
