/*
 * Declares StressItem, an interface with no members.
 */
package oz.server.stress;

public interface StressItem {
}
