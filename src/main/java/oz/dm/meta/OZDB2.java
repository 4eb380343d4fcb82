/*
 * Declares an empty final class with no members or behavior.
 */
package oz.dm.meta;

public final class OZDB2 {
}
